/*
 * Builds the text of Kozel game-log messages from a command Bundle and a short encoding of the
 * current contract settings. getMessage reads the integer "faze" and hands the Bundle to one
 * builder per phase. Most builders start with the player's name through setNameToBuffer and then
 * add a formatted string resource. contractToStringShort walks the contract preference items
 * parsed from an XML resource, and getValueShort encodes each one using the shared contract
 * configuration. The context, configuration and game controller are set once in the constructor
 * and read by every builder.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.game.kozel.KozelContractConfiguration;
import ru.belnotra.atlas.android.game.kozel.KozelPlayMechanics;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;
import ru.belnotra.atlas.android.preference.PreferenceParser;

/**
 * Формирует текст сообщений о ходах в роли.
 */
public class MessageFactory implements IMessageFactory {
    private static final String TAG = "MessageFactory";

    private Context mContext;
    private KozelContractConfiguration mKozelContractConfiguration;
    private GameController mGameController;

    public MessageFactory(Context context, KozelContractConfiguration kozelContractConfiguration, GameController gController) {
        mContext = context;
        mKozelContractConfiguration = kozelContractConfiguration;
        mGameController = gController;
    }

    @Override
    public String getMessage(@NonNull Bundle cmd, boolean isNetGame) {
        // A Bundle without "faze" gives 0 from getInt, which matches no case, so the method
        // returns null. Phases 4 and 6 share getCalc, which then tells events apart by "fazeBit".
        int faze = cmd.getInt("faze");
        switch (faze) {
        case 3:
            return getLead(cmd);
        case 4:
        case 6:
            return getCalc(cmd);
        case 5:
            return getRedealingWidow(cmd);
        case 69:
            return getDealingMessage(cmd);
        case 68:
            return getPrepareMessage(isNetGame);
        case 17:
            return getLastTrumpLead(cmd);
        }
        // Callers must expect null for any phase not listed above.
        return null;
    }

    @Override
    public String contractToStringShort() {
        StringBuilder builder = new StringBuilder();
        // Each item adds "_", its position and its short value. For example, a checked box at
        // position 0 and a list at position 1 whose stored index is 2 give "_0T_1" followed by
        // entryValues[2]. If getValueShort returns null for an unknown type, StringBuilder appends
        // the text "null".
        List<PreferenceParser.Item> items = PreferenceParser.getItems(mContext, R.xml.kozel_contract);
        for (int i = 0; i < items.size(); i++) {
            PreferenceParser.Item item = items.get(i);
            builder.append("_");
            builder.append(i);
            builder.append(getValueShort(item.key, item.name, item.entryValues));
        }
        return builder.toString();
    }

    /**
     * Формирует сообщение о козыре.
     *
     * @param cmd содержит данные для формирования сообщения
     * @return сообщение о козыре
     */
    String getLead(@NonNull Bundle cmd) {
        StringBuilder buffer = new StringBuilder();

        // The name comes first only when "player" is not -1; a missing key reads as 0, which is a
        // real player index.
        setNameToBuffer(buffer, mGameController, cmd.getInt("player"));

        int scoreFromTrump = cmd.getInt("scoreFromTrump");
        buffer.append(mContext.getString(R.string.t_game_log_trump, scoreFromTrump));

        return buffer.toString();
    }

    String getLastTrumpLead(@NonNull Bundle cmd) {
        StringBuilder buffer = new StringBuilder();

        setNameToBuffer(buffer, mGameController, cmd.getInt("player"));

        buffer.append(mContext.getString(R.string.kozel_game_log_last_trump_lead));

        return buffer.toString();
    }

    /**
     * Формирует сообщения об окончании роли, конце раунда и конце партии.
     *
     * @param cmd содержит данные для формирования сообщения
     * @return Сообщение об окончании роли, конце раунда и конце партии
     */
    String getCalc(@NonNull Bundle cmd) {
        StringBuilder buffer = new StringBuilder();
        // fazeBit 5 reports a trick with its value, 6 reports game over and 8 lists the round
        // scores; any other value returns an empty string.
        int fazeBit = cmd.getInt("fazeBit");
        int player = cmd.getInt("player");

        switch (fazeBit) {
        case 5:
            setNameToBuffer(buffer, mGameController, player);
            int valueTrick = cmd.getInt("valueTrick");
            buffer.append(mContext.getString(R.string.t_game_log_trick, valueTrick));
            break;
        case 6:
            setNameToBuffer(buffer, mGameController, player);
            buffer.append(mContext.getString(R.string.t_game_log_game_over));
            break;
        case 8:
            buffer.append(mContext.getString(R.string.t_game_log_end_round));
            buffer.append(" ");
            short[] playerScore = cmd.getShortArray("playerScore");
            int numPlayer = playerScore.length;
            // The cast assumes the current play mechanics are KozelPlayMechanics; the contract
            // supplies the seat order used below.
            Contract contract = ((KozelPlayMechanics) mGameController.getGamePlayMechanics()).getContract();
            // The loop runs playerScore.length times but indexes by the reused player variable,
            // which nextPlayer advances. The list therefore starts at the Bundle's "player" and
            // follows seat order. For example, with two players and player 1 it prints player 1
            // and then contract.nextPlayer(1).
            for (int i = 0; i < numPlayer; i++) {
                String namePlayer = mGameController.getPlayerNameById(player);
                int score = playerScore[player];
                buffer.append(mContext.getString(R.string.t_game_log_end_round_value, namePlayer, score));
                buffer.append(" ");

                player = contract.nextPlayer(player);
            }
            break;
        }
        return buffer.toString();
    }

    /**
     * Формирует сообщение о пересдаче.
     *
     * @param cmd содержит данные для формирования сообщения
     * @return сообщение о пересдаче или null
     */
    String getRedealingWidow(@NonNull Bundle cmd) {
        StringBuilder buffer = new StringBuilder();
        setNameToBuffer(buffer, mGameController, cmd.getInt("player"));
        buffer.append(mContext.getString(R.string.t_game_log_retake));
        buffer.append(" ");

        // Stays -1 only in cases 3 and 4, which take no number.
        int retake = -1;

        switch (cmd.getInt("fazeBit")) {
        case 1:
            retake = cmd.getInt("retake1_int");
            buffer.append(mContext.getString(R.string.t_game_retake1, retake));
            break;
        case 2:
            retake = cmd.getInt("retake2_int");
            buffer.append(mContext.getString(R.string.t_game_retake2, retake));
            break;
        case 3:
            buffer.append(mContext.getString(R.string.t_game_retake3));
            break;
        case 4:
            buffer.append(mContext.getString(R.string.t_game_retake4));
            break;
        // An unknown fazeBit returns null and drops the name and retake prefix already written.
        default: return null;
        }
        return buffer.toString();
    }

    /**
     * Формирует собщение о сдаче карт.
     *
     * @param cmd данные команды
     * @return сообщение о сдаче карт
     */
    String getDealingMessage(@NonNull Bundle cmd) {
        StringBuilder buffer = new StringBuilder(mContext.getString(R.string.t_game_log_dealing));
        return buffer.toString();
    }

    /**
     * Формирует собщение о начале игры.
     *
     * @param isNetGame указывает, сетевая игра или нет
     * @return сообщение о начале игры.
     */
    String getPrepareMessage(boolean isNetGame) {
        StringBuilder buffer = new StringBuilder();
        // Chooses the opening line by network mode, then adds ".\n", the contract title and the
        // configuration's general2 entry.
        if (isNetGame) buffer.append(mContext.getString(R.string.game_log_beginning_online_game));
        else buffer.append(mContext.getString(R.string.game_log_beginning_offline_game));
        buffer.append(".\n");
        buffer.append(mContext.getString(R.string.t_settings_contract_title));
        buffer.append(": ");
        buffer.append(mKozelContractConfiguration.getGeneral2Entry());
        return buffer.toString();
    }

    /**
     * Encodes one contract setting by its preference type. CHECK_BOX gives "T" or "F". LIST gives
     * the entry value at the stored index. CHECK_NUMBER gives "T" or "F" followed by the integer
     * stored under the derived number key, for example "T7". Any other type gives null.
     */
    String getValueShort(String key, String type, String[] entryValues) {
        if ("CHECK_BOX".equals(type)) return mKozelContractConfiguration.getBool(key) ? "T" : "F";
        if ("LIST".equals(type)) {
            String s = mKozelContractConfiguration.getString(key);
            // Any failure falls back to the raw stored string, which is then logged. This covers a
            // non-numeric or null string, an index outside entryValues, or a null array.
            try {
                int index = Integer.parseInt(s);
                return entryValues[index];
            } catch (Throwable e) {
                Log.i(TAG, "getValueShort result=" + s);
                return s;
            }
        }
        if ("CHECK_NUMBER".equals(type)) {
            StringBuilder sb = new StringBuilder();
            sb.append(mKozelContractConfiguration.getBool(key) ? "T" : "F");
            String keyNumber = CheckNumberPreference.getKeyNumber(key);
            sb.append(mKozelContractConfiguration.getInt(keyNumber));
            return sb.toString();
        }
        return null;
    }

    /**
     * Добавляет в буфер имя игрока.
     *
     * @param buffer      буфер, куда пишется имя
     * @param player      игрок
     */
    static void setNameToBuffer(@NonNull StringBuilder buffer, GameController gController, int player) {
        // -1 stands for no player, so nothing is written and the message starts with the event
        // text.
        if (player == -1) return;

        String name = gController.getPlayerNameById(player);
        buffer.append(name);
        buffer.append(". ");
    }
}
