/*
 * Process-wide singleton that owns the app preferences, customization and profile manager, and
 * keeps a registry of one GameController per game id. The constructor builds the preferences,
 * attaches two snapshot listeners, runs a configuration migration, and then appends a build number
 * to a stored history list. switchToGame finishes the current game's activity and opens another
 * game's main screen, while release trims the registry down to a single game. As the sign-in
 * listener it hands sign-in events to the preferences (except progress) and to the controller of
 * the selected game.
 */
package ru.belnotra.atlas.android.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.defaults.AppDefaultPreferences;
import ru.belnotra.atlas.android.customization.Customization;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.util.Utilites;

public class Controller implements GmsSignInHelper.GmsSignInListener, IStore.OnPreferenceListener {
    private static final String TAG = "Controller";

    public static final int GAME_ID_NINE             = 0;
    public static final int GAME_ID_THOUSAND         = 1;
    public static final int GAME_ID_SOLITAIRE        = 2;
    public static final int GAME_ID_DURAK            = 3;
    public static final int GAME_ID_SPIDER           = 4;
    public static final int GAME_ID_FREECELL         = 5;
    public static final int GAME_ID_PYRAMID          = 6;
    public static final int GAME_ID_KOZEL            = 7;

    /**
     * Game ids passed to the ProfileManager in the constructor.
     */
    public static final int[] GAMES_ID_MULTIPLAYER   = new int[] {GAME_ID_NINE, GAME_ID_THOUSAND, GAME_ID_DURAK, GAME_ID_KOZEL};
    public static final int[] GAMES_ID_ALL           = new int[] {
        GAME_ID_NINE,
        GAME_ID_THOUSAND,
        GAME_ID_SOLITAIRE,
        GAME_ID_DURAK,
        GAME_ID_SPIDER,
        GAME_ID_FREECELL,
        GAME_ID_PYRAMID,
        GAME_ID_KOZEL};

    public static final int PRESET_SCREEN_ID            = 100;

    /**
     * Screen ids returned by getMainScreenId and passed to ActivityTools.showScreen.
     */
    public static final int NINE_SCREEN_ID              = 1000;
    public static final int THOUSAND_GAME_PAGER_SCREEN_ID = 1004;
    public static final int SOLITAIRE_GAME_PAGER_SCREEN_ID = 1007;
    public static final int DURAK_GAME_PAGER_SCREEN_ID = 1009;
    public static final int SPIDER_GAME_PAGER_SCREEN_ID = 1012;
    public static final int FREECELL_GAME_PAGER_SCREEN_ID = 1014;
    public static final int PYRAMID_GAME_PAGER_SCREEN_ID = 1016;
    public static final int KOZEL_GAME_SCREEN_ID = 1017;

    private static Controller instance;

    @NonNull
    public static  Controller getInstance(@NonNull Context c, @NonNull App app) {
        if (instance == null) {
            instance = new Controller(c, app);
        }
        return instance;
    }

    @NonNull
    private App app;

    @NonNull
    private AppPreferences mConfiguration;

    @NonNull
    private Customization mCustomization;

    /**
     * Registry of game controllers keyed by the GAME_ID_* values; SparseArray stores int keys
     * without boxing.
     */
    private final SparseArray<GameController> mAcList = new SparseArray<>();


    private Controller(@NonNull Context c, @NonNull App app) {
        this.app = app;

        final AppDefaultPreferences defaults = new AppDefaultPreferences(c);
        mConfiguration = new AppPreferences(c, "Preferences", defaults, this);
        // Subscribes the preferences to snapshots of two collections: the all-users one and the
        // uid one.
        mConfiguration.addSnapshotListener(IStore.Companion.getJsonCollectionIsAllUsers());
        mConfiguration.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());

        // Runs after the listeners are attached and before updateHistoryVersions reads from the
        // same preferences.
        ConfigurationMigration.migrationFromIPreferencesToIStore(c, mConfiguration);

        mCustomization = new Customization(c);
        updateHistoryVersions();
        // Assigned after updateHistoryVersions has run, so that method must not use
        // profileManager.
        profileManager = new ProfileManager(c, GAMES_ID_MULTIPLAYER);
    }

    @NonNull
    public App getApp() {
        return app;
    }

    /**
     * Returns the previous game id, or -1 when no controller is registered for it; in that case
     * the selection stays unchanged. Example: selected 2, gid 4: onMenu(false) is called on
     * controller 2, its activity is finished, the selection becomes 4 and screen 1012 is shown.
     */
    public int switchToGame(int gid) {
        final int gidOld = mConfiguration.getSelectedGame();
        if (gidOld == gid) {
            return gidOld;
        }
        final GameController ac = getActivityController(gidOld);
        if (ac == null) {
            return -1;
        }
        ac.onMenu(false);
        final Activity activity = ac.getActivity();
        // The old activity is finished first but still serves as the context for showScreen below.
        activity.finish();
        mConfiguration.setSelectedGame(gid);
        ActivityTools.showScreen(activity, getMainScreenId(gid));
        return gidOld;
    }

    @Nullable
    public GameController getActivityController(int gid) {
        return mAcList.get(gid);
    }

    public void putActivityController(int gid, GameController ac) {
        // A null controller is ignored, so any existing entry for gid stays; a second put for the
        // same gid replaces the first.
        if (ac == null) return;
        mAcList.put(gid, ac);
    }

    /**
     * Clears every entry, then puts back gid's controller; if gid had none, the null check in
     * putActivityController leaves the registry empty.
     */
    private void removeAllActivityControllerExcluding(int gid) {
        final GameController ac = getActivityController(gid);
        mAcList.clear();
        putActivityController(gid, ac);
    }

    /**
     * Keeps only gid's controller and accumulated statistics, then asks the VM to collect garbage.
     */
    public void release(int gid) {
        removeAllActivityControllerExcluding(gid);
        mConfiguration.removeAllAccumulatedStatisticsExcluding(gid);
        System.gc();
    }

    @NonNull
    public AppPreferences getConfiguration() {
        return mConfiguration;
    }

    @NonNull
    public Customization getCustomization() {
        return mCustomization;
    }

    /**
     * Unknown ids fall back to the solitaire screen; for example, 9 gives 1007.
     */
    public static int getMainScreenId(int gid) {
        switch (gid) {
            case GAME_ID_KOZEL: return KOZEL_GAME_SCREEN_ID;
            case GAME_ID_DURAK: return DURAK_GAME_PAGER_SCREEN_ID;
            case GAME_ID_FREECELL: return FREECELL_GAME_PAGER_SCREEN_ID;
            case GAME_ID_NINE: return NINE_SCREEN_ID;
            case GAME_ID_PYRAMID: return PYRAMID_GAME_PAGER_SCREEN_ID;
            case GAME_ID_SPIDER: return SPIDER_GAME_PAGER_SCREEN_ID;
            case GAME_ID_SOLITAIRE: return SOLITAIRE_GAME_PAGER_SCREEN_ID;
            case GAME_ID_THOUSAND: return THOUSAND_GAME_PAGER_SCREEN_ID;
            default: return SOLITAIRE_GAME_PAGER_SCREEN_ID;
        }
    }

    /**
     * Last entry of the stored history before this run, or -1 when the history was empty.
     */
    private int prevVersion;

    /**
     * Splits the ';'-separated history, takes its last entry as prevVersion and compares it with
     * 15145327. Example: a last entry of 15145300 is lower, so updateApp and the recent-changes
     * flag are set and 15145327 is appended. A higher last entry sets neither flag but still
     * appends. An equal one writes nothing. Each append removes one oldest entry once the list
     * passes ten.
     */
    public void updateHistoryVersions() {
        List<Integer> list = Utilites.convertStringToList(getConfiguration().getHistoryVersions(), ";");
        prevVersion = -1;
        if (list.size() > 0) {
            prevVersion = list.get(list.size() - 1);
            if (15145327 > prevVersion) {
                updateApp = true;
                mConfiguration.setRecentChanges(true);
            }
        }
        if (prevVersion != 15145327) {
            list.add(15145327);
            if (list.size() > 10) {
                list.remove(0);
            }
            getConfiguration().setHistoryVersions(Utilites.convertListToString(list, ";"));
        }
    }

    /**
     * Field initializers run before the constructor body, so this false is in place before
     * updateHistoryVersions may set it to true.
     */
    private boolean updateApp = false;

    public int getPrevVersion() {
        return prevVersion;
    }

    private ProfileManager profileManager;

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    void onCreateActivity(@NonNull Activity activity) {
        // Sign-in setup runs only when isSupportGooglePlayServices returns 0; any other result
        // skips it.
        if (mCustomization.isSupportGooglePlayServices(activity) == 0) {
            GmsSignInHelper.onCreate(activity, this, this);
        }
    }

    void onResumeActivity(@NonNull Activity activity) {
        GmsSignInHelper.onResume(activity);
    }

    void onClickExitApp(@NonNull Activity activity) {
    }

    /**
     * Pausing any activity deactivates the preferences store.
     */
    void onPauseActivity(@NonNull Activity activity) {
        mConfiguration.onDeactivation();
    }


    @Override
    public void onSignInFailed() {
        int gid = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gid);
        mConfiguration.onSignInFailed();
        if (ac != null) {
            ac.onSignInFailed();
        }
    }

    @Override
    public void onSignInSucceeded() {
        mConfiguration.onSignInSucceeded();
        int gid = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gid);
        if (ac != null) {
            ac.onSignInSucceeded();
            // migrationCount starts at 3, so the shop migration runs on at most three successful
            // sign-ins per process, and only when a controller for the selected game is
            // registered.
            if (migrationCount > 0) {
                migrationCount--;
                ConfigurationMigration.migrationShop(ac.getActivity().getApplicationContext(), mConfiguration);
            }
        }
    }

    private int migrationCount = 3;

    @Override
    public void onSignOut() {
        mConfiguration.onSignOut();
        int gid = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gid);
        if (ac != null) {
            ac.onSignOut();
        }
    }

    @Override
    public void onSignInProgress() {
        int gid = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gid);
        if (ac != null) {
            ac.onSignInProgress();
        }
    }

    @Override
    public void onPreferenceUpdated(@NonNull IStore preference) {
    }

    @Override
    public void onPreferenceFailure(@NotNull IStore preference, @NotNull IStore.Code code) {
    }
}
