/*
 * Runs one flip-style batch from a RelocateData. For each item it finds the card view in its
 * layout and either swaps the image at once or queues a Rotation. It then posts work on the main
 * view that prepares a shared overlay layout tagged "flyView" and starts every queued Rotation in
 * it. When nothing is animated, the batch's AnimateAction runs directly; otherwise one Rotation is
 * flagged to run it when that Rotation finishes.
 */
package ru.belnotra.atlas.android.widget.animation;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.widget.CardView;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;

final public class RotateCardsUiTask implements Runnable {

    private static final String TAG = "RotateCardsUiTask";

    private List<RelocateItem> mRelocateItems;
    private AnimateAction mAnimateAction;
    private ViewGroup mMainView;
    private SparseArray<OverlapLayout> mCardLayouts;
    private int mZOrdering;
    private RelocateData mRelocateData;

    /**
     * Reads everything from relocateData, so its animateAction and gsc must be set before
     * construction.
     */
    public RotateCardsUiTask(final RelocateData relocateData) {
        mRelocateData = relocateData;
        mRelocateItems = mRelocateData.relocateItems;
        mAnimateAction = mRelocateData.animateAction;

        final GameController gameController = mRelocateData.gsc;

        mMainView = gameController.getGameMainView();
        mCardLayouts = gameController.getCardContainers().getCardLayouts();
        mZOrdering = mRelocateData.zOrdering;
    }

    @Override
    public void run() {

        // With no items, the pending action runs at once and no overlay work is posted.
        if (mAnimateAction != null && mRelocateItems.size() == 0) {
            mAnimateAction.run();
            return;
        }

        final int count = mRelocateItems.size();
        final ArrayList<Rotation> l = new ArrayList<Rotation>(count);
        Point startPoint;

        int index = 0;
        final CardResources resources = CardResources.getInstance();

        RelocateItem ri;
        for (Iterator<RelocateItem> i = mRelocateItems.iterator(); i.hasNext(); ) {
            ri = i.next();
            final FlyAction flyAction = ri.flyAction;
            // Rotation.start builds the same key, so both look up the same layout.
            final int key = LayoutTools.getKey(flyAction.fromX, flyAction.fromName);
            final OverlapLayout layout = mCardLayouts.get(key);

            // Skip missing layouts, layouts with face 1 and items whose face does not change
            if (layout == null || layout.getCardFace() == 1 || flyAction.fromFace == flyAction.toFace && flyAction.toFace != 0) {
                continue;
            }

            final CardView srcView = (CardView) resources.getView(layout, ri.fromPack);

            if (srcView == null) {
                Log.w(TAG, "srcView is NULL");
                continue;
            }

            boolean isNotVisible = false;
            startPoint = null;

            // Measures only when animating. The top-left of the visible rect becomes the start
            // point of the flight, and a card that is not on screen is handled like the
            // non-animated case.
            if (mRelocateData.getAnimate() > 0) {
                startPoint = new Point();
                final Rect testRect = new Rect();
                isNotVisible = !srcView.getGlobalVisibleRect(testRect, startPoint);
            }

            // Cards that are not animated get the target image immediately.
            if (isNotVisible || mRelocateData.getAnimate() == 0) {
                srcView.setTag(ri.toPack);
                srcView.updateImageRes(ri.toPack);
                CardView.setDrawable(srcView);
            } else {
                // index counts only queued rotations, so the stagger slots have no gaps for
                // skipped items.
                l.add(new Rotation(mRelocateData, ri, startPoint, index++));
            }
        }

        final int animationCount = l.size();

        if (animationCount == 0 && mAnimateAction != null) {
            mAnimateAction.run();
            return;
        }

        // The flag goes to the rotation with the largest start delay. With a negative offset index
        // 0 starts last; otherwise the last index does. For example, three items with offset 100
        // start at 0, 100 and 200, and the third one carries the action.
        if (animationCount > 0) {
            if (mRelocateData.startOffset < 0) {
                l.get(0).postAnimateAction = true;
            } else {
                l.get(animationCount - 1).postAnimateAction = true;
            }
        }

        // Overlay setup runs on the main view's message queue; an existing "flyView" is reused
        // after its children are removed.
        mMainView.post(() -> {
            OverlapLayout flyLayout = (OverlapLayout) mMainView.findViewWithTag("flyView");

            if (flyLayout == null) {
                flyLayout = new OverlapLayout(mMainView.getContext());
                flyLayout.setTag("flyView");
                mMainView.addView(flyLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                flyLayout.removeAllViews();
            }

            // Bit 0 of zOrdering selects the drawing order: ORDERING_TOP and ORDERING_END_BOTTOM
            // give 2, while ORDERING_START_BOTTOM and ORDERING_BOTTOM give 0.
            flyLayout.setCardDrawingOrder((mZOrdering & 1) == 0 ? 2 : 0);

            for(Rotation r : l) {
                r.start(flyLayout);
            }
        });

    }

}
