/*
 * Starts a new deal. It updates the per-player deal and reshuffle statistics, then resets the
 * round state held in GameSpace: who moves, trump, widow winner, tender values, scores and several
 * flags. The private dealing method shuffles a 24-card deck and fills gs.packs through PackList
 * views, seven cards per hand and then one card per player in the moves list. Afterwards the card
 * containers, player bar and move prompt are refreshed, a system message carrying flag 16 as
 * isGoldRound is sent, and Billet(5) is queued.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.Arrays;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.statistics.TStatistics;

public class Dealing extends Phase {

	private static final byte EMPTY = -1;
	private static final String TAG = "Dealing";
	
	private transient ThousandController mGameListener;
	private TPlayMechanics mPm;

	private GameSpace gs;
	private Contract mContract;

	public Dealing(ThousandController gameController, TPlayMechanics pm) {
		mGameListener = gameController;
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	public void run() {
		mPm.refreshScreenMenuButton(2);
		
		for (int i = 0; i < gs.playerSize; i++) {
			TStatistics.update(gs, i, "sum_deals", 1);
		}
		// This is read before the reset below sets playerReshuffle to EMPTY, so the reshuffler of
		// the previous deal is the one credited.
		if (gs.playerReshuffle != -1) {
			TStatistics.update(gs, gs.playerReshuffle, "sum_reshuffles", 1);
		}
		
		gs.rowMove = 0;
		// The dealer begins the round and makes its first move.
		gs.playerBeginRound = gs.playerDealing;
		gs.playerMove = gs.playerBeginRound;
		gs.playerSetAceTrump = EMPTY;
		gs.playerSetTramp = EMPTY;
		gs.playerWinWidow = EMPTY;
		gs.playerReshuffle = EMPTY;
		gs.numMove = 0;
		gs.suitTrump = EMPTY;
		
		for (int i = 0; i < gs.playerSize; i++) {
			gs.playerFlags[i].clear(16, 19);
		}
		gs.flags.clear(18);
		gs.flags.clear(19);
		gs.flags.clear(20);
		gs.flags.clear(22);
		gs.flags.clear(23);
		
		gs.hiddenCards.reset();
		
		gs.gameHint = null;
		
		// Only on the first round: flag 16 comes from the contract's hasDark1 and flag 17 is
		// cleared. On later rounds both flags keep their values.
		if (gs.numRound == 0) {
			gs.flags.set(16, mContract.hasDark1());
			gs.flags.set(17, false);
		}
		
		Arrays.fill(gs.playerScore, (short) 0);
		Arrays.fill(gs.playerValueTender, (short) EMPTY);
		Arrays.fill(gs.humanResponse, (short) EMPTY);
		Arrays.fill(gs.excludedSuits, (byte) 0);
		
		dealing();
		
		AnimateAction action = new AnimateAction(mPm);
		mGameListener.fillCardCont(gs, action);
		action.pause();
		mGameListener.setPlayerBar(EMPTY, gs);
		
		Arrays.fill(TPlayMechanics.directMoveBlanks, false);
		mGameListener.showTypeYourMove(gs.playerBeginRound, getId(), TPlayMechanics.directMoveBlanks);
		
		Bundle sm = prepareArgs();
		sm.putBoolean("isGoldRound", gs.flags.get(16));
		mGameListener.onSystemMessage(sm);
		
		mPm.pushBilletToStack(new Billet(5));
	}
	
	private void dealing() {
		// 24-card deck: only cards whose value is outside 1..7
		byte[] DECK = new byte[24];
		// m must end at exactly 24. More qualifying cards would overrun DECK, and fewer would
		// leave zero entries at its end.
		int m = 0;
		for (byte j = 0; j < 52; j++) {
			int value = UCard.getValue(j);
			if (value > 0 && value < 8) continue;
			DECK[m++] = j;
		}
		
		final int PLAYER = gs.playerSize;
		// The seed is read from this phase's billet with getInt(20) and handed to the shuffle.
		int seed = getBillet().getInt(20);
		
		mPm.shuffle(seed, DECK);
		
		int k = 0;
		int pkt = 0;
		// All packs are reset to EMPTY before the PackList views are built over gs.packs, so any
		// slot not dealt below stays EMPTY.
		Arrays.fill(gs.packs, EMPTY);
		PacksFactory.release();
		PackList list = PacksFactory.getPlayerList(gs.packs);
		for (int i = 0; i < PLAYER; i++) {
			boolean isAppleIndividual = false;
			if (!mPm.isAIControl(i)) {
				if (!gs.flags.get(16)) {
					// This applies only to players not under AI control and only while flag 16 is
					// clear. If ContractExplain reports a hidden game for numRound - 1 (which is
					// -1 on round 0), the player gets flag 18 and their cards are dealt without
					// attribute 8192. HiddenGame.openPlayerCards later clears that flag.
					if (ContractExplain.hasHiddenGame(gs, mContract, gs.numRound - 1, i)) {
						isAppleIndividual = true;
						gs.playerFlags[i].set(18, true);
					}
				}
			}
			// k is shared by both dealing loops. With three players the hands take DECK[0..20] and
			// the moves list takes DECK[21..23], which uses the whole deck.
			for (int j = 0; j < 7; j++) {
				list.setColumn(i);
				pkt = DECK[k++];
				pkt = Pack.setAttr(pkt, 4096, true);
				if (!isAppleIndividual) {
					if (mPm.isManualControl(i)) pkt = Pack.setAttr(pkt, 8192, true);
				}
				list.set(j, Integer.valueOf(pkt));
			}
		}
		PackList moveList = PacksFactory.getMovesList(gs.packs);
		for (int i = 0; i < PLAYER; i++) {
			moveList.setColumn(i);
			pkt = DECK[k++];
			pkt = Pack.setAttr(pkt, 4096, true);
			moveList.set(0, Integer.valueOf(pkt));
			
			// Move blanks get ids from 52 upward, past the 0..51 range scanned for real cards, and
			// each has attribute 8192 set.
			gs.moveBlanks[i] = i + 52;
			gs.moveBlanks[i] = Pack.setAttr(gs.moveBlanks[i], 8192, true);
		}
	}

	@Override
	public int getId() {
		return 69;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

}
