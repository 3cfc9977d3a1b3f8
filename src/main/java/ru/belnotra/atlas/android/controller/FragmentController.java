/*
 * Default IContextController for a fragment. At construction it takes the preferences from the
 * GameController's Controller, and it learns its activity and fragment from
 * ControlledFragment.onAttach. Create, resume, pause, destroy, network and configuration events
 * are relayed to an optional AdController; callbacks with no ad role are empty. This class never
 * assigns adController, so ad forwarding happens only when a subclass or package code sets it.
 */
package ru.belnotra.atlas.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.gms.ads.AdController;

public class FragmentController implements IContextController {

    protected AppPreferences configuration;

    /**
     * The constructor dereferences this controller, so it must be non-null.
     */
    protected GameController gsc;

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Valid only after onAttach; before that mActivity is null and this call throws
     * NullPointerException.
     */
    public Resources getResources() {
        return mActivity.getResources();
    }

    public ControlledFragment getControlledFragment() {
        return mControlledFragment;
    }

    protected AdController adController;

    protected FragmentController(GameController gsc) {
        this.gsc = gsc;
        configuration = gsc.getController().getConfiguration();
    }

    private Activity mActivity;

    private ControlledFragment mControlledFragment;

    public AdController getAdController() {
        return adController;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Do nothing
    }

    public void onFragmentAttach(ControlledFragment fragment) {
        mControlledFragment = fragment;
    }

    public void onAttach(@NonNull Activity a) {
        mActivity = a;
    }

    /**
     * Reached from ControlledFragment.onCreate, so adController must be set by then to receive
     * onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (adController != null) adController.onCreate();
    }

    /**
     * Null leaves the fragment without a view; subclasses override this to inflate one.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (adController != null) adController.onDestroy();
    }

    @Override
    public void onResume() {
        if (adController != null) adController.onResume();
    }

    @Override
    public void onPause() {
        if (adController != null) adController.onPause();
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* DO_NOTHING */
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* DO_NOTHING */
    }

    @Override
    public void onTrimMemory(int level) {
        /* DO_NOTHING */
    }

    @Override
    public void onNetConnected() {
        if (adController == null) return;
        adController.onNetConnected();
    }

    @Override
    public void onNetNotAvailable() {
        if (adController == null) return;
        adController.onNetNotAvailable();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Routed through updateConfiguration, so a subclass that overrides it also handles changes
        // delivered here.
        updateConfiguration(newConfig);
    }

    @Override
    public void updateConfiguration(Configuration newConfig) {
        if (adController == null) return;
        adController.updateConfiguration(newConfig);
    }

    @Override
    public void onLockUi(boolean lock) {
        /* DO_NOTHING */
    }

    @Override
    public void onLockUi(int numToolButtons, int colorToolPanel, boolean redCircleProgressBar, boolean rightAnimation) {
        /* DO_NOTHING */
    }

    @Override
    public void onCurrentItemPage(int currentItem) {
        /* DO_NOTHING */
    }
}
