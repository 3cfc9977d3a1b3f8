/*
 * Wraps one AdMob interstitial and decides per placement when to show it, showing it only after a
 * counted number of calls. When no ad is shown, the caller's follow-up action runs at once.
 * Otherwise it is queued and run from onAdClosed once the shown ad closes, after which the next ad
 * is preloaded. Load errors trigger a bounded number of reloads, and configuration changes rebuild
 * the interstitial after a delay.
 */
package ru.belnotra.atlas.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import ru.belnotra.atlas.android.firebase.firestore.IStore;

public class InterstitialAd extends AdListener implements Ad {

    private com.google.android.gms.ads.InterstitialAd mInterstitial;
    private Context mContext;
    private String mAdUnitId;

    /**
     * For each placement, the number of calls left before the next show attempt.
     */
    private final ArrayMap<String, Integer> mSkipCounts = new ArrayMap<>(2);

    /**
     * Actions waiting for the shown ad to close; guarded by synchronizing on the list itself.
     */
    private final ArrayList<Runnable> mPostActions = new ArrayList<>(2);

    private static final int ERROR_MAX_COUNT = 10;
    private int errorCount = ERROR_MAX_COUNT;

    private static final String TAG_LOG = "InterstitialAd";

    private IStore appPreferences;

    public InterstitialAd(@NonNull Context context, @NonNull IStore appPreferences, @NonNull String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
        this.appPreferences = appPreferences;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Queued actions run once and are cleared, then a new ad is requested so the next show
        // finds one loaded.
        synchronized (mPostActions) {
            for (Runnable action : mPostActions) {
                action.run();
            }
            mPostActions.clear();
        }
        if (isCreated()) {
            mInterstitial.loadAd(BannerAd.getAdRequest());
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        errorCount = ERROR_MAX_COUNT;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR || i == AdRequest.ERROR_CODE_INVALID_REQUEST ||
                i == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            // Same bounded retry as the banner; a reload that throws still uses up an attempt.
            if (mInterstitial != null && errorCount > 0) {
                try {
                    mInterstitial.loadAd(BannerAd.getAdRequest());
                } catch (Throwable ignored) {
                }
                errorCount--;
            }
        }
    }

    @Override
    public boolean show(@NonNull String placement, int mSkipped, Runnable postAction) {
        // With ads switched off in preferences the action runs immediately; every path of this
        // method returns true.
        if (!appPreferences.getBoolean("keyAdEnabled", null) ||
                !appPreferences.getBoolean("keyAdMobInterstitialEnabled", null)) {
            runPostAction(postAction);
            return true;
        }
        errorCount = ERROR_MAX_COUNT;
        // A skip value of 0 never shows an ad.
        if (mSkipped == 0) {
            runPostAction(postAction);
            return true;
        }
        Integer skipCount;
        int skipped;
        if (!mSkipCounts.containsKey(placement)) {
            skipped = mSkipped;
            mSkipCounts.put(placement, mSkipped);
        } else {
            skipped = mSkipCounts.get(placement);
        }
        // A stored count above the current mSkipped is clamped, so lowering the interval takes
        // effect at once.
        if (skipped > mSkipped) {
            skipped = mSkipped;
        }
        // Example with mSkipped 3: the first two calls store 2, then 1. The third call reaches 0,
        // resets the count to 3 and tries to show, so every third call shows; with mSkipped 1
        // every call tries.
        skipCount = --skipped;
        if (skipCount > 0) {
            mSkipCounts.put(placement, skipCount);
            runPostAction(postAction);
            return true;
        }
        mSkipCounts.put(placement, mSkipped);
        if (isCreated()) {
            if (mInterstitial.isLoaded()) {
                addPostAction(postAction);
                mInterstitial.show();
            } else {
                runPostAction(postAction);
                mInterstitial.loadAd(BannerAd.getAdRequest());
                // When no ad was loaded, the count is set to 1 so the very next call tries again.
                mSkipCounts.put(placement, 1);
            }
        } else {
            runPostAction(postAction);
        }
        return true;
    }

    private static final int UPDATE_DELAY = 1000;
    @Override
    public void updateConfiguration(final Configuration cfg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mContext = mContext.createConfigurationContext(cfg);
        }

        final int orientation = cfg.orientation;

        // After one second the interstitial reference is cleared and create builds a new one from
        // the new context; the timer uses only onFinish.
        new CountDownTimer(UPDATE_DELAY, UPDATE_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mInterstitial = null;
                create(orientation);
            }
        }.start();
    }

    public void create(int screenOrientation) {
        // The orientation argument is not used, and an existing interstitial is kept as it is.
        if (isCreated()) {
            return;
        }
        mInterstitial = new com.google.android.gms.ads.InterstitialAd(mContext);
        mInterstitial.setAdUnitId(mAdUnitId);
        mInterstitial.setAdListener(this);
        mInterstitial.loadAd(BannerAd.getAdRequest());
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onNetConnected() {

    }

    public void onNetNotAvailable() {

    }

    @Override
    public void onCreate() {

    }

    boolean isCreated() {
        return mInterstitial != null;
    }

    private void runPostAction(Runnable postAction) {
        if (postAction != null) {
            postAction.run();
        }
    }

    private void addPostAction(Runnable postAction) {
        if (postAction != null) {
            synchronized (mPostActions) {
                mPostActions.add(postAction);
            }
        }
    }
}
