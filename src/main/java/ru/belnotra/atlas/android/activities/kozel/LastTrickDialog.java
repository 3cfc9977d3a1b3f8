/*
 * Dialog fragment that shows the cards of the last trick, read from the "lastTrick" parcelable
 * inside the "data" bundle of its arguments. If reading or adding the cards fails, the error is
 * logged and the dialog still shows the empty layout.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;

public class LastTrickDialog extends AlertDialogFragmentCompat
{
    private static final String TAG = "LastTrickDialog";

    @Override
    protected AlertDialog.Builder createBuilder()
    {
        FragmentActivity act = getActivity();
        Bundle args = getArguments();
        // Without an activity or arguments, no builder is returned.
        if (act == null || args == null) return null;

        View v = LayoutInflater.from(act).inflate(R.layout.kozel_last_trick_v2, null);

        try
        {
            // A missing "data" bundle or "lastTrick" entry throws here, and the catch below
            // handles it.
            LastTrick lastTrick = args.getBundle("data").getParcelable("lastTrick");

            // The root of the inflated layout is expected to be the OverlapLayout that receives
            // the cards.
            OverlapLayout ol = (OverlapLayout) v;
            LayoutTools.addCards(ol, 0, lastTrick.asList());
        }
        catch (Exception e)
        {
            Log.e(TAG, "createBuilder error ", e);
        }

        AlertDialog.Builder builder = super.createBuilder();
        if (builder != null) builder.setView(v);
        return builder;
    }

    public static class Builder extends AlertDialogFragmentCompat.Builder
    {
        @NonNull @Override public LastTrickDialog create()
        {
            LastTrickDialog f = new LastTrickDialog();
            Bundle data = getArgs();
            // The builder's arguments are passed on unchanged, and createBuilder reads the trick
            // from them.
            f.setArguments(data);

            return f;
        }
    }
}
