/*
 * Tells one player whether to ask for a redeal under the rule named by the key. Search.reshuffle
 * decides from the mechanics, the player and the key, and the boolean picks one of two hint texts.
 * Player and key are persisted in order, as a byte and then a UTF string. A thrown search gives
 * null, and no cards are highlighted.
 */
package ru.belnotra.atlas.android.game.thousand.hints;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

/**
 * Подсказка: просить ли пересдачу по правилу key (reshuffle1..6).
 */
public class ReshuffleHint extends GameHint {
    private static final String TAG = "ReshuffleHint";

    private int mPlayer;
    /**
     * Starts as an empty string, so a hint built with the no-argument constructor still has a
     * string to pass to writeUTF before read has run.
     */
    private String mKey = "";

    public ReshuffleHint() {
    }

    public ReshuffleHint(int player, String key) {
        mPlayer = player;
        mKey = key;
    }

    @Override
    public Result execute(Context context, TPlayMechanics pm) {
        boolean reshuffle;
        try {
            reshuffle = Search.reshuffle(pm, mPlayer, mKey);
        } catch (Throwable t) {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }
        // true selects the advice to ask for a reshuffle and false the advice not to.
        return new Result(context.getString(reshuffle ? R.string.t_game_hint_reshuffle
                : R.string.t_game_hint_no_reshuffle), null);
    }

    @Override
    public byte getClassId() {
        return 0x5f;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        out.writeByte(mPlayer);
        out.writeUTF(mKey);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        mPlayer = in.readByte();
        mKey = in.readUTF();
    }
}
