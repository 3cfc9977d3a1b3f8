/*
 * Turns a click into a two-tap confirmation. The first click shows a "click again" toast and opens
 * a one-second window. A second click within that window calls onAgainClick.
 */
package ru.belnotra.atlas.android.activities;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import ru.belnotra.atlas.android.R;

public abstract class OnAgainClickListener implements View.OnClickListener {

    boolean mOneClick;

    @Override
    public void onClick(View v) {

        if(twoClick(v.getContext())){
            onAgainClick(v);
        }

    }

    boolean twoClick(Context context){

        if(!mOneClick){
            Toast.makeText(context, R.string.dialog_click_again, Toast.LENGTH_SHORT).show();
            mOneClick = true;

            // After 1000 ms the flag is reset, so a later click starts over; a second click resets
            // it itself, and the timer firing afterwards changes nothing.
            new CountDownTimer(1000,1000){
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    mOneClick = false;
                }
            }.start();
            return false;
        }
        mOneClick = false;
        return true;
    }

    abstract public void onAgainClick(View v);
}
