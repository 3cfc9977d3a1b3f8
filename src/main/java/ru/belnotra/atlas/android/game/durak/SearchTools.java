/*
 * Chooses computer moves in Durak and checks whether a given card may be played. lead is the entry
 * point: for the defender it plans a cover for each open attack card on a scratch copy of the
 * table, or translates the attack, and for any other player it picks one card to lead or add, or
 * passes. The fill methods first gather candidates as hand slot indices, the expert methods rank
 * them, and a stop test may turn the best card into a pass. Results go into
 * gameSpace.leadResultAction and leadResultMoveActions. PackList objects carry a current column
 * that many calls change, so each read first sets the column it needs.
 */
package ru.belnotra.atlas.android.game.durak;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class SearchTools {

	private static final String TAG = "durak.SearchTools";

	/**
	 * Result codes are stored per player in gameSpace.leadResultAction, cast to byte; leadDefense
	 * returns PASS, READY or TRANSLATED, and leadAttack records PASS or READY.
	 */
	public static final int NO_RESPONSE = 0;
	public static final int PASS = 1;
	public static final int READY = 2;
	public static final int TRANSLATED = 5;

	/**
	 * Scratch copy of the table that lead fills from gameSpace.packs before planning a defense, so
	 * that the trial moves relocate makes land here. Being static, it is shared by every call, and
	 * lead copies all 232 entries, so gameSpace.packs must hold at least that many.
	 */
	private static int[] sPacks = new int[232];

	/**
	 * Plans one defense step for the first uncovered attack card and writes it into action. If
	 * translating is allowed, it tries that first, using the first non-trump card of equal value.
	 * Otherwise it beats the card with the expertDefense choice, unless expertDefenseStop says to
	 * take the cards.
	 */
	private static int leadDefense( final int[] packs,
									final int playerDefense,
									final int suitTrump,
									final int maxTranslated,
									final int playerSize,
									FlyAction action ) {
		PackList hand = PacksFactory.getPlayerList( packs, playerDefense );
		PackList move = PacksFactory.getMoveList( packs, 1 );

		// A defense card sits in move column 1 at the same index as the attack card it covers, so
		// the covered count is also the index of the next open attack card: with two covered it
		// reads attack slot 2.
		int column = move.getPackCount();

		move.setColumn( 0 );

		int pack = move.get( column );
		int card = Pack.getCard( pack );

		if ( maxTranslated > 0 ) {
			ArrayList< Integer > availableToTranslatedCards = new ArrayList< Integer >();
			fillAvailableToTranslatedCards( availableToTranslatedCards, hand, card, false, suitTrump );

			if ( availableToTranslatedCards.size() > 0 ) {
				int packHand = availableToTranslatedCards.get( 0 );
				// A translated card goes onto the end of the attack column, so the target slot
				// becomes the attack count: with 2 attack cards the new one goes to slot 2.
				column = move.setColumn( 0 ).getPackCount();

				action.fromX = playerDefense;
				action.fromY = packHand;
				action.toX = 0;
				action.toY = column;
				action.fromName = 0;
				action.toName = 1;

				return TRANSLATED;
			}
		}

		ArrayList< Integer > availableToResist = new ArrayList< Integer >();

		hand.setColumn( playerDefense );
		// Trump covers are asked for here, and the fill method adds them only when the attack card
		// is not a trump.
		fillAvailableToResistCards( availableToResist, hand, card, true, suitTrump );

		// No legal cover means the defender takes the cards.
		if ( availableToResist.size() == 0 ) {
			return PASS;
		}

		hand.setColumn( playerDefense );
		int packHand = expertDefense( packs, suitTrump, playerSize, availableToResist, hand, move, playerDefense, card );

		boolean stopResist = false;

		if ( packHand > -1 ) {
			hand.setColumn( playerDefense );

			int hCard = Pack.getCard( hand.get( packHand ) );

			stopResist = expertDefenseStop( packs, suitTrump, playerSize, move, playerDefense, hCard );
		}

		if ( stopResist ) {
			return PASS;
		}

		// The cover goes into defense column 1 at the same index as the attack card it beats.
		action.fromX = playerDefense;
		action.fromY = packHand;
		action.toX = 1;
		action.toY = column;
		action.fromName = 0;
		action.toName = 1;

		return READY;
	}

	/**
	 * Scores each candidate slot with one point per matching heuristic and returns the slot with
	 * the highest score; a single candidate is returned unscored. Example: a non-trump of the
	 * attack suit, one value above the attack card and equal to Util.getMinCard's pick, gets at
	 * least four points, while a trump can only score on the table-based tests.
	 */
	private static int expertDefense( final int[] packs,
			                          final int suitTrump,
			                          final int playerSize,
			                          final ArrayList< Integer > availableToResist,
			                          final PackList hand,
			                          final PackList move,
			                          final int playerDefense,
			                          final int cardMove ) {
		if ( availableToResist.size() == 1 ) {
			return availableToResist.get( 0 );
		}

		ArrayMap< Integer, Integer > mapPositionToPriority = new ArrayMap< Integer, Integer >();
		ArrayList< Integer > attackNumList = new ArrayList< Integer >();

		hand.setColumn( playerDefense );
		// The result is compared with cardHand below, so it is a card, not a weight, despite the
		// name.
		int minCardWeight = Util.getMinCard( availableToResist, hand, true, suitTrump );
		int suitMove = UCard.getSuit( cardMove );
		int valueMove = UCard.getValue( cardMove );

		PackList trash = PacksFactory.getTrashList( packs );

		for ( int packHand : availableToResist ) {
			// The hand list is switched to other players further down, so its column is reset to
			// the defender on every pass.
			hand.setColumn( playerDefense );
			int cardHand = Pack.getCard( hand.get( packHand ) );
			int suitHand = UCard.getSuit( cardHand );
			int valueHand = UCard.getValue( cardHand );

			int weight = 0;

			// prefer to keep trumps
			if ( suitHand != suitTrump ) {
				weight++;
			}

			// a card of this value is already on the table
			move.setColumn( -1 );
			int placedPacks = NumericList.calculateValue( move, valueHand );
			if ( placedPacks > 0 ) {
				weight++;
			}

			// most cards of this value are already known
			attackNumList.clear();
			// Known cards of this value are gathered from the trash, the table and the packs in
			// other hands that carry the tested flag; more than two of them earn a point.
			attackNumList.addAll( trash );
			attackNumList.addAll( move );

			for ( int i = 0; i < playerSize; i++ ) {
				if ( i != playerDefense ) {
					hand.setColumn( i );

					for ( int j = 0; j < hand.size(); j++ ) {
						int pack = hand.get( j );

						if ( pack == -1 ) {
							continue;
						}

						if ( Pack.isFlag( pack, 131072 ) ) {
							attackNumList.add( pack );
						}
					}
				}
			}

			placedPacks = NumericList.calculateValue( attackNumList, valueHand );
			if ( placedPacks > 2 ) {
				weight++;
			}

			// the next card up in the same suit
			if ( ( suitHand == suitMove ) && ( valueHand == valueMove + 1 ) ) {
				weight++;
			}

			// the lowest suitable card
			if ( cardHand == minCardWeight ) {
				weight++;
			}

			// cards of the same value in hand against the number of defended cards
			hand.setColumn( playerDefense );
			placedPacks = NumericList.calculateValue( hand, valueHand );
			move.setColumn( 1 );
			if ( ( placedPacks == 1 ) && ( move.getPackCount() == 5 ) ) {
				weight++;
			}
			else if ( ( placedPacks > 1 ) && ( move.getPackCount() < 5 ) ){
				weight++;
			}

			if ( suitMove == suitHand ) {
				weight++;
			}

			// the attack card is neither a trump nor of the lowest value
			if ( ( suitMove != suitTrump ) && ( valueMove != 0 ) ) {
				weight++;
			}

			mapPositionToPriority.put( packHand, weight );
		}

		// Ties keep the first key met. ArrayMap orders keys by hash code, and an Integer's hash
		// code is its value, so the lowest hand slot wins a tie.
		int keyCardToResist = -1;
		int weightResist = -1;
		Set< Integer > keys = mapPositionToPriority.keySet();

		for ( int key: keys ) {
			int weightCurrent = mapPositionToPriority.get( key );

			if ( weightCurrent > weightResist ) {
				keyCardToResist = key;
				weightResist = weightCurrent;
			}
		}

		return keyCardToResist;
	}

	/**
	 * Decides whether the defender should take the cards instead of covering with cardHand, using
	 * the deck size (more than 6 left) and the trumps already on the table. Example: in a
	 * two-player game with 10 cards in the deck, covering with any trump while fewer than 4 cards
	 * are covered scores a point, so leadDefense returns PASS.
	 */
	private static boolean expertDefenseStop( final int[] packs,
											  final int suitTrump,
											  final int playerSize,
											  final PackList move,
											  final int playerDefense,
											  final int cardHand ) {
		int suit = UCard.getSuit( cardHand );

		PackList deck = PacksFactory.getDeckList( packs );

		boolean stopDefense = false;
		int weight = 0;

		// trumps among the attack cards
		int moveSuitTrump = 0;
		move.setColumn( 0 );
		moveSuitTrump = NumericList.calculateSuit( move, suitTrump );
		if ( ( playerSize == 2 ) && ( moveSuitTrump > 0 ) && ( deck.getPackCount() > 6 ) ) {
			weight++;
		}

		// trumps among the defense cards
		move.setColumn( 1 );
		moveSuitTrump = NumericList.calculateSuit( move, suitTrump );
		if ( ( moveSuitTrump > 1 ) && ( deck.getPackCount() > 6 ) && ( move.getPackCount() < 4 ) ) {
			weight++;
		}

		// a high trump while the deck is still big
		if ( ( playerSize == 2 ) && ( suit == suitTrump )
				&& ( UCard.getDurakWeight( cardHand ) > UCard.getDurakWeight( UCard.getCard( 10, 0 ) ) )
				&& ( deck.getPackCount() > 6 ) ) {
			weight++;
		}

		// any trump early in the round
		if ( ( playerSize == 2 ) && ( suit == suitTrump ) && ( deck.getPackCount() > 6 ) && ( move.getPackCount() < 4 ) ) {
			weight++;
		}

		// any positive weight stops the defense
		int limit = 0;

		if ( weight == 0 ) {
			limit = 1;
		}

		if ( weight > limit ) {
			stopDefense = true;
		}

		return stopDefense;
	}

	/**
	 * Ranks the attacker's playable slots and returns the best one, or -1 when there are none.
	 * Non-trumps get two points. Single points come from same-value cards in hand, being the
	 * lowest or near-lowest candidate, suit length, all lower cards being in the trash, and a low
	 * rank. In a two-player endgame, a trump that no card in the trash or on the table outranks
	 * gets five.
	 */
	private static int expertAttack( GameSpace gameSpace,
									 final ArrayList< Integer > availableToAttack,
			                         final PackList hand,
			                         final PackList move,
			                         final int playerMove ) {
		if ( availableToAttack.size() == 0 ) {
			return -1;
		}

		ArrayMap< Integer, Integer > mapPositionToPriority = new ArrayMap< Integer, Integer >();

		// The result drives the more-than-two-players test and the two-player endgame test below.
		int currentPlayerSize = Util.calculateCurrentPlayerSize( hand, gameSpace.playerSize );

		int weight;

		hand.setColumn( playerMove );
		int minCard = Util.getMinCard( availableToAttack, hand, true, gameSpace.suitTrump );
		int minCardWeight = UCard.getDurakWeight( minCard );

		PackList trash = PacksFactory.getTrashList( gameSpace.packs );
		PackList deck = PacksFactory.getDeckList( gameSpace.packs );
		ArrayList< Integer > attackNumList = new ArrayList< Integer >();
		int attackScore;

		for ( int packHand : availableToAttack ) {
			hand.setColumn( playerMove );

			int cardHand = Pack.getCard( hand.get( packHand ) );
			int suit = UCard.getSuit( cardHand );
			int value = UCard.getValue( cardHand );
			int cardHandWeight = UCard.getDurakWeight( cardHand );

			weight = 0;

			// prefer to keep trumps
			if ( suit != gameSpace.suitTrump ) {
				weight += 2;
			}

			// cards of the same value in hand
			attackScore = NumericList.calculateValue( hand, value );

			if ( attackScore > 1 ) {
				weight++;

				if ( attackScore > 2 ) {
					weight++;
				}
			}

			// few cards of this value are known in hand and trash
			if ( currentPlayerSize > 2 ) {
				attackScore += NumericList.calculateValue( trash, value );

				if ( attackScore < 4 ) {
					weight++;
				}
			}

			// the lowest suitable card
			if ( cardHand == minCard ) {
				weight++;
			}

			// a non-trump close to the lowest card
			if ( ( suit != gameSpace.suitTrump ) && ( cardHandWeight < minCardWeight + 2 ) ) {
				weight++;
			}

			// several cards of this suit in hand
			if ( NumericList.calculateSuit( hand, suit ) > 1 ) {
				weight++;
			}

			// all lower cards are already in the trash
			attackScore = ( cardHandWeight - UCard.getDurakWeight( UCard.getCard( 5, 0 ) ) ) * 4;
			if ( attackScore > 0 ) {
				int previousCardCount = 0;
				for ( int i = 0; i < trash.size(); i++ ) {
					int pack = trash.get( i );

					if ( pack == -1 ) {
						break;
					}

					int cardValue = UCard.getDurakWeight( pack );

					if ( cardValue < cardHandWeight ) {
						previousCardCount++;
					}
				}

				if ( attackScore == previousCardCount ) {
					weight++;
				}
			}
			else {
				weight++;
			}

			// a low card
			if ( UCard.getDurakWeight( cardHand ) < UCard.getDurakWeight( UCard.getCard( 10, 0 ) ) ) {
				weight++;
			}

			// endgame of two players: lead with the highest trump left
			if ( ( currentPlayerSize == 2 ) && ( deck.getPackCount() == 0 ) && ( hand.getPackCount() == 2 ) && ( suit == gameSpace.suitTrump ) ) {
				attackNumList.clear();
				attackNumList.addAll( trash );
				move.setColumn( -1 );
				attackNumList.addAll( move );

				if ( Util.isCardLargestTrump( attackNumList, cardHand, gameSpace.suitTrump ) ) {
					weight += 5;
				}
			}

			mapPositionToPriority.put( packHand, weight );
		}


		// Ties resolve to the lowest slot, as in expertDefense.
		int keyCardToAttack = -1;
		int weightAttack = -1;
		Set< Integer > keys = mapPositionToPriority.keySet();

		for ( int key: keys ) {
			int weightCurrent = mapPositionToPriority.get( key );

			if ( weightCurrent > weightAttack ) {
				keyCardToAttack = key;
				weightAttack = weightCurrent;
			}
		}

		return keyCardToAttack;
	}

	/**
	 * Decides whether the attacker should hold back cardHand. Reasons to hold (weight) are
	 * compared with reasons to play (beatWeight), and the attack stops only when weight is larger.
	 * A trump always gets a point from one of the two branches below and never any beatWeight, so
	 * a trump always stops the attack.
	 */
	private static boolean expertAttackStop( GameSpace gameSpace,
											 final PackList move,
											 final int playerMove,
											 final int cardHand ) {
		PackList deck = PacksFactory.getDeckList( gameSpace.packs );
		PackList hand = PacksFactory.getPlayerList( gameSpace.packs );

		boolean stopAttack = false;
		int weight = 0;

		// Steps twice from the defender with Util.getNextAttackPlayer, and landing on playerMove
		// counts as a reason to hold.
		int nextStep = Util.getNextAttackPlayer( gameSpace.playerDefense, -1, gameSpace.playerSize, hand, true );
		nextStep = Util.getNextAttackPlayer( nextStep, -1, gameSpace.playerSize, hand, true );

		int suitHand = UCard.getSuit( cardHand );
		int valueHand = UCard.getValue( cardHand );

		// the attack would come back to us
		if ( nextStep == playerMove ) {
			weight++;
		}

		// a high card or a trump while the deck is still big
		if ( ( gameSpace.playerSize == 2 ) && ( deck.getPackCount() > 12 ) && ( ( valueHand > 9 ) || ( suitHand == gameSpace.suitTrump ) ) ) {
			weight++;
		}
		// a trump in any other case
		else if ( suitHand == gameSpace.suitTrump ) {
			weight++;
		}

		// More than two trumps among the covers adds a reason to hold.
		move.setColumn( 1 );
		if ( NumericList.calculateSuit( move, gameSpace.suitTrump ) > 2 )
		{
			weight++;
		}

		// the defender has already passed
		if ( gameSpace.leadResultAction[ gameSpace.playerDefense ] == SearchTools.PASS ) {
			if ( UCard.getDurakWeight( cardHand ) > UCard.getDurakWeight( UCard.getCard( 11, 0 ) ) ) {
				weight++;
			}

			if ( suitHand > gameSpace.suitTrump ){
				weight++;
			}
		}

		// Non-trumps go through the same trash test as in expertAttack, except that card values
		// rather than weights are compared here.
		int beatWeight = 0;
		if ( suitHand != gameSpace.suitTrump ) {
			int attackScore = ( UCard.getDurakWeight( cardHand ) - UCard.getDurakWeight( UCard.getCard( 5, 0 ) ) ) * 4;

			PackList trash = PacksFactory.getTrashList( gameSpace.packs );
			if ( attackScore > 0 ) {
				int previousCardCount = 0;

				for ( int i = 0; i < trash.size(); i++ ) {
					int pack = trash.get( i );

					if ( pack == -1 ) {
						break;
					}

					int card = Pack.getCard( pack );
					int cardValue = UCard.getValue( card );

					if ( cardValue < valueHand ) {
						previousCardCount++;
					}
				}

				if ( attackScore == previousCardCount ) {
					beatWeight++;
				}
			}
			else {
				beatWeight++;
			}
		}

		// few trumps in hand
		int playerMoveSuitTrump = NumericList.calculateSuit( hand, gameSpace.suitTrump );
		if ( ( playerMoveSuitTrump < 3 ) && ( suitHand != gameSpace.suitTrump ) ) {
			beatWeight += 1;
		}

		// stop when the reasons to hold the card outweigh the threshold
		if ( weight > beatWeight ) {
			stopAttack = true;
		}

		return stopAttack;
	}

	/**
	 * Picks the attacker's card against the current table and records the outcome for playerMove.
	 * It returns the action, whose card goes to the end of attack column 0, or null on a pass.
	 */
	private static FlyAction leadAttack( final GameSpace gameSpace, final int playerMove ) {
		PackList move = PacksFactory.getMoveList( gameSpace.packs, 0 );
		int column = move.getPackCount();

		PackList hand = PacksFactory.getPlayerList( gameSpace.packs, playerMove );

		ArrayList< Integer > allCards = new ArrayList< Integer >();
		allCards.addAll( move );
		move.setColumn( 1 );
		allCards.addAll( move );
		// allCards merges the attack and defense columns, so any value already on the table may be
		// added.
		NumericList.removeToVoids( allCards );

		ArrayList< Integer > availableToAttack = new ArrayList< Integer >();
		fillAvailableToAttackCards( availableToAttack, allCards, hand, true, gameSpace.suitTrump );

		int packHand = expertAttack( gameSpace, availableToAttack, hand, move, playerMove );

		boolean stopAttack = false;

		if ( packHand != -1 ) {
			hand.setColumn( playerMove );

			int hCard = Pack.getCard( hand.get( packHand ) );

			stopAttack = expertAttackStop( gameSpace, move, playerMove, hCard );
		}

		// The stop test only applies once the table holds cards, so an opening lead is never
		// dropped by it.
		if ( allCards.size() > 0 && stopAttack ) {
			packHand = -1;
		}

		FlyAction action = null;
		if ( packHand == -1 ) {
			gameSpace.leadResultAction[ playerMove ] = SearchTools.PASS;
		}
		else {
			action = new FlyAction( playerMove, packHand, 0, column, 0, 1 );

			gameSpace.leadResultAction[ playerMove ] = SearchTools.READY;
			gameSpace.leadResultMoveActions.add( action );
		}

		return action;
	}

	/**
	 * True when the attack column is empty and the hand holds a card, or when the hand holds a
	 * card whose value is in the attack or defense column.
	 */
	public static boolean isAvailableToAttackCards( GameSpace gameSpace, int playerMove ) {
		PackList move = PacksFactory.getMoveList( gameSpace.packs, 0 );
		PackList hand = PacksFactory.getPlayerList( gameSpace.packs, playerMove );

		if ( ( move.getPackCount() == 0 ) && ( hand.getPackCount() > 0 ) ) {
			return true;
		}

		ArrayList< Integer > allCards = new ArrayList< Integer >();
		allCards.addAll( move );
		move.setColumn( 1 );
		allCards.addAll( move );

		ArrayList< Integer > availableToAttack = new ArrayList< Integer >();
		fillAvailableToAttackCards( availableToAttack, allCards, hand, true, gameSpace.suitTrump );

		return availableToAttack.size() > 0;
	}

	/**
	 * Clears the list and adds the hand slots that beat attackCard: higher cards of its suit
	 * first, then every trump if fillToTrump is set and the attack is not a trump. Empty slots
	 * (-1) are skipped. The two passes cover different suits, so no slot appears twice.
	 */
	private static void fillAvailableToResistCards( Collection< Integer > availableToResist, PackList hand, int attackCard, boolean fillToTrump, final int suitTrump ) {
		availableToResist.clear();

		for ( int i = 0; i < hand.size(); i++ ) {
			int pack = hand.get( i );

			if ( pack == -1 ) {
				continue;
			}

			int card = Pack.getCard( pack );

			if ( UCard.getSuit( card ) == UCard.getSuit( attackCard ) ) {
				if ( UCard.getDurakWeight( card ) > UCard.getDurakWeight( attackCard ) ) {
					availableToResist.add( i );
				}
			}
		}

		if ( fillToTrump && ( UCard.getSuit( attackCard ) != suitTrump ) ) {
			for ( int i = 0; i < hand.size(); i++ ) {
				int pack = hand.get( i );

				if ( pack == -1 ) {
					continue;
				}

				int card = Pack.getCard( pack );

				if ( UCard.getSuit( card ) == suitTrump ) {
					availableToResist.add( i );
				}
			}
		}
	}

	/**
	 * Adds the slots holding a card of attackCard's value, leaving trumps out unless
	 * translatedTrump is set. Unlike the other fill methods it does not clear the list, so callers
	 * pass a fresh one.
	 */
	private static void fillAvailableToTranslatedCards( List< Integer > availableToTranslatedCards, PackList hand, int attackCard, boolean translatedTrump, final int trump ) {
		for ( int i = 0; i < hand.size(); i++ ) {
			int pack = hand.get( i );

			if ( pack == -1 ) {
				continue;
			}

			int card = Pack.getCard( pack );

			if ( UCard.getValue( card ) == UCard.getValue( attackCard ) ) {
				if ( translatedTrump ) {
					availableToTranslatedCards.add( i );
				}
				else {
					if ( UCard.getSuit( card ) != trump ) {
						availableToTranslatedCards.add( i );
					}
				}
			}
		}
	}

	/**
	 * Clears the list. On an empty table it adds every card, or only non-trumps when fillToTrump
	 * is false. Otherwise it adds the cards whose value already appears in allCards, again
	 * skipping trumps when fillToTrump is false.
	 */
	private static void fillAvailableToAttackCards( List< Integer > availableToAttack, List< Integer > allCards, PackList hand, boolean fillToTrump, final int suitTrump ) {
		availableToAttack.clear();

		if ( allCards.size() == 0 ) {
			if ( fillToTrump ) {
				for ( int i = 0; i < hand.size(); i++ ) {
					if ( hand.get( i ) == -1 ) {
						continue;
					}

					availableToAttack.add( i );
				}
			}
			else {
				for ( int i = 0; i < hand.size(); i++ ) {
					int pack = hand.get( i );

					if ( pack == -1 ) {
						continue;
					}

					if ( UCard.getSuit( Pack.getCard( pack ) ) != suitTrump ) {
						availableToAttack.add( i );
					}
				}
			}
		}
		else {
			for ( int i = 0; i < hand.size(); i++ ) {
				int pack = hand.get( i );

				if ( pack == -1 ) {
					continue;
				}

				int card = Pack.getCard( pack );

				if ( !fillToTrump && ( UCard.getSuit( card ) == suitTrump ) ) {
					continue;
				}

				if ( NumericList.calculateValue( allCards, UCard.getValue( card ) ) > 0 ) {
					availableToAttack.add( i );
				}
			}
		}
	}

	/**
	 * Type 0 checks an attacking card, and any other type checks a defending one.
	 */
	public static boolean checkLead( GameSpace gameSpace, int pack, int playerMove, int type ) {
		if ( type != 0 ) {
			return checkDefenceLead( gameSpace, pack, playerMove );
		}

		return checkAttackLead( gameSpace, pack, playerMove );
	}

	private static boolean checkAttackLead( GameSpace gameSpace, int pack, int playerMove ) {
		PackList move = PacksFactory.getMoveList( gameSpace.packs, 0 );
		int card = Pack.getCard( pack );

		// A defender may only play into the attack column by translating: translation must be
		// allowed and the card must share the value of the first attack card.
		if ( gameSpace.playerDefense == playerMove ) {
			return ( gameSpace.maxTranslatedCards > 0 ) && ( UCard.getValue( Pack.getCard( move.get( 0 ) ) ) == UCard.getValue( card ) );
		}

		int cardValue = UCard.getValue( card );
		boolean find = false;

		int column = 0;

		// Both columns are scanned. break only leaves the inner loop, so column still sums both
		// counts and an empty table accepts any card.
		for ( int j = 0; j < 2; j++ ) {
			move.setColumn( j );

			for ( int i = 0; i < move.size(); i++ ) {
				int currentPack = move.get( i );
				if ( currentPack == -1 ) {
					continue;
				}

				if ( cardValue == UCard.getValue( Pack.getCard( currentPack ) ) ) {
					find = true;
					break;
				}
			}

			column += move.getPackCount();
		}

		return ( column == 0 ) || find;
	}

	/**
	 * Accepts a card only from the defender and only against the first uncovered attack card,
	 * which sits at the index equal to the defense count; -1 there means nothing is left to cover.
	 */
	public static boolean checkDefenceLead( GameSpace gameSpace, int pack, int playerMove ) {
		if ( gameSpace.playerDefense != playerMove ) {
			return false;
		}

		PackList move = PacksFactory.getMoveList( gameSpace.packs, 1 );

		int column = move.getPackCount();

		move.setColumn( 0 );
		int value = move.get( column );

		if ( value == -1 ) {
			return false;
		}

		int cardMove = Pack.getCard( value );
		int cardHand = Pack.getCard( pack );

		int suitMove = UCard.getSuit( cardMove );
		int suitHand = UCard.getSuit( cardHand );
		int value1 = UCard.getDurakWeight( cardMove );
		int value2 = UCard.getDurakWeight( cardHand );

		// Against a trump only a higher trump works; against a non-trump, any trump or a higher
		// card of the same suit works.
		if ( suitMove == gameSpace.suitTrump ) {
			return ( suitHand == suitMove ) && ( value2 > value1 );
		}

		return ( suitHand == gameSpace.suitTrump ) || ( ( suitHand == suitMove ) && ( value2 > value1 ) );
	}

	/**
	 * For the defender, plans covers on sPacks one at a time. relocate moves each chosen card
	 * there, so the next call sees it placed and targets the next open attack card. The loop ends
	 * when the planned covers plus those already down equal the attack count: 3 attack cards with
	 * 1 covered take two passes. A PASS discards every planned cover, and TRANSLATED keeps only
	 * the translation.
	 */
	public static void lead( GameSpace gameSpace ) {
		int playerMove = gameSpace.playerMove;
		gameSpace.leadResultMoveActions.clear();

		if ( playerMove == gameSpace.playerDefense ) {
			System.arraycopy( gameSpace.packs, 0, sPacks, 0, sPacks.length );

			PackList move = PacksFactory.getMoveList( gameSpace.packs, 0 );
			int columnTotal = move.getPackCount();

			int column = move.setColumn( 1 ).getPackCount();

			do
			{
				FlyAction action = new FlyAction();
				gameSpace.leadResultAction[ playerMove ] = ( byte ) leadDefense( sPacks, playerMove, gameSpace.suitTrump, gameSpace.maxTranslatedCards, gameSpace.playerSize, action );

				if ( gameSpace.leadResultAction[ playerMove ] == PASS ) {
					gameSpace.leadResultMoveActions.clear();
					return;
				}

				if ( gameSpace.leadResultAction[ playerMove ] == TRANSLATED ) {
					gameSpace.leadResultMoveActions.add( action );
					return;
				}

				relocate( sPacks, action );
				gameSpace.leadResultMoveActions.add( action );
			} while ( ( gameSpace.leadResultMoveActions.size() + column ) != columnTotal );

			return;
		}

		leadAttack( gameSpace, gameSpace.playerMove );
	}

	/**
	 * Returns how many cards the defender may still translate. It returns 0 if translation is off,
	 * someone else is to move, or no other player holds cards. It also returns 0 if a cover is
	 * down, more than three attack cards lie, the next holder has no more cards than the attack,
	 * or the defender has no playable card. Example: 2 attack cards and 3 in the next hand give
	 * min(4 - 2, 3 - 2) = 1.
	 */
	public static int maxTranslatedCards( final GameSpace gameSpace, boolean isTranslatedOn ) {
		if ( !isTranslatedOn ) {
			return 0;
		}

		if ( gameSpace.playerMove != gameSpace.playerDefense ) {
			return 0;
		}

		int playerIndex = getPlayerIdTargetTranslated( gameSpace, gameSpace.playerDefense );
		if ( playerIndex < 0 ) {
			return 0;
		}

		PackList move = PacksFactory.getMoveList( gameSpace.packs, 1 );
		if ( move.get( 0 ) != -1 ) {
			return 0;
		}

		int column = move.setColumn( 0 ).getPackCount();
		if ( column > 3 ) {
			return 0;
		}

		PackList nextPlayer = PacksFactory.getPlayerList( gameSpace.packs, playerIndex );
		int column1 = nextPlayer.getPackCount();

		if ( column >= column1 ) {
			return 0;
		}

		if ( !isAvailableToAttackCards( gameSpace, gameSpace.playerMove ) ) {
			return 0;
		}

		return Math.min( 4 - column, column1 - column );
	}

	/**
	 * Walks the seats from the defender with Util.getNextPlayerId to the first player holding
	 * cards. Coming back round to the defender means there is none, which gives -1.
	 */
	private static int getPlayerIdTargetTranslated( GameSpace gameSpace, int defenderId ) {
		int playerIndex = defenderId;
		PackList players = PacksFactory.getPlayerList( gameSpace.packs );

		while ( true ) {
			playerIndex = Util.getNextPlayerId( playerIndex, gameSpace.playerSize );
			if ( playerIndex == defenderId ) {
				playerIndex = -1;
				break;
			}

			players.setColumn( playerIndex );
			if ( players.getPackCount() > 0 ) {
				break;
			}
		}

		return playerIndex;
	}

	/**
	 * Moves the pack at the source slot to the target slot and marks the source empty with -1.
	 * Both lists are looked up by the action's x and name fields.
	 */
	private static void relocate( final int[] packs, FlyAction action ) {
		int pack;
		PackList list;

		list = PacksFactory.getPackList( packs, action.fromX, action.fromName );
		pack = list.get( action.fromY );
		list.set( action.fromY, -1 );

		list = PacksFactory.getPackList( packs, action.toX, action.toName );
		list.set( action.toY, pack );
	}
}
