/*
 * Draws a small in-layout dialog, with an optional title, body text and up to two buttons, into
 * the activity's gameDialogCont container instead of a window. Callers set the public fields and
 * then run the task on the UI thread, since it changes views. A button click hides the container
 * and reports the DialogInterface button constant to the game mechanics' onDialogAction.
 */
package ru.belnotra.atlas.android.activities;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;

public class PlayDialogUiTask implements Runnable {

    private static final String TAG = "PlayDialogUiTask";

    private ViewGroup mGameDialogCont;
    private GameController mAc;

    public CharSequence title;
    public CharSequence bodyText;
    public int positiveButtonTextId;
    public int negativeButtonTextId;

    public PlayDialogUiTask(GameController ac){
        mAc = ac;
        // The container is looked up once, so the activity's layout must already hold
        // gameDialogCont when the task is created.
        mGameDialogCont = (ViewGroup)mAc.getActivity().findViewById(R.id.gameDialogCont);
    }

    @Override
    public void run() {
        final LayoutInflater mInflater =
                LayoutInflater.from(mAc.getActivity());
        final View rootView =
                mInflater.inflate(R.layout.game_dialog_title_text_2button, null);

        // Any previous dialog content is replaced, so only one such dialog is shown at a time.
        mGameDialogCont.removeAllViews();
        mGameDialogCont.addView(rootView);

        final TextView titleView = (TextView)rootView.findViewById(R.id.title);
        final View divTitleView = rootView.findViewById(R.id.divTitle);
        final TextView bodyView = (TextView)rootView.findViewById(R.id.bodyText);

        final Button positiveButton = (Button)rootView.findViewById(R.id.positiveButton);
        final Button negativeButton = (Button)rootView.findViewById(R.id.negativeButton);
        if(title!=null){
            titleView.setVisibility(View.VISIBLE);
            divTitleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        else {
            titleView.setVisibility(View.GONE);
            divTitleView.setVisibility(View.GONE);
        }

        // A text id of 0 hides a button and removes its listener, so a dialog can have zero, one
        // or two buttons.
        if(negativeButtonTextId !=0){
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new PlayDialogButtonListener(DialogInterface.BUTTON_NEGATIVE));
            negativeButton.setText(negativeButtonTextId);
        }
        else {
            negativeButton.setOnClickListener(null);
            negativeButton.setVisibility(View.GONE);
        }


        if(positiveButtonTextId !=0){
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new PlayDialogButtonListener(DialogInterface.BUTTON_POSITIVE));
            positiveButton.setText(positiveButtonTextId);
        }
        else {
            positiveButton.setOnClickListener(null);
            positiveButton.setVisibility(View.GONE);
        }
        // The body is set even when null, which leaves it empty.
        bodyView.setText(bodyText);
        mGameDialogCont.setVisibility(View.VISIBLE);

    }

    private class PlayDialogButtonListener implements View.OnClickListener {

        int mButtonKey;

        public PlayDialogButtonListener(int buttonKey){
            mButtonKey = buttonKey;
        }

        @Override
        public void onClick(View v) {
            // Clicks on a hidden container are ignored, so a quick double tap reports the action
            // only once.
            if(mGameDialogCont.getVisibility()!=View.VISIBLE) return;
            mGameDialogCont.setVisibility(View.GONE);
            IGamePlayMechanics mgr = mAc.getGamePlayMechanics();
            if(mgr!=null)
                mgr.onDialogAction(mButtonKey);
        }
    }
}
