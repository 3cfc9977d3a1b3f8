/*
 * Runs the phase that ends a round with every card shown. First it flips each other player's
 * remaining cards face up for every seat not under AI control. Then it adds up card weights from
 * all players' columns, plus marriage and ace bonuses for the moving player only, and adds that
 * total to the moving player's score. It announces the new score and sets flag 18, which Calc
 * reads so that it skips trick scoring and settles the round. Finally it pushes a Billet carrying
 * 4, the id Calc reports.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.statistics.TStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class AllMy extends Phase {
	private transient ThousandController mGameListener;
	private TPlayMechanics mPm;
	private GameSpace gs;
	private GameConfig_v3 mGameConfig;
	private Contract mContract;
	private static final String TAG = "AllMy";

	/**
	 * Marks a vacant slot in a pack column. The int read from the column is compared against it.
	 */
	private static final byte EMPTY = -1;
	/**
	 * Reused target list for relocatePack. It is cleared and refilled with one seat before each
	 * call.
	 */
	private ArrayList<Integer> toPlayers = new ArrayList<>();

	public AllMy(ThousandController gameController, TPlayMechanics pm) {
		mGameConfig = gameController.getGameConfig();
		mGameListener = gameController;
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	@Override
	public void run() {
		int player = gs.playerMove;
		// The cards are revealed before any scoring, so human seats see the hands that the
		// announced total is built from.
		openPlayerCards(player);

		int sumTrumpsPlayer = 0;
		PackList playerList = PacksFactory.getPlayerList(gs.packs);
		boolean trumpAGt2 = mContract.hasTrumps3();

		for (int playerTmp = 0; playerTmp < gs.playerSize; playerTmp++) {
			playerList.setColumn(playerTmp);

			// The ace bonus is only checked for the moving player's column, and only when
			// hasTrumps3 is on.
			if (playerTmp == player && trumpAGt2) {
				int valueA = NumericList.calculateValue(playerList, 0);
				if (valueA == 4) {
					// The count of 4 alone is not enough: a trick must already have been played
					// (rowMove > 0), or hasTrumps1 must be on, or index 9 of the column must count
					// above zero.
					if ((gs.rowMove > 0 || mContract.hasTrumps1()) || NumericList.calculateValue(playerList, 9) > 0) {
						sumTrumpsPlayer += ContractExplain.getCardTrumpWeight(mContract, UCard.getCard(0, 2));
						TStatistics.update(gs, player, "sum_ace_marriages", 1);
					}
				}
			}

			// Every column's card weights go into the moving player's sum, not only that player's
			// own cards. Empty slots are skipped.
			for (int row = 0; row < playerList.size(); row++) {
				int data = playerList.get(row);
				if (data == EMPTY) {
					continue;
				}

				int card = Pack.getCard(data);
				int suit = UCard.getSuit(card);
				int value = UCard.getValue(card);

				sumTrumpsPlayer += ContractExplain.getCardWeight(card);

				// a queen with the king of the same suit makes a marriage
				if (value == 11 && playerTmp == player) {
					// Only the moving player's queens are checked. A non-EMPTY result for value 12
					// in the same suit counts as the king being present, and that suit's trump
					// weight plus one per-suit statistic are added.
					int isKing = NumericList.getPack(playerList, 12, suit);
					if (isKing != EMPTY) {
						sumTrumpsPlayer += ContractExplain.getSuitTrumpWeight(mContract, suit);
						String id = TStatistics.totalTrumpsColumn(suit);
						TStatistics.update(gs, player, id, 1);
					}
				}
			}
		}

		// The sum is added to the running score, not assigned over it.
		gs.playerScore[player] += sumTrumpsPlayer;
		Bundle args = prepareArgs(player);
		int score = gs.playerScore[player];
		args.putInt("value", score);
		mGameListener.onSystemMessage(args);
		// Calc tests this flag, skips trick scoring and then clears it.
		gs.flags.set(18);
		mPm.pushBilletToStack(new Billet(4));
	}

	/**
	 * For each seat not under AI control, this collects a face-up flip for every non-empty card in
	 * the other players' columns, walking rows from last to first. It sends them to that seat
	 * alone. The cards list is cleared for each seat, so one seat's flips never reach another.
	 */
	private void openPlayerCards(int player) {
		PackList playerList = PacksFactory.getPlayerList(gs.packs);

		ArrayList<FlyAction> cards = new ArrayList<>();
		for (int playerTmp = 0; playerTmp < gs.playerSize; playerTmp++) {
			if (mPm.isAIControl(playerTmp)) {
				continue;
			}

			cards.clear();
			for (int oponentId = 0; oponentId < gs.playerSize; oponentId++) {
				if (oponentId == playerTmp) {
					continue;
				}

				playerList.setColumn(oponentId);
				for (int row = playerList.size() - 1; row > -1; row--) {
					FlyAction fa = null;
					int data = playerList.get(row);
					if (data != EMPTY) {
						fa = new FlyAction(oponentId, 0);
						fa.fromY = row;
						fa.toFace = 1;
					} else {
						continue;
					}

					cards.add(fa);
				}
			}

			toPlayers.clear();
			toPlayers.add(playerTmp);
			// With toPlayers holding only playerTmp, each human seat gets its own relocation call.
			mPm.relocatePack(toPlayers, cards, 1, mGameConfig.getAnimationMove(), 3, false, R.raw.get_card_flip);
		}
	}

	@Override
	public int getId() {
		return 11;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}
