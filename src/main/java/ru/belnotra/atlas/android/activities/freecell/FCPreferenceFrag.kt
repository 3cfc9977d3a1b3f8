/*
 * Builds the full settings screen. It registers the other, game-options, appearance, privacy and
 * about delegates for the given "delegateKey" and root key, then loads each registered delegate's
 * XML and lets it wire its preferences. Nothing is added while ac is null.
 */
package ru.belnotra.atlas.android.activities.freecell

import android.os.Bundle
import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class FCPreferenceFrag : BasePreferenceFrag() {
	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		super.onCreatePreferences(savedInstanceState, rootKey)
		val ac = this.ac
		if (ac != null) {
			val delegateKey = arguments?.getString("delegateKey")
			FCOtherDelegate.add(delegates, delegateKey, rootKey)
			// Passes sKeys and false here, where the game-options-only screen passes sKeys2 and
			// true.
			FCGameOptionsDelegate.add(delegates, delegateKey, rootKey, FCGameOptionsDelegate.sKeys, false)
			FCAppearanceDelegate.add(delegates, delegateKey, rootKey)
			PrivacyDelegate.add(delegates, delegateKey, rootKey)
			AboutDelegate.add(delegates, delegateKey, rootKey)
			
			for (d in delegates) {
				if (rootKey == null)
					addPreferencesFromResource(d.preferencesResource)
				else
					setPreferencesFromResource(d.preferencesResource, rootKey)
				d.onCreatePreferences(this, ac, savedInstanceState)
			}
		}
	}
}
