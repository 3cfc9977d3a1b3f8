/*
 * Builds the appearance settings screen. Each known preference is hidden and disabled when its key
 * is absent from keys(); the rest get their summaries and icons filled in, plus listeners that
 * either refresh the summary or write the change straight into the app configuration. The deck and
 * background entries open a content fragment for picking a design. That fragment is kept in
 * mContentFragment, saved and restored through the fragment manager when the screen is recreated,
 * and read back in onResume, where its result updates the game config and the matching entry.
 * onPause compares the action-bar side captured at build time with the stored one and refreshes
 * the menu layout when they differ.
 */
package ru.belnotra.atlas.android.preference;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.TwoStatePreference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.atlas_market.AtlasResources;
import ru.belnotra.atlas.android.atlas_market.InputExtras;
import ru.belnotra.atlas.android.atlas_market.ResultExtras;
import ru.belnotra.atlas.android.atlas_market.Service;
import ru.belnotra.atlas.android.atlasservices.ContentFragment;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.firebase.storage.FirebaseStorageHelper;
import ru.belnotra.atlas.android.util.Utilites;

public class AppearanceDelegate extends IPreferenceFragmentDelegate {

    public static final String TAG = "AppearanceDelegate";

    /**
     * Holds the picker fragment opened for decks or backgrounds. It is non-null from the click
     * until onResume consumes its result, and it is recovered from the saved bundle after the
     * screen is recreated.
     */
    private Fragment mContentFragment;
    private Preference mDecksPreference;

    private ListPreference mSizePreference;

    private Preference mBackgroundPreference;

    /**
     * Holds the action-bar side read while the screen was built. It stays null when that switch is
     * missing or hidden, and in that case onPause does nothing.
     */
    private Boolean mInActionBarLeft;

    protected AppearanceDelegate() {
    }

    /**
     * Same rule as the other sections: the delegate is appended when no value is given or the key
     * names the appearance section, and true reports that it was added.
     */
    public static boolean add(@NonNull ArrayList<IPreferenceFragmentDelegate> delegates, @Nullable String key, @Nullable String value) {
        if (value == null || "config_key_appearance".equals(key)) {
            delegates.add(new AppearanceDelegate());
            return true;
        }
        return false;
    }

    @Override
    public void onCreatePreferences(@NonNull final BasePreferenceFrag frag, @NonNull GameController controller, @Nullable Bundle savedInstanceState) {
        final FragmentActivity activity = frag.getActivity();
        if (activity == null) {
            return;
        }

        // After recreation the manager still holds the picker fragment, so the reference is looked
        // up under the same key that onSaveInstanceState writes. This lets onResume still read the
        // picker's result.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = frag.getFragmentManager();
            if (fragmentManager != null) {
                mContentFragment = fragmentManager.getFragment(savedInstanceState, "ContentFragment");
            }
        }

        final GameConfig_v3 gameConfig = controller.getGameConfig();
        final AppPreferences configuration = controller.getController().getConfiguration();

        mDecksPreference = frag.findPreference("config_key_atlas_market_decks");
        if (mDecksPreference != null) {
            // An entry whose key is not listed in keys() is disabled and hidden rather than
            // removed. The same check is repeated for every entry below.
            if (Utilites.indexOf(keys(), "config_key_atlas_market_decks") < 0) {
                mDecksPreference.setEnabled(false);
                mDecksPreference.setVisible(false);
            } else {
                String nameRef = gameConfig.getNameRefDeck();
                if (nameRef != null) {
                    mDecksPreference.setSummary(FirebaseStorageHelper.getStringS(activity, nameRef));
                }
                // The icon and summary show the deck design currently stored in the game config.
                Drawable drawable = AtlasResources.Companion.getDeckIcon(activity, controller.getSw(), gameConfig.getDesignDeck());
                mDecksPreference.setIcon(drawable);
                mDecksPreference.setOnPreferenceClickListener((Preference preference) -> {
                    FragmentManager fragmentManager = frag.getFragmentManager();
                    // This is the same guard as the About entry: no transaction is committed once
                    // state is saved or the manager is gone.
                    if (fragmentManager != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
                        mContentFragment = new ContentFragment();
                        Bundle args = new Bundle();
                        // The picker receives the shop points read from the configuration
                        // (narrowed from long to int), the current deck design and the decks
                        // service. The same Bundle later carries the picker's result, which
                        // onResume reads.
                        InputExtras.putArgs(args,
                                (int) configuration.getLong("keyShopPoints", IStore.Companion.getJsonCollectionIsUid()),
                                gameConfig.getDesignDeck(), null, Service.decks);
                        args.putInt("FragmentTitleId", R.string.settings_deck_title_design_deck);
                        mContentFragment.setArguments(args);
                        fragmentManager.beginTransaction().replace(android.R.id.content, mContentFragment).addToBackStack(null).commit();
                    }
                    // Returning true marks the click as handled.
                    return true;
                });
            }
        }

        mSizePreference = (ListPreference) frag.findPreference("config_key_size_deck");
        if (mSizePreference != null) {
            if (Utilites.indexOf(keys(), "config_key_size_deck") < 0) {
                mSizePreference.setEnabled(false);
                mSizePreference.setVisible(false);
            } else {
                // The summary starts as the label of the current value. getEntry gives null when
                // the value matches no entry.
                CharSequence summary = mSizePreference.getEntry();
                mSizePreference.setSummary(summary);
                mSizePreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
                    // The summary is set by hand here because this listener runs before the new
                    // value is stored. At this point getEntry would still return the old label.
                    int index = mSizePreference.findIndexOfValue((String) newValue);
                    CharSequence summary1 = mSizePreference.getEntries()[index];
                    mSizePreference.setSummary(summary1);
                    // Returning true lets the preference store the new value.
                    return true;
                });
            }
        }

        mBackgroundPreference = frag.findPreference("config_key_backgrounds_game");
        if (mBackgroundPreference != null) {
            if (Utilites.indexOf(keys(), "config_key_backgrounds_game") < 0) {
                mBackgroundPreference.setEnabled(false);
                mBackgroundPreference.setVisible(false);
            } else {
                // The background entry mirrors the deck entry. It uses the background name, icon
                // and the backgrounds service.
                String nameRef = gameConfig.getNameRefBackground();
                if (nameRef != null) {
                    mBackgroundPreference.setSummary(FirebaseStorageHelper.getStringS(activity, nameRef));
                }
                Drawable drawable = AtlasResources.Companion.getBackgroundIcon(activity, controller.getSw(), gameConfig.getBgGame());
                mBackgroundPreference.setIcon(drawable);
                mBackgroundPreference.setOnPreferenceClickListener((Preference preference) -> {
                    FragmentManager fragmentManager = frag.getFragmentManager();
                    if (fragmentManager != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
                        mContentFragment = new ContentFragment();
                        Bundle args = new Bundle();
                        InputExtras.putArgs(args,
                                (int) configuration.getLong("keyShopPoints", IStore.Companion.getJsonCollectionIsUid()),
                                gameConfig.getBgGame(), null, Service.backgrounds);
                        args.putInt("FragmentTitleId", R.string.settings_title_bggame);
                        mContentFragment.setArguments(args);
                        fragmentManager.beginTransaction().replace(android.R.id.content, mContentFragment).addToBackStack(null).commit();
                    }
                    return true;
                });
            }
        }

        final ListPreference preference = (ListPreference) frag.findPreference("config_key_themes");
        if (preference != null) {
            if (Utilites.indexOf(keys(), "config_key_themes") < 0) {
                preference.setEnabled(false);
                preference.setVisible(false);
            } else {
                // The list is first set from the app configuration, not from the preference's own
                // storage. This way the shown theme matches what the configuration holds.
                preference.setValue(configuration.getTheme());
                preference.setSummary(preference.getEntry());
                preference.setOnPreferenceChangeListener((Preference sharedPreferences, Object newValue) -> {
                    String res = (String) newValue;
                    int index = preference.findIndexOfValue(res);
                    preference.setSummary(preference.getEntries()[index]);
                    // The chosen theme is also written to the configuration, so code that reads it
                    // there sees the change.
                    configuration.setTheme(res);
                    return true;
                });
            }
        }

        final SwitchPreferenceCompat landActionBarPreference = (SwitchPreferenceCompat) frag.findPreference("configKeyLandActionBarStart");
        if (landActionBarPreference != null) {
            if (Utilites.indexOf(keys(), "configKeyLandActionBarStart") < 0) {
                landActionBarPreference.setEnabled(false);
                landActionBarPreference.setVisible(false);
            } else {
                // The current side is kept so that onPause can tell whether the switch was flipped
                // during this visit.
                mInActionBarLeft = configuration.isLandActionBarStart();
                landActionBarPreference.setChecked(mInActionBarLeft);
                landActionBarPreference.setOnPreferenceChangeListener((Preference sharedPreferences, Object newValue) -> {
                    // The new side is written to the configuration at once. The menu layout is
                    // only refreshed later, in onPause.
                    configuration.setLandActionBarStart((Boolean) newValue);
                    return true;
                });
            }
        }

        // The left-handed, full-screen and new-layout entries get only the visibility check. No
        // listener is attached to them here.
        Preference lhPreference = frag.findPreference("lefthanded");
        if (lhPreference != null) {
            if (Utilites.indexOf(keys(), "lefthanded") < 0) {
                lhPreference.setEnabled(false);
                lhPreference.setVisible(false);
            }
        }

        final ListPreference orientationPreference = (ListPreference) frag.findPreference("config_key_orientation");
        if (orientationPreference != null) {
            if (Utilites.indexOf(keys(), "config_key_orientation") < 0) {
                orientationPreference.setEnabled(false);
                orientationPreference.setVisible(false);
            } else {
                orientationPreference.setSummary(orientationPreference.getEntry());
                orientationPreference.setOnPreferenceChangeListener((Preference sharedPreferences, Object newValue) -> {
                    int index = orientationPreference.findIndexOfValue((String) newValue);
                    orientationPreference.setSummary(orientationPreference.getEntries()[index]);
                    return true;
                });
            }
        }

        final ListPreference animMovePreference = (ListPreference) frag.findPreference("config_key_anim_move");
        if (animMovePreference != null) {
            if (Utilites.indexOf(keys(), "config_key_anim_move") < 0) {
                animMovePreference.setEnabled(false);
                animMovePreference.setVisible(false);
            } else {
                animMovePreference.setSummary(animMovePreference.getEntry());
                animMovePreference.setOnPreferenceChangeListener((Preference sharedPreferences, Object newValue) -> {
                    int index = animMovePreference.findIndexOfValue((String) newValue);
                    animMovePreference.setSummary(animMovePreference.getEntries()[index]);
                    return true;
                });
            }
        }

        final ListPreference animDealingPreference = (ListPreference) frag.findPreference("config_key_anim_dealing");
        if (animDealingPreference != null) {
            if (Utilites.indexOf(keys(), "config_key_anim_dealing") < 0) {
                animDealingPreference.setEnabled(false);
                animDealingPreference.setVisible(false);
            } else {
                animDealingPreference.setSummary(animDealingPreference.getEntry());
                animDealingPreference.setOnPreferenceChangeListener((Preference sharedPreferences, Object newValue) -> {
                    int index = animDealingPreference.findIndexOfValue((String) newValue);
                    animDealingPreference.setSummary(animDealingPreference.getEntries()[index]);
                    return true;
                });
            }
        }

        TwoStatePreference fsPreference = (TwoStatePreference) frag.findPreference("config_key_full_screen");
        if (fsPreference != null) {
            if (Utilites.indexOf(keys(), "config_key_full_screen") < 0) {
                fsPreference.setEnabled(false);
                fsPreference.setVisible(false);
            }
        }

        final TwoStatePreference ecoPreference = (TwoStatePreference) frag.findPreference("configKeyECOMode");
        if (ecoPreference != null) {
            if (Utilites.indexOf(keys(), "configKeyECOMode") < 0) {
                ecoPreference.setEnabled(false);
                ecoPreference.setVisible(false);
            } else {
                // Eco mode is read from and written to the configuration, in the same way as the
                // action-bar switch.
                ecoPreference.setChecked(configuration.isECOMode());
                ecoPreference.setOnPreferenceChangeListener((Preference sharedPreferences, Object newValue) -> {
                    configuration.setECOMode((Boolean) newValue);
                    return true;
                });
            }
        }

        Preference newLayoutPreference = frag.findPreference("configKeyNewLayoutDialogButton");
        if (newLayoutPreference != null) {
            if (Utilites.indexOf(keys(), "configKeyNewLayoutDialogButton") < 0) {
                newLayoutPreference.setEnabled(false);
                newLayoutPreference.setVisible(false);
            }
        }

        // The keys are passed to the inherited helper, which sets the summary of the
        // "additionally" entry.
        setAdditionallySummary(frag, "config_key_appearance_additionally", null, keys());
    }

    @Override
    public void onSaveInstanceState(@NonNull BasePreferenceFrag frag, @NonNull GameController controller, @NonNull Bundle outState) {
        // putFragment needs a fragment the manager currently holds. A picker that has already been
        // removed is therefore not saved.
        if (mContentFragment != null) {
            FragmentManager fm = frag.getFragmentManager();
            if (fm != null && mContentFragment.isAdded()) {
                fm.putFragment(outState, "ContentFragment", mContentFragment);
            }
        }
    }

    @Override
    public void onPause(@NonNull BasePreferenceFrag frag, @NonNull GameController controller) {
        if (mInActionBarLeft == null) {
            return;
        }

        // The Boolean field is unboxed for this comparison, so values are compared. The menu
        // manager is asked to recompute only when the stored side differs from the one captured at
        // build time, and it uses the current orientation.
        boolean saveState = mInActionBarLeft != controller.getController().getConfiguration().isLandActionBarStart();
        if (saveState) {
            Configuration configuration = frag.getResources().getConfiguration();
            controller.getMenuManager().updateConfiguration(configuration.orientation);
        }
    }

    @Override
    public void onResume(@NonNull BasePreferenceFrag frag, @NonNull GameController controller) {
        if (mContentFragment != null) {
            // The reference is cleared before the result is handled, so a later resume never
            // applies the same result twice, even when the picker returned nothing.
            ResultExtras result = ResultExtras.getResult(mContentFragment.getArguments());
            mContentFragment = null;
            if (result == null) {
                return;
            }
            // Results are sent to the matching handler by service. Any other service is ignored.
            switch (result.service) {
                case backgrounds:
                    applyResultFromASBackground(frag, controller, result);
                    break;
                case decks:
                    applyResultFromASDecks(frag, controller, result);
                    break;
                default:
                    break;
            }
        }
    }

    private void applyResultFromASBackground(@NonNull BasePreferenceFrag frag, @NonNull GameController controller, @NonNull ResultExtras result) {
        final Activity activity = frag.getActivity();
        if (activity == null) {
            return;
        }

        final GameConfig_v3 gameConfig = controller.getGameConfig();
        // When the result carries no name reference, the name already stored in the config is
        // kept.
        String nameRef = result.nameRef;
        if (nameRef == null) {
            nameRef = gameConfig.getNameRefBackground();
        }
        // The host fragment receives the result even when the chosen design did not change.
        frag.setAcquiredContents(result);
        // Only a different design is applied. The config is updated (with the result's id), then
        // the summary and icon, and finally the live game background for the current orientation.
        if (gameConfig.getBgGame() != result.design) {
            gameConfig.setBgGame(result.design, nameRef, result.id);
            if (nameRef != null) {
                mBackgroundPreference.setSummary(FirebaseStorageHelper.getStringS(activity, nameRef));
            }
            Drawable drawable = AtlasResources.Companion.getBackgroundIcon(activity, controller.getSw(), result.design);
            mBackgroundPreference.setIcon(drawable);
            BackgroundTools.setBackgroundGame(activity, controller, activity.getResources().getConfiguration().orientation);
        }
    }

    private void applyResultFromASDecks(BasePreferenceFrag frag, @NonNull GameController controller, ResultExtras result) {
        final FragmentActivity activity = frag.getActivity();
        if (activity == null) {
            return;
        }

        final GameConfig_v3 gameConfig = controller.getGameConfig();
        String nameRef = result.nameRef;
        if (nameRef == null) {
            nameRef = gameConfig.getNameRefDeck();
        }
        frag.setAcquiredContents(result);
        // Unlike backgrounds, a new deck design updates the config, summary and icon only. The
        // result's id is not stored, and nothing is redrawn here.
        if (gameConfig.getDesignDeck() != result.design) {
            gameConfig.setDesignDeck(result.design, nameRef);
            if (nameRef != null) {
                mDecksPreference.setSummary(FirebaseStorageHelper.getStringS(activity, nameRef));
            }
            Drawable drawable = AtlasResources.Companion.getDeckIcon(activity, controller.getSw(), result.design);
            mDecksPreference.setIcon(drawable);

        }
    }

    @Override
    public int getPreferencesResource() {
        // The layout resource inflated for this section.
        return R.xml.appearence;
    }
}
