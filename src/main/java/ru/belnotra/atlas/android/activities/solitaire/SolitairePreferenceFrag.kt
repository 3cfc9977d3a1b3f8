/*
 * Assembles the main solitaire settings screen from five delegates added in a fixed order: other,
 * game options (with sKeys and false), appearance, privacy and about. It then inflates each
 * registered delegate's resource in list order. Each delegate is set up only after its resource
 * has been loaded into this fragment.
 */
package ru.belnotra.atlas.android.activities.solitaire

import android.os.Bundle

import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class SolitairePreferenceFrag : BasePreferenceFrag() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // When ac is null nothing is added or inflated, because every delegate's setup call
        // receives it.
        val ac = ac ?: return
        val delegateKey = arguments?.getString("delegateKey")
        SolitaireOtherDelegate.add(delegates, delegateKey, rootKey)
        SolitaireGameOptionsDelegate.add(delegates, delegateKey, rootKey, SolitaireGameOptionsDelegate.sKeys, false)
        SolitaireAppearanceDelegate.add(delegates, delegateKey, rootKey)
        PrivacyDelegate.add(delegates, delegateKey, rootKey)
        AboutDelegate.add(delegates, delegateKey, rootKey)
        for (delegate in delegates) {
            if (rootKey == null)
                addPreferencesFromResource(delegate.preferencesResource)
            else
                setPreferencesFromResource(delegate.preferencesResource, rootKey)
            delegate.onCreatePreferences(this, ac, savedInstanceState)
        }
    }

}
