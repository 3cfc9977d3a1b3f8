/*
 * Per-deal state for a card game: card slots, a stack of Billet phase records, keyed dialog
 * billets, the active dialog and toast, an accomplishments outbox, status flags, a move log, a
 * stopwatch and a move count. Subclasses supply the pack array through createPacks. prepare builds
 * any missing containers and then resets them for a new deal, while isValid reports whether all of
 * them exist. write pauses the stopwatch, then write and read stream every field in one matching
 * order.
 */
package ru.belnotra.atlas.android.game;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;
import java.util.Stack;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public abstract class GameFields implements Streaming {
    public static final int GF_GAME_INPROGRESS = 0;
    public static final int GF_CALCULATE_STATISTIC = 2;
    public static final int GF_WINNING_DEAL = 3; // Победы
    public static final int GF_GAME_OVER = 4;
    public static final int GF_MODE_RESTART = 5;
    public static final int GF_LOCK_CARDS = 6;
    public static final int GF_LOCK_ACTION_BAR = 7;

    private static final String TAG = "GameFields";
    private static boolean DEBUG;

    public static final byte serialVersionUID = 3;

 // Карты
    public long shuffleSeed;
    /**
     * Sized by createPacks; prepare sets every slot to -1.
     */
    public int[] packs;
    public MoveLog moveLog; // Содержит только текущие ходы, которые совершены в раздаче.
            // При подготовке полей очищается.

    AccomplishmentsOutbox outbox;

    /**
     * Streamed with the other fields but never reset by prepare.
     */
    int runningVisibleFazeId;
    
    public Stack<Billet> billetStack;

    // Таймер
    public Stopwatch stopwatch;

    public Map<Integer, Billet> dialogBillets;

    public GameDialog gameDialog;

    // для показа текстового сообщения на экране
    public GameDialog gameToast;

    
    public int moveCount;

    /**
     * Bits are the GF_ constants above; prepare clears all of them.
     */
    public BitSet flags;

    
    protected abstract int[] createPacks();

    /**
     * В случае наличия разных режимов игры
     */
    public int getViewsDeck() {
        return -1;
    }

    /**
     * Возвращает информацию о готовности пасьянса
     * @param viewsDeck текущий режим
     * @return true если все поля созданы, иначе false
     */
    public boolean isValid(int viewsDeck) {
        // The base check ignores viewsDeck and only tests that every container exists.
        return isValidInternal();
    }

    private boolean isValidInternal() {
        return    packs != null
               && dialogBillets != null
               && billetStack != null
               && outbox != null
               && flags != null
               && moveLog != null
               && stopwatch != null;
    }

    /**
     * 
     * @param forcedStart - передаётся в подготовку счетчика
     * @return true если поля уже были созданы, false если они созданы заново
     */
    protected boolean prepare(boolean forcedStart) {
        // Taken before rebuilding, so the result tells the caller whether the fields existed on
        // entry.
        final boolean rc = isValidInternal();
        
        // If even one field is null, all containers are recreated, replacing those that did exist.
        if (    !rc ) {
            Log.i(TAG, "Fields invalid");
            
    		packs = createPacks();
    		
    		dialogBillets = new ArrayMap<Integer, Billet>();
    		billetStack = new Stack<Billet>();
    		outbox = new AccomplishmentsOutbox();
    		flags = new BitSet();
    		moveLog = new MoveLog();
    		stopwatch = new Stopwatch();
        }
        
        // Runs on both paths, so the stopwatch is prepared with forcedStart every time.
        stopwatch.prepare(forcedStart);
        
        // Slots are reset even when the array was just created.
        Arrays.fill(packs, -1);
        dialogBillets.clear();
        billetStack.clear();
        flags.clear();
        // shuffleSeed, runningVisibleFazeId and outbox keep their values across prepare.
        moveLog.removeAllMoves();

        gameDialog = null;
        gameToast = null;
        moveCount = 0;
        
        return rc;
    }

    public boolean hasCalculateStatistic() {
        // A null flags set reads as false, so this works before prepare; setCalculateStatistic
        // needs flags from prepare or read.
        return (    flags != null
                 && flags.get(GF_CALCULATE_STATISTIC) );
    }
    
    public void setCalculateStatistic(boolean e) {
        flags.set(GF_CALCULATE_STATISTIC, e);
    }
    
    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // Paused first so the stopwatch is streamed in its paused state.
        if (stopwatch != null) {
            stopwatch.onPause();
        }
        
        // This order must match read exactly, or saved streams are read into the wrong fields.
        out.writeIntArray(packs);
        out.writeInt(runningVisibleFazeId);
        out.writeStreamingStack(billetStack);
        out.writeStreaming(stopwatch);
        out.writeLong(shuffleSeed);
        out.writeStreamingMap(dialogBillets);
        out.writeStreaming(gameDialog);
        out.writeStreaming(gameToast);
        out.writeStreaming(outbox);
        out.writeBitSet64(flags, 32);
        out.writeStreaming(moveLog);
        out.writeInt(moveCount);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void read(ArgsInputStream in) throws IOException {
        // Any failure, including a ClassCastException from an unexpected record, becomes an
        // IOException; fields read before the failure stay replaced.
        try {
            packs = in.readIntArray();
            runningVisibleFazeId = in.readInt();
            billetStack = (Stack<Billet>) in.readStreamingStack();
            stopwatch = (Stopwatch) in.readStreaming();
            shuffleSeed = in.readLong();
            dialogBillets = (Map<Integer, Billet>) in.readStreamingMap();
            gameDialog = (GameDialog) in.readStreaming();
            gameToast = (GameDialog) in.readStreaming();
            outbox = (AccomplishmentsOutbox) in.readStreaming();
            flags = in.readBitSet64();
            moveLog = (MoveLog) in.readStreaming();
            moveCount = in.readInt();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public byte getClassId() {
        return 3;
    }

    @Override
    public byte getClassVersion() {
        return serialVersionUID;
    }

}
