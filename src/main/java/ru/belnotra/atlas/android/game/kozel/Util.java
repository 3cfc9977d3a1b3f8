/*
 * Static helpers that turn a GameSpace into a LeadGame seen from the seat of the player to move,
 * rotate absolute seat numbers and player bitmasks into relative ones, and format or pack round
 * results. Rotation always assumes four seats.
 */
package ru.belnotra.atlas.android.game.kozel;

import android.content.Context;

import java.util.Arrays;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.BoardList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.environment.LeadBoardListFactory;
import ru.belnotra.atlas.android.game.kozel.environment.LeadGame;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;

/**
 * Класс вспомогательных методов.
 */
public final class Util {
	
	private static final String TAG = "kozel.Util";
	
	public static LeadGame createKozelLeadGame(final GameSpace o, Contract contract) {
		int round = o.numRound;
		int playersSize = o.playerSize;
		int player = o.playerMove;
		int suit = o.suitTrump;
		// Seats are rotated so that the mover is seat 0; the dealer is converted the same way
		// below.
		int begin = convertRelatively(o.playerBeginDrawing, player);
		int lead = o.numCardDrawing;
		byte[] table = new byte[67];
		int skin = o.rowMove;

		cardsToLeadBoard(table, o.packs, player, playersSize);

		int draw = convertRelatively(o.playerDealing, player);

		LeadGame lg = new LeadGame(contract, table, null, round,
		    begin, lead, skin, suit, draw);

		return lg;
	}
	
	/**
	 * Each byte is a bitmask of absolute players; bit j moves to bit convertRelatively(j, next).
	 * For example, next 2 and value 8 (player 3) give value 2 (relative seat 1). Zero bytes stay
	 * zero.
	 */
	public static byte[] convertExcludedCards(byte excl[], int next, int playersSize) {
		byte conv[] = new byte[excl.length];
		
		for (int i = 0; i < excl.length; i++) {
			int ex = excl[i];
			if (ex == 0) {
				continue;
			}
			
			for (int j = 0; j < playersSize; j++) {
				if ((ex & (1 << j)) > 0) {
					int a = convertRelatively(j, next);
					conv[i] |= (1 << a);
				}
			}
		}
		
		return conv;
	}
	
	/**
	 * Заполнить таблицу игры картами игроков видом сверху и вида колоды, по которой игрок
	 * ходит.
	 * @param out таблица
	 * @param packs паки
	 * @param next порядковый номер игрока чей сейчас ход
	 */
	public static void cardsToLeadBoard(byte out[], int packs[], int next, int playersSize) {
		// The whole table is reset to -1 before the lists write into it.
		Arrays.fill(out, (byte) -1);
		
		PackList allDecks = PacksFactory.getPlayerList(packs);
		PackList moves = PacksFactory.getMovesList(packs);
		BoardList visible = LeadBoardListFactory.getVisibleList(out);
		BoardList hidden = LeadBoardListFactory
		    .getCardsList(out, 4);
		BoardList places = LeadBoardListFactory.getTrickList(out);
		int rowCount;
		int playerCount = playersSize;

		// collect players decks
		for (int i = 0; i < playerCount; i++) {
			allDecks.setColumn(i);
			int abs = convertRelatively(i, next);
			rowCount = allDecks.size();
			
			for (int j = 0; j < rowCount; j++) {
				int pack = allDecks.get(j);
				
				if (pack == -1) {
					continue;
				}
				int card = Pack.getCard(pack);
				
				// Cards of other seats without flag 131072 go to one shared hidden list with no
				// seat; the mover's own cards and flagged cards go to the visible column of their
				// relative seat.
				if (abs != 0 && !Pack.isFlag(pack, 131072)) {
					hidden.add(card);
					continue;
				}
				
				visible.setColumn(abs);
				visible.add(card);
			}

			// определить атаки
			places.setColumn(abs);
			rowCount = places.size();
			for (int j = 0; j < rowCount; j++) {
				// Table moves are stored row by row with the absolute player as offset, and are
				// written under the relative seat.
				int pack = moves.get(j * playersSize + i);
				
				if (pack == -1) {
					continue;
				}
				int deck = Pack.getCard(pack);
				places.add(deck);
			}
		}
	}

	public static String endRoundMessage(final Context context, int endRound) {
		int resId;

		// 0 and 100 both give the eggs text, for either side.
		if (endRound == 0 || endRound == 100) {// яйца
			return context.getString(R.string.kozel_score_eggs);
		}

		final int flag;
		// Values above 100 belong to the other team; for example 104 gives the "they" text with
		// the score-4 text. Any value other than 2, 4 or 6 falls to the score-2 text.
		if (endRound > 100) {
			flag = R.string.kozel_score_comments_they;
			endRound -= 100;
		} else {
			flag = R.string.kozel_score_comments_you;
		}

		switch (endRound) {
			default:
			case 2:
				resId = R.string.kozel_score_2;
				break;
	
			case 4:
				resId = R.string.kozel_score_4;
				break;
	
			case 6:
				resId = R.string.kozel_score_6;
				break;
		}

		return context.getString(flag, context.getString(resId));
	}

	/**
	 * Конвертация позиции игрока абсолютной в относительную
	 * @param abs абсолютная позиция игрока
	 * @param next порядковый номер игрока чей сейчас ход
	 * @return относительная позиция игрока
	 */
	public static int convertRelatively(final int abs, final int next) {
		// Needs both seats within 0 to 3; for example abs 1, next 3 gives 2, and abs 3, next 1
		// gives 6 - 4 = 2.
		int relative = abs - next + 4;
		return relative > 3 ? relative - 4 : relative;
	}
	
	/**
	 * Упаковать игрока.
	 * @param aPlayer порядковый номер игрока
	 * @param aResult результат розыгрыша
	 */
	public static int packScore(final int aPlayer, final int aResult) {
		// Only player 0 keeps the plain result; any other value adds 100, so player 2 with result
		// 4 gives 104.
		return aPlayer == 0 ? aResult : 100 + aResult;
	}
	
	/**
	 * Распаковать игрока
	 * @param aPlayerData
	 * @return если возвращается 0, то игрок 1 команда, если 1, то 2 команда  
	 */
	public static int unpackPlayer(final int aPlayerData) {
		// Reverses packScore: below 100 gives 0, anything else gives 1.
		return aPlayerData < 100 ? 0 : 1; 
	}

}
