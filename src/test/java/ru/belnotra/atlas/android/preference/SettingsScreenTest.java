/*
 * Opens the settings screens from running games under Robolectric and checks that changes are
 * stored and reach the game. The game tests build a game activity and wait for a game in progress.
 * openScreen turns the activity the game started into a ContentActivity and returns its
 * BasePreferenceFrag, while choose and dialog work its dialogs by fragment tag. Finishing that
 * activity and resuming the game stands for returning to it. run and settle advance the main
 * looper in 50 ms steps with short real sleeps so the game's thread keeps up.
 */
package ru.belnotra.atlas.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ContentActivity;
import ru.belnotra.atlas.android.activities.durak.DurakActivity;
import ru.belnotra.atlas.android.activities.nine.NineActivity;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireActivity;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.kozel.KozelContractConfiguration;

/** Settings opened from a game's menu: changes are stored, and the game takes them when its screen comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w731dp-h411dp-land-xhdpi")
public class SettingsScreenTest {
    /**
     * Tag of the dialog fragment the preference screens use for their list and text dialogs.
     */
    private static final String DIALOG = "android.support.v14.preference.PreferenceFragment.DIALOG";

    @Test
    public void solitaireSettingsChangeTheDeckSizeAndAskToRestartForANewDraw() throws Exception {
        ActivityController<SolitaireActivity> game = Robolectric.buildActivity(SolitaireActivity.class).setup();
        GameController ac = App.getAc(RuntimeEnvironment.getApplication());
        settle(() -> ac.getGamePlayMechanics().isGameInProgress());
        int density = CardResources.getInstance().getCardDensityDpi();

        ac.appMenuSelected(GameController.MENU_SETTINGS_ID, null);
        BasePreferenceFrag frag = openScreen(game);
        choose(frag, "config_key_draw", 1);
        // Entry 1 stores 3 at once. As a game is in progress a restart dialog follows, and its
        // negative button puts 1 back.
        assertEquals(3, ac.getGameConfig().getStringAsInt("config_key_draw"));
        dialog(frag, "BasePreferenceFrag.restart").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals(1, ac.getGameConfig().getStringAsInt("config_key_draw"));

        choose(frag, "config_key_draw", 1);
        // Confirming ends the running game; the 3 stays, as checked after the return.
        dialog(frag, "BasePreferenceFrag.restart").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(ac.getGamePlayMechanics().isGameInProgress());
        choose(frag, "config_key_size_deck", 4);

        // On return the game applies the deck size: card density grows by 12/10, e.g. 320 to 384
        // by integer division, and a new game is in progress.
        frag.getActivity().finish();
        game.start().resume();
        settle(() -> CardResources.getInstance().getCardDensityDpi() != density);
        assertEquals(density * 12 / 10, CardResources.getInstance().getCardDensityDpi());
        assertTrue(ac.getGamePlayMechanics().isGameInProgress());
        assertEquals(3, ac.getGameConfig().getStringAsInt("config_key_draw"));
    }

    @Test
    public void appearanceMoreShowsItsSettingsAndTheCardSizeChosenThereReachesTheGame() throws Exception {
        ActivityController<DurakActivity> game = Robolectric.buildActivity(DurakActivity.class).setup();
        GameController ac = App.getAc(RuntimeEnvironment.getApplication());
        settle(() -> ac.getGamePlayMechanics().isGameInProgress());

        ac.appMenuSelected(GameController.MENU_SETTINGS_ID, null);
        BasePreferenceFrag frag = openScreen(game);
        // This entry opens a nested screen as another fragment, taken as the last one in the
        // manager.
        frag.findPreference("config_key_appearance_additionally").performClick();
        run(200);
        List<Fragment> shown = frag.getFragmentManager().getFragments();
        BasePreferenceFrag more = (BasePreferenceFrag) shown.get(shown.size() - 1);
        RecyclerView list = more.getListView();
        StringBuilder titles = new StringBuilder();
        // Only rows laid out in the list are children, so the titles are checked as a prefix.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText()).append('|');
        }
        assertTrue(titles.toString(), titles.toString().startsWith(
                "Card size|Card move animation|Screen orientation|Landscape action bar on the left|"));

        choose(more, "config_key_size_deck", 4);
        // The same entry 4 stores the scale 1.2, read back as a float with no tolerance.
        assertEquals(1.2f, ac.getGameConfig().getStringAsFloat("config_key_size_deck"), 0f);
    }

    @Test
    public void profileEditorOpenedFromAPlayerBarRenamesThePlayer() throws Exception {
        ActivityController<NineActivity> game = Robolectric.buildActivity(NineActivity.class).setup();
        GameController ac = App.getAc(RuntimeEnvironment.getApplication());
        settle(() -> ac.getGamePlayMechanics().isGameInProgress());
        View bar = ac.getGameMainView().findViewWithTag("tablePlayer_1");
        // Two clicks on player 1's bar make the game start the profile screen that openScreen then
        // picks up.
        bar.performClick();
        bar.performClick();

        BasePreferenceFrag frag = openScreen(game);
        frag.findPreference("config_key_profile_name").performClick();
        run(100);
        AlertDialog dialog = dialog(frag, DIALOG);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(" Bob ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);

        frag.getActivity().finish();
        game.start().resume();
        TextView name = bar.findViewById(R.id.namePlayer);
        settle(() -> "Bob".contentEquals(name.getText()));
        assertEquals("Bob", name.getText().toString());
        assertEquals("Bob", ac.getPlayerNameById(1));
    }

    @Test
    public void kozelContractStartsFromItsScreensDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Constructing the configuration is enough to fill its preferences file with the defaults
        // of its screens.
        KozelContractConfiguration contract = new KozelContractConfiguration(context);
        SharedPreferences store = context.getSharedPreferences(contract.getPreferencesName(), 0);
        assertEquals("belnotra", store.getString("general2", null));
        assertEquals("3", store.getString("general4", null));
        assertEquals("-1", store.getString("trump1", null));
        assertTrue(store.getBoolean("reshuffle1", false));
        assertEquals(12, store.getInt(CheckNumberPreference.getKeyNumber("reshuffle1"), 0));
        assertFalse(store.getBoolean("reshuffle3", true));
    }

    /** Opens the screen the game asked for, as the system does, while the game screen waits behind it. */
    private static BasePreferenceFrag openScreen(ActivityController<?> game) throws Exception {
        // The game is paused and stopped as when another activity covers it, then the intent it
        // fired builds the settings activity.
        game.pause().stop();
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();
        run(200);
        return (BasePreferenceFrag) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /** Picks an entry of a list setting through its dialog, as a tap does. */
    private static void choose(BasePreferenceFrag frag, String key, int index) throws Exception {
        frag.findPreference(key).performClick();
        run(100);
        // The click goes to the list row at index, which selects that entry as a tap would.
        dialog(frag, DIALOG).getListView().performItemClick(null, index, index);
        run(100);
    }

    private static AlertDialog dialog(BasePreferenceFrag frag, String tag) {
        return (AlertDialog) ((DialogFragment) frag.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Lets the main looper and the game's own thread run for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Each 50 ms of looper time is followed by 10 ms of real sleep, so run(100) takes two
        // steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs until the game has done something, at most 10 s. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with run(50) in between, then runs 100 ms more even if done never
        // turned true, so a timeout shows up only in the asserts that follow.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) run(50);
        run(100);
    }
}
