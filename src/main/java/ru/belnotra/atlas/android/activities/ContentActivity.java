/*
 * Hosts a single fragment, named by class in the launching intent, inside a themed activity whose
 * action bar title and icon also come from intent extras. The application controller supplies the
 * controller for the selected game, and its configuration decides full-screen mode; with no such
 * controller the activity finishes at once. Dialog click and cancel events go to every attached
 * fragment that listens for them, while GDPR consent callbacks go only to the hosted fragment. The
 * Firebase storage helper is started and stopped alongside the activity.
 */
package ru.belnotra.atlas.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.DialogOnClickListener;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.firebase.storage.FirebaseStorageHelper;
import ru.belnotra.atlas.android.util.GDPRDialogHelper;

public class ContentActivity extends AppCompatActivity implements DialogOnClickListener, GDPR.IGDPRCallback, GDPRDialogHelper.GDPRDialogHelperListener {
    private static final String TAG = "ContentActivity";
    private static int sThemeMode;
    /**
     * Computed once at class initialisation from the value sThemeMode has at that moment, so it
     * does not follow later changes to sThemeMode.
     */
    private static boolean sNoActionBar = sThemeMode == 1;

    /**
     * Intent extras read in onCreate: the fragment class name (which also serves as its fragment
     * tag), its argument bundle, a title string or title resource id, and an icon resource id.
     */
    public static final String EXTRA_NAME = "FragmentName";
    public static final String EXTRA_ARGS = "FragmentArgs";
    public static final String EXTRA_TITLE = "FragmentTitle";
    public static final String EXTRA_TITLE_ID = "FragmentTitleId";
    public static final String EXTRA_ICON_ID = "FragmentIconId";
    private Fragment mFragment;

    private GameController mGc;
    private GameConfig_v3 mGameConfig;

    private FirebaseStorageHelper mFirebaseStorageHelper;

    @Override
    protected void onCreate(Bundle state) {
        final Controller controller = App.getController(getApplication());
        final AppPreferences configuration = controller.getConfiguration();
        final Intent intent = getIntent();

        // The theme must be set before super.onCreate so the window and action bar are built with
        // it.
        setTheme(configuration.getThemeId(sThemeMode));
        super.onCreate(state);

        mFirebaseStorageHelper = FirebaseStorageHelper.getInstance(this);

        final int selectedGame = configuration.getSelectedGame();
        mGc = controller.getActivityController(selectedGame);

        // Without a controller the activity finishes before any fragment or action bar setup.
        if (mGc == null) {
            Log.e(TAG, "GameController is null. Configuration=" + configuration +
                    " selectedGame =" + selectedGame);
            finish();
            return;
        }

        mGameConfig = mGc.getGameConfig();
        ActivityToolsKt.setFullScreen(this, mGameConfig.isFullScreen(), sNoActionBar);

        String fragmentName = intent.getStringExtra(EXTRA_NAME);

        // Only a fresh start instantiates the fragment. After recreation the fragment manager has
        // already restored it, so it is looked up by its tag instead of adding a duplicate.
        if (state == null) {
            mFragment = Fragment.instantiate(this, fragmentName, intent.getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment, fragmentName).commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayUseLogoEnabled(true);

            final String title;
            // A non-zero title resource id wins over the title string; if neither is given, the
            // action bar keeps its default title.
            final int titleId = intent.getIntExtra(EXTRA_TITLE_ID, 0);
            if (titleId == 0) {
                title = intent.getStringExtra(EXTRA_TITLE);
            } else {
                title = getString(titleId);
            }

            if (title != null) {
                ab.setTitle(title);
            }

            // Zero means no icon extra, leaving the default icon.
            final int iconId = intent.getIntExtra(EXTRA_ICON_ID, 0);
            if (iconId != 0) {
                ab.setIcon(iconId);
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
        if (hasFocus) {
            // Full-screen flags are reapplied, from the configuration captured in onCreate, each
            // time the window regains focus.
            ActivityToolsKt.setFullScreen(this, mGameConfig.isFullScreen(), sNoActionBar);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog, int id, Bundle args) {
        // Every attached fragment that implements the listener gets the event, so each must check
        // id to tell whether the dialog is its own.
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogOnClickListener) {
                ((DialogOnClickListener)f).onCancel(dialog, id, args);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int id, int position, Bundle args) {
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogOnClickListener) {
                ((DialogOnClickListener)f).onClick(dialog, id, position, args);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        // respond to menu item selection
        final int itemId = item.getItemId();
        // Up first pops the fragment back stack; only when there is nothing to pop does the
        // activity finish, and only then is true returned.
        if (itemId == android.R.id.home) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                finish();
                retval = true;
            }
        }
        return retval;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The storage helper's start and stop follow the activity's onStart and onStop.
        mFirebaseStorageHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFirebaseStorageHelper.onStop(this);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData consentPreperationData) {
        // Consent callbacks go only to the hosted fragment and are dropped when it does not
        // implement the matching interface.
        if (mFragment instanceof GDPR.IGDPRCallback) {
            ((GDPR.IGDPRCallback) mFragment).onConsentNeedsToBeRequested(consentPreperationData);
        }
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean canRequestAds) {
        if (mFragment instanceof GDPR.IGDPRCallback) {
            ((GDPR.IGDPRCallback) mFragment).onConsentInfoUpdate(consentState, canRequestAds);
        }
    }

    @Override
    public void onComplete() {
        if (mFragment instanceof GDPRDialogHelper.GDPRDialogHelperListener) {
            ((GDPRDialogHelper.GDPRDialogHelperListener) mFragment).onComplete();
        }
    }
}
