/*
 * Turns game events, delivered as Bundles, into localized one-line log text for the Thousand card
 * game, and builds a compact fingerprint of the current contract settings. getMessage dispatches
 * on the bundle's "faze" number to one private builder per event kind. Most builders start with
 * the acting player's name through setNameToBuffer and then append a formatted string resource.
 * The only shared state is the context, contract configuration and game controller given to the
 * constructor, and no method changes them. contractToStringShort walks the items of the
 * thousand_contract preference XML and asks getValueShort for each current value.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.game.thousand.TContractConfiguration;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;
import ru.belnotra.atlas.android.preference.PreferenceParser;

class MessageFactory implements IMessageFactory {

    private final static String TAG = "MessageFactory";

    private Context mContext;
    /**
     * Read for the contract's display entry in the opening message and for current setting values
     * in getValueShort.
     */
    private TContractConfiguration mTContractConfiguration;

    /**
     * Used only to look up player display names by id.
     */
    private GameController mGsc;

    MessageFactory(Context context, TContractConfiguration tContractConfiguration,
                   GameController controller) {
        mContext = context;
        mTContractConfiguration = tContractConfiguration;
        mGsc = controller;
    }

    /**
     * A non-null "debugMessage" takes precedence over the phase switch and is shown after the
     * player name. Otherwise the "faze" number picks the builder. A bundle without "faze" yields 0
     * from getInt, which matches no case, so the method returns null, as it does for any unlisted
     * phase.
     */
    @Override
    public String getMessage(Bundle bundle, boolean isMpGame) {
        String debugMessage = bundle.getString("debugMessage");
        if (debugMessage != null) {
            StringBuilder stringBuilder = new StringBuilder();
            setNameToBuffer(stringBuilder, mGsc, bundle.getInt("player"));
            stringBuilder.append(debugMessage);
            return stringBuilder.toString();
        }

        switch (bundle.getInt("faze")) {
            case 68:
                return getPrepareMessage(isMpGame);

            case 69:
                return getDealingMessage(bundle);

            case 1:
                return getDownCards(bundle);

            case 2:
                return getTenderWidow(bundle);

            // Phases 5, 9 and 18 share one builder, which then branches on "fazeBit".
            case 5:
            case 9:
            case 18:
                return getRedealingWidow(bundle);

            case 4:
                return getCalc(bundle);

            case 6:
                return getMoveDownCards(bundle);

            case 3:
                return getLead(bundle);

            case 71:
                return getUndo(bundle);

            case 11:
                return getAllMy(bundle);
        }

        return null;
    }

    /**
     * Produces "_", the item index and a short value for each contract preference in XML order.
     * For example, a checked box followed by a list whose stored index is 2 gives "_0T_1" followed
     * by entryValues[2]. An item type that getValueShort does not handle gives null, which
     * StringBuilder appends as the text "null".
     */
    @Override
    public String contractToStringShort() {
        StringBuilder sb = new StringBuilder();
        List<PreferenceParser.Item> items = PreferenceParser.getItems(mContext, R.xml.thousand_contract);
        for (int i = 0; i < items.size(); i++) {
            PreferenceParser.Item item = items.get(i);

            sb.append('_').append(i);
            sb.append(getValueShort(item.key, item.name, item.entryValues));
        }

        return sb.toString();
    }

    /**
     * Reports the player's declaration with the integer under "value".
     */
    private String getAllMy(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int player = bundle.getInt("player");
        setNameToBuffer(stringBuilder, mGsc, player);

        int valueAllMy = bundle.getInt("value");
        stringBuilder.append(mContext.getString(R.string.t_game_log_all_my_value, valueAllMy));

        return stringBuilder.toString();
    }

    /**
     * Reports the value under "scoreFromTrump" after the leading player's name.
     */
    private String getLead(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int player = bundle.getInt("player");
        setNameToBuffer(stringBuilder, mGsc, player);

        int valueTrump = bundle.getInt("scoreFromTrump");
        stringBuilder.append(mContext.getString(R.string.t_game_log_trump, valueTrump));

        return stringBuilder.toString();
    }

    /**
     * Logs that the given player undid a move; nothing but the player id is read.
     */
    private String getUndo(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int player = bundle.getInt("player");
        setNameToBuffer(stringBuilder, mGsc, player);
        stringBuilder.append(mContext.getString(R.string.game_log_undo));

        return stringBuilder.toString();
    }

    /**
     * Sub-dispatches on "fazeBit" rather than "faze". Unknown sub-phases fall to default and
     * return an empty string, not null, unlike getRedealingWidow.
     */
    private String getCalc(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int faze = bundle.getInt("fazeBit");
        int player = bundle.getInt("player");

        switch (faze) {
            case 5:
                setNameToBuffer(stringBuilder, mGsc, player);
                int woW = bundle.getInt("valueTrick");
                stringBuilder.append(mContext.getString(R.string.t_game_log_trick, woW));
                break;

            case 6:
                setNameToBuffer(stringBuilder, mGsc, player);
                stringBuilder.append(mContext.getString(R.string.t_game_log_game_over));
                break;

            case 7:
                setNameToBuffer(stringBuilder, mGsc, player);
                stringBuilder.append(mContext.getString(R.string.t_game_log_assign));
                break;

            // The end-of-round line has no leading name; instead it lists every score, starting
            // with the bundle's player.
            case 8:
                stringBuilder.append(mContext.getString(R.string.t_game_log_end_round));
                stringBuilder.append(" ");

                short[] playerScore = bundle.getShortArray("playerScore");
                // Without a score array the message ends after the end-of-round text and its
                // trailing space.
                if (playerScore == null) {
                    break;
                }

                // The array length serves as the player count, both as the loop bound and as the
                // argument to GameUtil.nextPlayer, so the loop writes exactly that many name and
                // score pairs.
                int playerCount = playerScore.length;
                for (int i = 0; i < playerCount; i++) {
                    String playerName = mGsc.getPlayerNameById(player);

                    // Scores are indexed by the current player id, so ids must be valid positions
                    // in the array.
                    int score = playerScore[player];
                    stringBuilder.append(mContext.getString(R.string.t_game_log_end_round_value,
                            playerName, score));

                    stringBuilder.append(" ");

                    player = GameUtil.nextPlayer(playerCount, player);
                }
                break;

            case 10:
                setNameToBuffer(stringBuilder, mGsc, player);
                int value9Fines = bundle.getInt("value");
                stringBuilder.append(mContext.getString(R.string.t_game_log_fines_9, value9Fines));
                break;

            case 9:
                setNameToBuffer(stringBuilder, mGsc, player);
                int value2Fines = bundle.getInt("value");
                stringBuilder.append(mContext.getString(R.string.t_game_log_fines_2, value2Fines));
                break;

            case 11:
                setNameToBuffer(stringBuilder, mGsc, player);
                stringBuilder.append(mContext.getString(R.string.t_game_log_fines_5));
                break;

            case 12:
                setNameToBuffer(stringBuilder, mGsc, player);
                stringBuilder.append(mContext.getString(R.string.t_game_log_throw_from_cask));
                break;

            case 14:
                setNameToBuffer(stringBuilder, mGsc, player);
                stringBuilder.append(mContext.getString(R.string.t_game_log_limits_1));
                break;

            case 13:
                setNameToBuffer(stringBuilder, mGsc, bundle.getInt("player"));
                stringBuilder.append(mContext.getString(R.string.t_game_log_limits_2));
                break;

            case 15:
                setNameToBuffer(stringBuilder, mGsc, player);
                stringBuilder.append(mContext.getString(R.string.t_game_log_throw_cask_low_score));
                break;

            default:
                break;
        }

        return stringBuilder.toString();
    }

    /**
     * Logs that the player plays, followed by the value under "valueTender" formatted through
     * t_game_log_finish_value.
     */
    private String getMoveDownCards(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int player = bundle.getInt("player");
        setNameToBuffer(stringBuilder, mGsc, player);

        stringBuilder.append(mContext.getString(R.string.t_game_log_playing)).append(" ");

        int valueTender = bundle.getInt("valueTender");
        stringBuilder.append(mContext.getString(R.string.t_game_log_finish_value, valueTender));

        return stringBuilder.toString();
    }

    /**
     * Logs that the player put cards down, then adds one line for each set bit of "banDistribute".
     */
    private String getDownCards(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int player = bundle.getInt("player");
        setNameToBuffer(stringBuilder, mGsc, player);

        stringBuilder.append(mContext.getString(R.string.t_game_down_cards));

        // The containsKey check skips a missing entry; a zero mask adds nothing either way.
        if (bundle.containsKey("banDistribute")) {
            int banDistribute = bundle.getInt("banDistribute");
            if (banDistribute != 0) {
                // Bits 1, 2, 4, 8 and 0x10 map in order to the ban_distribute_4 to _8 strings,
                // each on its own line. For example, a mask of 5 sets bits 1 and 4 and appends the
                // _4 and _6 lines. Higher bits are ignored.
                if ((banDistribute & 1) > 0) {
                    stringBuilder.append("\n");
                    stringBuilder.append(mContext.getString(R.string.t_game_log_ban_distribute_4));
                }

                if ((banDistribute & 2) > 0) {
                    stringBuilder.append("\n");
                    stringBuilder.append(mContext.getString(R.string.t_game_log_ban_distribute_5));
                }

                if ((banDistribute & 4) > 0) {
                    stringBuilder.append("\n");
                    stringBuilder.append(mContext.getString(R.string.t_game_log_ban_distribute_6));
                }

                if ((banDistribute & 8) > 0) {
                    stringBuilder.append("\n");
                    stringBuilder.append(mContext.getString(R.string.t_game_log_ban_distribute_7));
                }

                if ((banDistribute & 0x10) > 0) {
                    stringBuilder.append("\n");
                    stringBuilder.append(mContext.getString(R.string.t_game_log_ban_distribute_8));
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Logs a retake by the player. A "fazeBit" value from 1 to 4 selects the variant, and values 1
     * and 2 also read an integer.
     */
    private String getRedealingWidow(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int player = bundle.getInt("player");
        setNameToBuffer(stringBuilder, mGsc, player);

        stringBuilder.append(mContext.getString(R.string.t_game_log_retake));
        stringBuilder.append(" ");

        int faze = bundle.getInt("fazeBit");
        switch (faze) {
            case 1:
                int retake1 = bundle.getInt("retake1_int");
                stringBuilder.append(mContext.getString(R.string.t_game_retake1, retake1));
                break;

            case 2:
                int retake2 = bundle.getInt("retake2_int");
                stringBuilder.append(mContext.getString(R.string.t_game_retake2, retake2));
                break;

            case 3:
                stringBuilder.append(mContext.getString(R.string.t_game_retake3));
                break;

            case 4:
                stringBuilder.append(mContext.getString(R.string.t_game_retake4));
                break;

            // Any other sub-phase discards the name and prefix already built and returns null.
            default:
                return null;
        }

        return stringBuilder.toString();
    }

    private String getTenderWidow(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        int playerWinWidow = bundle.getInt("playerWinWidow");
        int valueTender = bundle.getInt("valueTender");

        // A "playerWinWidow" of -1 adds a header line before the player's name.
        if (playerWinWidow == -1) {
            stringBuilder.append(mContext.getString(R.string.t_game_log_tender_widow));
            stringBuilder.append("\n");
        }

        setNameToBuffer(stringBuilder, mGsc, bundle.getInt("player"));

        // A positive "valueTender" is shown as the bid; zero or less is logged as some form of
        // pass.
        if (valueTender > 0) {
            final String player_value = String.valueOf(valueTender);
            stringBuilder.append(mContext.getString(R.string.t_game_log_player_value, player_value));

        } else {
            // When "autoPassValue" is present, a value of 0 switches to the fines1 text with
            // "autoPassValue2", and any other value is shown directly. Without that key a plain
            // pass is logged.
            if (bundle.containsKey("autoPassValue")) {
                final int autoPassValue = bundle.getInt("autoPassValue");
                if (autoPassValue == 0) {
                    final int autoPassValue2 = bundle.getInt("autoPassValue2");
                    stringBuilder.append(mContext.getString(R.string.t_game_log_player_auto_pass_fines1,
                            autoPassValue2));

                } else {
                    stringBuilder.append(mContext.getString(R.string.t_game_log_player_auto_pass,
                            autoPassValue));
                }

            } else {
                stringBuilder.append(mContext.getString(R.string.t_game_log_player_pass));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Announces the deal and adds a second line when "isGoldRound" is true; a missing flag reads
     * as false.
     */
    private String getDealingMessage(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder(mContext.getString(R.string.t_game_log_dealing));

        if (bundle.getBoolean("isGoldRound")) {
            stringBuilder.append("\n")
                    .append(mContext.getString(R.string.t_game_log_gold_round));
        }

        return stringBuilder.toString();
    }

    /**
     * Opens the game log with an online or offline heading and the entry of the selected contract
     * variant taken from the configuration.
     */
    private String getPrepareMessage(boolean isMpGame) {
        final StringBuilder stringBuilder = new StringBuilder();

        if (isMpGame) {
            stringBuilder.append(mContext.getString(R.string.game_log_beginning_online_game));
        } else {
            stringBuilder.append(mContext.getString(R.string.game_log_beginning_offline_game));
        }
        stringBuilder.append(".\n");

        stringBuilder
                .append(mContext.getString(R.string.t_settings_contract_title))
                .append(": ")
                .append(mTContractConfiguration.getGeneral2Entry());

        return stringBuilder.toString();
    }

    /**
     * Formats one contract setting by its preference type. A checkbox gives "T" or "F". A list
     * gives the entryValues element at the stored index. A check-number item gives "T" or "F"
     * followed by its companion integer. Any other type gives null.
     */
    private String getValueShort(final String key, final String preferenceName, final String[] entryValues) {
        if ("CHECK_BOX".equals(preferenceName)) {
            return mTContractConfiguration.getBool(key) ? "T" : "F";

        } else if ("LIST".equals(preferenceName)) {
            final String result = mTContractConfiguration.getString(key);
            // If the stored string is not a number, or the index falls outside entryValues, the
            // raw stored string is logged and returned instead.
            try {
                return entryValues[Integer.parseInt(result)];
            } catch (Throwable error) {
                Log.i(TAG, "getValueShort result=" + result);
            }
            return result;

        } else if ("CHECK_NUMBER".equals(preferenceName)) {
            // The integer is stored under a separate key derived by
            // CheckNumberPreference.getKeyNumber; for example, enabled with 3 gives "T3".
            return (mTContractConfiguration.getBool(key) ? "T" :"F") +
                    mTContractConfiguration.getInt(CheckNumberPreference.getKeyNumber(key));

        } else {
            return null;
        }
    }

    /**
     * Writes "Name. " before the event text. A player of -1 means no actor, so nothing is written
     * and the message starts directly with the event text.
     */
    private static void setNameToBuffer(StringBuilder stringBuilder, GameController gameController,
                                        int player) {
        if (player == -1) {
            return;
        }

        String name = gameController.getPlayerNameById(player);

        stringBuilder.append(name);
        stringBuilder.append(". ");
    }
}
