/*
 * Starts the Durak activity under Robolectric and checks three paths through its GameController.
 * First, the Help menu item launches a ContentActivity whose WebView loads the bundled help page.
 * Second, the chat fragment's list fills with the game log once the game thread begins a deal.
 * Third, a connectivity broadcast stops the stopwatch's network time from growing. The game
 * advances on its own thread, so each test waits through run(), which steps the main looper in 50
 * ms slices with short real sleeps, and each wait is capped at 5000 ms of requested time.
 */
package ru.belnotra.atlas.android.activities.durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ContentActivity;
import ru.belnotra.atlas.android.activities.chat.ChatFragmentController;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.Stopwatch;

/** Durak's running game screen: its Help menu item, its chat page and a change of connectivity. */
@RunWith(RobolectricTestRunner.class)
public class DurakScreenTest {

    /**
     * Rebuilt by startDurak before each test, so every test begins with a freshly created
     * activity.
     */
    private DurakActivity game;
    private GameController gc;

    @Before
    public void startDurak() {
        // setup() drives the activity through create, start and resume, so the controller and its
        // fragments exist before a test touches them.
        game = Robolectric.buildActivity(DurakActivity.class).setup().get();
        // The controller is fetched from the application rather than the activity; every test
        // reaches the game's parts through it.
        gc = App.getAc(game.getApplication());
    }

    @Test
    public void helpMenuItemOpensTheRulesOfTheGame() throws Exception {
        // The menu item argument is null, so the id alone has to pick the Help action.
        gc.appMenuSelected(GameController.MENU_HELP_ID, null);
        Intent next = shadowOf(game).getNextStartedActivity();
        // The captured intent is replayed into a real ContentActivity so that its fragment and
        // WebView get created.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, next).setup().get();

        // The fragment in android.R.id.content is expected to have a WebView as its root view,
        // hence the cast.
        WebView page = (WebView) content.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/help_durak.html", url);
        // Stripping the asset URL prefix leaves help_durak.html, which is opened from the same
        // assets the WebView reads to prove the page exists and is the Durak one.
        try (InputStream in = content.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes next() return the whole stream as a single token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>Durak</h1>"));
        }
    }

    @Test
    public void chatPageShowsTheGameLogOfADealAgainstTheComputer() throws Exception {
        ChatFragmentController chat = (ChatFragmentController) gc.getFragmentControllers().get(gc.getChatFragmentId());
        ListView log = chat.getControlledFragment().getView().findViewById(R.id.chat_messages);
        // t counts requested time in 50 ms steps, not wall time, so the wait gives up after 100
        // rounds.
        for (int t = 0; t < 5000 && log.getCount() == 0; t += 50) run(50);
        assertTrue(log.getCount() > 0);
        // The first entry must join the system sender's name, an arrow and the offline-start
        // message.
        assertTrue(log.getItemAtPosition(0).toString().contains(game.getString(R.string.game_log_system_name)
                + ": \u279C" + game.getString(R.string.game_log_beginning_offline_game)));
    }

    @Test
    public void lostConnectionReachesTheGameController() throws Exception {
        // The game fields sit in a private field of the mechanics object, so they are read by
        // reflection.
        GameFields gf = ReflectionHelpers.getField(gc.getGamePlayMechanics(), "gf");
        // The stopwatch exists only once the game thread has started the deal.
        for (int t = 0; t < 5000 && gf.stopwatch == null; t += 50) run(50);
        Stopwatch watch = gf.stopwatch;
        // A baseline while connected; 100 ms later the network total must be larger.
        long online = watch.getTime(Stopwatch.TIME_NET_TOTAL);
        run(100);
        assertTrue(watch.getTime(Stopwatch.TIME_NET_TOTAL) > online);

        // With no active network and a CONNECTIVITY_ACTION broadcast, the app's receiver sees the
        // device as offline.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the receiver a turn to stop the network clock before the offline baseline is
        // taken.
        run(50);
        long offline = watch.getTime(Stopwatch.TIME_NET_TOTAL);
        run(100);
        assertEquals(offline, watch.getTime(Stopwatch.TIME_NET_TOTAL));
    }

    /** Lets the main looper and the game's own thread run. */
    private static void run(long millis) throws InterruptedException {
        // Each step pairs 50 ms of looper time with 10 ms of real sleep; a millis that is not a
        // multiple of 50 rounds up, e.g. 75 runs two steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
