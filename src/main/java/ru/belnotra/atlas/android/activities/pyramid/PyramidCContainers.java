/*
 * Builds and wires the card containers of one game board on top of CContainers. Containers are
 * described as fly actions, and getCardLayout resolves each one to an OverlapLayout in the game
 * view. It attaches shared click, touch and deck-back listeners, which onLockUi and onPause later
 * lock or cancel. Pack lists and blank ids come from a GameSpace that must be supplied through
 * setGameSpace before containers are initialised or pack lists are queried, because those paths
 * dereference it directly.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.pyramid.GameSpace;
import ru.belnotra.atlas.android.game.pyramid.PacksFactory;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class PyramidCContainers extends CContainers {
    /**
     * Supplies blank ids, flags and packs; it stays null until setGameSpace is called.
     */
    private GameSpace mGs;
    private PyramidController mAc;
    /**
     * Created once per instance and shared by the layouts that use them, so a single setLockTouch
     * call covers all of those layouts.
     */
    private final CardClickListener mCClickListener;
    private final CardTouchListener mCTouchListener;
    private final PyramidController.DeckBackClickListener mDeckBackClickListener;
    private GameConfig_v3 mGameConfig;

    public PyramidCContainers(PyramidController ac) {
        super(ac);
        mAc = ac;
        mCClickListener = new CardClickListener(ac);
        mCTouchListener = new CardTouchListener(ac);
        mDeckBackClickListener = new PyramidController.DeckBackClickListener(ac);
        mGameConfig = mAc.getGameConfig();
    }

    public void setGameSpace(GameSpace gameSpace) {
        mGs = gameSpace;
    }

    @Override
    protected ArrayList<FlyAction> getFlyActions() {
        ArrayList<FlyAction> list = new ArrayList<>();
        // Container 6 gets 28 entries, indices 0 to 27, which getCardLayout finds by the view tags
        // "0" to "27"; containers 5, 7 and 8 each get one entry at index 0.
        for (int i = 0; i < 28; ++i) {
            list.add(new FlyAction(i, 6));
        }
        list.add(new FlyAction(0, 5));
        list.add(new FlyAction(0, 7));
        list.add(new FlyAction(0, 8));
        return list;
    }

    @Override
    public Collection<Integer> getSortedPacks(int fromId, int toId) {
        PackList packList = getPackList(fromId, toId);
        int size = packList.size();
        Collection<Integer> blanks = new ArrayList<>(size);
        // Entries are copied in order until the first -1, which ends the list; for example [3, 9,
        // -1, 4] gives [3, 9].
        for (int i = 0; i < size; ++i) {
            int b = packList.get(i);
            if (b == -1) {
                break;
            }
            blanks.add(b);
        }
        return blanks;
    }

    @Override
    public PackList getPackList(int fromId, int toId) {
        return PacksFactory.getPackList(mGs.packs, fromId, toId);
    }

    @Override
    public void onPause() {
        mCTouchListener.onCancel();
    }

    @Override
    public void onLockUi(int fromId, int toId, boolean lockViewTouchForGameProcess,
                         boolean lockViewTouchForBackProcess) {
        // Only moves from or to the pyramid columns (id 6) affect the lock state
        if (fromId != 6) {
            if (toId != 6) {
                return;
            }
            // A move into container 6 from elsewhere uses the back-process value instead; for
            // example fromId 8 and toId 6 lock touch only when lockViewTouchForBackProcess is
            // true.
            lockViewTouchForGameProcess = lockViewTouchForBackProcess;
        }
        mCTouchListener.setLockTouch(lockViewTouchForGameProcess);
        mCClickListener.setLockTouch(lockViewTouchForGameProcess);
        mDeckBackClickListener.setLockTouch(lockViewTouchForGameProcess);
    }

    @Override
    protected void initCardContainers() {
        super.initCardContainers();
        ViewGroup gameMainView = mAc.getGameMainView();
        View gt = gameMainView.findViewById(R.id.gameArenaGameOverText);
        // The game-over text is shown only while flag 4 of the game space is set; otherwise it is
        // removed from the layout.
        gt.setVisibility(mGs.flags.get(4) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected OverlapLayout getCardLayout(FlyAction flyAction) {
        OverlapLayout layout;
        ViewGroup gameMainView = mAc.getGameMainView();
        BlankView blankView;
        switch (flyAction.fromName) {
            case 6:
                layout = (OverlapLayout) gameMainView.findViewWithTag(String.valueOf(flyAction.fromX));
                initCardLayout(layout, mGs.columnBlanks[flyAction.fromX]);
                // Only layout 0 registers the closed deck, open deck and home layouts as max-size
                // listeners, after removeOnMaxSizeListener is called on it.
                if (flyAction.fromX == 0) {
                    layout.removeOnMaxSizeListener();
                    layout.addOnMaxSizeListener((OverlapLayout)
                            gameMainView.findViewById(R.id.deck_back));
                    layout.addOnMaxSizeListener((OverlapLayout)
                            gameMainView.findViewById(R.id.deck_face));
                    layout.addOnMaxSizeListener((OverlapLayout)
                            gameMainView.findViewById(R.id.home));
                }
                break;
            case 5:
                layout = (OverlapLayout) gameMainView.findViewById(R.id.home);
                initCardLayout(layout, mGs.homeBlank);
                break;
            case 7:
                // The closed deck skips initCardLayout. Its blank view gets only the deck-back
                // click listener and its tag, with no card touch or click listeners, drag mode,
                // visibility change or card resources.
                layout = (OverlapLayout) gameMainView.findViewById(R.id.deck_back);
                blankView = (BlankView) layout.getChildAt(0);
                layout.setBlankView(blankView);
                blankView.setOnClickListener(mDeckBackClickListener);
                blankView.setTag(mGs.closedDeckBlank);
                break;
            case 8:
                layout = (OverlapLayout) gameMainView.findViewById(R.id.deck_face);
                initCardLayout(layout, mGs.openDeckBlank);
                break;
            // Any other container name has no layout and yields null.
            default:
                return null;
        }

        return layout;
    }

    /**
     * Prepares a face-up container with card listeners and drag mode, and takes child 0 as its
     * blank view, tagged with blankId and passed with the layout to CardResources.
     */
    private void initCardLayout(OverlapLayout layout, int blankId) {
        layout.setOnCardTouchListener(mCTouchListener);
        layout.setOnCardClickListener(mCClickListener);
        // Dragging is turned off when the configuration allows moving by click only.
        layout.setDragMode(!mGameConfig.isMoveByClickOnly());
        BlankView blankView = (BlankView) layout.getChildAt(0);
        layout.setBlankView(blankView);
        blankView.setOnClickListener(mCClickListener);
        // The blank shows only when blankId carries flag 4096; otherwise it is invisible but still
        // takes up space.
        blankView.setVisibility(Pack.isFlag(blankId, 4096) ? View.VISIBLE : View.INVISIBLE);
        blankView.setTag(blankId);
        CardResources.getInstance().setView(layout, blankId, blankView);
    }
}
