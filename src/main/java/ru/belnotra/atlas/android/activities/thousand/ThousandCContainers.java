/*
 * Gives the generic card-container code the Thousand layout: for each player a hand, a place in
 * the table centre and a pile of taken tricks. setGameSpace hands over the game state first;
 * getSortedPacks then reads from that state which cards belong in each container, and
 * getCardLayout finds the view for each one and wires touch, click and drag handling to the manual
 * player's hand and to the centre. onLockUi turns all these listeners on and off together.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.Trick;
import ru.belnotra.atlas.android.game.thousand.TCardWeightComparator;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.search.Tools;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.HomeCardClickListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.OverlapXYLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Контейнеры карт "Тысячи": рука (0) и взятки (9) каждого игрока и центр стола (1) - один
 * OverlapXYLayout с местом (BlankView) для карты каждого игрока в текущей взятке или прикупе.
 * Места игроков считаются относительно ручного игрока (0 - юг).
 */
public class ThousandCContainers extends CContainers {

    private final ThousandController mAc;

    private final CardClickListener mCClickListener;
    private final CardClickListener mHomeCClickListener;
    private final CardTouchListener mCTouchListener;

    /**
     * The game's packed card array, read through PacksFactory for hands and for the moves table.
     */
    private int[] mPacks;
    /**
     * One pack per player for that player's place in the centre; its FLAG_VIS bit decides whether
     * the place is shown.
     */
    private int[] mMoveBlanks;
    private Trick[] mTricks;
    /**
     * Row of the current trick in the moves table; every row before it is a finished trick.
     */
    private int mRowMove;
    private int mManualPlayer;
    private boolean mFlagGameOver;

    public ThousandCContainers(ThousandController ac) {
        super(ac);
        mAc = ac;
        mCClickListener = new CardClickListener(ac);
        mHomeCClickListener = new HomeCardClickListener(ac);
        mCTouchListener = new CardTouchListener(ac);
    }

    /**
     * Вызывается до построения контейнеров; массивы хранятся по ссылке.
     *
     * @param tricks взятки раздачи (null у клиента сетевой игры - стопки взяток пусты)
     */
    public void setGameSpace(int[] packs, int[] moveBlanks, Trick[] tricks, int rowMove,
                             int manualPlayer, boolean flagGameOver) {
        mPacks = packs;
        mMoveBlanks = moveBlanks;
        mTricks = tricks;
        mRowMove = rowMove;
        mManualPlayer = manualPlayer;
        mFlagGameOver = flagGameOver;
    }

    @Override
    protected ArrayList<FlyAction> getFlyActions() {
        // Three containers per player (hand 0, centre 1, tricks 9), so the list is sized exactly.
        ArrayList<FlyAction> list = new ArrayList<>(3 * PacksFactory.MAX_PLAYER);
        for (int i = 0; i < PacksFactory.MAX_PLAYER; i++) {
            list.add(new FlyAction(i, 0));
            list.add(new FlyAction(i, 1));
            list.add(new FlyAction(i, 9));
        }
        return list;
    }

    /**
     * Рука - все карты игрока; центр - его карта текущей взятки (строки rowMove); взятки - карты
     * сыгранных взяток (строки до rowMove), которые он взял.
     */
    @Override
    public Collection<Integer> getSortedPacks(int player, int name) {
        ArrayList<Integer> list = new ArrayList<>();
        switch (name) {
            case 0: {
                PackList hand = getPackList(player, 0);
                for (int i = 0; i < hand.size(); i++) {
                    // Empty slots of the hand hold -1 and are skipped.
                    int pack = hand.get(player, i);
                    if (pack != -1) list.add(pack);
                }
                break;
            }
            case 1: {
                // Once every move row is used, mRowMove reaches MAX_MOVES_ROWS and the centre is
                // left empty instead of reading past the table.
                if (mRowMove < PacksFactory.MAX_MOVES_ROWS) {
                    int pack = getPackList(player, 1).get(mRowMove);
                    if (pack != -1) list.add(pack);
                }
                break;
            }
            case 9: {
                if (mTricks == null) break;
                PackList moves = PacksFactory.getMovesList(mPacks);
                // Only finished rows (below mRowMove) that this player won are collected; the
                // length of the tricks array also bounds the loop.
                for (int row = 0; row < mRowMove && row < mTricks.length; row++) {
                    Trick trick = mTricks[row];
                    if (trick == null || trick.playerWinTrick != player) continue;
                    // The trick is read from its leader's column, stepping with
                    // GameUtil.nextPlayer MAX_PLAYER times, so the cards come out in turn order;
                    // empty cells (-1) are skipped.
                    int column = trick.playerBeginDrawing;
                    for (int i = 0; i < PacksFactory.MAX_PLAYER; i++) {
                        int pack = moves.get(column, row);
                        if (pack != -1) list.add(pack);
                        column = GameUtil.nextPlayer(PacksFactory.MAX_PLAYER, column);
                    }
                }
                break;
            }
        }
        return list;
    }

    @Override
    public PackList getPackList(int player, int name) {
        return PacksFactory.getPackList(mPacks, player, name);
    }

    @Override
    public void onPause() {
        mCTouchListener.onCancel();
    }

    @Override
    public void onLockUi(int status, int selector, boolean lock, boolean lockT) {
        // Only the drag flag (6) locks the cards.
        if (status != 6) {
            // When status is 6 the given lock applies; otherwise the call only matters if selector
            // is 6, and then lockT is used; any other call returns without change.
            if (selector != 6) return;
            lock = lockT;
        }
        // All three listeners get the same value, so dragging and both kinds of click stop and
        // resume together.
        mCTouchListener.setLockTouch(lock);
        mCClickListener.setLockTouch(lock);
        mHomeCClickListener.setLockTouch(lock);
    }

    @Override
    protected void initCardContainers() {
        super.initCardContainers();
        // Relies on setGameSpace having run first, since mFlagGameOver decides whether the
        // game-over text shows.
        mAc.getGameMainView().findViewById(R.id.gameArenaGameOverText)
                .setVisibility(mFlagGameOver ? View.VISIBLE : View.GONE);
    }

    @Override
    protected OverlapLayout getCardLayout(FlyAction flyAction) {
        final ViewGroup mainView = mAc.getGameMainView();
        final GameConfig_v3 config = mAc.getGameConfig();
        final int player = flyAction.fromX;
        // Seat relative to the manual player (0 south, 1 west, 2 east, as getPlayerContId maps
        // it); it picks the view ids and the centre's child index.
        final int relatively = Tools.convertRelatively(player, mManualPlayer);

        OverlapLayout result = null;
        switch (flyAction.fromName) {
            case 0: {
                result = (OverlapLayout) mainView.findViewById(getPlayerContId(relatively));
                // The first child of each hand layout is its BlankView placeholder.
                result.setBlankView((BlankView) result.getChildAt(0));
                // Only the manual player's hand takes touches, clicks and drags and keeps its
                // cards sorted by TCardWeightComparator; dragging is off when the config asks for
                // moves by click only.
                if (player == mManualPlayer) {
                    result.setOnCardTouchListener(mCTouchListener);
                    result.setOnCardClickListener(mCClickListener);
                    result.setDragMode(!config.isMoveByClickOnly());
                    result.setSorter(new TreeSet<Integer>(new TCardWeightComparator()));
                } else {
                    result.setFocusable(true);
                    result.setFocusableInTouchMode(true);
                    // Pressing another player's hand hides that player's bar until release.
                    result.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction() & MotionEvent.ACTION_MASK;
                            mAc.setVisibilityPlayerBar(relatively,
                                    action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE);
                            // Returning true consumes the event, so this hand also receives the
                            // rest of the gesture.
                            return true;
                        }
                    });
                }
                break;
            }
            case 1: {
                OverlapXYLayout center = (OverlapXYLayout) mainView.findViewById(R.id.view_card_center);
                // The centre holds one BlankView child per seat, at the relative seat's index, and
                // maps the player to that index.
                BlankView blank = (BlankView) center.getChildAt(relatively);
                center.setBlankView(player, blank);
                center.setIndexCardView(player, relatively);
                center.setDragMode(!config.isMoveByClickOnly());
                center.setOnCardTouchListener(mCTouchListener);

                int pack = mMoveBlanks[player];
                blank.setOnClickListener(mHomeCClickListener);
                // The pack is kept as the blank's tag for the click listener; a pack without
                // FLAG_VIS makes the place INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                blank.setTag(pack);
                blank.setVisibility(Pack.isFlag(pack, Pack.FLAG_VIS) ? View.VISIBLE : View.INVISIBLE);
                CardResources.getInstance().setView(center, pack, blank);
                result = center;
                break;
            }
            case 9: {
                result = (OverlapLayout) mainView.findViewById(getTrickContId(relatively));
                // When the layout has no trick pile for this seat, null is returned.
                if (result != null) {
                    result.setBlankView((BlankView) result.getChildAt(0));
                }
                break;
            }
        }
        return result;
    }

    /**
     * Maps a relative seat to its hand layout; any seat other than 0, 1 or 2 gives 0.
     */
    private static int getPlayerContId(int relatively) {
        switch (relatively) {
            case 0:
                return R.id.view_card_players_south;
            case 1:
                return R.id.view_card_players_west;
            case 2:
                return R.id.view_card_players_east;
        }
        return 0;
    }

    /**
     * Same mapping as getPlayerContId, for the trick piles.
     */
    private static int getTrickContId(int relatively) {
        switch (relatively) {
            case 0:
                return R.id.trickCardsPlayer_south;
            case 1:
                return R.id.trickCardsPlayer_west;
            case 2:
                return R.id.trickCardsPlayer_east;
        }
        return 0;
    }
}
