package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the GDPR consent dialog library (com.michaelflisar:gdprdialog, not served): the
 * consent is kept in SharedPreferences ("gdpr"). With none kept, the location is told by the
 * device's locale (no network): outside the EEA personal consent is automatic, else the player is
 * asked in a plain AlertDialog whose choice is kept before the activity is called back.
 */
public class GDPR {
    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    private static final GDPR INSTANCE = new GDPR();
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO", "GB");
    private SharedPreferences preferences;

    private GDPR() {
    }

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gdpr", Context.MODE_PRIVATE);
        return this;
    }

    private GDPRConsentState getConsentState() {
        if (preferences == null) return new GDPRConsentState(GDPRConsent.UNKNOWN);
        return new GDPRConsentState(GDPRConsent.valueOf(preferences.getString("consent", GDPRConsent.UNKNOWN.name())));
    }

    private GDPRConsentState setConsent(GDPRConsent consent) {
        preferences.edit().putString("consent", consent.name()).apply();
        return new GDPRConsentState(consent);
    }

    public boolean canCollectPersonalInformation() {
        return getConsentState().getConsent().isPersonalConsent();
    }

    public <T extends AppCompatActivity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        if (preferences == null) init(activity);
        GDPRConsentState state = getConsentState();
        if (state.getConsent() != GDPRConsent.UNKNOWN) {
            activity.onConsentInfoUpdate(state, false);
            return;
        }
        GDPRLocation location = GDPRLocation.UNDEFINED;
        if (setup.checkRequestLocation()) {
            String country = Locale.getDefault().getCountry();
            if (!country.isEmpty()) location = EEA.contains(country) ? GDPRLocation.IN_EAA : GDPRLocation.NOT_IN_EAA;
        }
        if (location == GDPRLocation.NOT_IN_EAA) {
            activity.onConsentInfoUpdate(setConsent(GDPRConsent.AUTOMATIC_PERSONAL_CONSENT), true);
        } else {
            activity.onConsentNeedsToBeRequested(new GDPRPreperationData(location));
        }
    }

    public void showDialog(AppCompatActivity activity, GDPRSetup setup, GDPRLocation location) {
        if (preferences == null) init(activity);
        final IGDPRCallback callback = (IGDPRCallback) activity;
        // A plain two-button AlertDialog, unlike the library, which shows its own consent dialog
        // fragment.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("May " + setup.getNetworkNames() + " use your data to personalise ads and to"
                        + " improve the app? Privacy policy: " + setup.getPrivacyPolicy())
                .setCancelable(!setup.isForceSelection())
                .setPositiveButton("Yes, personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConsentInfoUpdate(setConsent(GDPRConsent.PERSONAL_CONSENT), true);
                    }
                })
                .setNegativeButton("No, non-personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConsentInfoUpdate(setConsent(GDPRConsent.NON_PERSONAL_CONSENT_ONLY), true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onConsentInfoUpdate(getConsentState(), false);
                    }
                })
                .show();
    }
}
