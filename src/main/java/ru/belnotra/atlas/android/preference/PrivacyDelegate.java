package ru.belnotra.atlas.android.preference;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ContentActivity;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.util.GDPRDialogHelper;

/**
 * The "Privacy" section: its entry shows whether personal data may be used and opens the consent
 * dialog again. The answer turns crash reporting and analytics on or off (GDPRDialogHelper), the
 * same way as at start-up.
 */
public class PrivacyDelegate extends IPreferenceFragmentDelegate implements GDPR.IGDPRCallback,
        GDPRDialogHelper.GDPRDialogHelperListener {

    /**
     * Exists only while a consent dialog is open: set on click and cleared in onComplete.
     */
    @Nullable
    private GDPRDialogHelper<ContentActivity> mHelper;
    @Nullable
    private Preference mDialogPreference;

    /**
     * Private: instances are made only through add().
     */
    private PrivacyDelegate() {
    }

    /**
     * Adds the delegate to the whole screen (no rootKey) or to its own section; returns whether it
     * was added.
     */
    public static boolean add(@NonNull ArrayList<IPreferenceFragmentDelegate> delegates, @Nullable String key, @Nullable String rootKey) {
        // A null rootKey means the whole settings tree is shown; otherwise the section is added
        // only when its own key is opened.
        if (rootKey == null || "configKeyPrivacy".equals(key)) {
            delegates.add(new PrivacyDelegate());
            return true;
        }
        return false;
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.privacy;
    }

    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag frag, @NonNull GameController controller, @Nullable Bundle savedInstanceState) {
        mDialogPreference = frag.findPreference("configKeyPrivacyDialog");
        // Without this entry in the XML there is nothing to bind or update.
        if (mDialogPreference == null) return;
        final FragmentActivity activity = frag.getActivity();
        // The consent answers come back through ContentActivity, so only there can it be asked.
        if (!(activity instanceof ContentActivity)) {
            mDialogPreference.setVisible(false);
            return;
        }
        updateSummary();
        mDialogPreference.setOnPreferenceClickListener((Preference preference) -> {
            // Each click makes a new helper, which replaces any earlier one.
            mHelper = new GDPRDialogHelper<>((ContentActivity) activity, false);
            mHelper.onConsentNeedsToBeRequested(new GDPRPreperationData());
            return true;
        });
    }

    private void updateSummary() {
        // Null before onCreatePreferences, or when the entry is missing from the XML.
        if (mDialogPreference != null) {
            mDialogPreference.setSummary(GDPR.getInstance().canCollectPersonalInformation()
                    ? R.string.preference_privacy_personal : R.string.preference_privacy_non_personal);
        }
    }

    /**
     * Forwarded only while a dialog started here is open; at other times the callback is dropped.
     */
    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        if (mHelper != null) mHelper.onConsentNeedsToBeRequested(data);
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
        if (mHelper != null) mHelper.onConsentInfoUpdate(consentState, isNewState);
    }

    /**
     * The helper has applied the answer.
     */
    @Override
    public void onComplete() {
        // Cleared first so that later callbacks are ignored; the summary is then read from GDPR
        // again.
        mHelper = null;
        updateSummary();
    }
}
