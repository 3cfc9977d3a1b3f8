/*
 * Opens the FreeCell screen, waits for its game thread to go idle, and opens the drawer without
 * animation. It then checks, in window coordinates, that each tile of the menu grid lies within
 * the drawer panel and that there are twenty tiles.
 */
package ru.belnotra.atlas.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.atlas.android.activities.Screens.*;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.freecell.FreeCellActivity;

/** On the start's screen the opened drawer of a game holds every tile of its menu grid inside the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIE-w731dp-h411dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    @Test
    public void everyTileInsideThePanel() throws Exception {
        FreeCellActivity activity = start(FreeCellActivity.class);
        // The condition is always true, so this waits only for the game thread to go idle.
        until("dealt", () -> true);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The drawer opened without animation, so one idle of the main looper settles its layout
        // before bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        Rect panel = bounds(activity.findViewById(R.id.drawer_menu));
        ViewGroup grid = activity.findViewById(R.id.portraitAppMenuButtonCont);
        int tiles = 0;
        // Rows are the grid's children and tiles are the rows' children; tiles is counted in the
        // inner loop's update, so each visited tile adds one.
        for (int r = 0; r < grid.getChildCount(); r++)
            for (int c = 0; c < ((ViewGroup) grid.getChildAt(r)).getChildCount(); c++, tiles++) {
                Rect tile = bounds(((ViewGroup) grid.getChildAt(r)).getChildAt(c));
                assertTrue("tile " + r + "," + c + " " + tile + " inside " + panel, panel.contains(tile));
            }
        assertEquals("five rows of four", 20, tiles);
    }

    private static Rect bounds(View v) {
        // Both rectangles come from getLocationInWindow, so panel and tile share one origin and
        // Rect.contains can compare them.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }
}
