/*
 * Builds this game's settings screen from a fixed set of delegates. Each delegate is registered
 * through its own add call with the "delegateKey" argument and rootKey. Afterwards, every delegate
 * in getDelegates() adds its preference XML resource and then sets up its preferences with the
 * activity controller.
 */
package ru.belnotra.atlas.android.activities.thousand

import android.os.Bundle

import ru.belnotra.atlas.android.activities.chat.ChatDelegate
import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class TPreferenceFrag : BasePreferenceFrag() {
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // When ac is null the method stops here, so no delegate is registered or inflated.
        val controller = this.ac ?: return
        val args = this.arguments
        val delegateKey = args?.getString("delegateKey")
        TOtherDelegate.add(getDelegates(), delegateKey, rootKey)
        TGameOptionsDelegate.add(getDelegates(), delegateKey, rootKey)
        TAppearanceDelegate.add(getDelegates(), delegateKey, rootKey)
        ChatDelegate.add(getDelegates(), delegateKey, rootKey)
        PrivacyDelegate.add(getDelegates(), delegateKey, rootKey)
        AboutDelegate.add(getDelegates(), delegateKey, rootKey)
        for (delegate in getDelegates()) {
            // With no rootKey, each delegate's resource is appended to the screen. With a rootKey,
            // each pass sets the screen anew from that resource, rooted at rootKey.
            if (rootKey == null) addPreferencesFromResource(delegate.getPreferencesResource()) else setPreferencesFromResource(
                delegate.getPreferencesResource(),
                rootKey
            )
            delegate.onCreatePreferences(this, controller, savedInstanceState)
        }
    }
}
