/*
 * Manages one AdMob smart banner placed inside a container view that it looks up in a host view.
 * Creation, resume and network callbacks check a fixed orientation given at construction, and the
 * banner is torn down when the screen orientation differs; ORIENTATION_UNDEFINED turns that check
 * off. Container and banner are shown only while the network is marked connected. The class is its
 * own ad listener so it can retry failed loads. show never displays anything, so the banner takes
 * part only through lifecycle and configuration calls.
 */
package ru.belnotra.atlas.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.michaelflisar.gdprdialog.GDPR;

import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.util.Utilites;

public class BannerAd extends AdListener implements Ad {

    private static final String TAG_LOG = "BannerAd";

    private Context mContext;
    private ViewGroup mAdCont;
    private AdView mAdView;

    private String mAdUnitId;
    private int mAdContId;
    private View mView;
    private final int mInitOrientation;
    private final boolean mOrientationUndefined;
    private boolean mNetConnected;

    private static final int ERROR_MAX_COUNT = 10;
    /**
     * Remaining reload attempts after load errors; reset to the maximum on a successful load and
     * on each create call.
     */
    private int errorCount = ERROR_MAX_COUNT;

    private IStore appPreferences;

    public BannerAd(@NonNull Context context, @NonNull IStore appPreferences, @NonNull View view, @NonNull String adUnitId, int resId, int orientation) {
        mContext = context;
        this.mAdUnitId = adUnitId;
        this.mAdContId = resId;
        this.mView = view;
        mInitOrientation = orientation;
        mOrientationUndefined = (mInitOrientation == Configuration.ORIENTATION_UNDEFINED);
        this.appPreferences = appPreferences;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        errorCount = ERROR_MAX_COUNT;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        // Only internal, invalid-request and network errors trigger a reload. With a budget of 10,
        // at most ten reloads follow in a row before a successful load or a new create resets it.
        if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR || i == AdRequest.ERROR_CODE_INVALID_REQUEST ||
                i == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            if (mAdView != null && errorCount > 0) {
                mAdView.loadAd(getAdRequest());
                errorCount--;
            }
        }
    }

    public void onResume() {
        if (!isCreated()) {
            return;
        }

        // With a fixed orientation, resuming in the other orientation destroys the banner instead
        // of resuming it, and create must run again to rebuild it.
        final int orientation = mContext.getResources().getConfiguration().orientation;
        if (mInitOrientation == Configuration.ORIENTATION_UNDEFINED) {
            mAdView.resume();
        } else {
            if (orientation == mInitOrientation) {
                mAdView.resume();
            } else {
                destroy();
            }
        }
    }

    public void onPause() {
        if (!isCreated()) {
            return;
        }
        mAdView.pause();
    }

    public void onDestroy() {
        destroy();
    }

    public void onNetConnected() {
        // The flag is stored even when the orientation check below returns early, so later
        // visibility calls in create and updateConfiguration use it.
        mNetConnected = true;

        if (mInitOrientation != Configuration.ORIENTATION_UNDEFINED) {
            final int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation != mInitOrientation) {
                return;
            }
        }

        if (isCreated()) {
            setVisible(true);
        }
    }

    public void onNetNotAvailable() {
        mNetConnected = false;

        if (mInitOrientation != Configuration.ORIENTATION_UNDEFINED) {
            final int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation != mInitOrientation) {
                return;
            }
        }

        if (isCreated()) {
            setVisible(false);
        }
    }

    static AdRequest getAdRequest() {
        final AdRequest.Builder builder = new AdRequest.Builder();
        // When GDPR consent does not allow collecting personal information, the request carries a
        // bundle with "npa" set to "1" for the AdMob adapter. The interstitial class builds its
        // requests here too.
        if (!GDPR.getInstance().canCollectPersonalInformation()) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        return builder.build();
    }

    public void create(int screenOrientation) {
        errorCount = ERROR_MAX_COUNT;
        // If either preference flag reads false, any existing banner is torn down.
        if (!appPreferences.getBoolean("keyAdEnabled", null) ||
                !appPreferences.getBoolean("keyAdMobBannerEnabled", null)) {
            destroy();
            return;
        }

        if (!mOrientationUndefined && (screenOrientation != mInitOrientation)) {
            destroy();
            return;
        }

        // A banner already built for the fixed orientation is reused and only its visibility is
        // refreshed; with an undefined orientation it is always rebuilt.
        if (!mOrientationUndefined && isCreated()) {
            setVisible(mNetConnected);
            return;
        }

        try {
            // Clears any previous banner and the container's children before building a new one.
            destroy();

            mAdCont = mView.findViewById(mAdContId);
            mAdView = new AdView(mContext);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(mAdUnitId);
            mAdView.setAdListener(this);

            mAdCont.addView(mAdView);

            // Layout params come from the container after addView. The cast below requires the
            // container to be a LinearLayout; any exception is logged by the catch, which skips
            // the network check and the visibility update.
            final AdRequest adRequest = getAdRequest();
            mAdView.loadAd(adRequest);

            ((LinearLayout.LayoutParams) mAdView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

            mNetConnected = Utilites.isNetworkConnected(mContext);

            setVisible(mNetConnected);
        } catch (Throwable throwable) {
            Log.e(TAG_LOG, "initAdView error", throwable);
        }
    }

    private void destroy() {
        try {
            // Hiding must happen before the fields are nulled, because setVisible needs both
            // views. removeAllViews empties the whole container, not only the banner.
            if (isCreated()) {
                setVisible(false);
            }
            if (mAdView != null) {
                mAdView.pause();
                mAdView.destroy();
                mAdView = null;
            }
            if (mAdCont != null) {
                mAdCont.removeAllViews();
                mAdCont = null;
            }
        } catch (Throwable throwable) {
            Log.e(TAG_LOG, "AddView destroy error", throwable);
        }
    }

    /**
     * Callers must make sure isCreated is true, since both views are dereferenced.
     */
    void setVisible(boolean visible) {
        if (visible) {
            mAdCont.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdCont.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
        }
    }

    boolean isCreated() {
        return (mAdView != null && mAdCont != null);
    }

    @Override
    public boolean show(@NonNull String placement, int mSkipped, Runnable postAction) {
        return false;
    }

    @Override
    public void updateConfiguration(Configuration cfg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Views built later come from a context that carries the new configuration.
            mContext = mContext.createConfigurationContext(cfg);
        }
        create(cfg.orientation);
        if (!isCreated()) {
            return;
        }

        if (mOrientationUndefined) {
            return;
        }

        // After create, hides the banner unless the network is connected and the new orientation
        // matches the fixed one.
        setVisible(mNetConnected && cfg.orientation == mInitOrientation);
    }

    @Override
    public void onCreate() {

    }
}
