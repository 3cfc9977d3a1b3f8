/*
 * Callbacks a controller receives from its host: lifecycle, window focus, activity results, saved
 * state, network availability, configuration, page changes and UI locking. onStart and onStop
 * carry the activity, and onLockUi has a plain on/off form and a detailed form with tool-panel
 * settings.
 */
package ru.belnotra.atlas.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IContextController {
    Activity getActivity();

    void onTrimMemory(int level);

    void onStart(Activity activity);

    void onResume();

    void onPause();

    void onStop(Activity activity);

    void onWindowFocusChanged(boolean hasFocus);

    void onDestroy();

    void onNetConnected();

    void onNetNotAvailable();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void updateConfiguration(Configuration newConfig);

    void onLockUi(boolean lock);

    void onLockUi(int numToolButtons, int colorToolPanel, boolean redCircleProgressBar, boolean rightAnimation);

    void onCurrentItemPage(int currentItem);
}
