/*
 * Handles the mover putting away two cards. A player not under AI control goes through
 * manualDownCards, which shows a hint and a prompt and reports whether the hand is finished. An AI
 * player gets its two cards from Search.downCards; these fly one to each other seat, the stake may
 * be revised, and a finish dialog is shown. Stopwatch 2 times the step, and its total is added to
 * the lead statistic.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.DownCards1Hint;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Search;
import ru.belnotra.atlas.android.statistics.TStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class DownCards1 extends Phase {

	private static final String TAG = "DownCards1";
	
	private transient ThousandController mGameListener;
	protected TPlayMechanics mPm;
	
	protected GameSpace gs;
	private Contract mContract;
	
	public DownCards1(ThousandController gameController, TPlayMechanics pm) {
		mGameListener = gameController;
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}
	
	/**
	 * READY means the mover's list already holds 8 packs, START is the first entry when the hint
	 * has just been created, and PROGRESS is a re-entry with a hint already in place.
	 */
	private enum DownCardsResult {
		READY, START, PROGRESS
	}
	
	
	@Override
	public void run() {
		
		mPm.clearNextPhaseBillets();
		
		int player = gs.playerMove;
		Arrays.fill(TPlayMechanics.directMoveBlanks, false);
		if (!mPm.isAIControl(player)) {
			DownCardsResult v = manualDownCards(player, TPlayMechanics.directMoveBlanks);
			// Only READY stops stopwatch 2 and queues Billet(15), and only START starts it, so a
			// PROGRESS re-entry keeps the time running.
			switch (v) {
				case READY: {
					gs.stopwatch.stop(2);
					mPm.pushBilletToStack(new Billet(15));
				}break;
				case START: {
					gs.stopwatch.start(2);
				}break;
				default: {}
			}
			return;
		}
		
		mGameListener.showTypeYourMove(player, getId(), TPlayMechanics.directMoveBlanks);
			
		mPm.refreshScreenMenuButton(2);

		gs.stopwatch.start(2);
		
		final List<Integer> SELECTION = Search.downCards(mPm, gs.packs, player);
		// Any count other than two is handled without moving cards. The stopwatch time is still
		// recorded, and a dialog of type 2 is shown with Billet(7) under key -1.
		if (SELECTION == null || SELECTION.size() != 2)
		{
			gs.stopwatch.stop(2);
			TStatistics.update(gs, player, "long_sum_stopwatch_lead", gs.stopwatch.getTime(2));

			gs.gameDialog = new MPPlayArgsDialog(2, player).setArg1(0);
			mPm.putDialogBillet(-1, new Billet(7));
			mGameListener.showGameDialog(gs.gameDialog);
			return;
		}
		
		Bundle sm = prepareArgs(player);
		mGameListener.onSystemMessage(sm);

		// one card goes to each of the other players
		ArrayList<FlyAction> moveActions = new ArrayList<FlyAction>();
		for (int i = 0; i < mPm.getPlayersSize(); i++) {
			if (i == player) continue;
			// Selections are popped in order. With three seats and mover 0, the first card goes to
			// seat 1 and the second to seat 2, leaving the list empty.
			int pack = SELECTION.remove(0);
			FlyAction action = new FlyAction();
			mPm.getPackLocation(action, pack, true);
			action.toName = 1;
			action.toX = i;
			action.toY = 0;
			// Contracts with hasLimit3 land the card with toFace 2; others use 1.
			action.toFace = mContract.hasLimit3() ? 2 : 1;
			moveActions.add(action);
		}
		mPm.relocatePack(moveActions, 0, false, R.raw.put_card_flip);

		mPm.putDialogBillet(-1, new Billet(6));
		
		// Search.stake revises the stake only when flags 16 and 22 are both clear; otherwise
		// valueTender keeps its value.
		if (!gs.flags.get(16) && !gs.flags.get(22)) {
			int step = gs.valueTender;
			step = Search.stake(mPm, player, step, 0);
			gs.valueTender = step;
		}
		
		// The stopwatch stops after the stake search, so that time counts toward the lead
		// statistic.
		gs.stopwatch.stop(2);
		TStatistics.update(gs, player, "long_sum_stopwatch_lead", gs.stopwatch.getTime(2));

		gs.playerValueTender[player] = (short) gs.valueTender;

		TGameDialog.DialogDownCardsFinish finish = new TGameDialog.DialogDownCardsFinish();
		gs.gameDialog = finish;
		finish.player = player;
		finish.newStake = gs.valueTender;
		finish.isGoldRound = gs.flags.get(16);
		finish.isHiddenGame = gs.flags.get(22);
		mGameListener.showGameDialog(finish);
	}
	
	private DownCardsResult manualDownCards(int player, final boolean[] directMoveBlanks3) {
		int banDistribute = ContractExplain.banDistribute(gs, mContract, player);
		// isAssign and isIndividualGame both mean banDistribute is 0. That case uses menu button 1
		// and sets Billet(12) as the UI billet.
		boolean isAssign = banDistribute == 0;
		boolean isIndividualGame = isAssign;
		final PackList LIST = PacksFactory.getPlayerList(gs.packs, player);
		// This check comes before any UI change, so a finished hand returns READY without
		// redrawing the prompt.
		if (LIST.getPackCount() == 8) {
			return DownCardsResult.READY;
		}
		
		if (isIndividualGame) {
			mPm.refreshScreenMenuButton(1);
			gs.billetUiAction = new Billet(12);
		} else {
			mPm.refreshScreenMenuButton(2);
		}

		DownCardsResult re = DownCardsResult.START;

		// A null gameHint marks the first entry. The hint keeps a copy of gs.packs, so later moves
		// don't alter it, and the system message with banDistribute is sent only once.
		if (gs.gameHint == null) {
			gs.gameHint = new DownCards1Hint(Arrays.copyOf(gs.packs, gs.packs.length), player);

			Bundle sm = prepareArgs(player);
			sm.putInt("banDistribute", banDistribute);
			mGameListener.onSystemMessage(sm);

		} else {
			re = DownCardsResult.PROGRESS;
		}
		gs.billetAfterMove = new Billet(1);
		// Every seat except the mover is marked as a direct move target. The loop is bounded by
		// the array length, not by playerSize.
		for (int i = 0; i < directMoveBlanks3.length; i++) {
			directMoveBlanks3[i] = i != player;
		}
		mGameListener.showTypeYourMove(player, getId(), directMoveBlanks3);
		
		return re;
	}
	
	

	
	@Override
	public int getId() {
		return 1;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

}
