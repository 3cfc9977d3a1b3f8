/*
 * Holds a static reference to the application object and builds the Controller lazily, so static
 * helpers can reach it from any Application handle. onCreate starts crash reporting, Firebase,
 * screen density and the controller, then initialises the GDPR helper. Density, DPI, a
 * card-scaling DPI and a size bucket name are kept in fields and served by getters.
 * isNetworkConnected answers from the system connectivity service.
 */
package ru.belnotra.atlas.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.michaelflisar.gdprdialog.GDPR;

import io.fabric.sdk.android.Fabric;

import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;

public class App
        extends MultiDexApplication {

    private static final String TAG = "Application";

    @Nullable
    private Controller mController;

    /**
     * Size bucket name; stays at this default until updateDensity runs.
     */
    private String mSw = "sw480px";

    private float mDensity;
    private int mDensityDpi;
    private int mCardDensityDpi;

    /**
     * Assigned in the constructor; getController() yields null while this is unset or before
     * initController has run.
     */
    private static volatile App instance;

    public App() {
        instance = this;
    }

    /**
     * Creates the controller on first call and returns the cached one afterwards.
     */
    private Controller initController() {
        if (mController != null)
            return mController;

        mController = Controller.getInstance(this.getApplicationContext(), this);

        return mController;
    }

    @Nullable
    public static Controller getController() {
        return instance == null ? null : instance.mController;
    }

    @Nullable
    public static GameController getAc(@NonNull Application app) {
        Controller controller = getController(app);

        // Goes through getController(app), so the controller is built on demand even before
        // onCreate, then picks the controller for the configured selected game.
        return controller.getActivityController(controller.getConfiguration().getSelectedGame());
    }

    @NonNull
    public static Controller getController(@NonNull Application app) {
        return ((App) app).initController();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first so a failure during the Firebase setup below can be logged
        // through it.
        Fabric.with(this, new Crashlytics());

        try {
            FirebaseApp.initializeApp(this);
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        }

        updateDensity(this);

        initController();

        GDPR.getInstance().init(this);
    }

    public String getSw() {
        return mSw;
    }

    public void updateDensity(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // mDensity starts at 0, so the first call always computes; later calls recompute only when
        // the density has changed.
        if (mDensity != metrics.density) {
            mDensity = metrics.density;
            mDensityDpi = metrics.densityDpi;

            float densityResize;

            int dpCardDensityDpi;

            int smallest = Math.min(metrics.widthPixels, metrics.heightPixels);

            // The screen's smaller side spans 6.6 card widths
            if (smallest >= 1080) {
                mSw = "sw1080px";
                dpCardDensityDpi = 172;
                densityResize = (float) smallest / 6.6f;
            } else if (smallest >= 534) {
                mSw = "sw600px";
                dpCardDensityDpi = 116;
                densityResize = (float) smallest / 6.6f;
            } else {
                mSw = "sw480px";
                dpCardDensityDpi = 72;
                densityResize = (float) smallest / 6.6f;
            }

            AtlasServicesTools.init(this);

            // Example: smallest side 1080 and densityDpi 420 gives 1080 / 6.6 ≈ 163.6, 172 / 163.6
            // ≈ 1.051, and 420 × 1.051 ≈ 441 after truncation.
            mCardDensityDpi = (int) (mDensityDpi * (dpCardDensityDpi / densityResize));

            // Within 10% the screen DPI is kept; for 420 against 441 the gap is about 0.048, so
            // 420 is used.
            if (Math.abs(1 - (float) mDensityDpi / mCardDensityDpi) < 0.1f)
                mCardDensityDpi = mDensityDpi;
        }
    }

    public float getDensity() {
        return mDensity;
    }

    public int getDensityDpi() {
        return mDensityDpi;
    }

    public int getBaseCardDensityDpi() {
        return mCardDensityDpi;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service the device is reported as offline.
        if (cm == null) {
            Log.e(TAG, "Connectivity Manager is null!");

            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }
}
