/*
 * Drives SolitaireActivity in Robolectric with real touch events and compares what the card views
 * show with what the game model holds. Before each test the first deal is awaited, the shuffle
 * seed is set by reflection and the game restarted, then the test waits until the piles show the
 * expected cards. A column is read two ways: as CardViews in its OverlapLayout, through shown and
 * last, and as the model's sorted packs, through top. Every wait advances the paused main looper
 * in 50 ms slices with short real sleeps between them.
 */
package ru.belnotra.atlas.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireActivity;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.GameManager;

/**
 * Solitaire's table (dragging is on: config_key_move_by_click_only defaults to false): piles fan
 * their cards, and a card dragged with touch events goes where the game's rules let it or springs
 * back. The deal is replayed from seed 5, which puts 7h on column 1, 8s on column 3 and 5h on
 * column 4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIE-w731dp-h411dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDragTest {
    private ActivityController<SolitaireActivity> screen;
    private GameController gc;

    @Before
    public void dealSeed5() throws Exception {
        screen = Robolectric.buildActivity(SolitaireActivity.class).setup();
        gc = App.getController(screen.get().getApplication()).getActivityController(2);
        // The restart is issued only once the first deal has laid seven cards on column 6.
        await(() -> column(6) != null && column(6).getCardViews().size() == 7);
        // as the restart menu item does, with the replayed game's seed
        Field gf = GameManager.class.getDeclaredField("gf");
        gf.setAccessible(true);
        ((GameFields) gf.get(gc.getGamePlayMechanics())).shuffleSeed = 5;
        gc.startGame(GameManager.START_MODE_RESTART);
        // Done only when the views show 7h, 8s and 5h on columns 1, 3 and 4 and column 6 again
        // holds seven cards; the next line checks the model agrees.
        await(() -> "7h 8s 5h 7".equals(shown(1) + " " + shown(3) + " " + shown(4) + " " + column(6).getCardViews().size()));
        assertEquals("7h 8s 5h", name(top(1)) + " " + name(top(3)) + " " + name(top(4)));
    }

    @After
    public void close() {
        // Tears the activity down in the lifecycle order pause, stop, destroy after every test.
        screen.pause().stop().destroy();
    }

    @Test
    public void columnsFanDownAndALegalDropMovesTheCard() throws Exception {
        List<CardView> cards = column(6).getCardViews();
        // The fan offset between the first two cards; it must be positive yet less than a card's
        // height so cards overlap going down.
        int step = cards.get(1).getTop() - cards.get(0).getTop();
        assertTrue(step > 0 && step < cards.get(0).getHeight());
        for (int i = 1; i < cards.size(); i++) {
            assertEquals(cards.get(0).getLeft(), cards.get(i).getLeft());
            // Every later card shares the first card's left edge and sits one step below the
            // previous one, within 1 px for rounding.
            assertEquals(step, cards.get(i).getTop() - cards.get(i - 1).getTop(), 1);
        }

        drag(last(column(1)), last(column(3)), true);
        await(() -> "7h".equals(shown(3)));
        assertEquals("7h", name(top(3)));
        // The model, not just the views, must show column 3 grown to five packs.
        assertEquals(5, gc.getCardContainers().getSortedPacks(3, 6).size());
        assertNotEquals("7h", name(top(1)));
        assertNotEquals("7h", shown(1));
        assertEquals(View.VISIBLE, last(column(3)).getVisibility());
        // No floating copy tagged movedView may be left in the main view once a drop ends.
        assertNull(gc.getGameMainView().findViewWithTag("movedView"));
    }

    @Test
    public void anIllegalDropSpringsBack() throws Exception {
        CardView card = last(column(1));
        int left = card.getLeft(), top = card.getTop();
        // With drop false the gesture stops after the last move, so the card is still held over 5h
        // and can be inspected mid-drag.
        drag(card, last(column(4)), false);
        // lifted: a copy over the five of hearts, the card hidden in its pile
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertNotNull(gc.getGameMainView().findViewWithTag("movedView"));
        touch(MotionEvent.ACTION_UP, centre(last(column(4))));
        // Half a second of looper time lets the refused card fly back before the checks.
        run(500);
        // The model is unchanged: 7h still tops column 1, 5h still tops column 4 and column 4
        // still has five packs.
        assertEquals("7h 5h 5", name(top(1)) + " " + name(top(4)) + " " + gc.getCardContainers().getSortedPacks(4, 6).size());
        // The same CardView object, not a copy, must be back in column 1, visible and at its old
        // position.
        assertSame(card, last(column(1)));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(left, card.getLeft());
        assertEquals(top, card.getTop());
        assertNull(gc.getGameMainView().findViewWithTag("movedView"));
    }

    private OverlapLayout column(int x) {
        return gc.getCardContainers().getCardLayouts(x, 6);
    }

    /** The game's top card of a column. */
    private int top(int x) {
        // The last of the sorted packs is taken as the top card; an empty column would throw
        // IndexOutOfBoundsException.
        List<Integer> packs = new ArrayList<>(gc.getCardContainers().getSortedPacks(x, 6));
        return packs.get(packs.size() - 1);
    }

    /** The card a column's pile shows on top; "" for none. */
    private String shown(int x) {
        // Reads the card from the top view's tag, so it follows what is drawn rather than the
        // model.
        return column(x).getCardViews().isEmpty() ? "" : name((Integer) last(column(x)).getTag());
    }

    private static String name(int pack) {
        return UCard.getCardName(Pack.getCard(pack));
    }

    private static CardView last(OverlapLayout pile) {
        // Throws IndexOutOfBoundsException on an empty pile; shown checks for that before calling.
        List<CardView> cards = pile.getCardViews();
        return cards.get(cards.size() - 1);
    }

    private static int[] centre(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Centre in window coordinates, e.g. a view at (100, 200) sized 80 by 120 gives (140,
        // 260); the touch events are dispatched to the activity in these coordinates.
        return new int[]{xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
    }

    /** Presses the card and moves it over the other card; lets it go when drop is true. */
    private void drag(View card, View onto, boolean drop) throws InterruptedException {
        int[] from = centre(card);
        int[] to = centre(onto);
        touch(MotionEvent.ACTION_DOWN, from);
        // A midway move before the target, e.g. from (100, 400) to (300, 200) it is (200, 300).
        touch(MotionEvent.ACTION_MOVE, new int[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        if (drop) touch(MotionEvent.ACTION_UP, to);
    }

    private void touch(int action, int[] xy) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
        screen.get().dispatchTouchEvent(event);
        event.recycle();
        // 50 ms of looper time after each event lets the handlers and animations it started run.
        run(50);
    }

    /** Lets the game play (its own thread, its flights on the main looper) until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, 50 ms of looper time each, so up to 20 s; it never fails by
        // itself if done never holds, the assertions that follow do.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) run(50);
        // Runs 500 ms more even after done holds, for animations still finishing after the state
        // changed.
        run(500);
    }

    private static void run(long millis) throws InterruptedException {
        // Millis is rounded up to whole 50 ms slices, e.g. 120 runs three; the 10 ms real sleep
        // gives other threads time to post their work to the looper.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
