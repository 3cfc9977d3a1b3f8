/*
 * Checks whether a player holds four or more eights and, if so, offers a reshuffle. run reads each
 * player's hand through one PackList whose column is switched per player and counts the eights in
 * it. The AI decides through Search.reshuffle; a human is left a ReshuffleHint and always gets the
 * offer. At the first player who qualifies it shows a DialogReshuffle and returns. When no
 * examined player qualifies, it pushes the billet this phase holds under key -4.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.ReshuffleHint;
import ru.belnotra.atlas.android.game.thousand.search.Search;

/**
 * пересдача, если у игрока на руке четыре восьмёрки
 */
public class Reshuffle6 extends Phase {
	private static final String TAG = Reshuffle6.class.getSimpleName();
	/**
	 * Pack id that marks an empty slot in a hand column; such slots are skipped when counting.
	 */
	private static final byte EMPTY = -1;

	private transient ThousandController mGameListener;
	private GameConfig_v3 mGameConfig;
	private TPlayMechanics mPm;
	private GameSpace gs;
	private Contract mContract;

	public Reshuffle6(ThousandController gameListener, TPlayMechanics pm) {
		mGameListener = gameListener;
		mGameConfig = mGameListener.getGameConfig();
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	@Override
	public void run() {
		int start = 0;
		int end = gs.playerSize;
		// With hasRetake5 only the player who begins the round is examined; for example, with
		// playerBeginRound 2 the loop runs for i = 2 alone, otherwise for every index from 0 to
		// playerSize - 1.
		boolean barometer = mContract.hasRetake5();

		if (barometer) {
			start = gs.playerBeginRound;
			end = gs.playerBeginRound + 1;
		}

		PackList list4reshuffle = PacksFactory.getPlayerList(gs.packs);

		for (int i = start; i < end; i++) {
			list4reshuffle.setColumn(i);
			// Players whose flag 18 is set are passed over without counting their cards.
			if (gs.playerFlags[i].get(18)) {
				continue;
			}

			boolean reshuffle = true;
			int num_eights = 0;
			for (int h = 0, size = list4reshuffle.size(); h < size; h++) {
				int packID = list4reshuffle.get(h);
				if (packID != EMPTY) {
					int card = Pack.getCard(packID);
					int value = UCard.getValue(card);
					int is_eight = value == 8 ? 1 : 0;

					num_eights += is_eight;
				}
			}

			// Four eights are the threshold, so a hand with three eights leaves reshuffle false.
			reshuffle = num_eights > 3;

			if (reshuffle) {
				boolean isAutoSearch = mPm.isAIControl(i);
				if (isAutoSearch)
					reshuffle = Search.reshuffle(mPm, i, "reshuffle6");
				else {
					gs.gameHint = new ReshuffleHint(i, "reshuffle6");
					reshuffle = true;
				}

				if (reshuffle) {
					// Only an AI player's hand is opened, using the configured move animation,
					// before the dialog appears.
					if (isAutoSearch)
						PhaseTools.Companion.openCards(mPm, list4reshuffle, i, mGameConfig.getAnimationMove(), true);

					// playerReshuffle records who asked, and the dialog billets are registered
					// before the dialog is shown so its answer has a continuation; the return ends
					// the scan, so later players are not examined.
					gs.playerReshuffle = i;
					Billet billet = getBillet();
					putDialogBillets(mPm, billet);
					TGameDialog.DialogReshuffle dialog = new TGameDialog.DialogReshuffle();
					gs.gameDialog = dialog;
					dialog.player = i;
					dialog.key = "reshuffle6";
					dialog.manual = !isAutoSearch;
					mGameListener.showGameDialog(dialog);
					Bundle args = prepareArgs(i, 4);
					mGameListener.onSystemMessage(args);
					return;
				}
			}
		}
		// Reached only when no examined player triggered a reshuffle; play continues with the
		// billet stored under -4.
		mPm.pushBilletToStack((Billet) getBillet().get(-4));
	}

	@Override
	public int getId() {
		return 18;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}
