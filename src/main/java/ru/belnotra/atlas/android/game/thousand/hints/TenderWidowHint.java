/*
 * Suggests a bid in the auction for the widow. Search.widow receives the player and the tender
 * value stored with the hint and returns the bid it would make. A positive value is shown as that
 * bid, and anything else as a pass. Both fields persist in order: the player as a byte and the
 * current value as a short.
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
 * Подсказка торговли за прикуп: заявка, которую сделал бы компьютер, или пас.
 */
public class TenderWidowHint extends GameHint {
    private static final String TAG = "TenderWidowHint";

    private int mPlayer;
    /**
     * Stored with the hint rather than read from the game at execution, so the advice refers to
     * the auction as it stood when the hint was made.
     */
    private int mCurrentTenderValue;

    public TenderWidowHint() {
    }

    public TenderWidowHint(int player, int currentTenderValue) {
        mPlayer = player;
        mCurrentTenderValue = currentTenderValue;
    }

    @Override
    public Result execute(Context context, TPlayMechanics pm) {
        int value;
        try {
            value = Search.widow(pm, mPlayer, mCurrentTenderValue);
        } catch (Throwable t) {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }
        // Zero and negative values both mean pass. For example, 120 shows the bid text with 120,
        // while 0 shows the pass text.
        String text = value > 0
                ? context.getString(R.string.t_game_hint_tender, value)
                : context.getString(R.string.t_game_hint_pass);
        return new Result(text, null);
    }

    @Override
    public byte getClassId() {
        return 0x59;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        out.writeByte(mPlayer);
        out.writeShort(mCurrentTenderValue);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        mPlayer = in.readByte();
        mCurrentTenderValue = in.readShort();
    }
}
