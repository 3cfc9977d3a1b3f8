package ru.belnotra.atlas.android.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.ArrayList;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.atlas_market.ResultExtras;
import ru.belnotra.atlas.android.configuration.ConfigKeys;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.controller.DialogOnClickListener;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.util.GDPRDialogHelper;

/**
 * Base of every settings, options, contract and profile screen. Subclasses fill getDelegates() in
 * onCreatePreferences and inflate one resource per delegate; this class finds the game controller,
 * stores the preferences in the game's configuration file and passes lifecycle, dialog and consent
 * events on to the delegates. A nested screen opens as a new instance of the same class with the
 * section's key as "delegateKey".
 */
public class BasePreferenceFrag extends PreferenceFragmentCompat implements DialogOnClickListener,
        GDPR.IGDPRCallback, GDPRDialogHelper.GDPRDialogHelperListener {

    private static final String TAG = "BasePreferenceFrag";

    /**
     * Id of the "start a new game?" dialog; delegates put their saved values back when it is
     * cancelled.
     */
    private static final int DIALOG_RESTART_GAME_ID = 0;
    /**
     * A dialog is not shown again while one with the same tag is open.
     */
    private static final String DIALOG_RESTART_GAME_TAG = "BasePreferenceFrag.restart";
    private static final String DIALOG_PREFERENCE_TAG = "BasePreferenceFrag.dialog";

    private final ArrayList<IPreferenceFragmentDelegate> mDelegates = new ArrayList<>();

    @Nullable
    private GameController mAc;

    /**
     * Subclasses call this first. No delegates are added here: the subclass adds them.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // onCreatePreferences can run again for the same instance; clearing keeps the delegates
        // from being added twice.
        mDelegates.clear();
        FragmentActivity activity = getActivity();
        // Stays null without an activity; lifecycle, save and shop calls then do nothing.
        mAc = activity == null ? null : App.getAc(activity.getApplication());
        String name = getPreferencesName();
        // Must be set before any resource is inflated, or the values go to the default file.
        if (name != null) {
            getPreferenceManager().setSharedPreferencesName(name);
        }
    }

    /**
     * Null when there is no activity or no controller for the selected game.
     */
    @Nullable
    public GameController getAc() {
        return mAc;
    }

    public ArrayList<IPreferenceFragmentDelegate> getDelegates() {
        return mDelegates;
    }

    /**
     * Name of the SharedPreferences file the screen edits: the game configuration's file unless a
     * subclass names another (the contract screens).
     */
    @Nullable
    protected String getPreferencesName() {
        GameController ac = getAc();
        return ac == null ? null : ac.getGameConfig().getPreferencesName();
    }

    /**
     * For subclasses that inflate one resource of their own; 0 when they have none.
     */
    protected int getPreferencesResource() {
        return 0;
    }

    /**
     * Records what the shop returned: the spent credits leave the balance and every acquired item
     * is marked as owned, under the user's collection like the rest of the shop data.
     */
    public void setAcquiredContents(@NonNull ResultExtras result) {
        GameController ac = getAc();
        // Without a controller the purchase is not recorded here.
        if (ac == null) return;
        String jsonRef = IStore.Companion.getJsonCollectionIsUid();
        IStore.IEditor editor = ac.getController().getConfiguration().edit();
        // Spent credits are added as a negative amount: outCredits 50 lowers SHOP_POINTS by 50.
        // Zero or below changes nothing.
        if (result.outCredits > 0) {
            editor.addLong(ConfigKeys.SHOP_POINTS, -result.outCredits, jsonRef);
        }
        // A null list means nothing was acquired.
        if (result.outAcquiredContents != null) {
            for (String id : result.outAcquiredContents) {
                editor.putBoolean(ConfigKeys.Companion.getShopAcquiredKey(id), true, jsonRef);
            }
        }
        // The balance and the owned items are applied together in one edit.
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameController ac = getAc();
        // Delegates are told nothing while there is no controller.
        if (ac == null) return;
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            delegate.onResume(this, ac);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GameController ac = getAc();
        if (ac == null) return;
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            delegate.onPause(this, ac);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        GameController ac = getAc();
        if (ac == null) return;
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            delegate.onSaveInstanceState(this, ac, outState);
        }
    }

    /**
     * Opens a nested screen as a new instance of this class, rooted at that screen, for the
     * delegate of the section it belongs to.
     */
    @Override
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentActivity activity = getActivity();
        // commit() after the state is saved would throw, so navigation is dropped then and after
        // the manager is destroyed.
        if (activity == null || fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        // The section is the top-level group that holds the nested screen.
        Preference section = preferenceScreen;
        PreferenceGroup parent = section.getParent();
        // Climbs to the group just below the root. For root → A → B, opening B gives section A. A
        // screen placed directly in the root is its own section.
        while (parent != null && parent != getPreferenceScreen()) {
            section = parent;
            parent = section.getParent();
        }
        Bundle args = new Bundle();
        // The current arguments, such as FragmentTitleId, are copied; delegateKey and the root key
        // are then overwritten.
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        args.putString("delegateKey", section.getKey());
        // PreferenceFragmentCompat passes this key as rootKey, so the new instance shows only the
        // nested screen.
        args.putString(ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        // getClass() creates the subclass itself; Fragment.instantiate needs it to have a public
        // no-argument constructor.
        Fragment fragment = Fragment.instantiate(activity, getClass().getName(), args);
        // Back returns to the parent screen because of the back stack.
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Other dialog preferences keep the support library's own dialogs.
        if (!(preference instanceof CheckNumberPreference)) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        // Nothing is shown once the state is saved, or while the dialog is already open, as after
        // a double tap.
        if (fragmentManager == null || fragmentManager.isStateSaved()
                || fragmentManager.findFragmentByTag(DIALOG_PREFERENCE_TAG) != null) {
            return;
        }
        DialogFragment dialog = CheckNumberPreference.NumberDialogFrag.newInstance(preference.getKey());
        // PreferenceDialogFragmentCompat finds its preference through the target fragment, so the
        // target must be this screen.
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, DIALOG_PREFERENCE_TAG);
    }

    /**
     * Asks whether to start a new game for a changed rule, when a game is in progress.
     */
    void showRestartGameDialog() {
        GameController ac = getAc();
        FragmentManager fragmentManager = getFragmentManager();
        if (ac == null || fragmentManager == null || fragmentManager.isStateSaved()
                || fragmentManager.findFragmentByTag(DIALOG_RESTART_GAME_TAG) != null) {
            return;
        }
        IGamePlayMechanics mechanics = ac.getGamePlayMechanics();
        // With no game running the new rule simply applies, without asking.
        if (mechanics == null || !mechanics.isGameInProgress()) {
            return;
        }
        new AlertDialogFragmentCompat.Builder()
                .setId(DIALOG_RESTART_GAME_ID)
                .setMessage(R.string.preference_restart_game)
                .setPositiveButton(R.string.menu_new_game)
                .setNegativeButton(R.string.dialog_cancel)
                .create()
                .show(fragmentManager, DIALOG_RESTART_GAME_TAG);
    }

    /**
     * "New game" ends the game in progress, so the game screen deals a new one when it comes back;
     * "Cancel" counts as cancelling the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, int id, Bundle args) {
        // Only the restart dialog is handled here.
        if (id != DIALOG_RESTART_GAME_ID) return;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            GameController ac = getAc();
            if (ac != null) {
                ac.getGamePlayMechanics().setGameInProgress(false);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCancel(dialog, id, args);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog, int id, Bundle args) {
        // Every delegate receives every cancel and checks the id itself.
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            delegate.onCancel(this, dialog, id, args);
        }
    }

    // Consent events that ContentActivity forwards go to the delegates that handle them.

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            // Only delegates that implement the callback receive it; the rest are skipped.
            if (delegate instanceof GDPR.IGDPRCallback) {
                ((GDPR.IGDPRCallback) delegate).onConsentNeedsToBeRequested(data);
            }
        }
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            if (delegate instanceof GDPR.IGDPRCallback) {
                ((GDPR.IGDPRCallback) delegate).onConsentInfoUpdate(consentState, isNewState);
            }
        }
    }

    @Override
    public void onComplete() {
        for (IPreferenceFragmentDelegate delegate : mDelegates) {
            if (delegate instanceof GDPRDialogHelper.GDPRDialogHelperListener) {
                ((GDPRDialogHelper.GDPRDialogHelperListener) delegate).onComplete();
            }
        }
    }

    /**
     * Change listener for rules: it shows the new entry of a list as its summary and, unless
     * conditionRestartGameDisable is set (options edited in the new-game dialog, which starts a
     * game anyway), asks whether to start a new game. Always accepts the value.
     */
    public static class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        private final BasePreferenceFrag mFrag;
        private final boolean mConditionRestartGameDisable;

        public PreferenceChangeListener(@NonNull BasePreferenceFrag frag) {
            this(frag, false);
        }

        public PreferenceChangeListener(@NonNull BasePreferenceFrag frag, boolean conditionRestartGameDisable) {
            mFrag = frag;
            mConditionRestartGameDisable = conditionRestartGameDisable;
        }

        /**
         * A list takes the new value here already, so subclasses see it through getValue().
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof ListPreference && newValue instanceof String) {
                ListPreference listPreference = (ListPreference) preference;
                // -1 for a value not among the entry values: the summary and value stay as they
                // were, but true is still returned.
                int index = listPreference.findIndexOfValue((String) newValue);
                if (index >= 0) {
                    listPreference.setValue((String) newValue);
                    listPreference.setSummary(listPreference.getEntries()[index]);
                }
            }
            if (!mConditionRestartGameDisable) {
                // Runs on every change; the dialog tag keeps a second dialog from opening over the
                // first.
                mFrag.showRestartGameDialog();
            }
            return true;
        }
    }
}
