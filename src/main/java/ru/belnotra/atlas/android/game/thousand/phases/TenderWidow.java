/*
 * Runs one turn of the bidding for the widow and re-queues itself after each completed turn by
 * pushing Billet(2), the same number getId returns. The first run makes the current player the
 * opening bidder at gs.valueTender. Later runs skip players whose stored bid is 0, ask the AI
 * through Search.widow or the human through manualWidow, and record a raise or a pass. Once
 * countPass exceeds 1, the remaining winner becomes the player to move, the drawing leader and the
 * round leader, and Billet(9) is pushed instead. When a human must answer, the turn ends without
 * advancing, and the dialog's billet reruns the phase, which then takes the bid from
 * gs.humanResponse.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.Arrays;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.hints.TenderWidowHint;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.game.thousand.search.Tools;
import ru.belnotra.atlas.android.statistics.TStatistics;

/**
 * торговля за прикуп
 */
public final class TenderWidow extends Phase {
	private static final String TAG = TenderWidow.class.getSimpleName();
	private transient ThousandController mGameListener;
	/**
	 * Limit at which manualWidow forced a pass, or -1; when set, it is added to the system message
	 * together with the contract fine.
	 */
	private int mAutoPassValue;
	protected TPlayMechanics mPm;
	protected GameSpace gs;
	private Contract mContract;

	public TenderWidow(ThousandController gameListener, TPlayMechanics pm) {
		mGameListener = gameListener;
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	@Override
	public void run() {
		mAutoPassValue = -1;
		gs.gameHint = null;
		int playerMove = gs.playerMove;
		int tenderValue = 0;

		Arrays.fill(TPlayMechanics.directMoveBlanks, false);

		mGameListener.showTypeYourMove(gs.playerMove, getId(), TPlayMechanics.directMoveBlanks);

		// A playerWinWidow of -1 marks the first turn of the bidding.
		if (gs.playerWinWidow == -1) {
			/* первое заявление делает текущий игрок */
			gs.playerWinWidow = playerMove;
			mGameListener.showPlayerTenderValue(gs.playerWinWidow, gs.valueTender, gs.flags.get(16),
					gs.flags.get(22));
			Bundle args = prepareArgs(playerMove);
			args.putInt("playerWinWidow", -1);
			args.putInt("valueTender", gs.valueTender);
			mGameListener.onSystemMessage(args);
			mPm.pushBilletToStack(new Billet(2));
			gs.numMove++;
			gs.playerMove = GameUtil.nextPlayer(gs.playerSize, playerMove);
			return;
		} else if (gs.countPass > 1) {
			/* на заявке остался один, стартует с него */
			gs.playerMove = gs.playerWinWidow;
			gs.playerBeginDrawing = gs.playerWinWidow;
			gs.playerBeginRound = gs.playerWinWidow;

			if (gs.valueTender == 100)
				TStatistics.update(gs, gs.playerMove, "sum_hidden_cards_100", 1);

			mPm.pushBilletToStack(new Billet(9));
			return;
		}

		// The end of run writes 0 for a pass, so a player who passed gets no further turn; for
		// example, with three players, after one pass the bidding alternates between the other
		// two.
		if (gs.playerValueTender[playerMove] == 0) {
			/* если пасанул, переходим к следующему */
			mPm.pushBilletToStack(new Billet(2));
			gs.numMove++;
			gs.playerMove = GameUtil.nextPlayer(gs.playerSize, playerMove);
			return;
		}

		// In a dark game no one is asked, so tenderValue stays 0 and each turn that reaches this
		// point counts as a pass.
		boolean isDarkGame = gs.flags.get(16);
		if (!isDarkGame) {
			boolean isAutoSearch = mPm.isAIControl(playerMove);
			if (isAutoSearch) {
				gs.stopwatch.start(2);
				tenderValue = Search.widow(mPm, playerMove, gs.valueTender);
			} else {
				tenderValue = manualWidow(playerMove, gs.valueTender);
				// -1 means a dialog or prompt is now waiting for the human; the stopwatch is
				// restarted and the turn is left unfinished, without advancing the player or
				// pushing a billet.
				if (tenderValue == -1) {
					gs.stopwatch.start(2);
					return;
				}
			}

			// Thinking time is measured from the start call on the AI path, or from the human's
			// earlier start call, and added to long_sum_stopwatch_lead.
			gs.stopwatch.stop(2);
			TStatistics.update(gs, playerMove, "long_sum_stopwatch_lead", gs.stopwatch
			    .getTime(2));
		}

		if (tenderValue > 0) {
			// Only a raise above the contract's getDark4 value clears flags 22 and 23.
			if (tenderValue > mContract.getDark4()) {
				gs.flags.clear(22);
				gs.flags.clear(23);
			}
			gs.playerWinWidow = playerMove;
			gs.valueTender = tenderValue;
		} else {
			// Two passes end the bidding on a later run; for example, with three players, once two
			// have passed the next run enters the countPass branch.
			gs.countPass++;
		}

		gs.playerValueTender[playerMove] = (short)tenderValue;

		mGameListener.showPlayerTenderValue(playerMove, tenderValue, isDarkGame, gs.flags.get(22));
		Bundle args = prepareArgs(playerMove);
		args.putInt("playerWinWidow", gs.playerWinWidow);
		args.putInt("valueTender", tenderValue);
		if (mAutoPassValue > -1) {
			args.putInt("autoPassValue", mAutoPassValue);
			args.putInt("autoPassValue2", mContract.getFines1());
		}
		mGameListener.onSystemMessage(args);
		gs.numMove++;
		gs.playerMove = GameUtil.nextPlayer(gs.playerSize, gs.playerMove);
		mPm.pushBilletToStack(new Billet(2));
	}

	/**
	 * Returns the human's bid, 0 for a forced pass, or -1 after it has set up a dialog to obtain
	 * the bid.
	 */
	private int manualWidow(int playerNum, int currentTenderValue) {
		int value = gs.humanResponse[playerNum];
		// The response is consumed once: it is reset to -1 so that a later rerun does not reuse
		// it.
		gs.humanResponse[playerNum] = -1;
		if (value > -1) {
			return value;
		}

		// On the very first move, with flags 22 and 23 clear and ContractExplain allowing a hidden
		// game, the human is first offered that choice, with billets 16 and 17 as the two
		// continuations.
		if (gs.numMove == 1 && !gs.flags.get(23) && !gs.flags.get(22)
				&& ContractExplain.hasHiddenGame(gs, mContract, gs.numRound - 1, playerNum)) {
			gs.gameDialog = new MPPlayDialog(11, playerNum);
			mPm.putDialogBillet(-1, new Billet(16));
			mPm.putDialogBillet(-2, new Billet(17));
			mGameListener.showGameDialog(gs.gameDialog);
			return -1;
		}

		/* вычисляем максимально допустимую заявку */
		int maxTenderValue = Tools.getMaxWordLimitations(gs, mContract, gs.scoreSheet, playerNum);

		// When the current bid already reaches the player's limit, the player passes
		// automatically: a toast explains it, and mAutoPassValue is set so that run reports it.
		if (currentTenderValue >= maxTenderValue) {
			/* если уже заявлено максимальное значение - сразу pass */
			MPPlayArgsDialog dialog = new MPPlayArgsDialog(12, playerNum);
			dialog.setArg1(maxTenderValue);
			dialog.setArg2(mContract.getFines1());
			mGameListener.showGameToast(dialog);
			mAutoPassValue = maxTenderValue;
			return 0;
		}

		// With hasLimit5 a raise may go at most 5 above the current bid; for example, a current
		// bid of 120 and a limit of 200 give a dialog maximum of 125.
		if (mContract.hasLimit5() && maxTenderValue > gs.valueTender) {
			maxTenderValue = gs.valueTender + 5;
		}

		gs.gameHint = new TenderWidowHint(playerNum, currentTenderValue);
		TGameDialog.DialogTenderWidow dialog = new TGameDialog.DialogTenderWidow();
		gs.gameDialog = dialog;
		dialog.player = playerNum;
		dialog.currentTenderValue = currentTenderValue;
		dialog.maxTenderValue = maxTenderValue;
		dialog.step = 5;
		// The same Billet(2) serves both dialog answers, so either one reruns this phase, which
		// then reads the stored response.
		Billet billet = new Billet(2);
		mPm.putDialogBillet(-1, billet);
		mPm.putDialogBillet(-2, billet);
		mGameListener.showGameDialog(dialog);
		return -1;
	}

	@Override
	public int getId() {
		return 2;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}
