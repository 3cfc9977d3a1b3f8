/*
 * Builds and wires the solitaire card layouts from the current GameSpace, and decides when touch
 * input is locked during moves. getFlyActions lists every slot to lay out, and getCardLayout turns
 * each slot into a configured OverlapLayout that shares one set of listeners. setGameSpace must
 * run before any layout or pack lookup, because getPackList, getCardLayout and initCardContainers
 * all read mGs. onLockUi and onPause act only on the shared listeners, so locking or cancelling
 * reaches every layout at once.
 */
package ru.belnotra.atlas.android.activities.solitaire;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.solitaire.GameSpace;
import ru.belnotra.atlas.android.game.solitaire.PacksFactory;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class SolCContainers extends CContainers {
    private SolitaireController mAc;
    private GameSpace mGs;

    /**
     * One listener instance of each kind is shared by all layouts, so setLockTouch or onCancel on
     * it affects every pile together.
     */
    private final CardTouchListener mCTouchListener;
    private final CardClickListener mCClickListener;
    private final SolitaireController.DeckBackClickListener mDeckBackClickListener;
    /**
     * Read once at construction; isMoveByClickOnly is still queried on every initCardLayout call,
     * so drag mode follows the config's current value.
     */
    private GameConfig_v3 mGameConfig;

    public SolCContainers(@NonNull final SolitaireController ac) {
        super(ac);

        mAc = ac;

        mCClickListener = new CardClickListener(ac);
        mCTouchListener = new CardTouchListener(ac);
        mDeckBackClickListener = new SolitaireController.DeckBackClickListener(ac);

        mGameConfig = mAc.getGameConfig();
    }

    /**
     * Must be called before the containers are drawn; the controller's fillCardCont sets it just
     * before posting the redraw.
     */
    public void setGameSpace(@NonNull final GameSpace gs) {
        mGs = gs;
    }

    /**
     * Returns twelve actions: seven pairing indices 0–6 with 6, four pairing 0–3 with 5, then 7
     * and 8 once each with index 0. These container numbers are the ones getCardLayout handles.
     */
    @Override
    protected ArrayList<FlyAction> getFlyActions() {
        ArrayList<FlyAction> actionList = new ArrayList<>();

        for (int i = 0; i < 7; i++)
            actionList.add(new FlyAction(i, 6));

        for (int i = 0; i < 4; i++)
            actionList.add(new FlyAction(i, 5));

        actionList.add(new FlyAction(0, 7));
        actionList.add(new FlyAction(0, 8));

        return actionList;
    }

    @Override
    public Collection<Integer> getSortedPacks(int container, int index) {
        PackList packList = getPackList(container, index);
        final int size = packList.size();
        Collection<Integer> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int blank = packList.get(i);
            // -1 marks the end of the pack
            if (blank == -1)
                break;

            result.add(blank);
        }
        return result;
    }

    @Override
    public PackList getPackList(int container, int index) {
        return PacksFactory.getPackList(mGs.packs, container, index);
    }

    @Override
    public void onPause() {
        mCTouchListener.onCancel();
    }

    @Override
    public void onLockUi(int beginContainer, int endContainer, boolean enableMove, boolean deal) {
        boolean lock;

        switch (beginContainer) {
            case 6:
                lock = enableMove;
                break;
            default:
                switch (endContainer) {
                    case 6:
                        lock = deal;
                        break;
                    default:
                        return;
                }
                break;
        }

        // The same lock value goes to all three listeners, so drag, tap and deck-back taps stay
        // consistent.
        mCTouchListener.setLockTouch(lock);
        mCClickListener.setLockTouch(lock);
        mDeckBackClickListener.setLockTouch(lock);
    }

    @Override
    protected void initCardContainers() {
        super.initCardContainers();
        // Re-applies the game-over banner from flag 4 on every rebuild, so a redraw after game
        // over keeps it visible.
        mAc.getGameMainView().findViewById(R.id.gameArenaGameOverText)
                .setVisibility(mGs.flags.get(4) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected OverlapLayout getCardLayout(FlyAction action) {
        OverlapLayout cardLayout = null;
        ViewGroup mainView = mAc.getGameMainView();
        ViewGroup layouts;

        switch (action.fromName) {
            default:
                return null;
            case 6:
                layouts = mainView.findViewById(R.id.columns);
                cardLayout = (OverlapLayout) layouts.getChildAt(action.fromX);
                initCardLayout(cardLayout, mGs.columnBlanks[action.fromX]);
                break;
            case 5:
                layouts = mainView.findViewById(R.id.table_cards);
                cardLayout = (OverlapLayout) layouts.getChildAt(action.fromX);
                initCardLayout(cardLayout, mGs.homeBlanks[action.fromX]);
                break;
            case 8:
                cardLayout = mainView.findViewById(R.id.deck_face);
                // The open-deck layout's overlap argument is the controller's current take-card
                // count.
                cardLayout.setOverlapArg(mAc.getTakeCard());
                initCardLayout(cardLayout, mGs.openDeckBlank);
                break;
            case 7:
                // The closed deck gets only the deck-back click listener and its tag, without the
                // card touch and click listeners or CardResources setup that initCardLayout
                // applies to the other piles.
                cardLayout = mainView.findViewById(R.id.deck_back);
                BlankView blankView = (BlankView) cardLayout.getChildAt(0);
                cardLayout.setBlankView(blankView);

                blankView.setOnClickListener(mDeckBackClickListener);
                blankView.setTag(mGs.closedDeckBlank);
                break;
        }

        return cardLayout;
    }

    /**
     * Expects the layout's first child to be its BlankView. Tagging the blank view with cardBlank
     * lets the shared click listener tell which pile's empty slot was tapped.
     */
    private void initCardLayout(@NonNull OverlapLayout cardLayout, int cardBlank) {
        cardLayout.setOnCardTouchListener(mCTouchListener);
        cardLayout.setOnCardClickListener(mCClickListener);
        // Dragging is turned off when the config allows moves by click only.
        cardLayout.setDragMode(!mGameConfig.isMoveByClickOnly());

        BlankView blankView = (BlankView) cardLayout.getChildAt(0);
        cardLayout.setBlankView(blankView);

        blankView.setOnClickListener(mCClickListener);
        blankView.setTag(cardBlank);

        CardResources.getInstance().setView(cardLayout, cardBlank, blankView);
    }
}
