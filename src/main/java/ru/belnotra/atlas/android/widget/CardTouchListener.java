package ru.belnotra.atlas.android.widget;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Drag and drop of cards in drag mode. Pressing a card and moving lifts it with the cards lying on
 * it (the game's sub-packs) into a floating copy on the game's main view; dropping it on another
 * pile moves it there through the game's own move rules (the flight starts where it was dropped),
 * and an illegal drop springs back. A tap moves the card to a legal place when the "move by
 * tapping" option is on, a double tap always does.
 * <p>Out of drag mode, or while locked, the touch is left to the card's click listener.
 */
public class CardTouchListener implements View.OnTouchListener, LockedOnAction {
    /**
     * Lets removeMovedView find the floating copy among the main view's children.
     */
    private static final String TAG_MOVED_VIEW = "movedView";
    private static final int SPRING_BACK_DURATION = 150;

    private final GameController mGsc;
    private final CardTapListener mTapListener;
    private boolean mLockTouch;

    /** The pile of the card being touched; null when no touch is followed. */
    private OverlapLayout mLayout;
    private int mPack;
    private float mDownRawX;
    private float mDownRawY;
    private int mTouchSlop;
    private boolean mDragRefused;
    /** While dragging: the lifted cards and their floating copy at its starting translation. */
    private final List<View> mDragged = new ArrayList<>();
    private OverlapLayout mMovedView;
    private float mStartX;
    private float mStartY;

    private int mLastTapCard = -1;
    private long mLastTapTime;

    public CardTouchListener(GameController gsc) {
        mGsc = gsc;
        mTapListener = new CardTapListener(gsc);
    }

    @Override
    public void setLockTouch(boolean lock) {
        mLockTouch = lock;
        mTapListener.setLockTouch(lock);
    }

    /**
     * Removes the floating copy of dragged cards from the main view.
     */
    public static void removeMovedView(ViewGroup mainView) {
        View moved = mainView.findViewWithTag(TAG_MOVED_VIEW);
        // Repeats until no tagged view is left, so every copy is removed, however many there are.
        while (moved != null) {
            removeMovedLayout(moved);
            moved = mainView.findViewWithTag(TAG_MOVED_VIEW);
        }
    }

    private static void removeMovedLayout(View moved) {
        if (moved instanceof OverlapLayout) ((OverlapLayout) moved).removeAllCardViews(0);
        if (moved.getParent() instanceof ViewGroup) ((ViewGroup) moved.getParent()).removeView(moved);
    }

    /**
     * Drops a drag in progress at once, the cards back where they were.
     */
    public void onCancel() {
        // Passes a copy because reset clears mDragged.
        if (mMovedView != null) restore(mMovedView, new ArrayList<>(mDragged));
        reset();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(v, event);
            case MotionEvent.ACTION_MOVE:
                // Moves after a down this listener refused are not claimed.
                if (mLayout == null) return false;
                onMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (mLayout == null) return false;
                onUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mLayout == null) return false;
                onCancel();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a touch is
                // followed.
                return mLayout != null;
        }
    }

    private boolean onDown(View v, MotionEvent event) {
        // Restores any drag left over from a gesture that got no UP or CANCEL.
        onCancel();
        if (mLockTouch || mGsc.isOpenMenu() || !mGsc.hasDragMod()) return false;
        // Only a card that is a child of a pile and is tagged with its pack can be dragged.
        if (!(v.getParent() instanceof OverlapLayout) || !(v.getTag() instanceof Integer)) return false;
        final OverlapLayout layout = (OverlapLayout) v.getParent();
        if (!layout.isDragMode()) return false;
        mLayout = layout;
        mPack = (Integer) v.getTag();
        mDownRawX = event.getRawX();
        mDownRawY = event.getRawY();
        mTouchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        mDragRefused = false;
        // Keeps the pager from taking a horizontal drag.
        layout.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void onMove(MotionEvent event) {
        final float dx = event.getRawX() - mDownRawX;
        final float dy = event.getRawY() - mDownRawY;
        if (mMovedView == null) {
            // Moves within the touch slop stay a tap. A refused drag is not retried until the next
            // down, and the gesture then ends without a tap.
            if (mDragRefused || Math.hypot(dx, dy) < mTouchSlop) return;
            mDragRefused = !startDrag();
            if (mDragRefused) return;
        }
        // Start translation plus finger offset, so the copy follows the finger without a jump.
        mMovedView.setTranslationX(mStartX + dx);
        mMovedView.setTranslationY(mStartY + dy);
    }

    /**
     * Lifts the touched card and the cards on it; false when the game lets none of them go.
     */
    private boolean startDrag() {
        final ViewGroup mainView = mGsc.getGameMainView();
        final List<Integer> packs = new ArrayList<>(mGsc.getSubPacks(mPack));
        if (mainView == null || packs.isEmpty()) return false;
        final CardResources cardResources = CardResources.getInstance();
        final List<View> views = new ArrayList<>(packs.size());
        for (Integer pack : packs) {
            final View view = cardResources.getView(mLayout, pack);
            // All or nothing: if any of the cards is not in this pile, nothing is lifted.
            if (view == null || view.getParent() != mLayout) return false;
            views.add(view);
        }
        removeMovedView(mainView);
        final OverlapLayout moved = mLayout.createFlyLayout();
        moved.setTag(TAG_MOVED_VIEW);
        for (View view : views) {
            LayoutTools.addCard(moved, 0, Pack.setAttr((Integer) view.getTag(), Pack.FLAG_VIS, true));
        }
        // Added at the main view's top left (as the flights are), then moved over the cards.
        mainView.addView(moved, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Laid out at once so firstCopy.getLeft() and getTop() hold real offsets for the start
        // position below.
        moved.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        moved.layout(0, 0, moved.getMeasuredWidth(), moved.getMeasuredHeight());
        final View firstCopy = moved.getCardViewAt(0);
        final int[] main = new int[2];
        final int[] card = new int[2];
        mainView.getLocationInWindow(main);
        views.get(0).getLocationInWindow(card);
        // Puts the copy's first card over the first lifted card. Example: card at window x 300,
        // main view at 20, left padding 10, first copy left 0 gives 270.
        mStartX = card[0] - main[0] - mainView.getPaddingLeft() - firstCopy.getLeft();
        mStartY = card[1] - main[1] - mainView.getPaddingTop() - firstCopy.getTop();
        // INVISIBLE rather than GONE, so the pile keeps its layout while the cards are away.
        for (View view : views) view.setVisibility(View.INVISIBLE);
        mDragged.addAll(views);
        mMovedView = moved;
        return true;
    }

    private void onUp(MotionEvent event) {
        if (mMovedView == null) {
            // An up with no drag is a tap, unless the drag was refused.
            if (!mDragRefused) onTap(event);
            reset();
            return;
        }
        final OverlapLayout moved = mMovedView;
        final List<View> dragged = new ArrayList<>(mDragged);
        final View target = findTarget(windowRect(moved.getCardViewAt(0)));
        // A lock that arrives during the drag sends the cards back.
        if (target == null || mLockTouch) {
            springBack(moved, dragged);
            reset();
            return;
        }
        final List<View> views = new ArrayList<>();
        final ArrayList<FlyAction> actions = new ArrayList<>();
        mGsc.createViewsActionsToMove(Pack.getCardNDeck(mPack), Pack.getCardNDeck((Integer) target.getTag()),
                views, actions);
        // No views means the game refused the move.
        if (views.size() == 0) {
            mGsc.showWrongMove();
            springBack(moved, dragged);
        } else {
            // The copy stays where it was dropped until the flights, starting there, remove it.
            final Point point = new Point();
            for (CardView copy : moved.getCardViews()) {
                copy.getGlobalVisibleRect(new Rect(), point);
                mLayout.putMovedPoint((Integer) copy.getTag(), new Point(point));
            }
            mGsc.moveG5(actions, false);
        }
        // reset leaves the copy in place: the flights or the spring-back's end action remove it.
        reset();
    }

    private void onTap(MotionEvent event) {
        final int card = Pack.getCardNDeck(mPack);
        // A double tap is a second tap on the same card within the platform double-tap timeout.
        final boolean doubleTap = card == mLastTapCard
                && event.getEventTime() - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        if (doubleTap || mGsc.getGameConfig().isMoveByTapping()) {
            // Cleared so that a third quick tap does not count as another double tap.
            mLastTapCard = -1;
            // The game picks the tap's target among the targets this collects, as for a drag.
            mGsc.getTargetViews(mPack);
            mTapListener.onDoubleClick(mPack);
        } else {
            mLastTapCard = card;
            mLastTapTime = event.getEventTime();
        }
    }

    /**
     * The card or blank the dragged card is dropped on: the game's target (top card or blank of a
     * pile it may go to) it covers most, else the nearest game's target in the pile under its
     * centre, else the card or blank under its centre in another pile, else that pile's top card
     * or blank.
     */
    @Nullable
    private View findTarget(@NonNull Rect drop) {
        final int x = drop.centerX();
        final int y = drop.centerY();
        View best = null;
        long bestArea = 0;
        View inPile = null;
        long inPileDistance = Long.MAX_VALUE;
        for (View target : mGsc.getTargetViews(mPack)) {
            // Targets in the pile being dragged from are ignored.
            if (target == null || target.getParent() == mLayout || !(target.getTag() instanceof Integer)) continue;
            final Rect r = windowRect(target);
            // long, so squaring large pixel distances cannot overflow.
            final long dx = r.centerX() - x;
            final long dy = r.centerY() - y;
            if (dx * dx + dy * dy < inPileDistance && target.getParent() instanceof View
                    && windowRect((View) target.getParent()).contains(x, y)) {
                inPileDistance = dx * dx + dy * dy;
                inPile = target;
            }
            // intersect turns r into the overlap with drop. It must come after the centre distance
            // above, which needs the whole target rect.
            if (!r.intersect(drop)) continue;
            final long area = (long) r.width() * r.height();
            // Strictly greater, so on equal overlap the first target found wins.
            if (area > bestArea) {
                bestArea = area;
                best = target;
            }
        }
        if (best != null) return best;
        if (inPile != null) return inPile;

        final SparseArray<OverlapLayout> layouts = mGsc.getCardContainers().getCardLayouts();
        for (int i = 0; i < layouts.size(); i++) {
            final OverlapLayout layout = layouts.valueAt(i);
            if (layout == mLayout || !layout.isShown() || !windowRect(layout).contains(x, y)) continue;
            View hit = null;
            // Searches from the top child down and only among visible cards, so the lifted, hidden
            // cards never match.
            for (int c = layout.getChildCount() - 1; c >= 0 && hit == null; c--) {
                final View child = layout.getChildAt(c);
                if (child instanceof CardView && child.getVisibility() == View.VISIBLE
                        && windowRect(child).contains(x, y)) {
                    hit = child;
                }
            }
            if (hit == null) {
                final List<CardView> cards = layout.getCardViews();
                hit = cards.isEmpty() ? layout.getBlankView() : cards.get(cards.size() - 1);
            }
            // A hit without an Integer tag skips this pile, and the search goes on with the next.
            if (hit != null && hit.getTag() instanceof Integer) return hit;
        }
        return null;
    }

    @NonNull
    private static Rect windowRect(@NonNull View view) {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Slides the copy back over the lifted cards, then shows them again.
     */
    private void springBack(final OverlapLayout moved, final List<View> dragged) {
        // Animates from the drop point back to the start translation; restore runs at the end.
        moved.animate().translationX(mStartX).translationY(mStartY).setDuration(SPRING_BACK_DURATION)
                .withEndAction(() -> restore(moved, dragged));
    }

    private static void restore(OverlapLayout moved, List<View> dragged) {
        // Stops a running spring-back before the copy is removed.
        moved.animate().cancel();
        for (View view : dragged) view.setVisibility(View.VISIBLE);
        removeMovedLayout(moved);
    }

    private void reset() {
        // Gives the touch stream back to the parents, such as the pager.
        if (mLayout != null) mLayout.requestDisallowInterceptTouchEvent(false);
        mLayout = null;
        mMovedView = null;
        mDragged.clear();
    }
}
