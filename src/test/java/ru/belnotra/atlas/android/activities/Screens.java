package ru.belnotra.atlas.android.activities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.GameManager;
import ru.belnotra.atlas.android.game.GameThread;
import ru.belnotra.atlas.android.widget.MenuViewsItem;

/** Test helpers: a game screen started as the launcher's intent starts it, time for its game thread, taps. */
public final class Screens {
    private Screens() {}

    /** A fresh process: the controller singleton of an earlier test's App is dropped. */
    public static <A extends Activity> A start(Class<A> screen) {
        // Without this a later test would get the controller bound to an earlier test's App.
        ReflectionHelpers.setStaticField(Controller.class, "instance", null);
        return Robolectric.buildActivity(screen).setup().get();
    }

    public static GameController controller() {
        return App.getAc(RuntimeEnvironment.getApplication());
    }

    /** The game's state (its GameSpace), as the game thread keeps it. */
    @SuppressWarnings("unchecked")
    public static <F extends GameFields> F fields() {
        // Read by reflection: the field name gf must match the game mechanics class.
        return (F) ReflectionHelpers.getField(controller().getGamePlayMechanics(), "gf");
    }

    /** Lets the main looper and the game thread run until done holds and the game waits for the player (at most 20 s). */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        GameManager game = (GameManager) controller().getGamePlayMechanics();
        // 400 rounds of 50 ms looper time is the 20 s limit; the real sleeps add to that.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // done is checked only while the game thread is idle, so a state in mid-phase never
            // passes.
            if (idle(game) && done.getAsBoolean()) {
                // A last idle runs what the game thread posted just before it blocked.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        fail(what);
    }

    /** The game thread waits for work with none queued (not for an animation inside a phase). */
    private static boolean idle(GameManager game) {
        GameThread thread = game.getGameThread();
        // WAITING alone is not enough: queued billets or actions still mean work is pending.
        if (thread == null || thread.getState() != Thread.State.WAITING
                || !game.getBilletStack().isEmpty() || !game.getStackActions().isEmpty()) return false;
        // The first frame outside java.* tells who waits: GameThread's own code waits for work,
        // any other class is busy inside a phase. Only java.* frames give false.
        for (StackTraceElement frame : thread.getStackTrace())
            if (!frame.getClassName().startsWith("java.")) return frame.getClassName().equals(GameThread.class.getName());
        return false;
    }

    /** The view of this card (or pile blank) on the table. */
    public static View view(int pack) {
        View card = controller().getCardContainers().findViewByPack(pack);
        assertTrue("view of " + Pack.toString(pack), card != null);
        return card;
    }

    /** Two quick taps on a card: the game moves it where it fits. */
    public static void doubleTap(int pack) {
        View card = view(pack);
        // One timestamp for all four events makes them quick taps; point (0, 0) is on the card.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
    }

    /** Drags a card and drops it on another. */
    public static void drag(int pack, int onto) {
        View from = view(pack), to = view(onto);
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        long t = SystemClock.uptimeMillis();
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // A single MOVE jumps straight from the card's top-left corner to the target's, both in
        // window coordinates.
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    /** Taps the drawer or action-bar item with this menu id. */
    public static void tapMenu(Activity activity, int itemId) {
        View item = find(activity.getWindow().getDecorView(), itemId);
        assertTrue("menu item " + itemId, item != null);
        item.performClick();
    }

    private static View find(View v, int itemId) {
        // Menu items are matched by their MenuViewsItem tag, not the view id; depth-first, the
        // first match wins.
        if (v.getTag() instanceof MenuViewsItem && ((MenuViewsItem) v.getTag()).menuItem.itemId == itemId) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), itemId);
            if (found != null) return found;
        }
        return null;
    }
}
