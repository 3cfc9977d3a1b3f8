/*
 * Holds the mutable state of one game on top of the inherited MPGameFields state: per-player
 * score, trick and counter arrays, the round and move counters, the starter, mover and dealer
 * pointers, the trump suit, and the streamable UI and hint objects. prepare resets all of it for a
 * given player count, and reallocates the per-player arrays when the same size checks that isValid
 * applies fail. write and read must stay in exact mirror order, since the stream carries values
 * with no field names. The card layout itself lives in the packs array from createPacks and is
 * read through PacksFactory views.
 */
package ru.belnotra.atlas.android.game.kozel.environment;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.MPGameFields;
import ru.belnotra.atlas.android.game.kozel.hints.GameHint;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class GameSpace extends MPGameFields {
    
    private static final String TAG = "kozel.GameSpace";

    /**
     * Sizes the inherited packs array to PacksFactory.PACKS_SIZE (64 ints). That is 4 player
     * columns of 8 rows (32) plus 32 move rows, the layout PacksFactory's lists index into.
     */
    @Override
    protected int[] createPacks() {
        return new int[PacksFactory.PACKS_SIZE];
    }
    
    public static final int PF_ISTRICK = 17;
    /**
     * Flag that indicates that the last action of the game was a trump exchange.
     */
    public static final int GF_LAST_TRUMP_EXCHANGE = 20;
    /**
     * Flag that defines the visibility of the tap dialog.
     */
    public static final int GF_VISIBLE_TAP_DIALOG = 21;
    
    /**
     * Byte version returned by getClassVersion with the stream produced by write. Unlike the long
     * field of this name used by Java serialization, it is only read here.
     */
    public static final byte serialVersionUID = 7;
    
    public Billet billetAfterMove;
    
    public Billet billetUiAction;
    
    public int screenMenuButtonCode;
    
    public LastTrick lastTrick;
     
    public GameHint gameHint;
    
    /**
     * Written and read as a single byte, so only values in the byte range survive a write/read
     * round trip; the same holds for numCardDrawing, the four player pointers, suitTrump and
     * countPass.
     */
    public int rowMove;
    /**
     * Round counter.
     */
    public int numRound;
    
    public int numMove;
    
    public int numCardDrawing;
    
    public int playerBeginRound;
    /**
     * Pointer to the player to move.
     */
    public int playerMove;
    /**
     * Player - dealer.
     */
    public int playerDealing;
    
    public int playerBeginDrawing;
    /**
     * Array of points received during the current round.
     */
    public short playerScore[];
    /**
     * Array of points scored for the game.
     */
    public byte playerGameScore[];
    /**
     * Array of tricks taken during the current round.
     */
    public byte playerTrick[];
    
    public int playerAccuracyOfOrders[];
    
    public int playerOwnGameCount[];
    /**
     * Trump
     */
    public int suitTrump;
    
    public int countPass;
    
    public int moveBlank;
    
    public GameSpace() {
        super();
    }

    @Override
    public boolean isValid(int size) {
        return super.isValid(size) && isValidInternal(size);
    }
    
    /**
     * True only when all six per-player containers exist and each has exactly size entries. A
     * single null or wrong length makes it false, and prepare then reallocates all six together.
     */
    private boolean isValidInternal(int size) {
        return lastTrick != null && lastTrick.getPlayerSize() == size 
                && playerScore != null && playerScore.length == size
                && playerGameScore != null && playerGameScore.length == size
                && playerTrick != null && playerTrick.length == size
                && playerAccuracyOfOrders != null && playerAccuracyOfOrders.length == size
                && playerOwnGameCount != null && playerOwnGameCount.length == size; 
    }
    
    /**
     * The superclass check runs first and short-circuits, so isValidInternal is skipped when it
     * fails. The return value only reports whether the old arrays were kept: every field is reset
     * either way.
     */
    @Override
    public boolean prepare(boolean check, int size) {
        boolean validFields = super.prepare(check, size) && isValidInternal(size);
        
        if(!validFields) {
            Log.i(TAG, "Fields invalid");
            
            lastTrick = new LastTrick(size);
            playerScore = new short[size];
            playerGameScore = new byte[size];
            playerTrick = new byte[size];
            playerAccuracyOfOrders = new int[size];
            playerOwnGameCount = new int[size];
        }
        
        lastTrick.reset();
        
        gameHint = null;
        
        // Player 0's flag word is set to 0, and the loop gives each other player, 1 to size-1, the
        // value 2.
        playerFlags[0].set(0);
        
        for(int i = 0; i < size; ++i) {
            if(i != 0) {
               playerFlags[i].set(2); 
            }
        }
        
        gameDialog  = null;
        
        // Freshly allocated arrays are already zero; these fills matter when prepare reuses arrays
        // left from a previous game.
        Arrays.fill(playerScore, (short) 0);
        Arrays.fill(playerGameScore, (byte) 0);
        Arrays.fill(playerTrick, (byte) 0);
        Arrays.fill(playerAccuracyOfOrders, 0);
        Arrays.fill(playerOwnGameCount, 0);
        
        rowMove           = 0;
        numRound          = 0;
        numMove           = 0;
        numCardDrawing    = 0;
        
        // -1 marks "not chosen yet" for the round starter, dealer and drawing starter, and
        // suitTrump uses -1 the same way; the mover pointer starts at player 0.
        playerBeginRound = -1;
        playerMove       = 0;
        playerDealing    = -1;  // player - dealer
        playerBeginDrawing = -1;
        
        suitTrump = -1;
        countPass = 0;
        
        return validFields;
    }
    
    @Override
    public void write(ArgsOutputStream args) throws IOException {
        super.write(args);
        
        args.writeStreaming(billetAfterMove);
        args.writeStreaming(billetUiAction);
        args.writeShort(screenMenuButtonCode);
        
        args.writeStreaming(lastTrick);
        args.writeStreaming(gameHint);
        
        args.writeByte(rowMove);
        args.writeShort(numRound);
        args.writeInt(numMove);
        args.writeByte(numCardDrawing);
        
        args.writeByte(playerBeginRound);
        args.writeByte(playerMove);
        args.writeByte(playerDealing);
        args.writeByte(playerBeginDrawing);
        
        args.writeByte(suitTrump);
        args.writeByte(countPass);
        
        args.writeShortArray(playerScore);
        args.writeByteArray(playerTrick);
        args.writeIntArray(playerAccuracyOfOrders);
        args.writeIntArray(playerOwnGameCount);
        
        args.writeInt(moveBlank);
        
        args.writeByteArray(playerGameScore);
    }
    
    @Override
    public void read(ArgsInputStream args) throws IOException {
        super.read(args);
        
        billetAfterMove = (Billet) args.readStreaming();
        billetUiAction  = (Billet) args.readStreaming();
        screenMenuButtonCode = args.readShort();
        
        lastTrick   = (LastTrick) args.readStreaming();
        gameHint = (GameHint) args.readStreaming();
        
        rowMove = args.readByte();
        numRound = args.readShort();
        numMove = args.readInt();
        numCardDrawing = args.readByte();
        playerBeginRound = args.readByte();
        playerMove = args.readByte();
        playerDealing = args.readByte();
        playerBeginDrawing = args.readByte();
        
        suitTrump = args.readByte();
        countPass = args.readByte();
        
        playerScore = args.readShortArray();
        playerTrick = args.readByteArray();
        playerAccuracyOfOrders = args.readIntArray();
        playerOwnGameCount = args.readIntArray();
        
        moveBlank = args.readInt();
        
        playerGameScore = args.readByteArray();
    }
    
    @Override
    public String toString() {
        return boardToString();
    }
    
    /**
     * Debug line of the scalar counters, for example "rowMove[0] numRound[3] ..."; numMove and
     * moveBlank are not included.
     */
    public String numericToString() {
        StringBuilder sb = new StringBuilder("Numeric\n");
        
        sb.append("rowMove[").append(rowMove).append("] ");
        sb.append("numRound[").append(numRound).append("] ");
        sb.append("numCardDrawing[").append(numCardDrawing).append("] ");
        sb.append("playerBeginRound[").append(playerBeginRound).append("] ");
        sb.append("playerMove[").append(playerMove).append("] ");
        sb.append("playerDealing[").append(playerDealing).append("] ");
        sb.append("playerBeginDrawing[").append(playerBeginDrawing).append("] ");
        sb.append("suitTrump[").append(suitTrump).append("] ");
        sb.append("countPass[").append(countPass).append("] ");
        
        return sb.toString();
    }
        
    /**
     * Prints the four player hands and then the move rows. It goes through PacksFactory's shared
     * list views, so those views are re-pointed at this game's packs as a side effect.
     */
    public String boardToString() {
        StringBuilder sb = new StringBuilder("Board");
        
        sb.append(PacksFactory.getPlayerList(packs).toString());
        sb.append(PacksFactory.getMovesList(packs).toString());
        
        return sb.toString();
    }

    /**
     * Constant type tag, 86, reported for this class next to the version from getClassVersion.
     */
    @Override
    public byte getClassId() {
        return 86;
    }

    @Override
    public byte getClassVersion() {
        return serialVersionUID;
    } 
}
