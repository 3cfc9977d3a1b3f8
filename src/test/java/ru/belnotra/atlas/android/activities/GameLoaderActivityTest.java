/*
 * Starts the launcher as a fresh process and checks both outcomes. With consent given, the
 * launcher finishes and sends an intent for the solitaire screen, which, started from that intent,
 * deals Klondike. With the ads activity removed from the package manager, it shows the Play
 * services error and, once that is dismissed, finishes without starting any screen.
 */
package ru.belnotra.atlas.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.atlas.android.activities.Screens.*;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireActivity;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.game.solitaire.GameSpace;
import ru.belnotra.atlas.android.game.solitaire.PacksFactory;

/**
 * The start: the launcher asks for consent (in the EEA), then opens the first game of games_name, dealt; without
 * the ads activity it shows the error and opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIE-w731dp-h411dp-land")
public class GameLoaderActivityTest {

    @Test
    public void consentThenTheFirstGameDealt() throws Exception {
        GameLoaderActivity loader = start(GameLoaderActivity.class);
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("consent asked", consent.isShowing());
        // peek leaves the intent queued, so the later getNextStartedActivity still returns what
        // the click starts.
        assertNull("nothing opens before the choice", shadowOf(loader).peekNextStartedActivity());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the loader's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loader.isFinishing());
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertNotNull("a game opens", next);
        assertEquals(SolitaireActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the loader's own intent, so it starts as the launcher started
        // it.
        Robolectric.buildActivity(SolitaireActivity.class, next).setup();
        GameSpace gs = fields();
        // Klondike deals 1+2+…+7 = 28 cards into the seven columns, leaving 52 − 28 = 24 in the
        // closed stock.
        until("Klondike dealt: 28 cards in 7 columns, 24 in the stock",
                () -> PacksFactory.getColumnList(gs.packs, -1).getPackCount() == 28 && PacksFactory.getClosedDeckList(gs.packs).getPackCount() == 24);
        // Column c holds c + 1 cards, so its last card is at index c, and that card must carry the
        // face flag.
        for (int c = 0; c < 7; c++) {
            PackList column = PacksFactory.getColumnList(gs.packs, c);
            assertEquals(c + 1, column.getPackCount());
            assertTrue("top card face up", Pack.isFlag(column.get(c), Pack.FLAG_FACE));
        }
    }

    @Test
    public void withoutTheAdsActivityAnErrorAndNoGame() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(app, "com.google.android.gms.ads.AdActivity"));
        GameLoaderActivity loader = start(GameLoaderActivity.class);
        // This error is the framework's android.app.AlertDialog, unlike the support-library
        // consent dialog of the other test.
        android.app.AlertDialog error = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(loader.getString(R.string.common_google_play_services_install_text, loader.getString(R.string.app_name)),
                shadowOf(error).getMessage().toString());
        // The loader stays open while the error shows; only the neutral button finishes it, and
        // even then no intent is sent.
        assertFalse(loader.isFinishing());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.isFinishing());
        assertNull("no game opens", shadowOf(loader).getNextStartedActivity());
    }
}
