package ru.belnotra.atlas.android.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

/**
 * A pile with fixed slots (e.g. one per seat of a trick). Each slot has a blank child; the blank
 * sits in its cell (layout_cellX, layout_cellY) of a grid whose pitch is overlapX card widths by
 * overlapY card heights, and the cards of the slot lie on it. The slot-to-child mapping is set
 * with setIndexCardView (default: slot i is child i).
 */
public class OverlapXYLayout extends OverlapLayout {
    /**
     * Blanks set by setBlankView, by slot; a slot without one falls back to its child or to
     * mBlankView.
     */
    private final SparseArray<BlankView> mBlankViews = new SparseArray<>();
    /**
     * Slot to child index; a slot with no entry maps to the child of the same index.
     */
    private final SparseIntArray mIndexCardViews = new SparseIntArray();

    public OverlapXYLayout(Context context) {
        this(context, null);
    }

    public OverlapXYLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlapXYLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBlankView(int index, BlankView blankView) {
        mBlankViews.put(index, blankView);
    }

    @Override
    public BlankView getBlankView(int index) {
        // A blank set with setBlankView wins over the slot's child.
        final BlankView blank = mBlankViews.get(index);
        if (blank != null) return blank;
        final View child = getChildAt(mIndexCardViews.get(index, index));
        // getChildAt gives null past the last child, and null is not a BlankView, so such a slot
        // gets mBlankView.
        return (child instanceof BlankView) ? (BlankView) child : mBlankView;
    }

    /**
     * The cards of slot index lie on the cell of child childIndex.
     */
    public void setIndexCardView(int index, int childIndex) {
        mIndexCardViews.put(index, childIndex);
        // The mapping moves where the slot's cards are placed, so a new layout pass is needed.
        requestLayout();
    }

    @Override
    boolean isInSlot(View card, int index) {
        return ((LayoutParams) card.getLayoutParams()).index == index;
    }

    /**
     * The grid pitch is not shrunk by the number of cards; without any overlap the slots stand
     * side by side.
     */
    @Override
    void measureSteps(int availableWidth, int availableHeight, int cardCount) {
        // Passing 0 cards keeps the pitch what it is with no cards at all.
        super.measureSteps(availableWidth, availableHeight, 0);
        // With both steps 0 every cell would sit at the origin; one card width puts cell i at i
        // card widths.
        if (mStepX == 0f && mStepY == 0f) mStepX = mCardWidth;
    }

    @Override
    void cellOf(View child, int cardIndex, int cardCount, PointF out) {
        View cellChild = child;
        // A negative cardIndex places the child at its own cell; a card goes to the cell of its
        // slot's child.
        if (cardIndex >= 0) {
            final int slot = ((LayoutParams) child.getLayoutParams()).index;
            final View slotChild = getChildAt(mIndexCardViews.get(slot, slot));
            // A mapping past the last child leaves the card on its own cell.
            if (slotChild != null) cellChild = slotChild;
        }
        final LayoutParams lp = (LayoutParams) cellChild.getLayoutParams();
        // NaN means the cell is unset: x falls back to the child's position, y to row 0. The third
        // child with mStepX 40 lands at x = 2 * 40 = 80.
        final float x = Float.isNaN(lp.cellX) ? indexOfChild(cellChild) : lp.cellX;
        final float y = Float.isNaN(lp.cellY) ? 0f : lp.cellY;
        out.set(x * mStepX, y * mStepY);
    }
}
