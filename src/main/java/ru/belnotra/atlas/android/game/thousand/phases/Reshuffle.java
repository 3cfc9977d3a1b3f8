/*
 * Resets bidding for a new round and then checks whether a weak hand allows a redeal. The mover
 * becomes gs.playerBeginRound, and the opening bid is 120 or 100 depending on flag 16. Under
 * hasRetake2, each eligible player's card weights are summed. The first player under the threshold
 * whose reshuffle goes ahead gets a DialogReshuffle whose slots lead to billet 69 with 1 or to
 * billet 2, and the method returns. Otherwise billet 2 is pushed, wrapped in billet 18 when
 * hasRetake4 or hasRetake6 holds.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.ReshuffleHint;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Search;

public final class Reshuffle extends Phase {
    private static final String TAG = "Reshuffle";
    private static final byte EMPTY = -1;

    private transient ThousandController mGameListener;
    private Contract mContract;

    private GameConfig_v3 mGameConfig;

    private TPlayMechanics mPm;
    private GameSpace gs;

    public Reshuffle(ThousandController gameListener, TPlayMechanics pm) {
        mGameListener = gameListener;
        mGameConfig = gameListener.getGameConfig();
        mPm = pm;
        gs = mPm.gs;
        mContract = mPm.getContract();
    }

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public void run() {
        gs.playerMove = gs.playerBeginRound;
        gs.playerWinWidow = -1;
        gs.valueTender = gs.flags.get(16) ? 120 : 100;
        gs.playerValueTender[gs.playerMove] = (short) gs.valueTender;
        gs.countPass = 0;

        final boolean retake5 = mContract.hasRetake5();
        final PackList playerList = PacksFactory.getPlayerList(gs.packs);
        if (mContract.hasRetake2()) {
            for (int player = 0, max = mGameConfig.getPlayersSize(); player < max; player++) {
                // Reads as (retake5 and not the round opener) or player flag 18, so hasRetake5
                // limits the check to the opener and flag 18 excludes a player in any case.
                if (retake5 && player != gs.playerBeginRound || gs.playerFlags[player].get(18)) continue;

                playerList.setColumn(player);

                int weight = 0;
                // Sums getCardWeight over the non-empty cards in this player's column.
                for (int r = 0; r < playerList.size(); r++) {
                    int playerCard = playerList.get(r);
                    if (playerCard != EMPTY) weight += ContractExplain.getCardWeight(Pack.getCard(playerCard));
                }
                final int retake2 = mContract.getRetake2();
                // The comparison is strict: with a threshold of 14, a total of 12 qualifies and 14
                // does not.
                if (weight < retake2) {
                    final boolean aiControl = mPm.isAIControl(player);
                    boolean applied;

                    // AI players ask Search whether to reshuffle and may decline, so the loop
                    // tries the next player; humans always get the dialog, along with a
                    // ReshuffleHint.
                    if (aiControl) {
                        applied = Search.reshuffle(mPm, player, "reshuffle2");
                    } else {
                        gs.gameHint = new ReshuffleHint(player, "reshuffle2");
                        applied = true;
                    }

                    if (applied) {
                        // An AI's cards are opened before its dialog is shown.
                        if (aiControl)
                            PhaseTools.Companion.openCards(mPm, playerList, player, mGameConfig.getAnimationMove(), true);

                        gs.playerReshuffle = player;
                        final Billet next1 = new Billet(69).put(20, 1);
                        final Billet next2 = new Billet(2);
                        mPm.putDialogBillet(-1, next1);
                        mPm.putDialogBillet(-2, next2);

                        TGameDialog.DialogReshuffle reshuffle = new TGameDialog.DialogReshuffle();
                        gs.gameDialog = reshuffle;
                        reshuffle.player = player;
                        reshuffle.key = "reshuffle2";
                        reshuffle.manual = !aiControl;
                        reshuffle.value = retake2;
                        mGameListener.showGameDialog(reshuffle);

                        final Bundle extra1 = prepareArgs(2, player);
                        extra1.putInt("retake2_int", retake2);
                        mGameListener.onSystemMessage(extra1);

                        // Returning here means at most one reshuffle is offered per run.
                        return;
                    }
                }
            }
        }


        final Billet next3 = new Billet(2);
        if (mContract.hasRetake4() || mContract.hasRetake6()) {
            final Billet next4 = new Billet(69).put(20, 1);

            // Slot -1 leads to billet 69 with 1 under key 20, and slots -2 and -4 lead to billet
            // 2, the same layout MoveDownCards builds.
            final Billet r = new Billet(18);
            r.put(-1, next4);
            r.put(-2, next3);
            r.put(-4, next3);

            mPm.pushBilletToStack(r);
        } else {
            mPm.pushBilletToStack(next3);
        }

    }

    @Override
    public boolean isInvisible() {
        return false;
    }


}
