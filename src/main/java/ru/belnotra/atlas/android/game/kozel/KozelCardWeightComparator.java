/*
 * Orders cards by a key of 100 times a suit rank plus the card weight. Trump cards are lifted to
 * suit rank 5, so they sort after every other suit. Weights come from the contract; without a
 * contract a fallback weight is used and no card is lifted.
 */
package ru.belnotra.atlas.android.game.kozel;

import java.util.Collection;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.CardWeightComparator;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;

public class KozelCardWeightComparator extends CardWeightComparator
{
	private Contract mContract;
	private int mSuitTrump;

	public static Collection<Integer> createSorter(Contract contract, int suitTrump)
	{
		// A TreeSet keeps only one of two cards whose keys are equal, such as two non-trump cards
		// of weight 0 in the same suit.
		return new TreeSet<Integer>(new KozelCardWeightComparator(contract, suitTrump));
	}

	/**
	 * Конструктор.
	 * @param contract интерфейс контракта
	 * @param suitTrump текущая козырная масть
	 */
	public KozelCardWeightComparator(Contract contract, int suitTrump)
	{
		super();
		mContract = contract;
		mSuitTrump = suitTrump;
	}
	
	@Override
	public int compare(Integer card1, Integer card2)
	{
		int sCard1 = Pack.getCard(card1);
		int suit1 = getConvertSuit(UCard.getSuit(sCard1));
		int w1 = getCardWeight(sCard1);
		int sCard2 = Pack.getCard(card2);
		int suit2 = getConvertSuit(UCard.getSuit(sCard2));
		int w2 = getCardWeight(sCard2);
		if (mContract != null)
		{
			if (mContract.isTrump(sCard1, mSuitTrump))
			{
				suit1 = 5;
			}
			if (mContract.isTrump(sCard2, mSuitTrump))
			{
				suit2 = 5;
			}
		}
		// Contract weights stay at or below 24, so the suit always dominates. A trump of weight 14
		// keys to 514, above a suit-2 card of weight 5 at 205.
		w1 = 100 * suit1 + w1;
		w2 = 100 * suit2 + w2;
		if (w1 < w2) return -1;
		if (w1 > w2) return 1;
		return 0;
	}

	@Override
	protected int getCardWeight(int card)
	{
		int w;
		if (mContract != null)
		{
			w = mContract.getCardWeight(card, mSuitTrump);
		}
		else
		{
			w = UCard.getDurakWeight(card);
		}
		return w;
	}

}
