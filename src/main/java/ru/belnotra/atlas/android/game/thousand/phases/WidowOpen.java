/*
 * Turns the three widow cards over, records them through fixingLastTrick, and then either offers a
 * reshuffle or asks the player to take the widow. Two contract rules can offer a reshuffle.
 * retake1 applies when the summed card weights are below the contract value, and retake3 applies
 * when two or more eights are present. With retake5 only the player who began the deal may use
 * either rule. retake1 is tested first, and the first accepted offer shows a DialogReshuffle and
 * returns. Otherwise dialog 5 is shown, with key -1 leading to Billet(14), the number WidowMove
 * returns from getId.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.ReshuffleHint;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * прикуп, а именно - вскрытие карт
 */
public final class WidowOpen extends Phase {
	private static final String TAG = WidowOpen.class.getSimpleName();
	private transient ThousandController mGameListener;
	/**
	 * Pause, in milliseconds, taken after the flip animation is started.
	 */
	private static final int TIME_PAUSE_PHASE = 50;
	private TPlayMechanics mPm;
	private GameSpace gs;
	private Contract mContract;

	public WidowOpen(ThousandController gameListener, TPlayMechanics pm) {
		mGameListener = gameListener;
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	@Override
	public void run() {
		gs.gameHint = null;
		PackList moves = PacksFactory.getMovesList(gs.packs);
		ArrayList<FlyAction> list = new ArrayList<FlyAction>();
		for (int i = 0; i < 3; i++) {
			FlyAction handAction = new FlyAction(i, 1);
			handAction.fromY = 0;
			handAction.toFace = 1;
			list.add(handAction);
		}

		mPm.relocatePack(list, 1, false, R.raw.get_card_flip);

		try {
			// Blocks the calling thread for TIME_PAUSE_PHASE; an interruption is only printed.
			Thread.sleep(TIME_PAUSE_PHASE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		boolean showWidow = true;
		// With dark5 and flag 22 set, the widow is recorded without being shown.
		if (mContract.hasDark5() && gs.flags.get(22)) {
			showWidow = false;
		}
		TPlayMechanics.fixingLastTrick(gs, gs.hiddenCards, -1, -1, -1, gs.rowMove, showWidow);

		/*
		 * при retake5 пересдача возможна только для начинающего раздачу
		 */
		boolean dadyBarometer = true;
		// Under retake5, a player other than playerBeginDrawing gets no reshuffle offer here.
		if (mContract.hasRetake5() && gs.playerMove != gs.playerBeginDrawing) {
			dadyBarometer = false;
		}

		int num = gs.playerMove;
		boolean autoSearch = mPm.isAIControl(num);

		if (dadyBarometer && mContract.hasRetake1()) {
			int summ = 0;
			for (int i = 0; i < 3; i++) {
				// The weights of the three cards read from the moves list are summed; for example,
				// weights 0, 2 and 10 give 12, which is below a contract value of 13 and so
				// triggers an offer.
				summ += ContractExplain.getCardWeight(Pack.getCard(moves.get(i, 0)));
			}
			int value = mContract.getRetake1();
			if (summ < value) {
				boolean reshuffle;
				if (autoSearch) {
					// An AI may decline, and the retake3 test still runs afterwards; a human
					// always gets the dialog together with a hint.
					reshuffle = Search.reshuffle(mPm, num, "reshuffle1");
				} else {
					gs.gameHint = new ReshuffleHint(num, "reshuffle1");
					reshuffle = true;
				}

				if (reshuffle) {
					GameDialog dialog = createDialogReshuffle(num, "reshuffle1", !autoSearch, value);
					mGameListener.showGameDialog(dialog);

					Bundle args = prepareArgs(1, num);
					args.putInt("retake1_int", value);
					mGameListener.onSystemMessage(args);
					return;
				}
			}
		}

		if (dadyBarometer && mContract.hasRetake3()) {
			int num_eights = 0;
			for (int i = 0; i < 3; i++) {
				int value = UCard.getValue(Pack.getCard(moves.get(i, 0)));
				if (value == 8) {
					++num_eights;
				}
			}

			// Two eights are enough here, while Reshuffle6 needs four in a hand.
			if (num_eights > 1) {
				boolean reshuffle;
				if (autoSearch) {
					reshuffle = Search.reshuffle(mPm, num, "reshuffle3");
				} else {
					gs.gameHint = new ReshuffleHint(num, "reshuffle3");
					reshuffle = true;
				}

				if (reshuffle) {
					GameDialog dialog = createDialogReshuffle(num, "reshuffle3", !autoSearch, 0);
					mGameListener.showGameDialog(dialog);

					Bundle args = prepareArgs(3, num);
					mGameListener.onSystemMessage(args);
					return;
				}
			}
		}

		// With no reshuffle, key -1 continues with Billet(14), and the dialog argument tells
		// whether the player is human.
		mPm.putDialogBillet(-1, new Billet(14));
		gs.gameDialog = new MPPlayArgsDialog(5, num).setArg1(!autoSearch);
		mGameListener.showGameDialog(gs.gameDialog);
	}

	private GameDialog createDialogReshuffle(int num, String key, boolean manual, int value) {
		// Pending billets are cleared so that only the two reshuffle answers remain: -1 leads to
		// Billet(69) with entry 20 set to 1, and -2 leads to Billet(14), the same continuation as
		// when no reshuffle is offered.
		mPm.clearNextPhaseBillets();

		Billet retakenBillet = new Billet(14);
		Billet reshuffleBillet = new Billet(69);
		reshuffleBillet.put(20, 1);
		mPm.putDialogBillet(-2, retakenBillet);
		mPm.putDialogBillet(-1, reshuffleBillet);

		gs.playerReshuffle = num;
		TGameDialog.DialogReshuffle dialog = new TGameDialog.DialogReshuffle();
		gs.gameDialog = dialog;
		dialog.player = num;
		dialog.key = key;
		dialog.manual = manual;
		// value carries the retake1 threshold for the dialog and is 0 for retake3.
		dialog.value = value;
		return dialog;
	}

	@Override
	public int getId() {
		return 9;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}
