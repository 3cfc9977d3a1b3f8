/*
 * Builds a preference screen holding only game options. The delegate chosen by the "delegateKey"
 * argument is registered, then each delegate's XML is loaded and the delegate wires its own
 * preferences. Nothing is added while ac is null.
 */
package ru.belnotra.atlas.android.activities.freecell

import android.os.Bundle
import ru.belnotra.atlas.android.preference.BasePreferenceFrag

class FCGameOptionsPreferenceFrag : BasePreferenceFrag() {
	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		super.onCreatePreferences(savedInstanceState, rootKey)
		val ac = this.ac
		if (ac != null) {
			val delegateKey = arguments?.getString("delegateKey")
			FCGameOptionsDelegate.add(delegates, delegateKey, rootKey, FCGameOptionsDelegate.sKeys2, true)
			for (d in delegates) {
				// A null root key appends every delegate's resource to the screen, while a
				// non-null one makes each call replace the screen with the subtree under rootKey.
				if (rootKey == null)
					addPreferencesFromResource(d.preferencesResource)
				else
					setPreferencesFromResource(d.preferencesResource, rootKey)
				d.onCreatePreferences(this, ac, savedInstanceState)
			}
		}
	}
}
