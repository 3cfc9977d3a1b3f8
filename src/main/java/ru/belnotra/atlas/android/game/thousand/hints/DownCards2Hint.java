/*
 * Suggests the final stake for one player after the discard. execute passes the tender value and
 * the default variant to Search.stake and formats the returned number into the hint text. A thrown
 * search gives null, and the result never highlights cards.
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
 * Подсказка окончательной заявки после сноса.
 */
public class DownCards2Hint extends GameHint {
    private static final String TAG = "DownCards2Hint";

    private int mPlayer;

    public DownCards2Hint() {
    }

    public DownCards2Hint(int player) {
        mPlayer = player;
    }

    @Override
    public Result execute(Context context, TPlayMechanics pm) {
        int stake;
        try {
            // The tender value is read from the game state when the hint runs, not when it is
            // created, so only the player needs to be stored.
            stake = Search.stake(pm, mPlayer, pm.gs.valueTender, Search.VARIANT_DEFAULT);
        } catch (Throwable t) {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }
        return new Result(context.getString(R.string.t_game_hint_stake, stake), null);
    }

    @Override
    public byte getClassId() {
        return 0x5b;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // The player is stored as a single byte, and read takes it back the same way.
        out.writeByte(mPlayer);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        mPlayer = in.readByte();
    }
}
