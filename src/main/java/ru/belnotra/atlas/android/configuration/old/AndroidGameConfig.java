/*
 * Adds game-screen settings to AndroidConfiguration: orientation, deck and background design,
 * animation timing, card size, sound, chat notifications and input options. Each is read from the
 * shared preferences, with a default from app resources or a constant. Some numeric settings are
 * stored as strings and parsed on every read. Game snapshots and statistics are saved as private
 * files whose names begin with the preferences name. The class also lists no remote-config boolean
 * keys and replaces the inherited boolean defaults with a single player-name default.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.Serializable;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.util.Streaming;

public abstract class AndroidGameConfig extends AndroidConfiguration implements GameConfig {

    /**
     * The value getDefBool returns for KeyPlayerNameFromSN.
     */
    public static final boolean DEF_PLAYER_NAME_FROM_SN = true;

    public AndroidGameConfig(Context context, String preferencesName, int mode) {
        super(context, preferencesName, mode);
    }

    /**
     * Maps the stored orientation string to an ActivityInfo constant by comparing it with resource
     * strings. Any value that matches none of the four falls back to SCREEN_ORIENTATION_SENSOR.
     */
    @Override
    public int getOrientation() {
        String value = settings.getString("config_key_orientation", res.getString(R.string.def_value_orientation));
        if (value.equals(res.getString(R.string.settings_orientation_sensor))) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        if (value.equals(res.getString(R.string.settings_orientation_portrait))) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        if (value.equals(res.getString(R.string.settings_orientation_landscape))) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        if (value.equals(res.getString(R.string.settings_orientation_user))) {
            return ActivityInfo.SCREEN_ORIENTATION_USER;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public int getDesignDeck() {
        return settings.getInt("config_key_design_deck_from_market", 0);
    }

    @Override
    public String getNameRefDeck() {
        return settings.getString("config_key_name_ref_deck_from_market", "atlas_market_deck_name_d0");
    }

    /**
     * The index and the name are staged together and saved by the single commit on the last put.
     */
    @Override
    public void setDesignDeck(int designIndex, String designName) {
        editor.putInt("config_key_design_deck_from_market", designIndex);
        editor.putString("config_key_name_ref_deck_from_market", designName).commit();
    }

    /**
     * The background index, id and reference name each have a resource default. These are the same
     * defaults that setBgGame writes when it is given a negative index.
     */
    @Override
    public int getBgGame() {
        return settings.getInt("config_key_design_bggame_from_market", res.getInteger(R.integer.def_value_background));
    }

    @Override
    public String getBgGameId() {
        return settings.getString("config_key_id_bggame_from_market", res.getString(R.string.def_value_id_background));
    }

    @Override
    public String getNameRefBackground() {
        return settings.getString("config_key_name_ref_bggame_from_market", res.getString(R.string.def_value_name_ref_background));
    }

    /**
     * A negative index resets all three background values to their resource defaults and ignores
     * the name and id passed in. Otherwise all three are stored as given. One commit saves all
     * three.
     */
    @Override
    public void setBgGame(int designIndex, String refName, String id) {
        if ( designIndex < 0 ) {
            designIndex = res.getInteger(R.integer.def_value_background);
            refName = res.getString(R.string.def_value_name_ref_background);
            id = res.getString(R.string.def_value_id_background);
        }
        editor.putInt("config_key_design_bggame_from_market", designIndex);
        editor.putString("config_key_name_ref_bggame_from_market", refName);
        editor.putString("config_key_id_bggame_from_market", id).commit();
    }

    @Override
    public int getPlayersSize() {
        return 0;
    }

    /**
     * The setting is stored as a string and parsed on each read, so a stored value that is not an
     * integer throws NumberFormatException. getAnimationMove works the same way.
     */
    @Override
    public int getAnimationDealing() {
        return Integer.parseInt(settings.getString("config_key_anim_dealing", res.getString(R.string.def_value_nine_anim_dealing)));
    }

    @Override
    public int getAnimationMove() {
        return Integer.parseInt(settings.getString("config_key_anim_move", res.getString(R.string.def_value_anim_move)));
    }

    /**
     * The card size factor is stored as a string and parsed as a float. Non-numeric text throws
     * NumberFormatException.
     */
    @Override
    public float getFactorSizeCards() {
        return Float.parseFloat(settings.getString("config_key_size_deck", res.getString(R.string.def_value_size_deck)));
    }

    @Override
    public boolean isSensor() {
        return false;
    }

    /**
     * Deletes any file named by the preferences name followed directly by
     * config_key_game_snapshot. It then passes the snapshot to saveStreaming under the preferences
     * name plus "_snapshot", the name that loadGameSpace reads.
     */
    @Override
    public void saveGameSpace(Streaming streaming) {
        context.deleteFile(getPreferencesName() + "config_key_game_snapshot");
        saveStreaming(getPreferencesName() + "_snapshot", streaming);
    }

    /**
     * Reads back under the same name that saveGameSpace writes.
     */
    public Streaming loadGameSpace() {
        StringBuilder sb = new StringBuilder(getPreferencesName()).append("_snapshot");
        return loadStreaming(sb.toString());
    }

    /**
     * The key is the preferences name followed directly by config_key_statistic, with no
     * separator. loadStatistic builds the same key.
     */
    @Override
    public void saveStatistic(Serializable object) {
        StringBuilder sb = new StringBuilder(getPreferencesName()).append("config_key_statistic");
        saveSerializableKey(sb.toString(), object);
    }

    @Override
    public Object loadStatistic() {
        StringBuilder sb = new StringBuilder(getPreferencesName()).append("config_key_statistic");
        return loadSerializableKey(sb.toString());
    }

    @Override
    public boolean showDialogueRoundCompleted() {
        return settings.getBoolean("pauseRoundFin", res.getBoolean(R.bool.defValPauseRoundFinish));
    }

    @Override
    public int getConnectionTechnology() {
        return settings.getInt("config_key_connection_technology", 0);
    }

    @Override
    public void setConnectionTechnology(int connectionTechnology) {
        editor.putInt("config_key_connection_technology", connectionTechnology).commit();
    }

    @Override
    public boolean isCardSound() {
        return true;
    }

    /**
     * Sound is off when it has never been set, while most settings here take their defaults from
     * resources.
     */
    @Override
    public boolean isSound() {
        return settings.getBoolean("keySound", false);
    }

    @Override
    public void setSoundOn(boolean isSound) {
        editor.putBoolean("keySound", isSound).commit();
    }

    @Override
    public int getDifficultyLevel() {
        return 0;
    }

    @Override
    public boolean isVibrate() {
        return settings.getBoolean("vibrate", res.getBoolean(R.bool.def_value_vibrate));
    }

    @Override
    public boolean isFullScreen() {
        return settings.getBoolean("config_key_full_screen", res.getBoolean(R.bool.def_value_full_screen));
    }

    @Override
    public boolean isBackButtonUndo() {
        return settings.getBoolean("config_key_back_button_undo", res.getBoolean(R.bool.def_value_back_button_undo));
    }

    @Override
    public boolean isMoveByTapping() {
        return settings.getBoolean("config_key_move_by_tapping", res.getBoolean(R.bool.def_value_move_by_tapping));
    }

    @Override
    public boolean isMoveByClickOnly() {
        return settings.getBoolean("config_key_move_by_click_only", res.getBoolean(R.bool.def_value_move_by_click_only));
    }

    /**
     * Saved with apply, asynchronously, while most other setters here commit synchronously.
     */
    @Override
    public void setMoveByClickOnly(boolean isMoveByClickOnly) {
        editor.putBoolean("config_key_move_by_click_only", isMoveByClickOnly).apply();
    }

    @Override
    public boolean isChatNotification() {
        return settings.getBoolean("configKeyChatNotification", res.getBoolean(R.bool.def_value_chat_notification_enabled));
    }

    @Override
    public boolean isChatNotificationVibrate() {
        return settings.getBoolean("configKeyChatNotificationVibrate", res.getBoolean(R.bool.def_value_chat_notification_vibrate));
    }

    @Override
    public boolean isChatNotificationSound() {
        return settings.getBoolean("configKeyChatNotificationSound", res.getBoolean(R.bool.def_value_chat_notification_sound));
    }

    @Override
    public int getChatLevel() {
        return settings.getInt("config_key_chat_message_level", 0);
    }

    @Override
    public void setChatLevel(int chatLevel) {
        editor.putInt("config_key_chat_message_level", chatLevel).commit();
    }

    @Override
    public int getOrderSortedCards() {
        return 0;
    }

    @Override
    public boolean isHiddenScreenMenu() {
        return false;
    }

    @Override
    public boolean isPagingGameScreen() {
        return false;
    }

    @Override
    public boolean isAutoMove() {
        return settings.getBoolean("config_key_auto_move", res.getBoolean(R.bool.def_value_auto_move));
    }

    @Override
    public boolean isKeepScreenOn() {
        return settings.getBoolean("config_key_keep_screen_on", res.getBoolean(R.bool.def_value_keep_screen_on));
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        editor.putBoolean("config_key_keep_screen_on", keepScreenOn).commit();
    }

    @Override
    public boolean isLeftHanded() {
        return settings.getBoolean("lefthanded", res.getBoolean(R.bool.defValueLefthanded));
    }

    @Override
    public boolean isIlluminationMoves() {
        return settings.getBoolean("configKeyIlluminationMoves", res.getBoolean(R.bool.defValueIlluminationMoves));
    }

    @Override
    public void setFlagDialogEndGameExit(boolean flag) {
        editor.putBoolean("configKeyFlagDialogEndGameExit", flag).commit();
    }

    @Override
    public boolean isFlagDialogEndGameExit() {
        return settings.getBoolean("configKeyFlagDialogEndGameExit", false);
    }

    @Override
    public boolean isHints() {
        return settings.getBoolean("configKeyHints", false);
    }

    /**
     * Returns no keys, so the inherited getRemoteConfigDefaults gives an empty map for this class
     * and for any subclass that keeps this override.
     */
    @Override
    public String[] getGlobalConfigKeysToBool() {
        return new String[]{};
    }

    /**
     * Replaces the parent's defaults without calling it, so the ad and GMS sign-in keys default to
     * false here rather than to their resource values. Only KeyPlayerNameFromSN defaults to true.
     */
    @Override
    public boolean getDefBool(String key) {
        switch (key) {
            case "KeyPlayerNameFromSN":
                return DEF_PLAYER_NAME_FROM_SN;
            default:
                return false;
        }
    }



}
