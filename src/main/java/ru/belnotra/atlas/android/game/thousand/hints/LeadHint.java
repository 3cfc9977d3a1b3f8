/*
 * Suggests the card to lead into the trick. Search.searchLead picks the card, which is then named
 * in the text and highlighted where it lies. No state is stored, so the empty write and read of
 * GameHint apply and only the class id is overridden.
 */
package ru.belnotra.atlas.android.game.thousand.hints;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Подсказка хода во взятку: карта, которую выбрал бы поиск.
 */
public class LeadHint extends GameHint {
    private static final String TAG = "LeadHint";

    public LeadHint() {
    }

    @Override
    public Result execute(Context context, TPlayMechanics pm) {
        int card;
        try {
            // Any Throwable from the search is logged and turns into a null result.
            card = Search.searchLead(pm);
        } catch (Throwable t) {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }

        // The search returns a card, but highlighting needs its position, so getPackLocation looks
        // it up. The text still names the card itself through Pack.getCard.
        int pack = pm.getPackLocation(new FlyAction(), card, true);
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.t_game_hint_lead));
        sb.append(" ").append(ActivityTools.getCardDisplayNameShort(context, Pack.getCard(card)));
        return new Result(sb, new int[]{pack});
    }

    @Override
    public byte getClassId() {
        return 0x58;
    }
}
