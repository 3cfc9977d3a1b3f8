/*
 * Subclass of CalculateRound whose hooks each call super first. They then mirror the round's
 * outcome into gs.scoreSheet, game and player flags, and TStatistics counters. Some hooks also
 * send a system message built by the owning Phase's prepareArgs. Calc creates one per phase
 * instance and passes itself as that phase.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;
import android.util.Log;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.CalculateRound;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.statistics.TStatistics;

public class CalcRoundListener extends CalculateRound {
    private transient ThousandController mGameListener;
    private GameSpace gs;
    private Phase mPhase;
    private Contract mContract;
    private static final String TAG = "CalcRoundListener";

    CalcRoundListener(ThousandController gc, GameSpace g, Contract contract, Phase phase) {
        mGameListener = gc;
        gs = g;
        mContract = contract;
        mPhase = phase;
    }

    @Override
    protected void onSetTender(int row, int player, int value) {
        super.onSetTender(row, player, value);
        gs.scoreSheet.setTender(row, player, value);

        String id = value > 0 ? "sum_taken_orders_score" : "sum_not_taken_orders_score";
        TStatistics.update(gs, player, id, Math.abs(value));
        TStatistics.update(gs, player, "sum_orders", 1);
        if (value > 0) {
            TStatistics.update(gs, player, "sum_realized_orders", 1);
        }
    }

    @Override
    protected void onPassScore(int row, int player, int passScore) {
        super.onPassScore(row, player, passScore);
        TStatistics.update(gs, player, "sum_pass_score", passScore);
    }

    @Override
    protected void onTipper(int row, int player, int id, int value) {
        // Flag 9 marks the row. An id of 9 counts as sum_555_plus and also adds the absolute value
        // to penalties, while any other id counts as sum_555_minus.
        super.onTipper(row, player, id, value);
        gs.scoreSheet.setFlag(row, player, 9, true);
        Bundle args = mPhase.prepareArgs(id, player);
        args.putInt("value", value);
        mGameListener.onSystemMessage(args);

        String id1;
        if (id == 9) {
            id1 = "sum_555_plus";
            TStatistics.update(gs, player, "sum_penalties_score", Math.abs(value));
        }
        else {
            id1 = "sum_555_minus";
        }

        TStatistics.update(gs, player, id1, 1);
    }

    @Override
    protected void onIncNumRound(int num) {
        super.onIncNumRound(num);
        // The num argument is not used. The round counter always rises by one.
        gs.numRound++;
    }

    @Override
    protected void onCopy(int sour, int dest, int player) {
        // Copies both the score and flag 0 from row sour to row dest for the player.
        super.onCopy(sour, dest, player);
        int score = gs.scoreSheet.getScore(sour, player);
        gs.scoreSheet.setScore(dest, player, score);
        boolean depot = gs.scoreSheet.getFlag(sour, player, 0);
        gs.scoreSheet.setFlag(dest, player, 0, depot);
    }

    @Override
    protected void onDistribute(int row, int player) {
        super.onDistribute(row, player);
        gs.scoreSheet.setFlag(row, player, 7, true);
        // Once more than two distribution flags stand in column 7 and hasPainting4 is on, they are
        // moved to column 8.
        int countDistribution = gs.scoreSheet.calculateColumnSum(player, 7);
        if (countDistribution > 2) {
            if (mContract.hasPainting4()) {
                gs.scoreSheet.moveFlags(player, 7, 8);
            }
        }
        TStatistics.update(gs, player, "sum_distributions", 1);
    }

    @Override
    protected void onBoltCount(int row, int player, int boltCount) {
        super.onBoltCount(row, player, boltCount);
        // Cases fall through on purpose: 2 sets flags 5 and 3, 1 sets only 3. Other values are
        // logged, yet still added to sum_bolts below.
        switch (boltCount) {
            case 2:
                gs.scoreSheet.setFlag(row, player, 5, true);
            case 1:
                gs.scoreSheet.setFlag(row, player, 3, true);
            case 0:
                break;
            default:
                Log.w(TAG, "Calc onBoltCount warning!!!");
        }
        TStatistics.update(gs, player, "sum_bolts", boltCount);
    }

    @Override
    protected void onBoltPenalty(int row, int player, int penalty) {
        super.onBoltPenalty(row, player, penalty);
        // When flags 3 and 5 together reach three, up to three are moved from 3 to 4, and the rest
        // from 5 to 6. If the first move returns 2, one is then taken from column 5.
        int countBoll = gs.scoreSheet.calculateColumnSum(player, 3) + gs.scoreSheet.calculateColumnSum(player, 5);
        if (countBoll >= 3) {
            int count = gs.scoreSheet.moveFlags(player, 3, 4, 3);
            gs.scoreSheet.moveFlags(player, 5, 6, 3 - count);
        }
        TStatistics.update(gs, player, "sum_penalties_score", Math.abs(penalty));
    }

    @Override
    protected void onJumpToBarrel(int row, int player) {
        super.onJumpToBarrel(row, player);
        // Both barrel hooks set scoresheet flag 0 and player flag 16. Only this one counts
        // sum_barrel.
        gs.scoreSheet.setFlag(row, player, 0, true);
        gs.playerFlags[player].set(16, true);

        TStatistics.update(gs, player, "sum_barrel", 1);
    }

    @Override
    protected void onJumpOnBarrel(int row, int player) {
        super.onJumpOnBarrel(row, player);
        gs.scoreSheet.setFlag(row, player, 0, true);
        gs.playerFlags[player].set(16, true);
    }

    @Override
    protected void onLoseBarrel(int row, int player, int id) {
        super.onLoseBarrel(row, player, id);
        // Flag 0 is cleared for this row and moved from 0 to 1, flag 2 marks the loss, and player
        // flag 16 is reset.
        gs.scoreSheet.setFlag(row, player, 0, false);
        gs.scoreSheet.moveFlags(player, 0, 1);
        gs.scoreSheet.setFlag(row, player, 2, true);
        gs.playerFlags[player].set(16, false);
        Bundle args = mPhase.prepareArgs(id, player);
        mGameListener.onSystemMessage(args);
    }

    @Override
    protected void onLoseBarrelToZero(int row, int player, int tender) {
        super.onLoseBarrelToZero(row, player, tender);
        // Column 2 is filled with false, message 11 is sent, and the tender is added to penalties.
        gs.scoreSheet.fillBoll(player, 2, false);
        Bundle args = mPhase.prepareArgs(11, player);
        mGameListener.onSystemMessage(args);

        TStatistics.update(gs, player, "sum_penalties_score", tender);
    }

    @Override
    protected void onGoldPlayed() {
        super.onGoldPlayed();
        // Flag 17 is what Calc.incGoldRound checks to stop the gold rounds.
        gs.flags.set(17, true);
    }

    @Override
    protected void onSetTotalScore(int row, int player, int score) {
        super.onSetTotalScore(row, player, score);
        gs.scoreSheet.setScore(row, player, score);
        // The statistic is capped at 1000, so a total of 1040 is stored as 1000.
        int scoreStat = score < 1000 ? score : 1000;
        TStatistics.set(gs, player, "sum_score", scoreStat);
    }

    @Override
    protected void onSetFlag(int row, int player, int type, boolean flag) {
        super.onSetFlag(row, player, type, flag);
        gs.scoreSheet.setFlag(row, player, type, flag);
    }

    @Override
    protected void onWin(int row, int player) {
        super.onWin(row, player);
        TStatistics.set(gs, player, "sum_wins", 1);
    }

    @Override
    protected void onPostCalculate(int row, int player) {
        super.onPostCalculate(row, player);
        // Only the round's player is rated, by 1000 × (1 − |valueTender − score| / valueTender).
        // Example: bid 120, score 100 gives 833.3. With a previous 900 the new value is (833.3 +
        // 900) / 2, stored as 866. Values not above zero are replaced, not averaged. A gap larger
        // than the bid makes the rating negative.
        if (player == gs.playerBeginRound) {
            gs.playerOwnGameCount[player]++;
            float delta = Math.abs(gs.valueTender - gs.playerScore[player]);
            float coef = 1f - delta / gs.valueTender;
            float rating = 1000f * coef;
            if (gs.playerAccuracyOfOrders[player] > 0) {
                gs.playerAccuracyOfOrders[player] = (int) ((rating + gs.playerAccuracyOfOrders[player]) / 2f);
            } else {
                gs.playerAccuracyOfOrders[player] = (int) rating;
            }
        }
    }
}
