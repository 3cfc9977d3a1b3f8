/*
 * Base fragment that delegates its lifecycle to a FragmentController fetched from the subclass at
 * attach time. onAttach gets the controller for the host activity, then gives it the activity and
 * this fragment, so later callbacks such as onCreate and onCreateView find both set. Every other
 * callback runs super first, except onCreateView, which never calls it, and forwards only while a
 * controller is present.
 */
package ru.belnotra.atlas.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ControlledFragment extends Fragment {
    private static final String TAG = "ControlledFragment";
    /**
     * Assigned in onAttach. It stays null if the fragment has no activity or the subclass returns
     * null; then every callback skips forwarding and onCreateView yields no view.
     */
    @Nullable
    private FragmentController mFc;

    public void release() {
        mFc = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity a = getActivity();
        // getActivity may be null here; the fragment then runs with no controller.
        if (a == null) return;
        mFc = getFragmentController(a);
        if (mFc == null) return;
        // Gives the controller its activity, then its fragment, before any later callback needs
        // getActivity, getResources or getControlledFragment.
        mFc.onAttach(a);
        mFc.onFragmentAttach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFc == null) return;
        mFc.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null return leaves the fragment without a view; otherwise the controller's view
        // becomes the fragment's root.
        if (mFc == null) return null;
        return mFc.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFc == null) return;
        mFc.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFc == null) return;
        mFc.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFc == null) return;
        mFc.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFc == null) return;
        mFc.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFc == null) return;
        mFc.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFc == null) return;
        mFc.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFc == null) return;
        mFc.onSaveInstanceState(outState);
    }

    /**
     * Called on each onAttach with the host activity; returning null turns delegation off for this
     * fragment.
     */
    protected abstract FragmentController getFragmentController(@NonNull Activity a);
}
