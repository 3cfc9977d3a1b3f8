/*
 * Static helpers for a Durak card game. They pick the next attacker around a circular table whose
 * seats are columns of a PackList, pick lowest-weight cards relative to the trump suit passed as
 * arena, and test runs of top trumps. They also count seats that still hold cards and do
 * wrap-around index arithmetic. Several methods move the PackList's current column with setColumn
 * and leave it moved, so callers must reselect the column they need. Seat indices wrap from size-1
 * to 0 through getNextPlayerId and getPrevPlayerId.
 */
package ru.belnotra.atlas.android.game.durak;

import android.util.Log;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;

public final class Util {
	private final static String TAG = "android.game.durak.Util"; 
	
	/**
	 * Steps on from AP, skipping the defender and, when a_signSkip is set, any seat whose column
	 * is empty. The fail counter allows a_phase_size+1 extra steps before returning AP, which
	 * leaves a_phase on the last column tested.
	 */
	public static int getNextAttackPlayer (int AP, int aDP, int a_phase_size,
			PackList a_phase, boolean a_signSkip) {
		int result = getNextPlayerId (AP, a_phase_size);
		a_phase.setColumn (result);
		
		int fail = a_phase_size;
		
		while (result == aDP || (a_signSkip && a_phase.getPackCount () == 0)) {
			if (fail < 0) {
				Log.d (TAG, "getNextAttackSmart break");
				return AP;
			}
			
			result = getNextPlayerId (result, a_phase_size);
			a_phase.setColumn (result);
			
			--fail;
		}
		
		return result;
	}
	
	/**
	 * Returns -1 after a full lap. For example, with size 2, aAP 0 and aDP 1, seat 1 is skipped,
	 * the loop reaches 0 again and returns -1.
	 */
	public static int getNextAttackPlayer (int aAP, int aDP, int a_phase_size) {
		int tmp = aAP;
		
		while (true) {
			tmp = getNextPlayerId (tmp, a_phase_size);
			if (tmp == aAP)
				return -1;
			
			if (tmp == aDP)
				continue;
			
			return tmp;
		}
	}
	
	/**
	 * Same lap as above, but seats with an empty column or marked 1 in aFoldList are also skipped.
	 */
	public static int getNextAttackPlayer (int AP, int aDP, int a_phase_size,
			PackList a_phase, byte [] aFoldList) {
		int tmp = AP;
		
		while (true) {
			tmp = getNextPlayerId (tmp, a_phase_size);
			if (tmp == AP)
				return -1;
			
			if (tmp == aDP)
				continue;
			
			a_phase.setColumn (tmp);
			
			if (a_phase.getPackCount () == 0)
				continue;
			
			if (aFoldList != null && aFoldList [tmp] == 1)
				continue;
			
			return tmp;
		}
	}
	
	/**
	 * Each index in aPlayer is read from a_phase's current column. Returns the lowest-weight
	 * non-trump card, or the lowest trump when a_up is set and no non-trump is found, or -1
	 * otherwise.
	 */
	public static int getMinCard (Collection <Integer> aPlayer,
			PackList a_phase, boolean a_up, int arena) {
		int ctmp = -1;
		
		for (Integer tmpI : aPlayer) {
			int ptmp = a_phase.get (tmpI.intValue ());
			int tmp = Pack.getCard (ptmp);
			
			if (UCard.getSuit (tmp) == arena)
				continue;
			
			if (ctmp == -1 || UCard.getDurakWeight (tmp) < UCard.getDurakWeight (ctmp))
				ctmp = tmp;
		}
		
		if (a_up && ctmp == -1)
			ctmp = getMinTrumpCard (aPlayer, a_phase, arena); 
		
		return ctmp;
	}

	public static int getMinTrumpCard (Collection <Integer> aPlayer,
			PackList a_phase, int arena) {
		int ctmp = -1;
		
		for (Integer tmpI : aPlayer) {
			int ptmp = a_phase.get (tmpI.intValue ());
			int tmp = Pack.getCard (ptmp);
			
			if (UCard.getSuit (tmp) != arena)
				continue;
			
			if (ctmp == -1 || UCard.getDurakWeight (tmp) < UCard.getDurakWeight (ctmp))
				ctmp = tmp;
		}
		
		return ctmp;
	}
	
	/**
	 * Trumps are gathered by weight, and equal weights count as duplicates. Walking down from the
	 * heaviest, the run must start with a value-0 card and each next weight must be one lower. For
	 * example, with a run of 9,8,7, a trump of weight 6 gives true and one of weight 5 gives
	 * false.
	 */
	public static boolean isCardLargestTrump (Collection <Integer> aPlayer, int aCard, int arena) {
		if (UCard.getSuit (aCard) != arena)
			return false;
		
		if (UCard.getValue (aCard) == 0)
			return true;
		
		TreeSet <Integer> tmp = new TreeSet <Integer> (new Comparator <Integer> () {
			@Override
			public int compare (Integer arg0, Integer arg1) {
				//TODO ручное сравество, переделать
				if (UCard.getDurakWeight (arg0.intValue ()) > UCard.getDurakWeight (arg1.intValue ()))
					return 1;
					
				if (UCard.getDurakWeight (arg0.intValue ()) < UCard.getDurakWeight (arg1.intValue ()))
					return -1;
				
				return 0;
			}
		});
		
		for (Integer tmp3 : aPlayer) {
			int ptmp = Pack.getCard (tmp3.intValue ());
			
			if (UCard.getSuit (ptmp) != arena)
				continue;
			
			tmp.add (ptmp);
		}
		
		int ptmp = -1;
		
		for (Integer tmp3 : tmp.descendingSet ()) {
			int tmp4 = tmp3.intValue ();
			
			if (ptmp == -1) {
				if (UCard.getValue (tmp4) != 0)
					break;
			} else if (UCard.getDurakWeight (ptmp) != UCard.getDurakWeight (tmp4) + 1)
				break;
			
			ptmp = tmp4;
		}
		
		// No value-0 trump heads the run.
		if (ptmp == -1)
			return false;
		
		if (UCard.getDurakWeight (ptmp) > UCard.getDurakWeight (aCard) + 1)
			return false;
		
		return true;
	}

	/**
	 * Counts seats with at least one pack and leaves the column on the last seat.
	 */
	public static int calculateCurrentPlayerSize (PackList a_phase, int a_phase_size) {
		int result = 0;
		
		for (int i = 0; i < a_phase_size; ++i) {
			a_phase.setColumn (i);
			
			if (a_phase.getPackCount () > 0)
				++result;
		}
		
		return result;
	}
	
	/**
	 * tmpW is not reset per seat, so a seat wins only by lowering the running minimum. Slots of -1
	 * are ignored. Returns -1 when no card qualifies.
	 */
	public static int findPlayerMinCard (int [] aPhase, int aArena, int aPhaseSize) {
		PackList phases = PacksFactory.getPlayerList (aPhase);
		
		int tmpInd = -1;
		int tmpCW = Integer.MAX_VALUE;
		int tmpW = tmpCW;

		for (int i = 0; i < aPhaseSize; ++i) {
			phases.setColumn (i);
			
			for (int j = 0; j < phases.size (); ++j) {
				int s = phases.get (j);
				
				if (s == -1)
					continue;
				
				s = Pack.getCard (s);
				
				if (aArena > -1 && UCard.getSuit (s) != aArena)
					continue;
				
				tmpW = Math.min (tmpW, UCard.getDurakWeight (s));
			}
			
			if (tmpW < tmpCW) {
				tmpInd = i;
				tmpCW = tmpW;
			}
		}
		
		return tmpInd;
	}
	
	public static int getLeaderBoardCardW (int aCard) {
		return 14 - UCard.getValueQKA (aCard);
	}
	
	/**
	 * Rotates indices so that aStart maps to 0. For example, index 1, start 3 and size 4 give
	 * 1-3+4=2.
	 */
	public static int convertRelatively (int aIndexSrc, int aStart, int aSize) {
		int tmpI = aIndexSrc - aStart + aSize;
		
		if (tmpI > aSize - 1)
			tmpI -= aSize;
		
		return tmpI;
	}
	
	/**
	 * True when the defender holds at least a_trancendent cards, or enough to cover the attack
	 * plus aDesire.
	 */
	public static boolean defensePlayerEnough (int aDefPlayerCardSize, int a_attackSize,
			int aDesire, int a_trancendent) {
		return aDefPlayerCardSize >= a_trancendent || aDefPlayerCardSize >= a_attackSize + aDesire;
	}
	
	public static int getNextPlayerId (int indexCurrentPlayer, int a_playersHandsSize) {
		if ((indexCurrentPlayer + 1) >= 0 + a_playersHandsSize)
			return 0;
		else
			return indexCurrentPlayer + 1;
	}
	
	public static int getPrevPlayerId (int indexCurrentPlayer, int a_playersHandsSize) {
		if (indexCurrentPlayer - 1 < 0)
			return 0 + a_playersHandsSize - 1;
		else
			return indexCurrentPlayer - 1;
	}
}
