/*
 * Launch activity that prepares and routes to the game's main screen. onCreate sets a default
 * theme on a fresh install, makes sure the selected game is one of the available ones, and checks
 * that the ads activity is declared and the ads library loads; if not, a non-cancelable dialog is
 * shown whose button finishes the activity. Otherwise it resolves the main screen id and starts
 * consent gathering, and onComplete then opens that screen.
 */
package ru.belnotra.atlas.android.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.util.GDPRDialogHelper;

public class GameLoaderActivity extends AppCompatActivity implements
        GDPR.IGDPRCallback, GDPRDialogHelper.GDPRDialogHelperListener {

    private static final String TAG = "GameLoaderActivity";

    /**
     * Replaced by the selected game's screen id before consent is requested.
     */
    private int mScreenId = 1007;
    private GDPRDialogHelper<GameLoaderActivity> gdprDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Controller controller = App.getController(getApplication());
        AppPreferences configuration = controller.getConfiguration();
        // A negative previous version is taken as a fresh install.
        if (controller.getPrevVersion() < 0) loadingNewApp(configuration);

        List<Integer> items = new ArrayList<>();
        // Fills items with the available game ids; a stored selection not among them is replaced
        // by the first id and saved, so at least one id must exist.
        ActivityToolsKt.getMenuGameItems(this, null, items, 0);
        int selected = configuration.getSelectedGame();
        if (!items.contains(selected)) {
            selected = items.get(0);
            configuration.setSelectedGame(selected);
        }

        PackageManager pm = getPackageManager();
        try {
            // getActivityInfo throws when AdActivity is not declared in the manifest; catching
            // Throwable also covers class loading errors from the ads library.
            ComponentName cmp = new ComponentName(getApplicationInfo().packageName,
                    "com.google.android.gms.ads.AdActivity");
            pm.getActivityInfo(cmp, 0);
            // touching the ads library fails here when it is missing
            AdSize size = AdSize.SMART_BANNER;
        } catch (Throwable e) {
            Log.e(TAG, "adMob error");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.common_google_play_services_install_text, getString(R.string.app_name)))
                    .setCancelable(false)
                    .setNeutralButton(R.string.dialog_ok, (dialog, which) -> {
                        finish();
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        mScreenId = Controller.getMainScreenId(selected);

        gdprDialogHelper = new GDPRDialogHelper<>(this, true);
        gdprDialogHelper.requestConsent();
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData gdprPreperationData) {
        gdprDialogHelper.onConsentNeedsToBeRequested(gdprPreperationData);
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState gdprConsentState, boolean b) {
        gdprDialogHelper.onConsentInfoUpdate(gdprConsentState, b);
    }

    @Override
    public void onComplete() {
        // Finishing keeps the loader off the back stack.
        ActivityTools.showScreen(this, mScreenId);
        finish();
    }

    private void loadingNewApp(AppPreferences configuration) {
        // A theme already stored is left as is.
        if (configuration.existTheme()) return;
        configuration.setTheme(getString(R.string.def_value_themes));
    }
}
