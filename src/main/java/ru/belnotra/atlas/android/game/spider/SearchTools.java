/*
 * Locates cards and builds move candidates over the packs array, using the PacksFactory views with
 * name codes 6, 5 and 2 for columns, home and deck. packLocation turns a card hash or a blank
 * marker into coordinates written into a FlyAction. getFromPacks lists the start rows of the
 * same-suit descending tail of a source column, and getToPacks filters those candidates for a
 * target column or assigns a home pile. searchToPackLocation picks a single target for one card.
 * Because the views and the search set are shared static objects, a view fetched earlier is
 * retargeted by later calls, and searches must not overlap.
 */
package ru.belnotra.atlas.android.game.spider;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class SearchTools {

    private static final String TAG = "spider.SearchTools";

    /**
     * Returns the hash stored at the card's position and writes that position into action.
     * Matching compares getCardNDeck values, so flag bits in cardHash do not affect the search.
     * Non-blank cards are searched in columns, then home piles, then the deck, and each scan stops
     * at its first -1 slot. The first match wins; if nothing matches, action is left untouched and
     * cardHash is returned unchanged.
     */
    public static int packLocation(GameSpace gameData, FlyAction action, int cardHash, boolean isMeta) {
        int cardNDeck = Pack.getCardNDeck(cardHash);
        if (!Pack.isBlank(cardHash)) {
            PackList columns = PacksFactory.getColumnList(gameData.packs);
            PackList home;
            PackList deck;
            int hash;
            for(int i = 0; i < PacksFactory.MAX_COLUMN; i++) {
                columns.setColumn(i);
                for(int j = 0; j < columns.size(); j++) {
                    hash = columns.get(j);
                    if(hash == -1) {
                        break;
                    }
                    if(cardNDeck == Pack.getCardNDeck(hash)) {
                        action.set(i, j, 6, isMeta);
                        return hash;
                    }
                }
            }
            home = PacksFactory.getHomeList(gameData.packs);
            for(int i = 0; i < PacksFactory.MAX_HOME; i++) {
                home.setColumn(i);
                for(int j = 0; j < home.size(); j++) {
                    hash = home.get(j);
                    if(hash == -1) {
                        break;
                    }
                    if(cardNDeck == Pack.getCardNDeck(hash)) {
                        action.set(i, j, 5, isMeta);
                        return hash;
                    }
                }
            }
            deck = PacksFactory.getDeckList(gameData.packs);
            for(int i = 0; i < deck.size(); i++) {
                hash = deck.get(i);
                if(hash == -1) {
                    break;
                }
                if(cardNDeck == Pack.getCardNDeck(hash)) {
                    action.set(0, i, 2, isMeta);
                    return hash;
                }
            }
        } else {
            // Blank markers are matched against each column's stored blank, then each home pile's,
            // then the deck blank, always at row 0.
            int[] blanks = gameData.columnBlanks;
            for (int i = 0; i < blanks.length; i++) {
                if (cardNDeck == Pack.getCardNDeck(blanks[i])) {
                    action.set(i, 0, 6, isMeta);
                    return blanks[i];
                }
            }
            blanks = gameData.homeBlanks;
            for (int i = 0; i < blanks.length; i++) {
                if (cardNDeck == Pack.getCardNDeck(blanks[i])) {
                    action.set(i, 0, 5, isMeta);
                    return blanks[i];
                }
            }
            if(cardNDeck == Pack.getCardNDeck(gameData.deckBlank)) {
                action.set(0, 0, 2, isMeta);
                return gameData.deckBlank;
            }
        }
        Log.w(TAG, "Location not found pack " + cardHash);
        return cardHash;
    }

    /**
     * Only column sources (name 6) produce sub-packs; any other source leaves subCards unchanged.
     */
    public static void getSubPacks(int[] packs, FlyAction action, int fromCard, List<Integer> subCards) {
        switch(action.fromName) {
            case 6:
                getSubColumnsCardNDeck(packs, action.fromX, fromCard, subCards);
                return;
        }
    }

    public static void getFromPacks(int[] packs, FlyAction action, List<FlyAction> movePacks) {
        switch(action.fromName) {
            case 6:
                getFromColumnsPacks(packs, action, movePacks);
                return;
        }
    }

    /**
     * Only column (6) and home (5) targets are handled; any other target leaves toPacks as given.
     */
    public static void getToPacks(int[] packs, FlyAction action, List<FlyAction> toPacks) {
        switch(action.toName) {
            case 6:
                getToColumnsPacks(packs, action, toPacks);
                return;
            case 5:
                getToHomePacks(packs, action, toPacks);
                return;
        }
    }

    /**
     * Поиск места назначения для карты.
     * Если toHash равен -1, перебираем варианты из fromPacks в порядке приоритета
     * и берём первую колонку, на которую можно положить карту,
     * иначе ищем расположение toHash.
     *
     * @param gameData
     * @param cardHash  карта для которой находим целевой столбец
     * @param toHash    карта назначения или -1
     * @param fromPacks варианты мест назначения
     * @param movePoint пакет для записи точке назначения
     * @return куль найденной позиции, или -1
     */
    public static int searchToPackLocation(GameSpace gameData, int cardHash, int toHash,
                                           List<FlyAction> fromPacks, FlyAction movePoint) {
        // The sorted set orders the candidates with TapToMoveComparator, which is set up here with
        // the board and the moving card's suit; candidates that compare as equal are dropped by
        // the set. The first candidate accepted by searchToColumnPackLocation fills movePoint with
        // isMeta false, and its hash is returned. If none is accepted, the result stays -1 and
        // movePoint is untouched.
        if (toHash == -1) {
            int card = Pack.getCard(cardHash);
            sTapToMoveTargets.clear();// контейнер для подходящих мест
            ((TapToMoveComparator) sTapToMoveTargets.comparator()).set(gameData.packs, UCard.getSuit(card));
            sTapToMoveTargets.addAll(fromPacks);
            moveLoop:
            for(FlyAction info : sTapToMoveTargets) {
                toHash = searchToColumnPackLocation(gameData, card, info);
                if(toHash != -1) {
                    movePoint.set(info.toX, info.toY, info.toName, false);
                    break moveLoop;
                }

            }
            return toHash;
        } else {
            return packLocation(gameData, movePoint, toHash, false);
        }
    }

    /**
     * A toY of -1 marks an empty target column, which is accepted without a rank check. Otherwise
     * the target card must be exactly one value above the moving card, whatever its suit: a target
     * 9 with a card 8 gives the target hash, and a card 7 gives -1.
     */
    private static int searchToColumnPackLocation(GameSpace gameData, int card, FlyAction info) {
        if(info.toY == -1) {// blank
            return gameData.columnBlanks[info.toX];
        } else {
            int x = info.toX;
            int y = info.toY;
            PackList columns = PacksFactory.getColumnList(gameData.packs, x);
            int hash = columns.get(y);
            return (UCard.getValue(Pack.getCard(hash)) - UCard.getValue(card)) != 1
                    ? -1 : hash;
        }
    }

    /**
     * Shared across calls and cleared at the start of each search, so searchToPackLocation is not
     * reentrant.
     */
    private static final TreeSet<FlyAction> sTapToMoveTargets = new TreeSet<FlyAction>(new TapToMoveComparator());

    /**
     * Поиск под пакета карт, начиная с карты fromCard колонки col.
     * Под пакет добавляется, только если от fromCard до конца колонки идёт
     * последовательность одной масти.
     * @param packs
     * @param col
     * @param fromCard
     * @param subCards
     */
    private static void getSubColumnsCardNDeck(int[] packs, int col, int fromCard, List<Integer> subCards) {
        // Nothing is added unless fromCard carries flag 8192.
        if(fromCard == -1 || !Pack.isFlag(fromCard, 8192)) {
            return;
        }

        PackList columns = PacksFactory.getColumnList(packs, col);

        int index = columns.indexOf(fromCard);
        if(index < 0) {
            Log.e(TAG, "error getSubCards card no found " + UCard.getCardName(Pack.getCard(fromCard)));
            return;
        }

        int packCount = columns.getPackCount();
        if(index + 1 == packCount) {// только одна карта
            subCards.add(fromCard);
            return;
        }

        // раз мы не вошли в первое условие, то вторая карта читается нормально.
        int i;
        for(i = index; i < packCount; i++){
            int f = i + 1;
            if(f >= packCount) {
                break;
            }
            int c1 = Pack.getCard(columns.get(i));
            int c2 = Pack.getCard(columns.get(f));
            if(UCard.getValue(c1) - UCard.getValue(c2) != 1 || !UCard.compareSuit(c1, c2)) {
                break;
            }
        }
        // Example: rows from index to the end valued 9, 8, 7 of one suit let i reach the last row,
        // so all three hashes are added. A 9, then an 8 of another suit, then a 7 breaks at index
        // and adds nothing.
        if(i + 1 < packCount) {
            return;
        } else {
            for(i = index; i < packCount; i++) {
                // Unlike the public overload, this adds the raw hashes with their flags, not their
                // getCardNDeck values.
                subCards.add(columns.get(i));
            }
        }
    }

    /**
     * Adds the getCardNDeck values of the flagged cards that lie above the same-suit descending
     * run ending the column, leaving that run out. Example: row 0 unflagged, rows 1 to 5 flagged,
     * rows 3 to 5 valued 7, 6, 5 of one suit and row 2 a 9; flagIndex is 0, i stops at 3, and rows
     * 1 and 2 are added.
     */
    public static void getSubColumnsCardNDeck(int[] packs, int col, Collection<Integer> subCards) {
        PackList columns = PacksFactory.getColumnList(packs, col);

        int packCount = columns.getPackCount();
        if(packCount < 2) {// меньше двух карт
            return;
        }

        int n = packCount - 1;// индекс последней карты, с неё начинаем проверку
        // индекс ближайшей снизу карты без флага 8192
        int flagIndex = n;
        while(flagIndex > -1) {
            if(!Pack.isFlag(columns.get(flagIndex), 8192)) {
                break;
            }
            flagIndex--;
        }

        // начало последовательности одной масти в конце колонки
        int i = n;
        int c1;
        int c2;
        // The run stops at the first card after the unflagged one. When the last card itself is
        // unflagged, flagIndex equals n and the final loop adds nothing.
        while(i - 1 >= 0 && i - 1 != flagIndex) {
            c1 = Pack.getCard(columns.get(i - 1));
            c2 = Pack.getCard(columns.get(i));
            if(UCard.getValue(c1) - UCard.getValue(c2) != 1 || !UCard.compareSuit(c1, c2)) {
                break;
            }
            i--;
        }

        for(int j = flagIndex + 1; j < i; j++) {
            subCards.add(Pack.getCardNDeck(columns.get(j)));
        }
    }

    /**
     * Counts the last card plus each card above it that carries flag 8192 and is one value higher
     * in the same suit. Flagged 8 and 7 over a 6 of one suit give 3, and the result is 1 even when
     * getPackCount is 0.
     */
    public static int aboveColumnsPackCount(PackList columns) {
        int packCount = columns.getPackCount();
        int sub = packCount - 1;
        int count = 1;
        while(sub > -1) {
            int p1 = sub - 1;
            if(p1 < 0) {
                break;
            }
            int cur = columns.get(p1);
            if(Pack.isFlag(cur, 8192)) {
                int c1 = Pack.getCard(columns.get(sub));
                int c2 = Pack.getCard(cur);
                if(UCard.getValue(c2) - UCard.getValue(c1) == 1 && UCard.compareSuit(c1, c2)) {
                    count++;
                    sub--;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Adds one cloned action for each row the move could start from. The last card goes in first,
     * and each row of the run above it is inserted at the front, so a run on rows 4 to 6 yields
     * fromY 4, 5, 6 in that order. An empty first slot yields nothing.
     */
    private static void getFromColumnsPacks(int[] packs, FlyAction info, List<FlyAction> movePacks) {
        PackList columns = PacksFactory.getColumnList(packs, info.fromX);
        if(columns.get(0) == -1) {
            return;
        }
        int packCount = columns.getPackCount();
        FlyAction item = info.clone();
        item.fromY = packCount - 1;
        movePacks.add(item);
        int sub = packCount - 1;
        while(sub > -1) {
            int p1 = sub - 1;
            if(p1 < 0) {
                break;
            }
            int cur = columns.get(p1);
            if(Pack.isFlag(cur, 8192)) {
                int c1 = Pack.getCard(columns.get(sub));
                int c2 = Pack.getCard(cur);
                if(UCard.getValue(c2) - UCard.getValue(c1) == 1 && UCard.compareSuit(c1, c2)) {
                    item = info.clone();
                    item.fromY = p1;
                    movePacks.add(0, item);
                    sub--;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    private static void getToColumnsPacks(int[] packs, FlyAction info, List<FlyAction> toPacks) {
        PackList columns = PacksFactory.getColumnList(packs, info.toX);
        // An empty target drops candidates from the front while their fromY is below info.fromY,
        // then gives the rest toY 0, 1, 2 in order. Example: fromY 4, 5, 6 with info.fromY 5 keep
        // 5 and 6 at toY 0 and 1.
        if(columns.get(0) == -1) {
            while(!toPacks.isEmpty()) {
                if(toPacks.get(0).fromY < info.fromY) {
                    toPacks.remove(0);
                } else {
                    break;
                }
            }
            for(int i = 0; i < toPacks.size(); i++) {
                toPacks.get(i).toY = i;
            }
            return;
        }
        int packCount = columns.getPackCount();
        // конечная позиция колонки
        int endCard = Pack.getCard(columns.get(packCount - 1));

        int start = 0;

        PackList mItems = PacksFactory.getPackList(packs, info.fromX, info.fromName);
        boolean section = false;
        // Candidates are removed until one carries flag 8192 and is one value below endCard; every
        // later candidate is then kept and stacked on the next free rows, with no suit check.
        // Example: four target cards ending in a 9 and candidates 10, 8, 7 drop the 10, then place
        // the 8 at toY 4 and the 7 at toY 5.
        while(start < toPacks.size()) {
            FlyAction item = toPacks.get(start);
            int hash = mItems.get(item.fromX, item.fromY);
            int card = Pack.getCard(hash);
            if(!section) {
                section = Pack.isFlag(hash, 8192) && UCard.getValue(endCard) - UCard.getValue(card) == 1;
            }
            if(section) {
                packCount++;
                item.toY = packCount - 1;

                start++;
            } else {
                toPacks.remove(start);
            }
        }
    }

    /**
     * Sends every block to the highest-numbered home pile whose first slot is -1, falling back to
     * pile 0 when none is empty; toY is not changed.
     */
    private static void getToHomePacks(int[] packs, FlyAction info, List<FlyAction> blocks) {
        PackList home = PacksFactory.getHomeList(packs);
        int toIndex = 0;
        for(int i = PacksFactory.MAX_HOME - 1; i > -1; i--) {
            if(home.get(i, 0) == -1) {
                toIndex = i;
                break;
            }
        }
        Iterator<FlyAction> iterator = blocks.iterator();
        while(iterator.hasNext()) {
            iterator.next().toX = toIndex;
        }
    }

}
