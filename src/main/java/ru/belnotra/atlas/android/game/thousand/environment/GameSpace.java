/*
 * Holds the whole saved state of a "Thousand" game on top of the MPGameFields base: bidding, trick
 * play, scores and per-player arrays sized to the player count. prepare must run before first use;
 * it reuses the existing objects when isValidInternal finds them sized for the player count,
 * otherwise it allocates new ones, and then resets every value to a start-of-game default. write
 * and read stream the superclass part first and then these fields in one identical order. toString
 * combines the numeric fields with a dump of the card board read through PacksFactory's shared
 * views.
 */
package ru.belnotra.atlas.android.game.thousand.environment;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.MPGameFields;
import ru.belnotra.atlas.android.game.Trick;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.hints.GameHint;
import ru.belnotra.atlas.android.statistics.TStatistics;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

/**
 * Сохраняемое состояние партии "Тысячи" поверх MPGameFields; write и read держат один порядок
 * полей, при его изменении меняется getClassVersion.
 * <pre>
 * flags: 16 золотой раунд, 17 золотой раунд сыгран, 18 раунд закончен "все мои", 19 "все мои"
 *        уже предлагалось, 20 раунд расписан, 21 ждёт касания, 22 тёмная игра, 23 от тёмной
 *        игры отказались.
 * playerFlags[p]: 16 на бочке, 18 карты сданы закрытыми (кандидат тёмной игры).
 * </pre>
 */
public class GameSpace extends MPGameFields {

    /**
     * Log tag used when prepare has to rebuild the fields.
     */
    private static final String TAG = "thousand.GameSpace";

    /**
     * Returned by getClassVersion, so it is the stream version of this class.
     */
    public static final byte serialVersionUID = 1;

    /**
     * Cleared by prepare and streamed with writeStreaming and readStreaming.
     */
    public Billet billetAfterMove;

    public Billet billetUiAction;

    /**
     * Reset to 0 by prepare and streamed as a short.
     */
    public int screenMenuButtonCode;

    /** Последняя взятка (или открытый прикуп). */
    public LastTrick lastTrick;

    /** Карты прикупа раздачи. */
    public LastTrick hiddenCards;

    /** Взятки раздачи: кто начал, кто взял, козырь (ячейки создаются по мере надобности). */
    public Trick[] tricks = new Trick[PacksFactory.MAX_MOVES_ROWS];

    /**
     * Set to null by prepare and streamed after the tricks.
     */
    public GameHint gameHint;

    /**
     * Not recreated on a valid prepare; statistics.prepare(size) resets it instead.
     */
    public TStatistics statistics;

    /**
     * Its player count is one of the conditions checked by isValidInternal.
     */
    public ScoreSheet scoreSheet;

    /** Номер взятки. */
    public int rowMove;

    /**
     * Streamed as a short, like numGoldRound.
     */
    public int numRound;

    /** Раунд, с которого считаются отметки после золотого раунда. */
    public int numGoldRound;

    /**
     * The only counter that is streamed as a full int.
     */
    public int numMove;

    /** Карт во взятке. */
    public int numCardDrawing;

    /** Играющий (взявший прикуп). */
    public int playerBeginRound;

    /**
     * Player index, streamed as a single byte.
     */
    public int playerMove;

    /** Сдающий: с него начинается торговля. */
    public int playerDealing;

    /** Начавший взятку. */
    public int playerBeginDrawing;

    /** Объявивший козырь марьяжем (-1 - никто). */
    public int playerSetTramp;

    /** Объявивший тузовый марьяж (-1 - никто). */
    public int playerSetAceTrump;

    /** Последний заявивший в торговле (-1 - торговля не началась). */
    public int playerWinWidow;

    /** Попросивший пересдачу (-1 - никто). */
    public int playerReshuffle;

    /** Козырь (-1 - нет). */
    public int suitTrump;

    /** Текущая заявка. */
    public int valueTender;

    /**
     * Reset to 0 by prepare and streamed as a byte.
     */
    public int countPass;

    /** Очки игроков за раздачу. */
    public short[] playerScore;

    /** Заявки игроков (0 - пас, -1 - ещё не заявлял). */
    public short[] playerValueTender;

    /**
     * One entry per player; reset to 0 by prepare and streamed as an int array.
     */
    public int[] playerAccuracyOfOrders;

    /**
     * One entry per player; reset to 0 by prepare and streamed as an int array.
     */
    public int[] playerOwnGameCount;

    /** Пустые места ходов игроков (карта 52 + игрок). */
    public int[] moveBlanks;

    /** Масти, которых у игрока нет (битовая маска по игрокам). */
    public byte[] excludedSuits;

    /**
     * Leaves every field unset; prepare or read must fill them before use.
     */
    public GameSpace() {
        super();
    }

    /**
     * Sized for the PacksFactory layout: 3 hand columns of 10 plus 3 move columns of 8 gives 54
     * slots.
     */
    @Override
    protected int[] createPacks() {
        return new int[PacksFactory.PACKS_SIZE];
    }

    /**
     * A save is usable only if both the base fields and this class's own fields pass their checks.
     */
    @Override
    public boolean isValid(int size) {
        return super.isValid(size) && isValidInternal(size);
    }

    /**
     * Requires every object and array to exist and to match the player count; tricks must instead
     * hold exactly MAX_MOVES_ROWS (8) cells. prepare uses the result to decide whether it can
     * reuse the existing objects.
     */
    private boolean isValidInternal(int size) {
        return lastTrick != null && lastTrick.getPlayerSize() == size
                && hiddenCards != null && hiddenCards.getPlayerSize() == size
                && scoreSheet != null && scoreSheet.getPlayerSize() == size
                && statistics != null && tricks != null && tricks.length == PacksFactory.MAX_MOVES_ROWS
                && playerScore != null && playerScore.length == size
                && playerValueTender != null && playerValueTender.length == size
                && playerAccuracyOfOrders != null && playerAccuracyOfOrders.length == size
                && playerOwnGameCount != null && playerOwnGameCount.length == size
                && moveBlanks != null && moveBlanks.length == size
                && excludedSuits != null && excludedSuits.length == size;
    }

    /**
     * Готовит новую партию: при неверных размерах массивы создаются заново, всё остальное
     * сбрасывается. Игрок 0 управляется вручную, остальные - компьютером.
     */
    @Override
    public boolean prepare(boolean check, int size) {
        // super.prepare always runs; because of &&, isValidInternal is evaluated only when the
        // base fields are already valid.
        boolean validFields = super.prepare(check, size) && isValidInternal(size);

        if (!validFields) {
            Log.i(TAG, "Fields invalid");

            // Any failed check replaces every owned object and array, so none keeps a stale size.
            lastTrick = new LastTrick(size);
            hiddenCards = new LastTrick(size);
            scoreSheet = new ScoreSheet(size);
            statistics = new TStatistics();
            tricks = new Trick[PacksFactory.MAX_MOVES_ROWS];
            playerScore = new short[size];
            playerValueTender = new short[size];
            playerAccuracyOfOrders = new int[size];
            playerOwnGameCount = new int[size];
            moveBlanks = new int[size];
            excludedSuits = new byte[size];
        }

        // Runs whether the objects were reused or newly created, so state left from a previous
        // game is cleared either way.
        lastTrick.reset();
        hiddenCards.reset();
        scoreSheet.reset();
        statistics.prepare(size);
        Arrays.fill(tricks, null);

        billetAfterMove = null;
        billetUiAction = null;
        screenMenuButtonCode = 0;
        gameHint = null;
        // gameDialog belongs to the base class and is cleared here together with the UI leftovers.
        gameDialog = null;

        // Seat 0 gets the manual-control flag; every other seat gets the computer-control flag.
        playerFlags[0].set(PF_M_CONTROL);
        for (int i = 1; i < size; ++i) {
            playerFlags[i].set(PF_A_CONTROL);
        }

        Arrays.fill(playerScore, (short) 0);
        // -1 marks a player who has not bid yet; 0 is reserved for a pass.
        Arrays.fill(playerValueTender, (short) -1);
        Arrays.fill(playerAccuracyOfOrders, 0);
        Arrays.fill(playerOwnGameCount, 0);
        Arrays.fill(excludedSuits, (byte) 0);
        // Blank codes start after the card codes 0..51: with 3 players moveBlanks becomes {52, 53,
        // 54}.
        for (int i = 0; i < size; ++i) {
            moveBlanks[i] = 52 + i;
        }

        rowMove = 0;
        numRound = 0;
        numGoldRound = 0;
        numMove = 0;
        numCardDrawing = 0;

        playerBeginRound = 0;
        playerMove = 0;
        playerDealing = 0;
        playerBeginDrawing = 0;
        // -1 in these four fields means no player.
        playerSetTramp = -1;
        playerSetAceTrump = -1;
        playerWinWidow = -1;
        playerReshuffle = -1;

        suitTrump = -1;
        valueTender = 0;
        countPass = 0;

        // true means the existing objects were reused; false means they were rebuilt.
        return validFields;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // The superclass part goes first; read must consume it in the same place.
        super.write(out);

        out.writeStreaming(billetAfterMove);
        out.writeStreaming(billetUiAction);
        out.writeShort(screenMenuButtonCode);

        out.writeStreaming(lastTrick);
        out.writeStreaming(hiddenCards);
        // Trick.write takes the whole array, including cells that are still null.
        Trick.write(out, tricks);
        out.writeStreaming(gameHint);
        out.writeStreaming(statistics);
        out.writeStreaming(scoreSheet);

        // Counters and player indices are narrowed to byte or short. The -1 markers also fit in a
        // signed byte.
        out.writeByte(rowMove);
        out.writeShort(numRound);
        out.writeShort(numGoldRound);
        out.writeInt(numMove);
        out.writeByte(numCardDrawing);

        out.writeByte(playerBeginRound);
        out.writeByte(playerMove);
        out.writeByte(playerDealing);
        out.writeByte(playerBeginDrawing);
        out.writeByte(playerSetTramp);
        out.writeByte(playerSetAceTrump);
        out.writeByte(playerWinWidow);
        out.writeByte(playerReshuffle);

        out.writeByte(suitTrump);
        out.writeShort(valueTender);
        out.writeByte(countPass);

        out.writeShortArray(playerScore);
        out.writeShortArray(playerValueTender);
        out.writeIntArray(playerAccuracyOfOrders);
        out.writeIntArray(playerOwnGameCount);
        out.writeIntArray(moveBlanks);
        out.writeByteArray(excludedSuits);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        // Mirrors write field by field; any change to the order or width of one method breaks
        // saves unless the other changes too.
        super.read(in);

        billetAfterMove = (Billet) in.readStreaming();
        billetUiAction = (Billet) in.readStreaming();
        screenMenuButtonCode = in.readShort();

        lastTrick = (LastTrick) in.readStreaming();
        hiddenCards = (LastTrick) in.readStreaming();
        // A new array of MAX_MOVES_ROWS cells is given to Trick.read to fill, keeping the length
        // that isValidInternal expects.
        tricks = new Trick[PacksFactory.MAX_MOVES_ROWS];
        Trick.read(in, tricks);
        gameHint = (GameHint) in.readStreaming();
        statistics = (TStatistics) in.readStreaming();
        scoreSheet = (ScoreSheet) in.readStreaming();

        rowMove = in.readByte();
        numRound = in.readShort();
        numGoldRound = in.readShort();
        numMove = in.readInt();
        numCardDrawing = in.readByte();

        playerBeginRound = in.readByte();
        playerMove = in.readByte();
        playerDealing = in.readByte();
        playerBeginDrawing = in.readByte();
        playerSetTramp = in.readByte();
        playerSetAceTrump = in.readByte();
        playerWinWidow = in.readByte();
        playerReshuffle = in.readByte();

        suitTrump = in.readByte();
        valueTender = in.readShort();
        countPass = in.readByte();

        // The arrays are replaced with the ones read from the stream, so their lengths come from
        // the save; isValid can confirm them afterwards.
        playerScore = in.readShortArray();
        playerValueTender = in.readShortArray();
        playerAccuracyOfOrders = in.readIntArray();
        playerOwnGameCount = in.readIntArray();
        moveBlanks = in.readIntArray();
        excludedSuits = in.readByteArray();
    }

    @Override
    public String toString() {
        // Debug dump: the numeric fields, a newline, then the board.
        return numericToString() + "\n" + boardToString();
    }

    /**
     * Lists the counters, player indices, trump, bid and pass count, and the score and bid arrays.
     */
    public String numericToString() {
        return "Numeric\n"
                + "rowMove[" + rowMove + "] numRound[" + numRound + "] numGoldRound[" + numGoldRound
                + "] numMove[" + numMove + "] numCardDrawing[" + numCardDrawing
                + "] playerBeginRound[" + playerBeginRound + "] playerMove[" + playerMove
                + "] playerDealing[" + playerDealing + "] playerBeginDrawing[" + playerBeginDrawing
                + "] playerSetTramp[" + playerSetTramp + "] playerSetAceTrump[" + playerSetAceTrump
                + "] playerWinWidow[" + playerWinWidow + "] suitTrump[" + suitTrump
                + "] valueTender[" + valueTender + "] countPass[" + countPass + "] playerScore"
                + Arrays.toString(playerScore) + " playerValueTender" + Arrays.toString(playerValueTender);
    }

    /**
     * Reuses PacksFactory's static views, so calling this re-initializes the shared player and
     * moves lists that other code may be holding.
     */
    public String boardToString() {
        return "Board" + PacksFactory.getPlayerList(packs).toString()
                + PacksFactory.getMovesList(packs).toString();
    }

    /**
     * Stream type tag for this class; the log snapshots use other tags (0x57 and 0x76).
     */
    @Override
    public byte getClassId() {
        return 0x70;
    }

    /**
     * Tied to serialVersionUID, which has to change whenever write or read changes.
     */
    @Override
    public byte getClassVersion() {
        return serialVersionUID;
    }
}
