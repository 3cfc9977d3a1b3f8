/*
 * Hint that names the card to lead, as picked by SearchTools.searchLastTrumpLead1 for the current
 * game state and contract, prefixed by the localized lead text.
 */
package ru.belnotra.atlas.android.game.kozel.hints;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.game.kozel.KozelPlayMechanics;
import ru.belnotra.atlas.android.game.kozel.Search.SearchTools;

public class LastTrumpLead1Hint extends GameHint
{
    private static final String TAG = "LastTrumpLead1Hint";
    /**
     * getClassVersion is inherited, so a stream records the base version 2; this long constant is
     * not read there.
     */
    public static final long serialVersionUID = 1L;

    @Override
    public byte getClassId()
    {
        return 'R';
    }

    @Override
    public CharSequence execute(final Context ctx, final KozelPlayMechanics mech)
    {
        int lead;

        try {
            lead = SearchTools.searchLastTrumpLead1(mech.gs, mech.getContract());
        } catch (Throwable t)
        {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(ctx.getString(R.string.t_game_hint_lead));
        sb.append(" ");
        // A result of -1 means no card was found; the builder is then cleared, so the caller gets
        // empty text rather than a bare prefix.
        if (lead != -1) {
            sb.append(ActivityTools.getCardDisplayNameShort(ctx, lead));
        }else
            sb.clear();

        return sb;
    }
}
