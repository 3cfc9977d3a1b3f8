/*
 * Describes the Klondike-style solitaire to the shared game framework: fixed ID 2, name, icon,
 * screen, activity and preference classes, help page, achievement IDs and ad-count config keys.
 * Three difficulty constants drive the per-difficulty leaderboard ID and score cap, and the Vegas
 * value also changes the Firestore seed query. The number of deck settings is the length of a
 * string-array resource, so it changes with that resource rather than with code.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.Query;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireActivity;
import ru.belnotra.atlas.android.activities.solitaire.SolitairePreferenceFrag;
import ru.belnotra.atlas.android.firebase.firestore.SeedFilters;

public class SolitaireCustom extends GameCustom {

    public static final int DIFFICULTY_STANDARD = 1;
    public static final int DIFFICULTY_NO_SCORING = 0;
    public static final int DIFFICULTY_VEGAS = 2;

    public static final String SOLITAIRE = "Solitaire";

    /**
     * Score cap for the standard difficulty only; every other difficulty gets Integer.MAX_VALUE.
     */
    private static final int MAX_STAT_SCORE_LEADER_BOARD = 750;

    public SolitaireCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 2;
    }

    @Override
    public String getGameNameAsId() {
        return SOLITAIRE;
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_13_klondyke_kosinka;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.solit_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.solitaire_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return SolitaireActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return SolitairePreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_solitaire.html";
    }

    /**
     * Vegas (2) and any unknown value fall through to the final return, so only standard is capped
     * at 750.
     */
    @Override
    public int maxLeaderBoard(int difficulty) {
        if (DIFFICULTY_NO_SCORING == difficulty) {

            return Integer.MAX_VALUE;
        } else if (DIFFICULTY_STANDARD == difficulty) {

            return MAX_STAT_SCORE_LEADER_BOARD;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int getStatisticSize() {
        return 4;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(R.integer.solitaire_achievement_score_time_game_net);
    }

    /**
     * Vegas and unknown difficulties return null, so only standard and no-scoring games have a
     * leaderboard.
     */
    @Override
    public String getLeaderBoardId(int difficulty) {
        if (DIFFICULTY_STANDARD == difficulty) {
            return res.getString(R.string.leaderboard_solitaire);
        } else if (DIFFICULTY_NO_SCORING == difficulty) {
            return res.getString(R.string.leaderboard_solitaire_standard_timed);
        }
        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_solitaire_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_solitaire_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountNewGameSolitaire",
                "keyAdICountGameOverSolitaire"
        };
    }

    @NonNull
    @Override
    public SeedFilters getSeedFilters() {
        return (query, deck, difficulty) -> {

            // The query field is one-based while deck is zero-based.
            int viewsDeck = deck + 1;

            // Вегас: от 1 до 3 карт.
            if (difficulty == DIFFICULTY_VEGAS) {

                // For Vegas, deck 4 gives 5 and is then capped to 3, while deck 1 gives 2 and
                // stays unchanged.
                viewsDeck = Math.min(viewsDeck, 3);
            }

            return query.orderBy("timestamp", Query.Direction.DESCENDING)
                    .whereEqualTo("viewsDeck", viewsDeck);
        };
    }

    @Override
    public int deckDifficultySize() {

        // Кол-во значений в {@link R.array#settings_solitaire_deck_difficulty_values}
        return res.getStringArray(R.array.settings_solitaire_deck_difficulty_values).length;
    }

}
