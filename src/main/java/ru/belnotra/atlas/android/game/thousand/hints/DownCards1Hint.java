/*
 * Builds the discard hint for one player from a stored layout and turns the search result into
 * text plus the positions to highlight. The constructor with arguments fills both fields. write
 * and read persist them in the same order, so the no-argument constructor can rebuild the hint
 * before execute runs. A failing search gives null instead of a result, and an empty answer
 * becomes the advice to play the hand out.
 */
package ru.belnotra.atlas.android.game.thousand.hints;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

/**
 * Подсказка сноса: две карты, которые отдал бы компьютер, или совет расписать. Считается по
 * копии раскладки на начало сноса.
 */
public class DownCards1Hint extends GameHint {
    private static final String TAG = "DownCards1Hint";

    private int[] mPacks;
    private int mPlayer;

    public DownCards1Hint() {
    }

    public DownCards1Hint(int[] packs, int player) {
        mPacks = packs;
        mPlayer = player;
    }

    @Override
    public Result execute(Context context, TPlayMechanics pm) {
        List<Integer> cards;
        try {
            // Any Throwable, errors included, is caught, so a failed search only drops the hint.
            cards = Search.downCards(pm, mPacks, mPlayer);
        } catch (Throwable t) {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }

        // With no cards to give, the distribution advice is shown and nothing is highlighted.
        if (cards == null || cards.isEmpty()) {
            return new Result(context.getString(R.string.t_game_hint_distribution), null);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.t_game_hint_down_cards));
        // Each returned value is kept for highlighting and also mapped through Pack.getCard to its
        // short name. For example, two values give the heading followed by two space-separated
        // names, and a two-element array.
        int[] packs = new int[cards.size()];
        for (int i = 0; i < packs.length; i++) {
            packs[i] = cards.get(i);
            sb.append(" ").append(ActivityTools.getCardDisplayNameShort(context, Pack.getCard(packs[i])));
        }
        return new Result(sb, packs);
    }

    @Override
    public byte getClassId() {
        return 0x5a;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // read must take the array first and then the byte, in this same order.
        out.writeIntArray(mPacks);
        out.writeByte(mPlayer);
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        mPacks = in.readIntArray();
        mPlayer = in.readByte();
    }
}
