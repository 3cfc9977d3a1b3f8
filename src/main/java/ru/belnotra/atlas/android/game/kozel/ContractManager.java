/*
 * Answers rule questions for the game from the stored contract settings. It turns string options
 * into small integer codes, ranks and scores cards, moves between seats and marks excluded cards
 * in bit masks. getCardWeight drives isTrump, and isTrump drives both mask methods, so a change to
 * the weight table also changes which cards count as trumps. Seat arithmetic reads the player
 * count from the shared GameSpace on every call.
 */
package ru.belnotra.atlas.android.game.kozel;

import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;

public class ContractManager implements Contract
{
	@SuppressWarnings("unused")
	private static final String TAG = "ContractManager";

	private GameSpace gameSpace;
	private KozelContractConfiguration mKozelContractConfiguration;

	public ContractManager(KozelContractConfiguration kozelContractConfiguration, GameSpace gameSpace)
	{
		mKozelContractConfiguration = kozelContractConfiguration;
		this.gameSpace = gameSpace;
	}

	@Override
	public int getGeneral3()
	{
		// Only the exact string "1" yields 1. Any other value yields 0, including an unset one
		// that falls back to the empty default.
		int res = (mKozelContractConfiguration.getString("general3").equals(String.valueOf(1)))
				? 1
				: 0;
		return res;
	}

	@Override
	public int getGeneral4()
	{
		String value = mKozelContractConfiguration.getString("general4");
		// "0", "1" and "2" map to themselves. Anything else falls through to 3, which deckValues
		// turns into its last deck layout.
		if (value.equals(String.valueOf(0)))
		{
			return 0;
		}
		else if (value.equals(String.valueOf(1)))
		{
			return 1;
		}
		else if (value.equals(String.valueOf(2)))
		{
			return 2;
		}
		else
		{
			return 3;
		}
	}

	@Override
	public int getTrump1()
	{
		String value = mKozelContractConfiguration.getString("trump1");
		// An unrecognised or unset value gives -1 instead of a suit number.
		if (value.equals(String.valueOf(0)))
		{
			return 0;
		}
		else if (value.equals(String.valueOf(1)))
		{
			return 1;
		}
		else if (value.equals(String.valueOf(2)))
		{
			return 2;
		}
		else if (value.equals(String.valueOf(3)))
		{
			return 3;
		}
		else
		{
			return -1;
		}
	}

	@Override
	public int getCardWeight(int card, int trump)
	{
		// -1 means no card and is passed straight back.
		if (card == -1)
		{
			return -1;
		}
		int cardValue = UCard.getValue(card);
		int cardSuit = UCard.getSuit(card);
		int cardWeight = -1;
		boolean isTrump = (cardSuit == trump);

		// Non-trump cards weigh 0 to 5 and trump-suit cards 10 to 15. Values 10 and 11 of any
		// suit, and suit-0 cards of values 5 and 6, weigh 16 to 24 whatever the trump suit, so
		// isTrump always counts them. Values with no case keep -1.
		switch (cardValue)
		{
			case 0:
			{
				cardWeight = isTrump
						? 15
						: 5;
				break;
			}
			case 9:
			{
				if (isTrump)
				{
					cardWeight = 14;
				}
				else
				{
					cardWeight = 4;
				}
				break;
			}
			case 10:
			{
				// масть 0 старше остальных мастей
				cardWeight = (cardSuit != 0 ? cardSuit - 1 : 3) + 16;
				break;
			}
			case 11:
			{
				// Same suit order, shifted up by four to 20..23, so every value-11 card outranks
				// every value-10 card.
				cardWeight = (cardSuit != 0 ? cardSuit - 1 : 3) + 20;
				break;
			}
			case 12:
			{
				cardWeight = isTrump
						? 13
						: 3;
				break;
			}
			case 5:
			case 6:
			{
				// A suit-0 card of either value weighs 24, the top of the scale, even when another
				// suit is trump.
				if (cardSuit == 0)
				{
					cardWeight = 24;
				}
				else
				{
					cardWeight = isTrump
							? 10
							: 0;
				}
				break;
			}
			case 7:
			{
				cardWeight = isTrump
						? 11
						: 1;
				break;
			}
			case 8:
			{
				cardWeight = isTrump
						? 12
						: 2;
				break;
			}
		}
		return cardWeight;
	}

	@Override
	public int getCardPoint(int card)
	{
		int cardValue = UCard.getValue(card);
		// Values not listed below score 0.
		int point = 0;
		switch (cardValue)
		{
			case 10:
			{
				point = 2;
				break;
			}
			case 11:
			{
				point = 3;
				break;
			}
			case 12:
			{
				point = 4;
				break;
			}
			case 9:
			{
				point = 10;
				break;
			}
			case 0:
			{
				point = 11;
				break;
			}
		}
		return point;
	}

	@Override
	public int maxKocherga()
	{
		return 119;
	}

	@Override
	public int minKocherga()
	{
		// Derived from the maximum, so with 119 this returns 1; changing maxKocherga moves both
		// bounds.
		return 120 - maxKocherga();
	}

	@Override
	public boolean isTrump(int card, int trump)
	{
		// 10 is the lowest trump-suit weight, so this accepts trump-suit cards and the
		// suit-independent high cards. A missing card (-1) is never trump.
		return (getCardWeight(card, trump) >= 10);
	}

	@Override
	public int playerSize()
	{
		return gameSpace.playerSize;
	}

	@Override
	public int nextPlayer(int player)
	{
		// Wraps to seat 0: with four players, seat 3 gives 0.
		player++;
		return (player >= gameSpace.playerSize)
				? 0
				: player;
	}

	@Override
	public int nextTeamPlayer(int player)
	{
		// Skips one seat and wraps once: with four players, seat 3 gives 5-4 = 1. The input is
		// expected to be below playerSize.
		player = player + 2;
		return (player >= gameSpace.playerSize)
				? player - gameSpace.playerSize
				: player;
	}

	@Override
	public int getRetake1()
	{
		// The number of a check-number option is stored under a key derived from the option key.
		// hasRetake1 reads the on/off flag under the plain key.
		String key = CheckNumberPreference.getKeyNumber("reshuffle1");
		return mKozelContractConfiguration.getInt(key);
	}

	@Override
	public boolean hasRetake1()
	{
		return mKozelContractConfiguration.getBool("reshuffle1");
	}

	@Override
	public boolean hasRetake2()
	{
		return mKozelContractConfiguration.getBool("reshuffle2");
	}

	@Override
	public boolean hasRetake3()
	{
		return mKozelContractConfiguration.getBool("reshuffle3");
	}

	@Override
	public void addExcludedSuit(int bit, int suitId, int trumpSuit, byte[] cardMask)
	{
		// Index j is used directly as the card id, so the mask must be indexed by card id. Trump
		// cards of suitId keep their bit clear.
		for (int j = 0; j < cardMask.length; j++)
		{
			if ((UCard.getSuit(j) == suitId) && isTrump(j, trumpSuit))
			{
				continue;
			}
			if (UCard.getSuit(j) == suitId)
			{
				// The byte cast keeps only bits 0 to 7, so bit must be in that range to have any
				// effect.
				cardMask[j] = (byte) (cardMask[j] | (1 << bit));
			}
		}
	}

	@Override
	public void addExcludedTrump(int bit, int trumpSuit, byte[] cardMask)
	{
		for (int j = 0; j < cardMask.length; j++)
		{
			// Marks every card isTrump accepts, including the high cards that are trump in any
			// suit.
			if (isTrump(j, trumpSuit))
			{
				cardMask[j] = (byte) (cardMask[j] | (1 << bit));
			}
		}
	}

	@Override
	public int[] deckValues()
	{
		int deck[];
		// The deck layout follows getGeneral4's code from 0 to 3.
		switch (getGeneral4())
		{
			case 0:
				deck = UCard.DECK_6TJQKA;
				break;
			case 1:
				deck = UCard.DECK_7TJQKA;
				break;
			case 2:
				deck = UCard.DECK_689TJQKA;
				break;
			case 3:
				deck = UCard.DECK_789TJQKA;
				break;
			default:
				deck = UCard.DECK_789TJQKA;
				break;
		}
		return deck;
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		// Each part is read afresh, so the text shows the settings as they are at call time.
		s.append("Contract: ");
		s.append(" general3[").append(getGeneral3()).append("]");
		s.append(" general4[").append(getGeneral4()).append("]");
		s.append(" trump[").append(getTrump1()).append("]");
		s.append(" retake1[").append(getRetake1()).append("]");
		return s.toString();
	}
}
