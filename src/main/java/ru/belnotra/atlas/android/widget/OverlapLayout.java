package ru.belnotra.atlas.android.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.CardResources;

/**
 * A pile of cards. Child 0 is usually the pile's BlankView, the other children are CardViews
 * tagged with their packs (added through LayoutTools). Each next card is shifted by overlapX card
 * widths and overlapY card heights; the shift shrinks so that the pile fits the layout. Cards are
 * as large as their images, smaller when the layout is too small for one card.
 * <p>Piles can be linked: a pile passes its card size to its max-size listeners and its card
 * shift to its max-overlap listeners, so linked piles match.
 * <p>Children that are neither cards nor blanks (the flying card layouts of the animations) are
 * put at the top left.
 */
public class OverlapLayout extends ViewGroup {
    /** Values of android:orientation. */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    protected BlankView mBlankView;

    private float mOverlapX;
    private float mOverlapY;
    /**
     * Starts at 1, so until it is set only overlapX and overlapY count.
     */
    private float mOverlap1 = 1f;
    private int mOverlapArg;
    private int mGravity = Gravity.TOP | Gravity.START;
    private int mCardFace;
    private int mCardOrientation;

    private View.OnTouchListener mCardTouchListener;
    private View.OnClickListener mCardClickListener;
    private boolean mDragMode;
    private boolean mSupportDragMode;
    /**
     * True by default, so turning on support drag mode blocks dragging only after activation is
     * set to false.
     */
    private boolean mActivationDragMode = true;
    /**
     * Its contents are replaced on every add and resort; it serves only as a sorting buffer.
     */
    private Collection<Integer> mSorter;

    private final LayoutTransition mLayoutTransition;
    private int mDrawingOrder;
    /**
     * Keyed by card-in-deck.
     */
    private final SparseArray<Point> mMovedPoints = new SparseArray<>();

    private final List<OverlapLayout> mMaxSizeListeners = new ArrayList<>(1);
    private final List<OverlapLayout> mMaxOverlapListeners = new ArrayList<>(1);
    /** Card size and card shift given by a linked pile; 0 and NaN when there is none. */
    private int mLinkedCardWidth;
    private int mLinkedCardHeight;
    private float mLinkedStepX = Float.NaN;
    private float mLinkedStepY = Float.NaN;
    /** A fly layout keeps the card size and shift of the pile it was made from. */
    private boolean mFly;

    /** Measured card size, card shift and the pile origin inside the arranged box. */
    int mCardWidth;
    int mCardHeight;
    float mStepX;
    float mStepY;
    /**
     * Offset of the pile origin in the arranged box. It is positive when cards fan to the left or
     * up.
     */
    private int mShiftX;
    private int mShiftY;
    private int mContentWidth;
    private int mContentHeight;

    private final PointF mCell = new PointF();
    private final Rect mContainer = new Rect();
    private final Rect mBox = new Rect();

    public OverlapLayout(Context context) {
        this(context, null);
    }

    public OverlapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Built from code (attrs null): both overlaps 0, so cards stack exactly, with top-start
        // gravity and free face and orientation.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverlapLayout, defStyle, 0);
            mGravity = a.getInt(R.styleable.OverlapLayout_android_gravity, mGravity);
            // -1 when not set, so neither default applies and both overlaps are 0.
            final int orientation = a.getInt(R.styleable.OverlapLayout_android_orientation, -1);
            // Horizontal piles put the next card one full width to the right; vertical piles put
            // it a quarter height down.
            mOverlapX = a.getFloat(R.styleable.OverlapLayout_overlapX, (orientation == HORIZONTAL) ? 1f : 0f);
            mOverlapY = a.getFloat(R.styleable.OverlapLayout_overlapY, (orientation == VERTICAL) ? 0.25f : 0f);
            mOverlapArg = a.getInt(R.styleable.OverlapLayout_overlapArg, 0);
            mCardFace = a.getInt(R.styleable.OverlapLayout_cardFace, 0);
            mCardOrientation = a.getInt(R.styleable.OverlapLayout_cardOrientation, 0);
            a.recycle();
        }
        // Only moves of the cards that stay are animated; cards come and go at once.
        mLayoutTransition = new LayoutTransition();
        mLayoutTransition.setAnimator(LayoutTransition.APPEARING, null);
        mLayoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
        setLayoutTransition(mLayoutTransition);
    }

    // ---------------------------------------------------------------- configuration

    public void setBlankView(BlankView blankView) {
        mBlankView = blankView;
    }

    public BlankView getBlankView() {
        return mBlankView;
    }

    /**
     * The blank of a slot; a plain pile has one blank for all slots.
     */
    public BlankView getBlankView(int index) {
        return mBlankView;
    }

    /**
     * Set on every card of this pile, present and future.
     */
    public void setOnCardTouchListener(View.OnTouchListener listener) {
        mCardTouchListener = listener;
        for (View card : getCardViews()) card.setOnTouchListener(listener);
    }

    public void setOnCardClickListener(View.OnClickListener listener) {
        mCardClickListener = listener;
        for (View card : getCardViews()) card.setOnClickListener(listener);
    }

    public void setDragMode(boolean dragMode) {
        mDragMode = dragMode;
    }

    /**
     * With support drag mode on, dragging also needs setActivationDragMode(true).
     */
    public void setSupportDragMode(boolean supportDragMode) {
        mSupportDragMode = supportDragMode;
    }

    public boolean isSupportDragMode() {
        return mSupportDragMode;
    }

    public void setActivationDragMode(boolean activation) {
        mActivationDragMode = activation;
    }

    boolean isDragMode() {
        // Example: with support mode on and activation false there is no drag, even with drag mode
        // set.
        return mDragMode && (mActivationDragMode || !mSupportDragMode);
    }

    /**
     * A sorted collection (e.g. a TreeSet with a card comparator) whose order new cards take.
     */
    public void setSorter(Collection<Integer> sorter) {
        mSorter = sorter;
    }

    public void setEnableLayoutTransition(boolean enable) {
        setLayoutTransition(enable ? mLayoutTransition : null);
    }

    /**
     * @param order 0 draws the cards in child order, 2 in reverse order
     */
    public void setCardDrawingOrder(int order) {
        mDrawingOrder = order;
        // Any nonzero order turns custom ordering on; only 2 reverses it, so 1 draws like 0.
        setChildrenDrawingOrderEnabled(order != 0);
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 2, child 0 (usually the blank) is drawn last, over the cards.
        return (mDrawingOrder == 2) ? childCount - 1 - i : i;
    }

    /**
     * @return 0 cards keep their face, 1 always face up, 2 always face down
     */
    public int getCardFace() {
        return mCardFace;
    }

    /**
     * @return 0 cards keep their orientation, 1 always horizontal, 2 always vertical
     */
    public int getCardOrientation() {
        return mCardOrientation;
    }

    public void setOverlap(float x, float y) {
        mOverlapX = x;
        mOverlapY = y;
        requestLayout();
    }

    /**
     * A factor on both card shifts.
     */
    public void setOverlap1(float overlap) {
        mOverlap1 = overlap;
        requestLayout();
    }

    /**
     * @param count how many top cards are fanned, the others lie under the first of them; 0 fans
     *              all cards
     */
    public void setOverlapArg(int count) {
        mOverlapArg = count;
        requestLayout();
    }

    public void setGravity(int gravity) {
        // NO_GRAVITY is mapped to top-start so Gravity.apply always gets a real value.
        mGravity = (gravity == Gravity.NO_GRAVITY) ? Gravity.TOP | Gravity.START : gravity;
        requestLayout();
    }

    public void addOnMaxOverlapListener(OverlapLayout layout) {
        mMaxOverlapListeners.add(layout);
        // The layout request makes onMeasure push this pile's current step to the new listener.
        requestLayout();
    }

    public void removeOnMaxOverlapListener() {
        // NaN tells each former listener it is no longer linked, so it goes back to its own step.
        for (OverlapLayout l : mMaxOverlapListeners) l.setLinkedStep(Float.NaN, Float.NaN);
        mMaxOverlapListeners.clear();
    }

    public void addOnMaxSizeListener(OverlapLayout layout) {
        mMaxSizeListeners.add(layout);
        requestLayout();
    }

    public void removeOnMaxSizeListener() {
        // 0 tells each former listener it is no longer linked, so it measures its own card size.
        for (OverlapLayout l : mMaxSizeListeners) l.setLinkedCardSize(0, 0);
        mMaxSizeListeners.clear();
    }

    private void setLinkedCardSize(int width, int height) {
        // Piles call this on each other from onMeasure; skipping unchanged values avoids a layout
        // loop between linked piles.
        if (width == mLinkedCardWidth && height == mLinkedCardHeight) return;
        mLinkedCardWidth = width;
        mLinkedCardHeight = height;
        requestLayout();
    }

    private void setLinkedStep(float x, float y) {
        if (same(x, mLinkedStepX) && same(y, mLinkedStepY)) return;
        mLinkedStepX = x;
        mLinkedStepY = y;
        requestLayout();
    }

    private static boolean same(float a, float b) {
        // NaN never equals itself, so it is matched apart. Otherwise differences under half a
        // pixel count as equal: same(10.2, 10.6) is true.
        return (Float.isNaN(a) && Float.isNaN(b)) || Math.abs(a - b) < 0.5f;
    }

    /**
     * Where a dragged card was dropped (screen position of its top left), so that its flight
     * starts there.
     */
    @Nullable
    public Point getMovedPoint(int pack) {
        return mMovedPoints.get(Pack.getCardNDeck(pack));
    }

    public void putMovedPoint(int pack, @Nullable Point point) {
        // A null point removes the entry.
        if (point == null) mMovedPoints.remove(Pack.getCardNDeck(pack));
        else mMovedPoints.put(Pack.getCardNDeck(pack), point);
    }

    /**
     * A new empty pile with this pile's card size, card shift, face and orientation, its cards
     * at its top left; it hosts a flying or dragged copy of cards.
     */
    @NonNull
    public OverlapLayout createFlyLayout() {
        OverlapLayout fly = new OverlapLayout(getContext());
        fly.mFly = true;
        // Copied from the last measure. If this pile was never measured the width is 0, the link
        // is ignored, and the fly layout sizes its own cards.
        fly.mLinkedCardWidth = mCardWidth;
        fly.mLinkedCardHeight = mCardHeight;
        fly.mLinkedStepX = mStepX;
        fly.mLinkedStepY = mStepY;
        fly.mCardFace = mCardFace;
        fly.mCardOrientation = mCardOrientation;
        // No layout transition, so copies are placed at once.
        fly.setLayoutTransition(null);
        return fly;
    }

    // ---------------------------------------------------------------- cards

    static boolean isCard(View child) {
        // BlankView is a CardView but never counts as a card.
        return (child instanceof CardView) && !(child instanceof BlankView);
    }

    /**
     * Card children in child order (blanks and other children left out).
     */
    @NonNull
    List<CardView> getCardViews() {
        final int count = getChildCount();
        // A fresh list each call, so callers may remove views while iterating it.
        List<CardView> cards = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (isCard(child)) cards.add((CardView) child);
        }
        return cards;
    }

    public CardView getCardViewAt(int i) {
        // The index counts cards only, not children; it throws when out of range.
        return getCardViews().get(i);
    }

    /**
     * Adds a card to slot index, where the sorter puts it, or on top.
     */
    void addCardView(int index, @NonNull CardView card, int pack) {
        // Default position is on top of all children.
        int position = getChildCount();
        if (mSorter != null) {
            final List<CardView> cards = getCardViews();
            mSorter.clear();
            // Every card tag must be an Integer or this cast throws.
            for (CardView c : cards) mSorter.add((Integer) c.getTag());
            // add is false when an equal pack is already present; the new card then goes on top.
            if (mSorter.add(pack)) {
                int i = 0;
                for (Integer p : mSorter) {
                    // p is unboxed here, so values are compared.
                    if (p == pack) break;
                    i++;
                }
                // A pack sorting after all cards (i == size) stays on top; otherwise it goes just
                // before the card now in its sorted place.
                if (i < cards.size()) position = indexOfChild(cards.get(i));
            }
        }
        if (mCardTouchListener != null) card.setOnTouchListener(mCardTouchListener);
        if (mCardClickListener != null) card.setOnClickListener(mCardClickListener);
        LayoutParams lp = generateDefaultLayoutParams();
        lp.index = index;
        addView(card, position, lp);
    }

    /**
     * Puts the cards back in the sorter's order.
     */
    void resortCards() {
        if (mSorter == null) return;
        final List<CardView> cards = getCardViews();
        mSorter.clear();
        for (CardView c : cards) mSorter.add((Integer) c.getTag());
        for (Integer pack : mSorter) {
            // Equal packs collapse in the sorter, so a second card with the same pack is not moved
            // and ends below the sorted cards. Non-card children also end below all cards.
            for (CardView c : cards) {
                if (pack.equals(c.getTag())) {
                    // Moving each card to the top in sorted order leaves them sorted.
                    removeView(c);
                    addView(c);
                    break;
                }
            }
        }
    }

    /**
     * Whether a card belongs to slot index; a plain pile has one slot for all its cards.
     */
    boolean isInSlot(View card, int index) {
        // A plain pile treats every card as being in every slot.
        return true;
    }

    /**
     * Removes the cards of slot index (the blanks stay) and forgets their views.
     */
    public void removeAllCardViews(int index) {
        final CardResources cardResources = CardResources.getInstance();
        for (CardView card : getCardViews()) {
            if (!isInSlot(card, index)) continue;
            removeView(card);
            Object tag = card.getTag();
            // The registry is cleared only if it still points at this card, so a newer view for
            // the same pack is kept.
            if (tag instanceof Integer && cardResources.getView(this, (Integer) tag) == card) {
                cardResources.setView(this, (Integer) tag, null);
            }
        }
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int availableWidth = available(widthMeasureSpec, getPaddingLeft() + getPaddingRight());
        final int availableHeight = available(heightMeasureSpec, getPaddingTop() + getPaddingBottom());
        // Card size comes first because the steps are fractions of it.
        measureCardSize(availableWidth, availableHeight);
        final List<CardView> cards = getCardViews();
        measureSteps(availableWidth, availableHeight, cards.size());

        int otherWidth = 0;
        int otherHeight = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child instanceof CardView) {
                final boolean horizontal = ((CardView) child).isHorizontal();
                // A turned card gets width and height swapped: card height wide, card width tall.
                child.measure(MeasureSpec.makeMeasureSpec(horizontal ? mCardHeight : mCardWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(horizontal ? mCardWidth : mCardHeight, MeasureSpec.EXACTLY));
            } else {
                // Other children only widen the pile's measured size; they are not part of the
                // arranged box.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                otherWidth = Math.max(otherWidth, child.getMeasuredWidth());
                otherHeight = Math.max(otherHeight, child.getMeasuredHeight());
            }
        }

        // The arranged box of the blank and cards; the pile origin moves right or down when
        // cards are shifted to the left or up.
        int left = 0, top = 0, right = 0, bottom = 0;
        boolean first = true;
        for (int i = 0, c = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child instanceof CardView)) continue;
            // c counts cards only; the blank gets -1 and sits at the origin. The origin is 0 here
            // and placed in onLayout.
            childBox(child, isCard(child) ? c++ : -1, cards.size(), 0, 0);
            if (first) {
                left = mBox.left;
                top = mBox.top;
                right = mBox.right;
                bottom = mBox.bottom;
                first = false;
            } else {
                left = Math.min(left, mBox.left);
                top = Math.min(top, mBox.top);
                right = Math.max(right, mBox.right);
                bottom = Math.max(bottom, mBox.bottom);
            }
        }
        // Example: stepX -30 with 3 cards puts boxes at 0, -30 and -60, so left = -60, mShiftX =
        // 60 and the content width is 60 plus the card width.
        mShiftX = -left;
        mShiftY = -top;
        mContentWidth = right - left;
        mContentHeight = bottom - top;

        final int width = Math.max(mContentWidth, otherWidth) + getPaddingLeft() + getPaddingRight();
        final int height = Math.max(mContentHeight, otherHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));

        // Linked piles get the new values after this measure; they re-layout only if the values
        // changed.
        for (OverlapLayout l : mMaxSizeListeners) l.setLinkedCardSize(mCardWidth, mCardHeight);
        for (OverlapLayout l : mMaxOverlapListeners) l.setLinkedStep(mStepX, mStepY);
    }

    private static int available(int measureSpec, int padding) {
        // UNSPECIFIED gives MAX_VALUE, so nothing is scaled or shrunk. Example: AT_MOST 300 with
        // 20 padding leaves 280; the result is never negative.
        return (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE
                : Math.max(0, MeasureSpec.getSize(measureSpec) - padding);
    }

    /**
     * The card size: a linked pile's, else the image size of the cards (or blank), made smaller
     * when one card does not fit.
     */
    private void measureCardSize(int availableWidth, int availableHeight) {
        // A linked size is taken as is, without fitting it to the available space.
        if (mLinkedCardWidth > 0 && mLinkedCardHeight > 0) {
            mCardWidth = mLinkedCardWidth;
            mCardHeight = mLinkedCardHeight;
            return;
        }
        CardView reference = null;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!(child instanceof CardView)) continue;
            final CardView cv = (CardView) child;
            // The first CardView is replaced by a card with an image size when the current one has
            // none or is a blank, so a real card's image beats the blank's.
            if (reference == null || (cv.hasImageSize() && (!reference.hasImageSize() || reference instanceof BlankView))) {
                reference = cv;
            }
        }
        // No cards and no blank: size 0, so every step is 0 too.
        if (reference == null) {
            mCardWidth = 0;
            mCardHeight = 0;
            return;
        }
        final int[] size = reference.getCardSize();
        float scale = 1f;
        // Scaling keeps the aspect ratio. Image 200x280 in 100x100: scale 0.5 gives 140 high,
        // still too high, so scale 100/280 gives 71x100.
        if (size[0] > availableWidth) scale = availableWidth / (float) size[0];
        if (size[1] * scale > availableHeight) scale = availableHeight / (float) size[1];
        mCardWidth = Math.round(size[0] * scale);
        mCardHeight = Math.round(size[1] * scale);
    }

    /**
     * The card shift: overlap times the card size, shrunk so the fanned cards fit, and never
     * larger than a linked pile's shift.
     */
    void measureSteps(int availableWidth, int availableHeight, int cardCount) {
        if (mFly) {
            // A fly layout uses its source's step unshrunk, so copies overlap exactly as on the
            // source pile.
            mStepX = Float.isNaN(mLinkedStepX) ? 0f : mLinkedStepX;
            mStepY = Float.isNaN(mLinkedStepY) ? 0f : mLinkedStepY;
            return;
        }
        // Example: overlapY 0.25 on a card 140 high gives stepY 35.
        float stepX = mOverlapX * mOverlap1 * mCardWidth;
        float stepY = mOverlapY * mOverlap1 * mCardHeight;
        final int fanned = fannedSteps(cardCount);
        // Guards the division: 0 or 1 fanned cards have no steps to fit.
        if (fanned > 0) {
            // The room beyond one card is split over the steps. Ten cards, 400 high, card 140:
            // (400-140)/9 = 28.9 < 35, so stepY becomes 28.9.
            stepX = fit(stepX, (availableWidth - (float) mCardWidth) / fanned);
            stepY = fit(stepY, (availableHeight - (float) mCardHeight) / fanned);
        }
        // A linked step caps only the size of the step; its sign stays this pile's own.
        if (!Float.isNaN(mLinkedStepX)) stepX = fit(stepX, Math.abs(mLinkedStepX));
        if (!Float.isNaN(mLinkedStepY)) stepY = fit(stepY, Math.abs(mLinkedStepY));
        mStepX = stepX;
        mStepY = stepY;
    }

    private static float fit(float step, float max) {
        // Negative room (a pile smaller than one card) gives limit 0, and the cards stack.
        final float limit = Math.max(0f, max);
        return (Math.abs(step) > limit) ? Math.signum(step) * limit : step;
    }

    private int fannedSteps(int cardCount) {
        // Example: overlapArg 3 with 10 cards gives 2 steps; with 2 cards, 1 step.
        final int fanned = (mOverlapArg > 0) ? Math.min(cardCount, mOverlapArg) : cardCount;
        return Math.max(0, fanned - 1);
    }

    /**
     * Top left of the upright card box of a child, relative to the pile origin.
     * @param cardIndex the child's index among the cards, -1 for a blank
     */
    void cellOf(View child, int cardIndex, int cardCount, PointF out) {
        if (cardIndex < 0) {
            out.set(0f, 0f);
            return;
        }
        // Cards below the fanned top group share the first position. Example: overlapArg 3 with 10
        // cards gives k 0 for cards 0..7, then 1 and 2.
        final int k = (mOverlapArg > 0) ? Math.max(0, cardIndex - Math.max(0, cardCount - mOverlapArg)) : cardIndex;
        out.set(k * mStepX, k * mStepY);
    }

    /**
     * The child's rectangle (into mBox) with the pile origin at (originX, originY); a turned card
     * is centred on its upright box.
     */
    private void childBox(View child, int cardIndex, int cardCount, int originX, int originY) {
        cellOf(child, cardIndex, cardCount, mCell);
        final int w = child.getMeasuredWidth();
        final int h = child.getMeasuredHeight();
        // Example: card 100x140 and a turned child 140 wide: (100-140)/2 = -20, so it is centred
        // on the upright box.
        final int l = originX + Math.round(mCell.x) + (mCardWidth - w) / 2;
        final int t = originY + Math.round(mCell.y) + (mCardHeight - h) / 2;
        mBox.set(l, t, l + w, t + h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContainer.set(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        final Rect group = new Rect();
        // Gravity places the arranged box in the padded area, and the layout direction resolves
        // START and END.
        Gravity.apply(mGravity, mContentWidth, mContentHeight, mContainer, group, getLayoutDirection());
        final int originX = group.left + mShiftX;
        final int originY = group.top + mShiftY;
        final int count = getChildCount();
        final int cardCount = getCardViews().size();
        for (int i = 0, c = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child instanceof CardView) {
                childBox(child, isCard(child) ? c++ : -1, cardCount, originX, originY);
                child.layout(mBox.left, mBox.top, mBox.right, mBox.bottom);
            } else {
                // Non-card children ignore gravity and sit at the padded top left.
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        // A pile that hides its blank under cards shows it again once empty (a gone blank stays gone).
        if (mBlankView != null && mBlankView.isAutoInvisible) {
            if (cardCount > 0) {
                mBlankView.setVisibility(INVISIBLE);
            } else if (mBlankView.getVisibility() == INVISIBLE) {
                mBlankView.setVisibility(VISIBLE);
            }
        }
    }

    // ---------------------------------------------------------------- layout params

    /**
     * index: the slot a card belongs to; cellX/cellY: a slot's cell in an OverlapXYLayout
     * (NaN when not given).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int index;
        float cellX = Float.NaN;
        float cellY = Float.NaN;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.OverlapLayout_Layout);
            cellX = a.getFloat(R.styleable.OverlapLayout_Layout_layout_cellX, Float.NaN);
            cellY = a.getFloat(R.styleable.OverlapLayout_Layout_layout_cellY, Float.NaN);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params are accepted, so other params are converted through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Not a scrolling container, so pressed state shows on cards at once.
        return false;
    }
}
