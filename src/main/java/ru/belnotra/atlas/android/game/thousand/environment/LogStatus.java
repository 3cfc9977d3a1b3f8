/*
 * Records the trick-play counters and scores of GameSpace before a logged step. The GameSpace
 * constructor copies the values in, copyTo writes them back, and write and read stream them in one
 * fixed order. Subclasses add only their stream class id.
 */
package ru.belnotra.atlas.android.game.thousand.environment;

import java.io.IOException;
import java.util.Arrays;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 * Снимок состояния розыгрыша до записанного в лог хода; отмена хода (Undo) возвращает его в
 * GameSpace через copyTo.
 */
public abstract class LogStatus implements Streaming {

    /**
     * Copies of the GameSpace fields with the same names; playerMove, the indices and trump are
     * streamed as bytes, numMove as an int.
     */
    public int playerMove;
    public int playerBeginDrawing;
    public int numCardDrawing;
    public int numMove;
    public int rowMove;
    public int suitTrump;
    public int playerSetTramp;
    public int playerSetAceTrump;
    /**
     * A separate copy, so later score changes in GameSpace leave the snapshot as it was.
     */
    public short[] playerScore;

    public LogStatus() {
    }

    public LogStatus(GameSpace gs) {
        playerMove = gs.playerMove;
        playerBeginDrawing = gs.playerBeginDrawing;
        numCardDrawing = gs.numCardDrawing;
        numMove = gs.numMove;
        rowMove = gs.rowMove;
        suitTrump = gs.suitTrump;
        playerSetTramp = gs.playerSetTramp;
        playerSetAceTrump = gs.playerSetAceTrump;
        // Copies the array rather than sharing it; otherwise the snapshot would follow the live
        // scores.
        playerScore = Arrays.copyOf(gs.playerScore, gs.playerScore.length);
    }

    /**
     * Writes the scores into the existing gs.playerScore array, which must be at least as long as
     * the snapshot's.
     */
    public void copyTo(GameSpace gs) {
        gs.playerMove = playerMove;
        gs.playerBeginDrawing = playerBeginDrawing;
        gs.numCardDrawing = numCardDrawing;
        gs.numMove = numMove;
        gs.rowMove = rowMove;
        gs.suitTrump = suitTrump;
        gs.playerSetTramp = playerSetTramp;
        gs.playerSetAceTrump = playerSetAceTrump;
        System.arraycopy(playerScore, 0, gs.playerScore, 0, playerScore.length);
    }

    /**
     * Byte order shared with read; changing one requires changing the other and getClassVersion.
     */
    @Override
    public void write(ArgsOutputStream out) throws IOException {
        out.writeByte(playerMove);
        out.writeByte(playerBeginDrawing);
        out.writeByte(numCardDrawing);
        out.writeInt(numMove);
        out.writeByte(rowMove);
        out.writeByte(suitTrump);
        out.writeByte(playerSetTramp);
        out.writeByte(playerSetAceTrump);
        out.writeShortArray(playerScore);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        playerMove = in.readByte();
        playerBeginDrawing = in.readByte();
        numCardDrawing = in.readByte();
        numMove = in.readInt();
        rowMove = in.readByte();
        suitTrump = in.readByte();
        playerSetTramp = in.readByte();
        playerSetAceTrump = in.readByte();
        playerScore = in.readShortArray();
    }

    /**
     * Stream version shared by every snapshot subclass.
     */
    @Override
    public byte getClassVersion() {
        return 1;
    }
}
