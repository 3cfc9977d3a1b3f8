/*
 * Hint built like the first last-trump variant but driven by SearchTools.searchLastTrumpLead2: it
 * returns the localized lead prefix plus the short card name, empty text when no card is found, or
 * null when the search throws.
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

public class LastTrumpLead2Hint extends GameHint
{
    private static final String TAG = "LastTrumpLead2Hint";
    public static final long serialVersionUID = 1L;

    @Override
    public byte getClassId()
    {
        // The distinct id 'U' lets a stream rebuild this class and not the other last-trump hint.
        return 'U';
    }

    @Override
    public CharSequence execute(final Context ctx, final KozelPlayMechanics mech)
    {
        int lead;

        // Any Throwable, errors included, is logged to Crashlytics and logcat and turned into a
        // null result.
        try {
            lead = SearchTools.searchLastTrumpLead2(mech.gs, mech.getContract());
        } catch (Throwable t)
        {
            Crashlytics.logException(t);
            Log.e(TAG, "Error ", t);
            return null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(ctx.getString(R.string.t_game_hint_lead));
        sb.append(" ");
        if (lead != -1) {
            sb.append(ActivityTools.getCardDisplayNameShort(ctx, lead));
        }else
            sb.clear();

        return sb;
    }
}
