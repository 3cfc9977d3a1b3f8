/*
 * Plays one lead of a trick for gs.playerMove and hands control on through the billet stack. At
 * the first card of a trick it may instead show a dialog whose two answers are stored as dialog
 * billets. Once the lead counter passes 2 it pushes billet 4. Otherwise it gets a card from Search
 * for AI players or from the moves column for humans, then animates and logs it. It credits any
 * trump declared by that card, advances the counter and the mover, and pushes billet 3. All state
 * lives in the GameSpace shared through TPlayMechanics.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.LeadLogStatus;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.LeadHint;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.game.thousand.search.Tools;
import ru.belnotra.atlas.android.statistics.TStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class Lead extends Phase {

    private static final String TAG = "Lead";
    private static final byte EMPTY = -1;

    private transient ThousandController mGameListener;
    private Contract mContract;

    private GameConfig_v3 mGameConfig;

    private TPlayMechanics mPm;
    private GameSpace gs;

    public Lead(ThousandController gameListener, TPlayMechanics pm) {
        mGameConfig = gameListener.getGameConfig();
        mGameListener = gameListener;
        mPm = pm;
        gs = mPm.gs;
        mContract = mPm.getContract();
    }

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public void run() {
        Billet b;

        final int player = gs.playerMove;
        final PackList ownerList = PacksFactory.getPlayerList(gs.packs, player);
        final PackList movesList = PacksFactory.getMovesList(gs.packs, player);

        // Clears the static per-player prompt flags, so only a human waiting in the manual branch
        // is flagged on this pass.
        Arrays.fill(TPlayMechanics.directMoveBlanks, false);

        // Flag 19 is set inside this block, so the dialog is skipped on later passes while it
        // stays set. It also needs no cards drawn yet in the trick, more than one pack in the
        // player's hand list, an empty slot in this row of their moves column, and a true result
        // from Tools.checkAllMy.
        if (
                !gs.flags.get(19) &&
                gs.numCardDrawing == 0 && ownerList.getPackCount() > 1 && movesList.get(gs.rowMove) == EMPTY &&
                        Tools.checkAllMy(mPm, player)) {
            mGameListener.showTypeYourMove(player, 0, TPlayMechanics.directMoveBlanks);
            // AI players have their cards opened at once and get billet 19 with the player under
            // key 20; a human's answer leads to billet 3.
            if (mPm.isAIControl(player)) {
                PhaseTools.Companion.openCards(mPm, ownerList, player, mGameConfig.getAnimationMove(), true);
                b = new Billet(19).put(20, player);
            } else
                b = new Billet(3);

            // Emptying the stack leaves the two dialog billets as the only continuation, so
            // nothing queued earlier runs past the dialog.
            mPm.getBilletStack().clear();

            gs.flags.set(19);
            gs.gameDialog = new MPPlayArgsDialog(9, player)
                    .setArg1(mPm.isAIControl(player));

            // Answer slot -1 continues with billet 11 and slot -2 with the billet chosen above.
            mPm.putDialogBillet(-1, new Billet(11));
            mPm.putDialogBillet(-2, b);
            mGameListener.showGameDialog(gs.gameDialog);

            return;
        }

        // The counter rises by one at the end of each completed lead, so a value above 2 hands
        // control to billet 4 without playing a card.
        if (gs.numCardDrawing > 2) {
            mPm.pushBilletToStack(new Billet(4));
            return;
        }

        int card;
        if (mPm.isAIControl(player)) {
            mGameListener.showTypeYourMove(gs.playerMove, getId(), TPlayMechanics.directMoveBlanks);
            gs.stopwatch.start(2);

            card = Search.searchLead(mPm);

            final FlyAction flyAction = new FlyAction();
            // The source is looked up from the card's pack value; the target is the player's own
            // column at the current trick row.
            mPm.getPackLocation(flyAction, card, true);
            flyAction.toName = 1;
            flyAction.toX = player;
            flyAction.toY = gs.rowMove;
            flyAction.toFace = 1;

            final Move m = new Move();
            m.moveActions = new ArrayList<FlyAction>(1);
            m.moveActions.add(flyAction);

            // Only single-player games with a non-empty log record the move, with a LeadLogStatus
            // snapshot taken before the card moves.
            if (!mPm.isMPGame() && gs.moveLog.size() > 0) {
                m.currentStatus = new LeadLogStatus(gs);
                gs.moveLog.add(m);
            }

            mGameListener.setEnableUndoRedo(gs.moveLog.isUndo(), false);
            mPm.relocatePack(m.moveActions, 0, false, R.raw.put_card_flip);

            // If no pack sits at the target, only a diagnostic with board dumps goes to
            // Crashlytics and the lead carries on.
            int p = mPm.getPack(flyAction.toX, flyAction.toY, 1);
            if (p == -1)
                Crashlytics.log(
                        TAG +
                                ": " +
                                "relocatedPack = EMPTY " +
                                "isMPClient: " +
                                mPm.isMpClient() +
                                " isMPGame: " +
                                mPm.isMPGame() +
                                " card: " +
                                UCard.getCardName(card) +
                                " flyAction:" +
                                flyAction +
                                " " +
                                "\n" +
                                gs.numericToString() +
                                "\n\n" +
                                gs.boardToString()
                );
        } else {
            card = manualLead(player);
            // No card means the human has not played yet: flag them for the prompt, keep timing,
            // set billet 3 to run after their move, and return without touching the counters or
            // the mover.
            if (card == EMPTY) {
                TPlayMechanics.directMoveBlanks[player] = true;
                mGameListener.showTypeYourMove(gs.playerMove, getId(), TPlayMechanics.directMoveBlanks);
                gs.stopwatch.start(2);
                gs.billetAfterMove = new Billet(3);
                return;
            }
        }

        // Stopwatch slot 2 timed this lead from the prompt; its reading is added to the player's
        // lead-time statistic.
        gs.stopwatch.stop(2);
        TStatistics.update(gs, player, "long_sum_stopwatch_lead", gs.stopwatch.getTime(2));

        // Must run before playerMove advances, because checkTramp reads gs.playerMove and that
        // player's hand.
        final int trump = checkTramp(card);
        if (trump > 0) {
            gs.playerScore[player] += trump;
            mGameListener.showDeclaringTrump(gs.playerSetTramp, gs.playerSetAceTrump, gs.suitTrump, gs.playerScore, false);
            final Bundle extra1 = prepareArgs(player);
            extra1.putInt("scoreFromTrump", trump);
            mGameListener.onSystemMessage(extra1);
        }

        gs.numCardDrawing++;
        gs.numMove++;
        gs.playerMove = GameUtil.nextPlayer(gs.playerSize, gs.playerMove);

        // Billet 3 carries the same number this phase returns from getId.
        mPm.pushBilletToStack(new Billet(3));
    }

    /**
     * Takes the entry in the player's moves column at the current row and converts it with
     * Pack.getCard; on -1 it leaves a LeadHint in gs.
     */
    private int manualLead(int player) {
        final int card = Pack.getCard(
                PacksFactory.getMovesList(gs.packs).get(player, gs.rowMove)
        );
        if (card == -1) {
            gs.gameHint = new LeadHint();
        }

        return card;
    }

    /**
     * Checks whether the led card declares a trump (marriage or ace marriage).
     *
     * @param card pack value of the led card
     * @return score for the declared trump, or 0
     */
    private int checkTramp(final int card) {
        // Only the player who began the trick can declare, and only with a real card.
        if (card == EMPTY || gs.playerBeginDrawing != gs.playerMove) {
            return 0;
        }

        // Declarations are refused in row 0 unless the contract's hasTrumps1 allows them.
        if (gs.rowMove > 0 || mContract.hasTrumps1()) {
            final int weight;
            final int value = UCard.getValue(Pack.getCard(card));
            final int suit = UCard.getSuit(Pack.getCard(card));
            final PackList ownerList = PacksFactory.getPlayerList(gs.packs, gs.playerMove);

            String totalColumn;

            switch (value) {
                case 11:
                case 12:
                    // Values 11 and 12 declare when the owner's list matches the 12/11 pair of the
                    // led suit; that suit becomes trump and playerSetAceTrump is reset to -1.
                    if (NumericList.containsORCards(ownerList, 12, suit, 11, suit)) {
                        weight = ContractExplain.getCardTrumpWeight(mContract, Pack.getCard(card));
                        gs.suitTrump = suit;
                        gs.playerSetTramp = gs.playerMove;
                        gs.playerSetAceTrump = -1;
                        totalColumn = TStatistics.totalTrumpsColumn(suit);
                        TStatistics.update(gs, gs.playerMove, totalColumn, 1);

                        return weight;
                    }
                    break;
                case 0:
                    // Value 0 declares only under hasTrumps3 and when the owner's list yields 3
                    // for value 0; the suit trump and suit declarer are then cleared.
                    if (mContract.hasTrumps3()) {
                        if (NumericList.calculateValue(ownerList, 0) == 3) {
                            weight = ContractExplain.getCardTrumpWeight(mContract, Pack.getCard(card));
                            gs.suitTrump = -1;
                            gs.playerSetTramp = -1;
                            gs.playerSetAceTrump = gs.playerMove;
                            TStatistics.update(gs, gs.playerMove, "sum_ace_marriages", 1);

                            return weight;
                        }
                    }
                    break;
            }
        }

        return 0;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

}
