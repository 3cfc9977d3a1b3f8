/*
 * Holds the durak part of a multiplayer game state on top of MPGameFields, and streams it. prepare
 * lets the base class reset first. It then checks the arrays sized by player count and reallocates
 * any that are missing or the wrong size, so clearLeadResult and the resets after it never meet a
 * null array. write and read handle the same fields in the same order, after the base class's own
 * fields. MoveLogStatus copies part of the turn state out of a GameSpace, can copy it back in, and
 * streams that part on its own.
 */
package ru.belnotra.atlas.android.game.durak;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.MPGameFields;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class GameSpace extends MPGameFields
{
    private static final String TAG = "GameSpace";
    
    public Billet billetAfterMove;
    
    public Billet billetUiAction;
    
    public int screenMenuButtonCode;
    
    public int playerBeginRound;
    
    public int playerMove;
    
    public int playerAttack;
    
    public int playerDefense;
    
    public int playerLastDurak;
    
    public int suitTrump;
    
    public int maxTranslatedCards;
    
    public int maxDefenseHomeCards;
    
    public short[] playerScore;
    
    public int[] moveBlanks;
    
    public byte[] leadResultAction;
    
    public ArrayList<FlyAction> leadResultMoveActions = new ArrayList<FlyAction>();
    
    public int undoCount;
    
    public int numRound;
    
    @Override
    protected int[] createPacks()
    {
        // Flat card store of PACKS_SIZE ints, divided into regions by PacksFactory.
        return new int[PacksFactory.PACKS_SIZE];
    }
    
    @Override
    public boolean isValid(int numPlayers)
    {
        // The base checks run first, so the durak arrays are checked only once the base fields
        // pass.
        if (!super.isValid(numPlayers)) {
            return false;
        }
        return isValidInternal(numPlayers);
    }
    
    private boolean isValidInternal(int numPlayers)
    {
        
        // Arrays indexed by player need one slot per player, and moveBlanks must hold exactly 2
        // entries.
        if (playerScore == null || playerScore.length != numPlayers) {
            return false;
        }
        if (moveBlanks == null || moveBlanks.length != 2) {
            return false;
        }
        if (leadResultAction == null || leadResultAction.length != numPlayers) {
            return false;
        }
        if (leadResultMoveActions == null) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean prepare(boolean fullClear, int numPlayers)
    {
        boolean result = super.prepare(fullClear, numPlayers);
        // The durak arrays are checked only when the base prepare succeeded. If either step fails
        // the arrays are reallocated and false is still returned.
        result = result && isValidInternal(numPlayers);
        
        if (!result) {
            Log.i(TAG, "Fields invalid");
            playerScore = new short[numPlayers];
            moveBlanks = new int[2];
            leadResultAction = new byte[numPlayers];
            leadResultMoveActions = new ArrayList<FlyAction>();
        }
        
        // Player 0 gets flag value 0 and every other player gets 2.
        playerFlags[0].set(0);
        for (int p = 0; p < numPlayers; ++p) {
            if (p == 0) {
                continue;
            }
            playerFlags[p].set(2);
        }
        
        // In the fields below, -1 means no player chosen yet. suitTrump -1 means no trump, which
        // DurakCardComparator2 treats as no rotation.
        Arrays.fill(playerScore, (short) 0);
        clearLeadResult();
        playerBeginRound = -1;
        playerMove = 0;
        playerAttack = -1;
        playerDefense = -1;
        playerLastDurak = -1;
        suitTrump = -1;
        maxTranslatedCards = 0;
        maxDefenseHomeCards = 6;
        screenMenuButtonCode = 0;
        billetUiAction = null;
        billetAfterMove = null;
        undoCount = 0;
        numRound = 0;
        return result;
    }
    
    @Override
    public void write(ArgsOutputStream out) throws IOException
    {
        super.write(out);
        
        out.writeStreaming(billetAfterMove);
        out.writeStreaming(billetUiAction);
        
        out.writeShort(screenMenuButtonCode);
        
        // Player indexes, trump and the two limits are written as single bytes, so each must fit
        // in a byte; screenMenuButtonCode, undoCount and numRound are written as shorts.
        out.writeByte(playerBeginRound);
        out.writeByte(playerMove);
        out.writeByte(playerAttack);
        out.writeByte(playerDefense);
        out.writeByte(playerLastDurak);
        out.writeByte(suitTrump);
        
        out.writeByte(maxTranslatedCards);
        out.writeByte(maxDefenseHomeCards);
        
        out.writeShortArray(playerScore);
        out.writeIntArray(moveBlanks);
        out.writeByteArray(leadResultAction);
        out.writeStreamingList(leadResultMoveActions);
        
        out.writeShort(undoCount);
        
        out.writeShort(numRound);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void read(ArgsInputStream in) throws IOException
    {
        // Each read must match write field by field; adding or moving a field in only one of them
        // shifts every later value.
        super.read(in);
        
        billetAfterMove = (Billet) in.readStreaming();
        billetUiAction = (Billet) in.readStreaming();
        
        screenMenuButtonCode = in.readShort();
        
        playerBeginRound = in.readByte();
        playerMove = in.readByte();
        playerAttack = in.readByte();
        playerDefense = in.readByte();
        playerLastDurak = in.readByte();
        suitTrump = in.readByte();
        
        maxTranslatedCards = in.readByte();
        maxDefenseHomeCards = in.readByte();
        
        playerScore = in.readShortArray();
        moveBlanks = in.readIntArray();
        leadResultAction = in.readByteArray();
        // The cast is unchecked, so an element that is not a FlyAction fails only when it is used.
        leadResultMoveActions = (ArrayList<FlyAction>) in.readStreamingList();
        
        undoCount = in.readShort();
        
        numRound = in.readShort();
    }
    
    public void clearLeadResult()
    {
        // Both containers must be non-null; prepare allocates them before it calls this.
        Arrays.fill(leadResultAction, (byte) 0);
        leadResultMoveActions.clear();
    }
    
    public final static byte serialVersionUID = 8;
    
    @Override
    public byte getClassId()
    {
        return 106;
    }
    
    @Override
    public byte getClassVersion()
    {
        return serialVersionUID;
    }
    
    /**
     * Snapshot of a GameSpace's turn fields; playerIdBeginDrawing holds playerAttack and
     * playerIdDefense holds playerDefense.
     */
    public static class MoveLogStatus implements Streaming
    {
        public int screenMenuButtonCode;
        
        public int playerIdBeginRound;
        
        public int playerIdMove;
        
        public int playerIdBeginDrawing;
        
        public int playerIdDefense;
        
        public int maxTranslatedCards;
        
        public GameDialog gameToast;
        
        public byte[] leadResultAction;
        
        public MoveLogStatus()
        {
        }
        
        public MoveLogStatus(GameSpace space)
        {
            screenMenuButtonCode = space.screenMenuButtonCode;
            
            playerIdBeginRound = space.playerBeginRound;
            playerIdMove = space.playerMove;
            playerIdBeginDrawing = space.playerAttack;
            playerIdDefense = space.playerDefense;
            
            maxTranslatedCards = space.maxTranslatedCards;
            
            // gameToast is shared by reference, while leadResultAction is copied, so later changes
            // to the space's array leave the snapshot unchanged.
            gameToast = space.gameToast;
            
            leadResultAction = Arrays.copyOf(space.leadResultAction, space.leadResultAction.length);
        }
        
        public void copyTo(GameSpace space)
        {
            space.screenMenuButtonCode = screenMenuButtonCode;
            
            space.playerBeginRound = playerIdBeginRound;
            space.playerMove = playerIdMove;
            space.playerAttack = playerIdBeginDrawing;
            space.playerDefense = playerIdDefense;
            
            space.maxTranslatedCards = maxTranslatedCards;
            
            space.gameToast = gameToast;
            
            // Copies into the space's existing array, which must be at least as long as the
            // snapshot's, or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(leadResultAction, 0, space.leadResultAction, 0, leadResultAction.length);
        }
        
        @Override
        public void write(ArgsOutputStream out) throws IOException
        {
            // screenMenuButtonCode is written with writeByte here, while GameSpace writes the same
            // field with writeShort.
            out.writeByte(screenMenuButtonCode);
            
            out.writeByte(playerIdBeginRound);
            out.writeByte(playerIdMove);
            out.writeByte(playerIdBeginDrawing);
            out.writeByte(playerIdDefense);
            
            out.writeByte(maxTranslatedCards);
            
            out.writeStreaming(gameToast);
            
            out.writeByteArray(leadResultAction);
        }
        
        @Override
        public void read(ArgsInputStream in) throws IOException
        {
            screenMenuButtonCode = in.readByte();
            
            playerIdBeginRound = in.readByte();
            playerIdMove = in.readByte();
            playerIdBeginDrawing = in.readByte();
            playerIdDefense = in.readByte();
            
            maxTranslatedCards = in.readByte();
            
            gameToast = (GameDialog) in.readStreaming();
            
            leadResultAction = in.readByteArray();
        }
        
        public final static byte serialVersionUID = 1;
        
        @Override
        public byte getClassId()
        {
            return 103;
        }
        
        @Override
        public byte getClassVersion()
        {
            return serialVersionUID;
        }
    }
    
    public static final int GF_QUICK_GAME = 20;
    
    public static final int GF_MANUAL_PLAYER_OUT = 21;
}
