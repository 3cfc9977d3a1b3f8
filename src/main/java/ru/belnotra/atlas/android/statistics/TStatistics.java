/*
 * Holds one game's counters per player slot, keyed by player index and then by counter key, and
 * travels with GameSpace as a Streaming object. prepare must run first to create the slots. The
 * static update, set and doGameOver then change the counters in gs.statistics, and do nothing when
 * statistics are switched off or the slot is missing. At the end of a game,
 * TDBTools.updateAndCommit takes getPlayers as its input.
 */
package ru.belnotra.atlas.android.statistics;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 * Подробная статистика одной партии "Тысячи": по каждому игроку счётчики по ключам (sum_*,
 * long_sum_*). Хранится в GameSpace; по окончании партии суммируется в базу (TDBTools).
 */
public class TStatistics implements Streaming {
    public static final byte serialVersionUID = 1;

    /** Число сыгранных партий. */
    public static final String KEY_GAMES = "sum_games";

    private final Map<Integer, Map<String, Long>> mPlayers = new TreeMap<>();

    public TStatistics() {
    }

    /**
     * Начинает статистику новой партии на playersSize игроков.
     */
    public void prepare(int playersSize) {
        // Clearing drops all counters of the previous game; the new slots are 0 to playersSize-1,
        // which read relies on.
        mPlayers.clear();
        for (int i = 0; i < playersSize; i++) {
            mPlayers.put(i, new TreeMap<String, Long>());
        }
    }

    public boolean isPrepare(int playersSize) {
        // Only the number of slots is compared, so slots left over from an earlier game of the
        // same size also pass.
        return mPlayers.size() == playersSize;
    }

    /**
     * @return игрок -> (ключ -> значение)
     */
    public Map<Integer, Map<String, Long>> getPlayers() {
        // Returns the live map, not a copy, so a caller's changes alter this game's statistics.
        return mPlayers;
    }

    /**
     * Колонка числа объявленных марьяжей масти suit.
     */
    public static String totalTrumpsColumn(int suit) {
        return "sum_marriages_" + suit;
    }

    /**
     * Прибавляет value к счётчику игрока; без статистики или после её отключения ничего не делает.
     */
    public static void update(GameSpace gs, int player, String key, long value) {
        Map<String, Long> values = getValues(gs, player);
        if (values != null) {
            // A missing key counts as 0: 3 plus 2 gives 5, and no entry plus 2 gives 2.
            Long old = values.get(key);
            values.put(key, old == null ? value : old + value);
        }
    }

    /**
     * Записывает значение счётчика игрока.
     */
    public static void set(GameSpace gs, int player, String key, long value) {
        Map<String, Long> values = getValues(gs, player);
        if (values != null) {
            values.put(key, value);
        }
    }

    /**
     * Отмечает сыгранную партию у каждого игрока.
     */
    public static void doGameOver(GameSpace gs, int playersSize) {
        for (int i = 0; i < playersSize; i++) {
            update(gs, i, KEY_GAMES, 1);
        }
    }

    private static Map<String, Long> getValues(GameSpace gs, int player) {
        // Returns null when the space has no statistics or hasCalculateStatistic is false. A
        // player index without a slot also yields null from get, so update and set skip it.
        if (gs.statistics == null || !gs.hasCalculateStatistic()) {
            return null;
        }
        return gs.statistics.mPlayers.get(player);
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // Player keys are not written; read gives the slots the keys 0, 1, ... in TreeMap order,
        // which matches only keys made by prepare.
        out.writeByte(mPlayers.size());
        for (Map<String, Long> values : mPlayers.values()) {
            out.writeInt(values.size());
            for (Map.Entry<String, Long> entry : values.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeLong(entry.getValue());
            }
        }
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        mPlayers.clear();
        // readByte is signed, so a count above 127 reads back as negative and no slot is restored.
        int playersSize = in.readByte();
        for (int i = 0; i < playersSize; i++) {
            Map<String, Long> values = new TreeMap<>();
            int size = in.readInt();
            for (int j = 0; j < size; j++) {
                String key = in.readUTF();
                values.put(key, in.readLong());
            }
            mPlayers.put(i, values);
        }
    }

    @Override
    public byte getClassId() {
        return 0x4e;
    }

    @Override
    public byte getClassVersion() {
        // Changing this version makes ArgsInputStream reject streams written with the old one.
        return serialVersionUID;
    }
}
