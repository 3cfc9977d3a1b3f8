/*
 * Connects Nine game state to the card layout views. setGameSpace stores the pack array, the
 * per-column move blanks and the game-over flag. getPackList, getCardLayout and initCardContainers
 * read these fields, so setGameSpace has to run first. getFlyActions names one container per
 * player (name 0) and four centre columns (name 1), and getCardLayout wires each one to listeners,
 * sorters and blank views. The three listeners are shared by all containers and locked together by
 * onLockGameArena.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.support.annotation.NonNull;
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
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.durak.DurakCardComparator;
import ru.belnotra.atlas.android.game.nine.NineCardComparator;
import ru.belnotra.atlas.android.game.nine.PacksFactory;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.HomeCardClickListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class NineCContainers extends CContainers {
    private NineController mAc;

    private int[] mPacks;
    private int[] mMovesBlanks;
    private boolean mFlagGameOver;

    private final CardClickListener mCClickListener;
    private final CardClickListener mHomeCClickListener;
    private final CardTouchListener mCTouchListener;

    public NineCContainers(@NonNull GameController ac) {
        super(ac);
        mAc = (NineController) ac;
        mCClickListener = new CardClickListener(ac);
        mHomeCClickListener = new HomeCardClickListener(ac);
        mCTouchListener = new CardTouchListener(ac);
    }

    public void setGameSpace(int[] packs, int[] movesBlanks, boolean isGameOver) {
        mPacks = packs;
        mMovesBlanks = movesBlanks;
        mFlagGameOver = isGameOver;
    }

    @Override
    protected ArrayList<FlyAction> getFlyActions() {
        // For example, three players give seven actions: players 0 to 2, then columns 0 to 3.
        int playersSize = mAc.getGameConfig().getPlayersSize();
        ArrayList<FlyAction> list = new ArrayList<>();
        for (int i = 0; i < playersSize; i++) list.add(new FlyAction(i, 0));
        for (int i = 0; i < 4; i++) list.add(new FlyAction(i, 1));
        return list;
    }

    /**
     * Copies the container's packs in their existing order and skips the empty slots marked -1.
     */
    @Override
    public Collection<Integer> getSortedPacks(int name, int x) {
        PackList packsList = getPackList(name, x);

        int s = packsList.size();
        Collection<Integer> packs = new ArrayList<Integer>(s);
        int pack;
        for (int i = 0; i < s; i++) {
            pack = packsList.get(i);
            if (pack != -1) packs.add(pack);
        }

        return packs;
    }

    @Override
    public PackList getPackList(int name, int x) {
        return PacksFactory.getPackList(mPacks, name, x);
    }

    @Override
    public void onPause() {
        // Cancels any touch in progress so a drag does not survive the pause.
        mCTouchListener.onCancel();
    }

    public void onLockGameArena(boolean isLock) {
        mCTouchListener.setLockTouch(isLock);
        mCClickListener.setLockTouch(isLock);
        mHomeCClickListener.setLockTouch(isLock);
    }

    @Override
    protected void initCardContainers() {
        super.initCardContainers();

        View goText = mAc.getGameMainView().findViewById(R.id.gameArenaGameOverText);
        // The game-over text follows the flag stored by setGameSpace.
        goText.setVisibility(mFlagGameOver? View.VISIBLE: View.GONE);
    }

    @Override
    protected OverlapLayout getCardLayout(FlyAction action) {
        ViewGroup root = mAc.getGameMainView();
        OverlapLayout ol = null;
        GameConfig_v3 gameConfig = mAc.getGameConfig();

        int x = action.fromX;
        int name = action.fromName;
        switch (name) {
        case 0: {
            ol = (OverlapLayout) root.findViewById(getContId(x));
            BlankView blankView = (BlankView) ol.getChildAt(0);
            ol.setBlankView(blankView);

            // Only player 0 (south) gets the touch and click listeners, drag when moves are not
            // click-only, and a DurakCardComparator sorter. The other hands are made focusable
            // only.
            if (x == 0) {
                ol.setOnCardTouchListener(mCTouchListener);
                ol.setOnCardClickListener(mCClickListener);
                ol.setDragMode(! gameConfig.isMoveByClickOnly());
                TreeSet<Integer> sorted = new TreeSet<>(new DurakCardComparator());
                ol.setSorter(sorted);
            } else {
                ol.setFocusable(true);
                ol.setFocusableInTouchMode(true);
            }

            break;
        }
        case 1: {
            ViewGroup layout = (ViewGroup) root.findViewById(R.id.view_card_center);
            // Column x is the x-th child of the centre view, and that child's first child is its
            // blank home view.
            ol = (OverlapLayout) layout.getChildAt(x);
            ol.setDragMode(! gameConfig.isMoveByClickOnly());
            ol.setOnCardTouchListener(mCTouchListener);
            ol.setOnCardClickListener(mCClickListener);
            ol.setSorter(new TreeSet<Integer>(new NineCardComparator()));

            // home for card
            BlankView home = (BlankView) ol.getChildAt(0);
            ol.setBlankView(home);
            home.setOnClickListener(mHomeCClickListener);

            // mMovesBlanks is indexed by column. Attribute 4096 decides whether the home is shown;
            // INVISIBLE keeps its space in the layout. The pack is kept as the view's tag.
            int pack = mMovesBlanks[x];
            boolean isV = Pack.isFlag(pack, 4096);
            home.setVisibility(isV? View.VISIBLE: View.INVISIBLE);
            home.setTag(pack);

            CardResources cardResources = CardResources.getInstance();
            cardResources.setView(ol, pack, home);

            break;
        }
        }

        return ol;
    }

    /**
     * Maps players 0, 1 and 2 to the south, west and east containers; other indices give 0.
     */
    private static int getContId(int player) {
        switch (player) {
        case 0: return R.id.view_card_players_south;
        case 1: return R.id.view_card_players_west;
        case 2: return R.id.view_card_players_east;
        }

        return 0;
    }

    /**
     * Maps centre columns 0 to 3 to 2, 1, 3 and 0; any other column gives -1.
     */
    public static int getBindMoveSuitOfColumn(int column) {
        switch (column) {
        case 0: return 2;
        case 1: return 1;
        case 2: return 3;
        case 3: return 0;
        }

        return -1;
    }
}
