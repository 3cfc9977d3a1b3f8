/*
 * Chooses a computer player's moves in the thousand card game: whether to bid on the widow, what
 * stake to offer, whether to ask for a reshuffle, and which card to lead. Bidding choices combine
 * hand estimates from Tools with score-sheet flags and contract limits. The lead card comes from a
 * ThousandIDMS iterative-deepening search bounded by the mechanics' time budget. Every public
 * method is static synchronized, so all calls share the class lock and never overlap; reshuffle
 * reuses stake to judge the hand.
 */
package ru.belnotra.atlas.android.game.thousand.search;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Random;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.LeadGame;
import ru.belnotra.atlas.android.game.thousand.environment.LeadState;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.util.Utilites;

public class Search {
    private static final String TAG = "Search";

	public static final int WIDOW_CLOSED = 0;
	public static final int WIDOW_CLOSED_RIVAL = 1;
	public static final int WIDOW_OPEN = 2;

	/**
	 * Used as the spread passed to the auction estimate in widow, and as the largest gap stake
	 * will jump to reach level4.
	 */
	public static final int FLUCTUATION = 10;

    public static final int VARIANT_DEFAULT = 0;
    public static final int VARIANT_NEW = 1;

    /** Returns the stake to bid on the widow: a raised stake, 120, or 0 to pass. */
    static synchronized public int widow(TPlayMechanics playMechanics, int player, int stakeOfMine) {
        final GameSpace gs = playMechanics.gs;
        final Contract contract = playMechanics.getContract();
        final ScoreSheet scoreSheet = playMechanics.getScoresheet();

		int stakeRivals = Tools.getMaxWordLimitations(gs, contract, scoreSheet, player);

		// Tools returns the highest stake rivals may reach; if that is not above ours, there is
		// nothing to bid for.
		if(stakeRivals <= stakeOfMine) {
			// closed
			return WIDOW_CLOSED;
		}

		final int[] stats = new int[5];
		int utility = Tools.getMaxScoreAuction(playMechanics,
                        gs.packs, player, VARIANT_NEW, FLUCTUATION, stats);

		boolean limitedRound = contract.hasLimit5();

		// Under limit 5 a strong estimate is clamped to one step, so the result below is at most
		// stakeOfMine + 5.
		if((limitedRound) && (utility > stakeOfMine)) {
			utility = stakeOfMine + 5;
		}

		int numRound = gs.numRound;
		int n = numRound - 1;

		// a rival who bid this round has flag 0 set in the previous round
		boolean rivalContract = false;
		// rivalContract becomes true when any other player has a positive tender and flag 0 set in
		// the last finished round.
		for(int pl = 0; pl < playMechanics.getPlayersSize(); pl++) if(pl != player) {
			boolean rivalWidow = scoreSheet.getFlag(n, pl, 0);
			if(gs.playerValueTender[pl] > 0) {
				if(rivalWidow) {
					rivalContract = true;
					break;
				}
			}
		}

		// the player has flag 0 set in both previous rounds
		boolean packsContract = false;
		// Checks rounds n and n-1: hm reaches 0 only if both flags are set, and the first clear
		// flag breaks out with packsContract still false.
		int hm = 2;
		while(hm > 0) {
			boolean rWidow = scoreSheet.getFlag(n, player, 0);
			if(!rWidow) break;
			n--;
			hm--;
			if(hm == 0) {
				packsContract = true;
			}
		}

		PackList packs = PacksFactory.getPlayerList(gs.packs, player);
		int ns = 0;

		// Counts the suits holding card 12 or 11; the hand is heavy only if all four suits count
		// and it also holds card 0 (queried with suit -1).
		for (int s = 0; s < 4; s++) {
			if(NumericList.containsCard(packs, 12, s) || NumericList.containsCard(packs, 11, s)) ns++;
		}

		boolean isHeavyHand =
				ns == 4 &&
				NumericList.containsCard(packs, 0, -1);

		// Raise whenever the estimate comes within 45 of the stake: stake 100 with utility 60
		// gives 105 > 100, so raise; utility 50 gives 95, so pass.
		int raise = (utility > stakeOfMine || utility + 45 > stakeOfMine) ? 1 : 0;

		Random r = new Random();

		// A heavy hand cancels the raise half the time.
		if((isHeavyHand) && (Utilites.rnd(r, 0, 1) == 1)) {
			raise--;
		}

		// This jump to 120 is checked before the plain raise, so it wins when both apply.
		if((!limitedRound) && (rivalContract || packsContract) && (utility < 120) &&
			(stakeOfMine < 120)) {
			return 120;
		}

		if(raise > 0) {
			return stakeOfMine + 5;
		}

		return 0;
	}

	public static synchronized List<Integer> downCards(@NonNull TPlayMechanics playMechanics, @NonNull final int stats[], final int variant) {
		return DownCards.downCards(playMechanics, stats, variant);
	}

	public static synchronized int stake(@NonNull TPlayMechanics playMechanics, int player, int stakeOfRival, int variant) {
		final GameSpace gs = playMechanics.gs;
		final Contract contract = playMechanics.getContract();
		final ScoreSheet scoreSheet = playMechanics.getScoresheet();
		int numRound = gs.numRound;
		int n = numRound - 1;
		int score = scoreSheet.getScore(n, player);
		boolean curYes = scoreSheet.getFlag(n, player, 0);
		// level3 is the room left under limit 7, level4 the 120 or 125 threshold, and levelFines2
		// the room left before the fine level, or 1000 when that contract option is off.
		int level3 = contract.getLimit7() - score;
		int level4 = contract.hasLimit4() ? 125 : 120;
		int levelFines2 = contract.hasFines2() ? Math.abs(contract.getFines2()) - score : 1000;

		int mils = Tools.getMaxWordLimitations(gs, contract, scoreSheet, player);

		int stakeMine = Math.max(stakeOfRival,
				Tools.getMaxScoreAuction(playMechanics, gs.packs, player, variant, 0, new int[5]));

		PackList packsPlayer = PacksFactory.getPlayerList(gs.packs, player);
		boolean trumps2 = (contract.hasTrumps1()) || NumericList.containsCard(packsPlayer, 0, -1);

		// Without trumps1 or card 0 in hand, the estimate is dropped and we only match the rival.
		if(!trumps2) stakeMine = stakeOfRival;

		if(curYes) {
			// Example: stakeMine 112, level4 120, mils 120 gives a gap of 8 ≤ 10, so bid 120.
			if((level4 > stakeMine) && (level4 - stakeMine <= FLUCTUATION)
					&& (mils >= level4)) {
				stakeMine = level4;
			} else if(stakeOfRival >= level4) {
				stakeMine = stakeOfRival;
			} else if((stakeOfRival < level4) && (stakeMine >= level4)) {
				stakeMine = level4;
			}
		} else if(stakeMine <= level3) {
			// A stake landing exactly on the fine level is shifted 5 down, or 5 up if still below
			// mils.
			if(stakeMine == levelFines2) {
				if(stakeMine > stakeOfRival) stakeMine -= 5;
				else if(stakeMine < mils) stakeMine += 5;
			}
		} else if(stakeOfRival < level3) {
			stakeMine = level3;
		} else {
			stakeMine = stakeOfRival;
		}

		// The result is never below the rival's stake.
		return stakeMine < stakeOfRival ? stakeOfRival : stakeMine;
	}

	public static synchronized boolean reshuffle(@NonNull TPlayMechanics playMechanics, int player, String code) {
		final int minScore = Tools.getMinScore(playMechanics, player);
		boolean reshuffle;

		// Each known code asks for a reshuffle unless a stake estimated from zero reaches the
		// minimum score; codes 1 and 3 use variant 2, codes 2, 4 and 6 the default; any other code
		// always reshuffles.
		switch (code) {
			case "reshuffle1":
			case "reshuffle3":
				reshuffle = true;
				if (stake(playMechanics, player, 0, 2) >= minScore) reshuffle = false;
				break;
			case "reshuffle2":
			case "reshuffle4":
			case "reshuffle6":
				reshuffle = true;
				if (stake(playMechanics, player, 0, VARIANT_DEFAULT) >= minScore) reshuffle = false;
				break;
			default:
				reshuffle = true;
		}

		return reshuffle;
	}

    static synchronized public int searchLead(TPlayMechanics playMechanics) {
        final GameSpace gs = playMechanics.gs;
        final Contract contract = playMechanics.getContract();
        int maxTime = playMechanics.getTimeLeadScan();
        return searchLead(playMechanics, gs, contract, maxTime, 1);
    }

    private static int searchLead(TPlayMechanics playMechanics, GameSpace gs, Contract contract, int maxTime, int variant) {

        LeadGame game = Tools.createThousandLeadGame(gs, contract, variant);
        LeadState state = game.getInitialState();
        // Utilities are shorts, so none reaches Integer.MAX_VALUE and deepening stops only on
        // timeout or when no leaf hits the depth limit.
        ThousandIDMS iris = ThousandIDMS.createFor(game, Integer.MAX_VALUE, maxTime);
        iris.setLogEnabled(false);
        List<MoveAction> actions = state.getMoveActions();

        int actionsSize = actions.size();

        // No legal move means an inconsistent state, so the exception carries the numeric and
        // board dumps.
        if (actionsSize == 0) {
            throw new RuntimeException("searchLead action size = 0 isMPClient: " + playMechanics.isMpClient() + " isMPGame: " + playMechanics.isMPGame() + " isHints: " + playMechanics.getGameConfig().isHints()
                + " \n" + gs.numericToString()
                + "\n\n" + gs.boardToString());
        }

        // A single legal card is played without searching.
        if (actionsSize > 1) {
            System.currentTimeMillis();
            MoveAction action = (MoveAction) iris.makeDecision(state);
            return state.getAimaCard(action);
        } else {
            MoveAction action = actions.get(0);
            return state.getAimaCard(action);
        }
    }
}
