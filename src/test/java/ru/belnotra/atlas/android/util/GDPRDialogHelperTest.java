/*
 * Runs GDPRDialogHelper inside Loader, a small activity that forwards the GDPR library's callbacks
 * to the helper and records onComplete. Before each test the GDPR singleton is initialised with
 * the application. The tests set the default locale to Germany or the US, and it is restored
 * afterwards. In Germany a dialog asks, the negative button declines, and a second Loader
 * completes at once with no dialog. In the US the Loader completes with no dialog and with
 * collection allowed.
 */
package ru.belnotra.atlas.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Consent asked once through GDPRDialogHelper, kept, and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class GDPRDialogHelperTest {
    /**
     * Captured when the test instance is made, before a test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    /** Wired to the helper as GameLoaderActivity is. */
    public static class Loader extends AppCompatActivity
            implements GDPR.IGDPRCallback, GDPRDialogHelper.GDPRDialogHelperListener {
        GDPRDialogHelper<Loader> helper;
        boolean completed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompatActivity needs an AppCompat theme, set before super.onCreate.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            // Consent is requested inside onCreate, so after setup() either the dialog is up or
            // completed is already true.
            helper = new GDPRDialogHelper<>(this, true);
            helper.requestConsent();
        }

        @Override
        public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
            helper.onConsentNeedsToBeRequested(data);
        }

        @Override
        public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
            helper.onConsentInfoUpdate(consentState, isNewState);
        }

        @Override
        public void onComplete() {
            completed = true;
        }
    }

    @Before
    public void initLikeApp() {
        GDPR.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void choiceInTheEeaIsAskedOnceThenKept() {
        Locale.setDefault(Locale.GERMANY);
        Loader first = Robolectric.buildActivity(Loader.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(first.completed);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the click's handling reach onComplete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.completed);
        assertFalse(GDPR.getInstance().canCollectPersonalInformation());

        // Clearing the recorded dialogs lets the null check below prove that the second start
        // showed none.
        ShadowDialog.reset();
        Loader next = Robolectric.buildActivity(Loader.class).setup().get();
        assertTrue(next.completed);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void outsideTheEeaConsentIsAutomatic() {
        Locale.setDefault(Locale.US);
        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        assertTrue(loader.completed);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(GDPR.getInstance().canCollectPersonalInformation());
    }
}
