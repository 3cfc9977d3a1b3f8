/*
 * Defines the string keys under which settings, counters, migration markers and shop choices are
 * stored, grouped by comments into sections that the constant prefixes mostly mirror. Each value
 * is the literal stored key, so renaming a value makes previously saved data unreachable under the
 * new string. Key styles are mixed (camelCase with a "key" prefix, snake_case with "config_key_",
 * or bare words), so a key can never be derived from its constant's name. Everything sits in the
 * companion object and is read as ConfigKeys.NAME, and GameConfig_v3 reads and writes many of
 * these keys. The only function, getShopAcquiredKey, builds per-item keys from a shared prefix.
 */
package ru.belnotra.atlas.android.configuration

/**
 * Preference keys used to configure the game.
 */
open class ConfigKeys {
    companion object {
        // GENERAL (section) BEGIN
        const val SHOP_POINTS_MIGRATION = "keyShopPointsMigration"
        const val SHOP_POINTS = "keyShopPoints"
        const val PERSON_ID = "keyPersonId"
        const val IPREFERENCES_MIGRATION = "keyIPreferencesMigration"
        /**
         * The stored value carries a V2 suffix that the constant name lacks, so always reference
         * the constant rather than retyping the string.
         */
        const val STATISTIC_MIGRATION = "keyStatisticMigrationV2"
        // GENERAL (section) END

        // ADS (section) BEGIN
        const val G_KEY_ADMOB_INTERSTITIAL_ENABLED = "keyAdMobInterstitialEnabled"
        const val G_KEY_ADMOB_BANNER_ENABLED = "keyAdMobBannerEnabled"

        const val G_KEY_AD_ENABLED = "keyAdEnabled"

        /**
         * The counter keys below follow the pattern keyAdICount plus an event (GameOver, EndRound,
         * NewGame) plus a game (FreeCell, Durak, Pyramid, Spider, Solitaire, Kozel, Thousand,
         * Nine), giving eight keys per event. The values spell FreeCell with a capital C even
         * though the constant says FREECELL.
         */
        const val G_KEY_ADI_COUNT_GAME_OVER_FREECELL = "keyAdICountGameOverFreeCell"
        const val G_KEY_ADI_COUNT_GAME_OVER_DURAK = "keyAdICountGameOverDurak"
        const val G_KEY_ADI_COUNT_GAME_OVER_PYRAMID =
            "keyAdICountGameOverPyramid"

        const val G_KEY_ADI_COUNT_GAME_OVER_SPIDER = "keyAdICountGameOverSpider"

        const val G_KEY_ADI_COUNT_GAME_OVER_SOLITAIRE =
            "keyAdICountGameOverSolitaire"

        const val G_KEY_ADI_COUNT_GAME_OVER_KOZEL = "keyAdICountGameOverKozel"

        const val G_KEY_ADI_COUNT_GAME_OVER_THOUSAND = "keyAdICountGameOverThousand"

        const val G_KEY_ADI_COUNT_GAME_OVER_NINE = "keyAdICountGameOverNine"

        /**
         * This is the EndRound group of eight, with the same game order as the GameOver group.
         */
        const val G_KEY_ADI_COUNT_END_ROUND_FREECELL =
            "keyAdICountEndRoundFreeCell"

        const val G_KEY_ADI_COUNT_END_ROUND_DURAK = "keyAdICountEndRoundDurak"

        const val G_KEY_ADI_COUNT_END_ROUND_PYRAMID = "keyAdICountEndRoundPyramid"

        const val G_KEY_ADI_COUNT_END_ROUND_SPIDER = "keyAdICountEndRoundSpider"

        const val G_KEY_ADI_COUNT_END_ROUND_SOLITAIRE =
            "keyAdICountEndRoundSolitaire"

        const val G_KEY_ADI_COUNT_END_ROUND_KOZEL = "keyAdICountEndRoundKozel"

        const val G_KEY_ADI_COUNT_END_ROUND_THOUSAND = "keyAdICountEndRoundThousand"

        const val G_KEY_ADI_COUNT_END_ROUND_NINE = "keyAdICountEndRoundNine"

        /**
         * This is the NewGame group of eight, again in the same game order.
         */
        const val G_KEY_ADI_COUNT_NEW_GAME_FREECELL = "keyAdICountNewGameFreeCell"

        const val G_KEY_ADI_COUNT_NEW_GAME_DURAK = "keyAdICountNewGameDurak"

        const val G_KEY_ADI_COUNT_NEW_GAME_PYRAMID = "keyAdICountNewGamePyramid"

        const val G_KEY_ADI_COUNT_NEW_GAME_SPIDER = "keyAdICountNewGameSpider"

        const val G_KEY_ADI_COUNT_NEW_GAME_SOLITAIRE =
            "keyAdICountNewGameSolitaire"

        const val G_KEY_ADI_COUNT_NEW_GAME_KOZEL = "keyAdICountNewGameKozel"

        const val G_KEY_ADI_COUNT_NEW_GAME_THOUSAND = "keyAdICountNewGameThousand"

        const val G_KEY_ADI_COUNT_NEW_GAME_NINE = "keyAdICountNewGameNine"
        // ADS (section) END

        // GAME (section) BEGIN
        const val GAME_SELECT = "configuration_key_game_select"

        const val KEY_VARIANT_STATS = "keyVariantStats"
        // GAME (section) END

        // RECENT_CHANGES BEGIN
        const val MIN_MP_APP_VERSION_CODE = "keyMinMpAppVersionCode"
        const val RECENT_CHANGES = "configuration_key_recent_changes"
        // RECENT_CHANGES END

        // APPEARANCE (category) BEGIN
        const val APPEARANCE = "config_key_appearance"
        const val APPEARANCE_LAND_AB_START = "configKeyLandActionBarStart"
        const val APPEARANCE_ANIM_MOVE = "config_key_anim_move"
        const val APPEARANCE_ANIM_DEALING = "config_key_anim_dealing"
        const val APPEARANCE_BACKGROUNDS = "config_key_backgrounds_game"
        const val APPEARANCE_DECKS = "config_key_atlas_market_decks"
        const val APPEARANCE_SIZE_DECK = "config_key_size_deck"
        const val APPEARANCE_ECO = "configKeyECOMode"
        const val APPEARANCE_NEW_LAYOUT_DIALOG_BUTTON = "configKeyNewLayoutDialogButton"

        // Additionally (section in APPEARANCE category)
        const val APPEARANCE_ADDITIONALLY = "config_key_appearance_additionally"
        const val APPEARANCE_FULL_SCREEN = "config_key_full_screen"
        /**
         * The value is a bare "lefthanded" with no prefix, and GameConfig_v3.isLeftHanded reads it
         * as a Boolean.
         */
        const val APPEARANCE_LEFTHANDED = "lefthanded"
        /**
         * GameConfig_v3.orientation reads this as a string code, "1" to "3", and maps it to
         * ActivityInfo constants.
         */
        const val APPEARANCE_ORIENTATION = "config_key_orientation"

        // THEMES (section in APPEARANCE category)
        const val APPEARANCE_THEMES = "config_key_themes"

        // APPEARANCE (category) END

        // GAME OPTIONS (category) BEGIN
        const val GAME_OPTIONS_PLAYER_SIZE = "config_key_player_size"
        const val GAME_OPTIONS = "config_key_game_options"
        const val GAME_OPTIONS_ADDITIONALLY = "config_key_game_options_additionally"
        const val GAME_OPTIONS_CONTRACTS = "config_key_game_options_contracts"
        const val GAME_OPTIONS_DURAK_LEARN = "config_key_durak_learn"
        const val GAME_OPTIONS_DURAK_TRANSLATED = "config_key_durak_translated"
        /**
         * The bare value "translated2" is separate from the "config_key_durak_translated" key
         * above.
         */
        const val GAME_OPTIONS_DURAK_TRANSLATED2 = "translated2"
        const val GAME_OPTIONS_DIALOG_TRICK_FINISH = "config_key_dialog_trick_finish"
        const val GAME_OPTIONS_DURAK_FIRST_5_CARDS = "config_key_durak_first_5_cards"
        const val GAME_OPTIONS_PAUSE_ROUND_FINISH = "pauseRoundFin"
        const val GAME_OPTIONS_AUTO_MOVE = "config_key_auto_move"
        const val GAME_OPTIONS_HINTS = "configKeyHints"
        const val GAME_OPTIONS_ILLUMINATION_MOVES = "configKeyIlluminationMoves"
        const val GAME_OPTIONS_CREDIT = "config_key_credit"
        /**
         * GameConfig_v3.difficulty parses this with getStringAsInt, so the stored value is an
         * integer held as text.
         */
        const val GAME_OPTIONS_DIFFICULTY = "configKeyDifficulty"
        const val GAME_OPTIONS_DECK_DIFFICULTY = "keyDeckDifficulty"
        const val GAME_OPTIONS_SINGLE_MOVE = "config_key_durak_single_move"
        const val GAME_OPTIONS_DEAL_EQUALLY = "dealEqually"
        const val GAME_OPTIONS_DRAW = "config_key_draw"
        const val GAME_OPTIONS_TIMED = "config_key_timed"
        const val GAME_OPTIONS_SAVE_SCORE = "config_key_savescore"

        /**
         * The three seed keys (last date, array and index) form one group.
         */
        const val GAME_OPTIONS_LAST_DATE_BY_SEED = "keyLastDateBySeed"
        const val GAME_OPTIONS_SEED_ARRAY = "keySeedArray"
        const val GAME_OPTIONS_SEED_INDEX = "keySeedIndex"
        const val GAME_OPTIONS_UNRESTRICTED_DEAL = "unrestrictedDeal"
        const val GAME_OPTIONS_SORTED_CARDS = "configKeySortedCards"

        // GAME OPTIONS (category) END

        // CHAT (category) BEGIN
        const val CHAT = "configKeyChat"
        const val CHAT_ADDITIONALLY = "configKeyChatAdditionally"
        const val CHAT_NOTIFICATION = "configKeyChatNotification"
        const val CHAT_NOTIFICATION_SOUND = "configKeyChatNotificationSound"
        const val CHAT_NOTIFICATION_VIBRATE = "configKeyChatNotificationVibrate"
        const val CHAT_MESSAGE_LEVEL = "config_key_chat_message_level"

        // CHAT (category) END

        // OTHER (category) BEGIN
        const val OTHER = "config_key_other"
        const val OTHER_ADDITIONALLY = "config_key_other_additionally"
        const val OTHER_JEDI = "config_key_jedi"
        const val OTHER_MOVE_BY_TAPPING = "config_key_move_by_tapping"
        const val OTHER_MOVE_BY_CLICK_ONLY = "config_key_move_by_click_only"
        const val OTHER_KEEP_SCREEN_ON = "config_key_keep_screen_on"
        /**
         * The general sound, vibration and card-sound switches use three unrelated styles:
         * "keySound", the bare "vibrate" and "keySoundCard".
         */
        const val OTHER_SOUND = "keySound"
        const val OTHER_VIBRATE = "vibrate"
        const val OTHER_CARD_SOUND = "keySoundCard"
        const val OTHER_BACK_BUTTON_UNDO = "config_key_back_button_undo"
        const val OTHER_LOCALE = "config_key_locale"
        const val OTHER_SCROLLED_PAGER = "config_key_scrolled_pager"
        // OTHER (category) END

        // OTHER FLAGS (category) BEGIN
        const val FLAG_DIALOG_END_GAME_EXIT = "configKeyFlagDialogEndGameExit"

        // OTHER FLAGS (category) END

        // PROFILES (category) BEGIN
        const val PROFILES_NAME = "config_key_profile_name"
        const val PROFILES_PHOTO = "config_key_profile_photo"
        /**
         * The value starts with an uppercase K, unlike the other camelCase keys, so matching must
         * be exact.
         */
        const val PROFILE_PLAYER_NAME_FROM_SN = "KeyPlayerNameFromSN"
        const val PROFILES_AVATAR_ENABLED = "config_key_profile_avatar_enabled"
        // GENERAL
        const val GMS_SIGN_IN_DISABLED = "configKeyGmsSignInDisabled"
        // PROFILES (category) END

        // NETWORK (category) BEGIN
        const val CONNECTION_TECHNOLOGY = "config_key_connection_technology"
        // NETWORK (category) END

        // GAME (shop content) BEGIN

        const val SHOP_DESIGN_DECK_FROM_MARKET = "config_key_design_deck_from_market"
        const val SHOP_NAME_REF_DECK_FROM_MARKET = "config_key_name_ref_deck_from_market"

        /**
         * GameConfig_v3.setBgGame writes or removes these three background keys together.
         */
        const val SHOP_DESIGN_BGGAME_FROM_MARKET = "config_key_design_bggame_from_market"
        const val SHOP_NAME_REF_BGGAME_FROM_MARKET = "config_key_name_ref_bggame_from_market"
        const val SHOP_ID_BGGAME_FROM_MARKET = "config_key_id_bggame_from_market"

        /**
         * The trailing underscore marks this as a prefix, not a complete key; full keys come from
         * getShopAcquiredKey.
         */
        const val SHOP_ACQUIRED_ITEM_ID = "config_key_shop_acquired_item_id_"

        const val HISTORY_VERSIONS = "config_key_history_versions"

        /**
         * The result is the prefix followed by the content id, so "42" yields
         * "config_key_shop_acquired_item_id_42". An empty id yields the bare prefix, and distinct
         * ids always give distinct keys.
         */
        fun getShopAcquiredKey(contentId: String): String {
            return SHOP_ACQUIRED_ITEM_ID + contentId
        }
        // GAME (shop content) END

        // ABOUT (section) BEGIN
        const val ABOUT = "configKeyAbout"
        const val ABOUT_TEXT = "configKeyAboutText"
        const val PRIVACY = "configKeyPrivacy"
        const val PRIVACY_DIALOG = "configKeyPrivacyDialog"
        const val UPDATE_FROM_CLOUD = "keyUpdateFromCloud"

        // ACHIEVEMENT (section)
        const val ACHIEVEMENT_DELTA = "config_key_achievement_delta"
        const val ACHIEVEMENT = "config_key_achievement"

        // STATISTIC (section)
        const val STATISTIC = "config_key_statistic"
    }
}
