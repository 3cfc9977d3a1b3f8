/*
 * Shows a two-player scoreboard dialog in which each game score is drawn as one or two overlapping
 * cards with a bold number beside it. createBuilder inflates the layout and reads
 * "playerGameScore" and an optional "playerScore" from the "data" Bundle inside the fragment
 * arguments. For players 0 and 1 it fills a card row through createPacks and a label through
 * createText. The nested Builder creates the fragment and passes its arguments on.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;

public class ScoreboardDialog extends AlertDialogFragmentCompat {
    private static final String TAG = "ScoreboardDialog";

    @Override
    protected AlertDialog.Builder createBuilder() {
        FragmentActivity activity = getActivity();
        // Outside a ControlledActivity no dialog is built and null is returned.
        if (! (activity instanceof ControlledActivity)) return null;
        int layout = R.layout.kozel_scoreboard_v2;
        ControlledActivity ca = (ControlledActivity) activity;
        ViewGroup root = (ViewGroup) LayoutInflater.from(ca).inflate(layout, null);

        // Any failure while filling the views is only logged, so the dialog still opens with
        // whatever was filled before the error.
        try {
            Bundle args = getArguments();
            Bundle data = args.getBundle("data");
            byte playerGameScore[] = data.getByteArray("playerGameScore");
            short playerScore[] = data.getShortArray("playerScore");

            float overlap;
            // Exactly two players are drawn, so both arrays need at least two entries.
            for (int i = 0; i < 2; i++) {
                ArrayList<Integer> packsList = new ArrayList<>();
                overlap = createPacks(i, playerGameScore[i], packsList);
                OverlapLayout ol = (OverlapLayout) root.findViewById(getResId(i));
                ol.setOverlap1(overlap);

                LayoutTools.addCards(ol, 0, packsList);
                // Reserves twice the first card's minimum drawable height, so the row never
                // collapses.
                ol.setMinimumHeight(ol.getCardViewAt(0).getDrawable().getMinimumHeight() * 2);

                TextView t = (TextView) root.findViewById(getPlayerScoreResId(i));
                // Without the playerScore array, -1 is passed, and createText then leaves out the
                // bracketed total.
                CharSequence text = createText(playerGameScore[i], playerScore != null? playerScore[i]: -1);
                t.setText(text);
                t.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e(TAG, "createBuilder error ", e);
        }

        // The view is attached only when the parent builder exists; otherwise null is returned.
        AlertDialog.Builder ab = super.createBuilder();
        if (ab != null) ab.setView(root);
        return ab;
    }

    /**
     * Shows the game score in bold at 1.2 times size, followed by " (playerScore)" when
     * playerScore is above -1. For example, 4 and 37 give "4 (37)", and 4 and -1 give "4".
     */
    private static CharSequence createText(int score, int playerScore) {
        SpannableStringBuilder base = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(String.valueOf(score));
        int length = ss.length();
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.20f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        base.append(ss);

        if (playerScore > -1) base.append(" (").append(String.valueOf(playerScore)).append(")");

        return base;
    }

    /**
     * Always adds one card, with attribute 8192 set when gameScore is non-zero. A second card is
     * added for any score other than 0 or 6. Its overlap is measured in sixths: 4 gives attribute
     * 8192 false and overlap 4/6, about 0.667; 9 gives 8192 true and overlap (9-6)/6 = 0.5. Scores
     * 0 and 6 return overlap 1.
     */
    private static float createPacks(int player, int gameScore, Collection<Integer> packsList) {
        // Player 0 uses second arguments 1 and 2 for UCard.getCard; player 1 uses 0 and 3.
        int s = (player == 0)? 1: 0;
        int pack = UCard.getCard(5, s);
        pack = Pack.setAttr(pack, 4096, true);
        pack = Pack.setAttr(pack, 8192, gameScore != 0);
        packsList.add(pack);

        float overlap = 1;
        if (gameScore != 6 && gameScore != 0) {
            s = (player == 0)? 2: 3;
            pack = UCard.getCard(5, s);
            pack = Pack.setAttr(pack, 4096, true);

            float k = 0.166666666666666f; // 1 / 6
            if (gameScore < 6) {
                pack = Pack.setAttr(pack, 8192, false);
                overlap = gameScore * k;
            } else {
                pack = Pack.setAttr(pack, 8192, true);
                overlap = (gameScore - 6) * k;
            }
            packsList.add(pack);
        }

        return overlap;
    }

    /**
     * Any index other than 0 maps to player 1's label.
     */
    private static int getPlayerScoreResId(int player) {
        switch (player) {
        case 0: return R.id.scorePlayer0;
        default: return R.id.scorePlayer1;
        }
    }

    /**
     * Any index other than 0 maps to player 1's card row.
     */
    private static int getResId(int player) {
        switch (player) {
        case 0: return R.id.player0;
        default: return R.id.player1;
        }
    }

    public static class Builder extends AlertDialogFragmentCompat.Builder {

        @NonNull
        @Override
        public ScoreboardDialog create() {
            ScoreboardDialog dialog = new ScoreboardDialog();
            Bundle args = getArgs();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
