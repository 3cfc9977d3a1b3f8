/*
 * Passes each Ad call on to a list of child ads, so one host can drive banners and interstitials
 * together. Children are called in the order they were added. Both onDestroy and onCreate empty
 * the list, so children must be added again afterwards.
 */
package ru.belnotra.atlas.android.gms.ads;

import android.content.res.Configuration;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class AdController implements Ad {

    public static final String PLACEMENT_INTERSTITIAL_NEW_GAME = "keyPlacementInterstitialNewGame";
    public static final String PLACEMENT_INTERSTITIAL_END_ROUND = "keyPlacementInterstitialEndRound";
    public static final String PLACEMENT_INTERSTITIAL_GAME_OVER = "keyPlacementInterstitialGameOver";
    private ArrayList<Ad> mAds = new ArrayList<>(2);

    /**
     * Returns this so several ads can be chained in one expression.
     */
    public AdController add(Ad banner) {
        mAds.add(banner);
        return this;
    }

    public void clear() {
        mAds.clear();
    }

    /**
     * Uses |= rather than || so every child gets the call even after one returns true. The result
     * is true if any child returned true, and each child receives the same postAction.
     */
    @Override
    public boolean show(@NonNull String placement, int mSkipped, Runnable postAction) {
        boolean shown = false;
        for (Ad ad : mAds) {
            shown |= ad.show(placement, mSkipped, postAction);
        }
        return shown;
    }

    @Override
    public void create(int orientation) {
        for (Ad ad : mAds) {
            ad.create(orientation);
        }
    }

    @Override
    public void onPause() {
        for (Ad ad : mAds) {
            ad.onPause();
        }
    }

    @Override
    public void onResume() {
        for (Ad ad : mAds) {
            ad.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (Ad ad : mAds) {
            ad.onDestroy();
        }
        mAds.clear();
    }

    @Override
    public void onNetConnected() {
        for (Ad ad : mAds) {
            ad.onNetConnected();
        }
    }

    @Override
    public void onNetNotAvailable() {
        for (Ad ad : mAds) {
            ad.onNetNotAvailable();
        }
    }

    @Override
    public void onCreate() {
        // Drops the children without calling their onDestroy.
        mAds.clear();
    }

    @Override
    public void updateConfiguration(Configuration cfg) {
        for (Ad ad : mAds) {
            ad.updateConfiguration(cfg);
        }
    }
}
