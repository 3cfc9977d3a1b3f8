package ru.belnotra.atlas.android.activities.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.TwoStatePreference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

/**
 * The "Chat" section of the games with a chat page: notifications of new messages, with sound and
 * vibration.
 */
public class ChatDelegate extends IPreferenceFragmentDelegate {

    /**
     * The keys that keys() reports; onCreatePreferences sets each switch from the game config
     * under the same key.
     */
    private static final String[] sKeys = {
            "configKeyChatNotification", "configKeyChatNotificationSound", "configKeyChatNotificationVibrate"
    };

    /**
     * Instances are made only by add().
     */
    private ChatDelegate() {
    }

    /**
     * Adds the delegate to the whole screen (no rootKey) or to its own section; returns whether it
     * was added.
     */
    public static boolean add(@NonNull ArrayList<IPreferenceFragmentDelegate> delegates, @Nullable String key, @Nullable String rootKey) {
        // With no rootKey the whole settings screen is being built, so every section joins it.
        // Otherwise the delegate joins only when its own "configKeyChat" screen is opened.
        if (rootKey == null || "configKeyChat".equals(key)) {
            delegates.add(new ChatDelegate());
            return true;
        }
        return false;
    }

    @Override
    public String[] keys() {
        return sKeys;
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.chat;
    }

    /**
     * The switches show the game's values, so an unset one shows the game's default.
     */
    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag frag, @NonNull GameController controller, @Nullable Bundle savedInstanceState) {
        GameConfig_v3 gameConfig = controller.getGameConfig();
        for (String key : sKeys) {
            // The cast requires each key in R.xml.chat to be a switch or checkbox. A key the
            // inflated screen lacks gives null and is skipped.
            TwoStatePreference preference = (TwoStatePreference) frag.findPreference(key);
            if (preference != null) {
                preference.setChecked(gameConfig.getBoolean(key, null));
            }
        }
    }
}
