/*
 * Chooses and checks plays for a card game in which each suit's column is built outward from its
 * card of value 8. lead scores every suit of one player's hand into the static left (downward) and
 * right (upward) arrays, picks the suit with the largest total through getSuitSumMax, and turns
 * the chosen card into a FlyAction. The index helpers scan pack lists and skip -1 slots. checkLead
 * tests whether a card may be placed at a column and row, and searchPackLocation finds where a
 * pack currently sits and writes that into an action. The arrays are static and shared, so
 * concurrent calls to lead would overwrite each other's scores.
 */
package ru.belnotra.atlas.android.game.nine;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import ru.belnotra.atlas.android.activities.nine.NineCContainers;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class SearchTools {

	static private final String TAG = "nine.SearchTools";

	/**
	 * Per-suit scores for extending a column downward (left) and upward (right); lead fills them
	 * and getSuitSumMax reads them.
	 */
	private static int[] markSuitLeft = new int[4];
	private static int[] markSuitRight = new int[4];
	/**
	 * Slots 0 to 3 are 1 when the player holds that suit's 8; slot 4 counts those suits.
	 */
	private static int[] volNine = new int[5];
	/**
	 * Value of the card the player would lay next on each side of a suit, or 0 when there is none.
	 */
	private static int[] moveTypeLeft = new int [4];
	private static int[] moveTypeRight = new int [4];

	/**
	 * Returns null when the hand has no 8 and no card adjoining either end of any column, or when
	 * no card is chosen.
	 */
	static public FlyAction lead ( GameSpace gameSpace, int mPlayer, int mLowLimit ){
		PackList playerList = PacksFactory.getPlayerList( gameSpace.packs, mPlayer );
		PackList moveList = PacksFactory.getMoveList( gameSpace.packs );
		// Counts the 8s in hand; with none, the loop below looks for any card that touches an
		// existing column end.
		int volLeadFire = NumericList.calculateValue(playerList, 8);
		FlyAction flyAction = null;
		if( volLeadFire == 0 ){
			for( int i = 0; i < 4; i++ ){
				moveList.setColumn( NineCContainers.getBindMoveSuitOfColumn( i ));
				int sIdx = indexOfMaxCard( moveList );
				if( sIdx < 0 ){
					continue;
				}
				// Looks for the card one above the column's highest value in that suit, e.g. a
				// column topped by value 10 needs an 11.
				int locOfKing = NumericList.getPack( 
						playerList, 
						UCard.getValueQKA( Pack.getCard(moveList.get(sIdx) ))+1,
						i);
				if( locOfKing != -1 ) {
					++volLeadFire;
					break;
				} else {
					sIdx = indexOfMinCard( moveList );
					if( sIdx < 0 ){
						continue;
					}
					locOfKing = NumericList.getPack( 
							playerList, 
							UCard.getValueQKA( Pack.getCard(moveList.get(sIdx) ))-1,
							i);
					if( locOfKing != -1 ){
						++volLeadFire;
						break;
					}
				}
			}
		}
		if( volLeadFire == 0 ){
			return null;
		}

		// Cleared here because the static arrays still hold the previous call's scores.
		Arrays.fill(markSuitLeft, 0);
		Arrays.fill(markSuitRight, 0);
		Arrays.fill( volNine, 0 );		
		Arrays.fill(moveTypeLeft, 0);
		Arrays.fill(moveTypeRight, 0);
		
		for( int i = 0; i < 4; ++i ){
			int nineLoc = NumericList.getPack( playerList, 8, i);
			if( nineLoc != -1 ){
				// Holding the 8 scores only the right side, with the 8 itself as the planned
				// upward play.
				volNine[i] = 1;
				++volNine[4];
				int card = Pack.getCard(nineLoc);
				markSuitRight[i] += UCard.getNineWeight(card);
				moveTypeRight[i] = UCard.getValueQKA( card );
			} else {
				
				moveList.setColumn( NineCContainers.getBindMoveSuitOfColumn( i ));
				int upCard = maxCard(moveList, i);
				if( upCard != -1 ){
					int locOfKing = NumericList.getPack( playerList, UCard.getValueQKA(upCard)+1, i);
					if( locOfKing != -1 ){
						int cardKing = Pack.getCard(locOfKing);
						markSuitRight[i] += UCard.getNineWeight(cardKing);
						moveTypeRight[i] = UCard.getValueQKA(cardKing); 
					}
				}
				//----- down
				int downCard = minCard(moveList, i);
				if( downCard != -1 ){
					int dKing = NumericList.getPack( playerList, UCard.getValueQKA(downCard)-1, i);
					if( dKing != -1 ){
						int cardKing = Pack.getCard(dKing);
						markSuitLeft[i] += UCard.getNineWeight(cardKing);
						moveTypeLeft[i] = UCard.getValueQKA(cardKing); 
					}
				}				
			}
			// Suits with no 8 and no card adjoining a column end get no bonuses.
			if( volNine[i] + markSuitRight[i]+ markSuitLeft[i] == 0 ){
				continue;
			}

			// Bonus when the hand also holds lower cards: adds the lowest card's weight and the
			// first held value scanning up from it. E.g. planned card 6 and lowest 3 adds weights
			// of 3 and then 4, or 5 if 4 is missing.
			if( markSuitLeft[i] > 0 ){
				int minValue = indexOfMinCard( playerList, i );
				if( minValue != -1 ){
					int card = Pack.getCard(playerList.get(minValue));
					int valueQKA = UCard.getValueQKA(card);
					if( valueQKA < moveTypeLeft[i] ){
						markSuitLeft[i] += UCard.getNineWeight(card);
						for( int i1 = valueQKA + 1; i1 < moveTypeLeft[i]; ++i1 ){
							int pos = NumericList.getPack(playerList, i1, i);
							if((card = Pack.getCard(pos)) != -1 ){
								markSuitLeft[i] += UCard.getNineWeight(card);
								break;
							}
						}
					}
				}
			}

			// Mirror of the left bonus: the highest held card plus the first held value scanning
			// down from it toward the planned card.
			if( markSuitRight[i] > 0 ){
				int maxValue = indexOfMaxCard( playerList, i );
				if( maxValue != -1 ){
					int card = Pack.getCard( playerList.get(maxValue) );
					int valueQKA = UCard.getValueQKA(card);
					if( valueQKA > moveTypeRight[i] ){
						markSuitRight[i] += UCard.getNineWeight(card);
						for( int i1 = valueQKA - 1; i1 > moveTypeRight[i]; --i1 ){
									
							int meet = NumericList.getPack(playerList, i1, i);
							if( (card =Pack.getCard(meet)) != -1 ){
								markSuitRight[i] += UCard.getNineWeight(card);
								break;
							}
						}
					}
				}
			}

		}
		// With mLowLimit >= 3, add 100 to the sides the player can keep playing on.
		if( mLowLimit >= 3 ){
			int flagW3 = 0;
			// Stops at the first suit where the player holds cards on a side that has no planned
			// play.
			for( int i = 0; i < 4 && flagW3 == 0; ++i ){
				if(	( moveTypeLeft[i] == 0 
								&& minCard(playerList, i) != -1
								&& ( 
										8 - UCard.getValueQKA(minCard(playerList, i))
									) > 0 
					) 
					|| 
					( moveTypeRight[i] == 0 
							&& maxCard(playerList, i) != -1
							&&
							(
									UCard.getValueQKA(maxCard(playerList, i)) -
									8	
							) > 0
					)
				){
					flagW3 = 1;
				}
			}
			if( flagW3 != 0 ){
				for( int i = 0; i < 4; ++i ){
					if( moveTypeLeft[i] > 0 ){
						// Adds 100 when the hand also holds the value just below the planned card,
						// or the suit's value 5.
						if( Pack.getCard( NumericList.getPack( 
								playerList, 
								(moveTypeLeft[i] - 1), i )) != -1 
						||
							NumericList.getPack( playerList, 5, i) != -1 
						){
							markSuitLeft[i] += 100; 
						}
					}
					if( moveTypeRight[i] > 0 ){
						// Adds 100 when the hand also holds the value just above the planned card,
						// or the suit's value 0.
						if( Pack.getCard( NumericList.getPack( 
								playerList, 
								(moveTypeRight[i] + 1), i )) != -1 
						||
							NumericList.getPack( playerList, 0, i) != -1 
						){
							markSuitRight[i] += 100; 
						}
					}	
				}
			}
		}

		int p = -1;
		// The first move of the game always plays the 8 of suit 1, matching the rule checkLead
		// enforces.
		if( gameSpace.numMove == 0 ){
			p = NumericList.getPack( playerList, 8, 1);
			p = Pack.getCard(p);
		} else {
			int queue = getSuitSumMax(markSuitLeft, markSuitRight, false);
			if( queue > -1 ){

				// A total of exactly 1 plays the suit's 8; a larger total plays the planned card
				// of the higher side, with ties going left, and falls back to the 8 when that side
				// has no planned card.
				if((markSuitLeft[queue] + markSuitRight[queue]) == 1 ){
					p = NumericList.getPack( playerList, 8, queue);
					p = Pack.getCard(p);
				}  else if((markSuitLeft[queue] + markSuitRight[queue]) > 1 ){
					if( markSuitLeft[queue] >= markSuitRight[queue] ) {
						p =( moveTypeLeft[queue] > 0 
								?
								Pack.getCard(NumericList.getPack( 
										playerList, 
										moveTypeLeft[queue], 
										queue ))
								:
								-1
						);
					} else {
						p =( moveTypeRight[queue] > 0 
								? Pack.getCard(NumericList.getPack( 
										playerList, 
										moveTypeRight[queue], 
										queue ))
								:
								-1
						);
					}
					if( p == -1 ){
						p = Pack.getCard(NumericList.getPack( playerList, 8, queue));
					}
				}
			}
		}
		if(p != -1) {
			// Target column is the one bound to the card's suit and the row comes from its value,
			// so an 8 lands in row 3.
			int fp = NumericList.indexOfCard( playerList, p );
			int col_i = NineCContainers.getBindMoveSuitOfColumn( UCard.getSuit(p) );
			flyAction = new FlyAction( mPlayer, 
					fp, 
					col_i,  
					calculateMoveRow(UCard.getValueQKA(p)),
					0,
					1);
			Log.d( TAG, "lead mPlayer="+mPlayer+" flyAction="+flyAction );
		}
		return flyAction;
	}

	/**
	 * Returns the card value itself, not its index, or -1 when the suit is absent.
	 */
	static public int minCard( final List<Integer> aoPackList, int aSuit ){
        int sCard = -1;
        int sPos = indexOfMinCard(aoPackList, aSuit);
        if( sPos != -1 )
        	sCard = Pack.getCard(aoPackList.get(sPos));
        return sCard;
    }

    static public int maxCard( final List<Integer> aoPackList, final int aSuit ){
        int sCard = -1;
        int sPos = indexOfMaxCard(aoPackList, aSuit);

        if( sPos != -1){
           sCard = Pack.getCard(aoPackList.get(sPos));
        }
        return sCard;
    }
    /**
     * A suit of -1 disables the suit filter.
     */
    static public int indexOfMinCard( final List<Integer> aMoveCardList ){
    	return indexOfMinCard(aMoveCardList, -1);
    }

    /**
     * Strict comparison keeps the earliest index on ties; -1 entries are empty slots and skipped.
     */
    static public int indexOfMinCard( final List<Integer>aMoveCardList, final int aSuit ){
       int sPos = -1;
       int min = 0x7FFFFFFF;
        int cart;
        int sSuit;
        int sTypeItem;

        for( int i = 0; i < aMoveCardList.size(); ++i ) {
                cart = aMoveCardList.get(i);
            if( cart == -1 )
                continue;
            cart = Pack.getCard(cart);
            sSuit = UCard.getSuit(cart);
            if( aSuit != -1 && sSuit != aSuit )
                continue;
            sTypeItem = UCard.getValueQKA(cart);
            if( sTypeItem < min ){
                min = sTypeItem;
                sPos = i;
            }
        }
        return sPos;
    }

    static public int indexOfMaxCard( final List<Integer>aMoveCardList ){
    	return indexOfMaxCard(aMoveCardList, -1);
    }

    /**
     * Starts from Integer.MIN_VALUE so any real value wins; ties keep the earliest index.
     */
    static public int indexOfMaxCard( final List<Integer>aMoveCardList, final int aSuit ){
    	int sPos = -1;
        int max = 0x80000000;
        int cart_i;
        int sSuit;
        int sTypeItem;
        for( int i = 0; i < aMoveCardList.size(); ++i ) {
        	cart_i = aMoveCardList.get(i);
            if( cart_i == -1 )
                continue;
            cart_i = Pack.getCard(cart_i);
            sSuit = UCard.getSuit(cart_i);
            if( aSuit != -1 && sSuit != aSuit )
                continue;
            sTypeItem = UCard.getValueQKA(cart_i);
            if( sTypeItem > max){
                max = sTypeItem;
                sPos = i;
            }
        }
        return sPos;
    }

	/**
	 * Returns -1 when every left-plus-right sum is 0 or less; ties keep the lower suit. With
	 * aPileOn true only suits whose 8 is held count.
	 */
	static private int getSuitSumMax( int[] aLeftMark, int[] aRightMark, boolean aPileOn ){
		int sIdx = -1;
		int max = 0;
		int sum;
		for( int i = 0; i < 4; ++i ){
			if( !aPileOn || volNine[i] != 0){
				if( (sum = aLeftMark[i]+aRightMark[i]) > max ){
					max = sum;
					sIdx = i;
				}
			}
		}
		return sIdx;
	}

    /**
     * Blank packs are matched among moveBlanks by card-and-deck id; others are searched in each
     * hand column, then in the four move columns. The third argument to action.set is 0 for a hand
     * and 1 for a move pile or blank. Returns the stored pack, or aPack itself after a warning
     * when nothing matches.
     */
    static public int searchPackLocation( final GameSpace gameSpace, FlyAction action, final int aPack, boolean aNineCAdd ){
    int aCardNDeck = Pack.getCardNDeck(aPack);
        int fp;
        if( Pack.isBlank(aPack) ) {
           int[] blankPack = gameSpace.moveBlanks;
            for( int i = 0; i < blankPack.length; ++i ){
                if( aCardNDeck == Pack.getCardNDeck(blankPack[i])){
                    action.set( i, 0, 1, aNineCAdd );
                    return blankPack[i];
                }
            }
        } else {
           PackList playerPack = PacksFactory.getPlayerList( gameSpace.packs );
            for( int i = 0; i < gameSpace.playerSize; i++ ){
                playerPack.setColumn( i );
                fp = NumericList.indexOfCard( playerPack, aCardNDeck );
                if( fp != -1 ){
                    action.set( i, fp, 0, aNineCAdd );
                    return(playerPack.get(fp));
                }
            }
            PackList movePile = PacksFactory.getMoveList( gameSpace.packs );
            for( int i = 0; i < 4; i++ ){
                 movePile.setColumn( i );
                fp = NumericList.indexOfCard( movePile, aCardNDeck );
                if( fp != -1 ){
                    action.set( i, fp, 1, aNineCAdd );
                    return(movePile.get(fp));
                }
            }
        }
        Log.w( TAG, "Location not found pack "+aPack );
        return aPack;
    }
    
    public static boolean checkLead( final GameSpace dealine, int aCard, int aToColumn, int aToRow ){
    boolean legal = false;
       PackList miPile = PacksFactory.getMoveList(dealine.packs, aToColumn );
        int sCartTo = Pack.getCard(aCard);
    int sSuit = UCard.getSuit(sCartTo );
    int sTypeTo = UCard.getValueQKA(sCartTo);
        // Row 3 holds the 8; while it is empty, only that suit's 8 may go, to its bound column,
        // and on the first move only suit 1.
        int cartTop = miPile.get(calculateMoveRow(8));
        if( cartTop == -1 ) {
            if( NineCContainers.getBindMoveSuitOfColumn(sSuit) == aToColumn && sTypeTo == 8 && (dealine.numMove != 0 || sSuit == 1) ){
                legal = true;
            }
        } else {
           int sTypeFrom;
            if( aToRow == -1 ) {
            	// With no row given, checks the neighbour toward the 8: value 7 maps to row 2,
            	// then row 3; value 10 maps to row 5, then row 4.
            	aToRow = calculateMoveRow(sTypeTo);
            	aToRow = ( sTypeTo < 8 
                		? 
                				++aToRow : (--aToRow)
                                );
            }
            int cardFrom = miPile.get(aToRow);
            if( cardFrom != -1 ){
                cardFrom = Pack.getCard(cardFrom);
                int sSuitFrom = UCard.getSuit(cardFrom);
                sTypeFrom = UCard.getValueQKA(cardFrom);
                // Legal only when the card matches the neighbour's suit and differs from it by
                // exactly one value.
                if( sSuit == sSuitFrom && Math.abs( sTypeFrom - sTypeTo)==1){
                    legal = true;
                }
            }
        }
        return legal;
    }

	/**
	 * Value 8 maps to row 3; values below 5 give negative rows.
	 */
	public static int calculateMoveRow( final int aTypeItem ){
		return(aTypeItem - 5);
	}
}
