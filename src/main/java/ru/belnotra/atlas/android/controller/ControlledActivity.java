/*
 * Base activity that passes its Android lifecycle, key and dialog callbacks to a GameController
 * supplied by the subclass. In onCreate it gets the controller from getActivityController, reads a
 * theme id from the shared configuration, stores that id on the controller and applies it with
 * setTheme. Most later overrides run the framework's own handling first and then forward to the
 * controller. Once release has cleared the field, forwarding stops and the activity behaves like a
 * plain AppCompatActivity.
 */
package ru.belnotra.atlas.android.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

public abstract class ControlledActivity extends AppCompatActivity implements DialogOnClickListener {
   private static final String TAG = "ControlledActivity";

   /**
    * Null until onCreate assigns it and again after release; each forwarding method checks for
    * null, so callbacks arriving in either window get default handling only.
    */
   protected GameController gameController;

   /**
    * Only cuts the link to the controller; later lifecycle, key and dialog callbacks no longer
    * reach it, but the activity keeps running.
    */
   public void release() {
       gameController = null;
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass must return a non-null controller here, because the next line dereferences
        // it with no null check, unlike the guarded callbacks below.
        gameController = getActivityController();
        // getThemeId is called with 1 as its argument; the resolved id is both stored on the
        // controller and passed to setTheme, so the two agree on the active theme.
        int theme = gameController.getController().getConfiguration().getThemeId(1);
        gameController.setCurrentThemeId(theme);
        setTheme(theme);
    }

    /**
     * Called once from onCreate; the returned controller receives every forwarded callback until
     * release.
     */
    public abstract GameController getActivityController();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (gameController == null) {
            return;
        }
        gameController.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameController == null) {
            return;
        }
        gameController.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameController == null) {
            return;
        }
        gameController.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (gameController == null) {
            return;
        }
        gameController.onTrimMemory(level);
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameController == null) {
            return;
        }
        gameController.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (gameController == null) {
            return;
        }
        // onStart and onStop pass the activity itself, while the other lifecycle forwards carry
        // only the event data.
        gameController.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (gameController == null) {
            return;
        }
        gameController.onStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gameController == null) {
            return;
        }
        gameController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gameController == null) {
            return;
        }
        gameController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gameController == null) {
            return;
        }
        gameController.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // The isFinishing check avoids calling super.finish twice; any Throwable from the
        // framework call is logged and swallowed so the controller is still told below.
        if (!isFinishing()) {
            try {
                super.finish();
            } catch (Throwable t) {
                Log.e(TAG, "Call finish error ", t);
            }
        }
        if (gameController == null) {
            return;
        }
        // Runs on every call to finish, even when the activity was already finishing, so one
        // activity can trigger onFinishActivity more than once.
        gameController.onFinishActivity();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (gameController == null) {
            return super.onKeyUp(keyCode, event);
        }
        // The controller sees the key first; true consumes the event, otherwise default handling
        // decides.
        if (gameController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (gameController == null) {
            return super.onKeyLongPress(keyCode, event);
        }
        // The reverse of onKeyUp: when the controller returns true the framework's long-press
        // handling decides the result, and when it returns false the event is reported as not
        // handled.
        if (gameController.onKeyLongPress(keyCode, event)) {
            return super.onKeyLongPress(keyCode, event);
        }
        return false;
    }

    /**
     * Dialog clicks and cancels from DialogOnClickListener are relayed unchanged; with no
     * controller they are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton, int item, Bundle args) {
        if (gameController == null) {
            return;
        }
        gameController.onClick(dialog, whichButton, item, args);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface, int i, Bundle args) {
        if (gameController == null) {
            return;
        }
        gameController.onCancel(dialogInterface, i, args);
    }
}
