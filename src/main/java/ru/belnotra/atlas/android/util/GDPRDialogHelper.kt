/*
 * Wraps the GDPR consent dialog library for an activity that also takes its callbacks and a
 * completion notice. requestConsent asks the GDPR singleton to check consent with the setup built
 * at construction. The library then either calls onConsentNeedsToBeRequested, which shows the
 * dialog, or onConsentInfoUpdate. Each update goes through onConsentKnown, which sets up
 * Crashlytics and Firebase Analytics for the consent given and then calls the activity's
 * onComplete.
 */
package ru.belnotra.atlas.android.util

import android.support.v7.app.AppCompatActivity

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.analytics.FirebaseAnalytics
import com.michaelflisar.gdprdialog.GDPR
import com.michaelflisar.gdprdialog.GDPRConsent
import com.michaelflisar.gdprdialog.GDPRConsentState
import com.michaelflisar.gdprdialog.GDPRDefinitions
import com.michaelflisar.gdprdialog.GDPRLocationCheck
import com.michaelflisar.gdprdialog.GDPRSetup
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData

import io.fabric.sdk.android.Fabric

import ru.belnotra.atlas.android.R

class GDPRDialogHelper<T : AppCompatActivity>(val activity: T, checkRequestLocation: Boolean) : GDPR.IGDPRCallback where T : GDPR.IGDPRCallback, T : GDPRDialogHelper.GDPRDialogHelperListener {

    val TAG = "GDPRDialogHelper"

    /**
     * An empty array passes no location checks to the setup.
     */
    val cheks = if (checkRequestLocation) GDPRLocationCheck.DEFAULT else arrayOf<GDPRLocationCheck>()

    /**
     * The same setup object is used both for the check and for the dialog, so both steps see the
     * same services and options.
     */
    var setup = GDPRSetup(GDPRDefinitions.ADMOB, GDPRDefinitions.FIREBASE_DATABASE, GDPRDefinitions.FABRIC_CRASHLYTICS, GDPRDefinitions.FIREBASE_ANALYTICS)
            .withPrivacyPolicy("http://apps.example/privacy.html")
            .withCheckRequestLocation(*cheks)
            .withLoadAdMobNetworks(activity.getString(R.string.admob_publisher_id))
            .withForceSelection(true)

    override fun onConsentInfoUpdate(consentState: GDPRConsentState?, isNewState: Boolean) {
        val consent = consentState?.consent
        // A null state or consent counts as no personal consent, and the granting values defer to
        // isPersonalConsent.
        when (consent) {
            null -> onConsentKnown(false)
            GDPRConsent.UNKNOWN, GDPRConsent.NO_CONSENT -> {
                onConsentKnown(false)
            }
            GDPRConsent.AUTOMATIC_PERSONAL_CONSENT,
            GDPRConsent.NON_PERSONAL_CONSENT_ONLY,
            GDPRConsent.PERSONAL_CONSENT -> {
                onConsentKnown(consent.isPersonalConsent)
            }
        }
    }

    override fun onConsentNeedsToBeRequested(data: GDPRPreperationData) {
        GDPR.getInstance().showDialog(activity, setup, data.location)
    }

    private fun onConsentKnown(allowsPersonal: Boolean) {
        val crashlysticsKit = Crashlytics.Builder().core(CrashlyticsCore.Builder()
                .disabled(!allowsPersonal).build()).build()

        // Fabric starts here, so crash reporting only starts once consent is known.
        Fabric.with(activity, crashlysticsKit)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

        firebaseAnalytics.setAnalyticsCollectionEnabled(allowsPersonal)
        if (!allowsPersonal)
            // Without personal consent, analytics data already collected on the device is also
            // reset.
            firebaseAnalytics.resetAnalyticsData()

        // The activity is told only after both services are set up.
        activity.onComplete()
    }

    fun requestConsent() = GDPR.getInstance().checkIfNeedsToBeShown(activity, setup)

    interface GDPRDialogHelperListener {
        fun onComplete()
    }
}
