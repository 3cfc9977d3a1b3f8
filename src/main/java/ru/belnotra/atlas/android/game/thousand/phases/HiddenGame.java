/*
 * Starts a hidden game for the mover. It opens their cards, sets flag 22, and makes them the widow
 * winner with the contract's getDark4 value as tender. It shows that tender, passes the move to
 * the next player and queues Billet(2). openPlayerCards is shared with DeclineHiddenGame and
 * clears the player's flag 18, which Dealing sets when it deals cards without attribute 8192.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class HiddenGame extends Phase {

	private static final byte EMPTY = -1;
	private static final String TAG = "HiddenGame";
	
	private transient ThousandController mGameListener;
	private GameConfig_v3 mGameConfig;
	protected TPlayMechanics mPm;

	protected GameSpace gs;
	private Contract mContract;
	
	/**
	 * Target list for relocatePack, reused and cleared on each call.
	 */
	private ArrayList<Integer> toPlayers = new ArrayList<Integer>();
	
	public HiddenGame(ThousandController gameController, TPlayMechanics pm) {
		mGameListener = gameController;
		mGameConfig = gameController.getGameConfig();
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	public void run() {
		openPlayerCards();
		
		final int PLAYER = gs.playerMove;
		gs.flags.set(22);
		gs.playerWinWidow = PLAYER;
		
		int in = mContract.getDark4();
		gs.valueTender = in;
		gs.playerValueTender[PLAYER] = (short) in;
		mGameListener.showPlayerTenderValue(gs.playerWinWidow, in,
				gs.flags.get(16),
				gs.flags.get(22));
		
		// numMove advances and playerMove wraps to the next seat via GameUtil.nextPlayer before
		// the next billet is queued.
		++gs.numMove;
		gs.playerMove = GameUtil.nextPlayer(gs.playerSize, PLAYER);
		mPm.pushBilletToStack(new Billet(2));
		
	}
	
	protected void openPlayerCards() {
		final int PLAYER = gs.playerMove;
		gs.playerFlags[PLAYER].set(18, false);
		
		// Flag 18 is cleared for every mover, but only players not under AI control have their
		// cards animated.
		if (mPm.isAIControl(PLAYER)) return;
		
		ArrayList<FlyAction> actionList = new ArrayList<FlyAction>();
		final PackList LIST = PacksFactory.getPlayerList(gs.packs, PLAYER);
		for (int i = 0; i < LIST.size(); i++) {
			// EMPTY slots are skipped, giving one action per held card. Each card flies from its
			// own slot index i back to the same player.
			if (LIST.get(i) == EMPTY) continue;
			FlyAction action = new FlyAction(PLAYER, 0);
			action.fromY = i;
			actionList.add(action);
		}
		
		toPlayers.clear();
		toPlayers.add(PLAYER);
		mPm.relocatePack(toPlayers, actionList, 1, mGameConfig.getAnimationMove(), 3, false, R.raw.get_card_flip);
		
	}

	@Override
	public int getId() {
		return 16;
	}

}
