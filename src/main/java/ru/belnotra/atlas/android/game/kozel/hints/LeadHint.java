/*
 * Hint that suggests a lead card found by SearchTools.searchLead, giving the search the time
 * budget from the play mechanics, and formats it as the localized lead prefix plus the card's
 * short name.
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

public class LeadHint extends GameHint
{
    private static final String TAG = "LeadHint";
    public static final byte serialVersionUID = 1;

    @Override
    public byte getClassId()
    {
        return 'T';
    }

    /**
     * Overrides the base version with its own value 1, so streams record 1 for this class instead
     * of the base 2.
     */
    @Override
    public byte getClassVersion()
    {
        return serialVersionUID;
    }

    @Override
    public CharSequence execute(final Context ctx, final KozelPlayMechanics mech)
    {
        int lead;

        try {
            lead = SearchTools.searchLead(mech.gs, mech.getContract(), mech.getTimeLeadScan());
        }catch (Throwable t)
        {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(ctx.getString(R.string.t_game_hint_lead));
        sb.append(" ");
        // For -1 the prefix is dropped too and empty text is returned; a thrown search returns
        // null instead.
        if (lead != -1) {
            sb.append(ActivityTools.getCardDisplayNameShort(ctx, lead));
        }else
            sb.clear();

        return sb;
    }

}
