/*
 * Holds the per-game state of the nine game on top of the shared multiplayer fields: round and
 * move counters, whose turn it is, the bank and each player's score. prepare resets it for a new
 * game, write and read stream it in a fixed order, and MoveLogStatus is a smaller snapshot without
 * moveBlanks that createMoveLogStatus takes and copyFrom restores.
 */
package ru.belnotra.atlas.android.game.nine;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import ru.belnotra.atlas.android.game.MPGameFields;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class GameSpace extends MPGameFields
{
    private static final String TAG = "nine.GameSpace";

    public static final byte serialVersionUID = 3;
    public static final int GF_HUMAN_MOVED = 20;

    public int numRound;
    public int numMove;
    public int playerIdBeginRound;
    public int playerIdMove;
    public int playerWonRound;

    public int bank;
    public short[] playerScore;

    public int[] moveBlanks;

    @Override
    protected int[] createPacks()
    {
        // Supplies a 72-slot array for the base class's packs.
        return new int[72];
    }

    @Override
    public boolean isValid(int numPlayers)
    {
        return super.isValid(numPlayers) && isValidInternal(numPlayers);
    }

    /**
     * Checks only the fields this class adds: one score per player and exactly four moveBlanks
     * entries.
     */
    private boolean isValidInternal(int numPlayers)
    {
        return (playerScore != null) && (playerScore.length == numPlayers) &&
                (moveBlanks != null) && (moveBlanks.length == 4);
    }

    public void prepare(boolean clear, int numPlayers, int startBalance)
    {
        // If the base prepare reports failure or the arrays have the wrong size, both arrays are
        // reallocated; otherwise the existing arrays are reused and only refilled below.
        if (!(super.prepare(clear, numPlayers) && isValidInternal(numPlayers)))
        {
            Log.i(TAG, "Fields invalid");
            playerScore = new short[numPlayers];
            moveBlanks = new int[4];
        }

        // Активен только первый игрок, остальные отклонены
        playerFlags[0].set(0);
        // Player 0 gets flag value 0 and every other player 2, so with 3 players the flags become
        // 0, 2, 2.
        for (int i = 0; i < numPlayers; i++)
            if (i != 0)
                playerFlags[i].set(2);

        gameDialog = null;

        // Every score starts at startBalance cast to short, so a balance above 32767 wraps
        // negative.
        Arrays.fill(playerScore, (short)startBalance);

        numRound = 0;
        numMove = 0;
        // -1 marks that no round has a starting player or a winner yet.
        playerIdBeginRound = -1;
        playerIdMove = 0;
        playerWonRound = -1;
        bank = 0;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException
    {
        // The base fields come first, and read must consume fields in this same order and width:
        // player ids as one byte each, numRound and bank as shorts, numMove as an int.
        super.write(out);
        out.writeShort(numRound);
        out.writeInt(numMove);
        out.writeByte(playerIdBeginRound);
        out.writeByte(playerIdMove);
        out.writeByte(playerWonRound);
        out.writeShort(bank);
        out.writeShortArray(playerScore);
        out.writeIntArray(moveBlanks);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException
    {
        super.read(in);
        numRound = in.readShort();
        numMove = in.readInt();
        playerIdBeginRound = in.readByte();
        playerIdMove = in.readByte();
        playerWonRound = in.readByte();
        bank = in.readShort();
        playerScore = in.readShortArray();
        moveBlanks = in.readIntArray();
    }

    /**
     * Restores counters, bank and scores from a snapshot, copying the score array so later changes
     * do not alter the snapshot; moveBlanks and the base fields are left as they are.
     */
    public void copyFrom(MoveLogStatus mls)
    {
        numRound = mls.numRound;
        numMove = mls.numMove;
        playerIdBeginRound = mls.playerIdBeginRound;
        playerIdMove = mls.playerIdMove;
        bank = mls.bank;
        playerWonRound = mls.playerWonRound;
        playerScore = Arrays.copyOf(mls.playerScore, mls.playerScore.length);
    }

    public Streaming createMoveLogStatus()
    {
        MoveLogStatus mls = new MoveLogStatus();
        mls.numRound = numRound;
        mls.numMove = numMove;
        mls.playerIdBeginRound = playerIdBeginRound;
        mls.playerIdMove = playerIdMove;
        mls.bank = bank;
        mls.playerWonRound = playerWonRound;
        mls.playerScore = Arrays.copyOf(playerScore, playerScore.length);
        return mls;
    }

    /**
     * Snapshot of the round state whose stream layout matches GameSpace's own write for these
     * fields, without the base fields and moveBlanks.
     */
    public static class MoveLogStatus implements Streaming
    {
        public static final byte serialVersionUID = 1;

        public int numRound;
        public int numMove;
        public int playerIdBeginRound;
        public int playerIdMove;
        public int bank;
        public int playerWonRound;
        public short[] playerScore;

        @Override
        public byte getClassId()
        {
            return ']';
        }

        @Override
        public byte getClassVersion()
        {
            return serialVersionUID;
        }

        @Override
        public void write(ArgsOutputStream out) throws IOException
        {
            out.writeShort(numRound);
            out.writeInt(numMove);
            out.writeByte(playerIdBeginRound);
            out.writeByte(playerIdMove);
            out.writeByte(playerWonRound);
            out.writeShort(bank);
            out.writeShortArray(playerScore);
        }

        @Override
        public void read(ArgsInputStream in) throws IOException
        {
            numRound = in.readShort();
            numMove = in.readInt();
            playerIdBeginRound = in.readByte();
            playerIdMove = in.readByte();
            playerWonRound = in.readByte();
            bank = in.readShort();
            playerScore = in.readShortArray();
        }
    }

    @Override
    public byte getClassVersion()
    {
        return serialVersionUID;
    }

    @Override
    public byte getClassId()
    {
        return 'k';
    }

}
