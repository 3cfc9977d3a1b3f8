/*
 * Adapts Android gesture callbacks to a ClothOnGestureListener. Press and tap events are forwarded
 * to the listener without their MotionEvents. Flings are classified by a SwipeDetector scaled to
 * the screen density and passed to overridable swipe hooks, which do nothing by default.
 */
package ru.belnotra.atlas.android.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AdvancedGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = "AdvancedGestureDetector";

    private ClothOnGestureListener mListener;
    private SwipeDetector mDetector;

    public AdvancedGestureDetector(Context context, ClothOnGestureListener listener) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The detector gets the display density, so swipe thresholds are scaled to the screen
        // rather than fixed in raw pixels.
        mDetector = new SwipeDetector(dm.density);
        mListener = listener;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mListener.onLongPress();
    }

    @Override
    public void onShowPress(MotionEvent e) {
        mListener.onShowPress();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mListener.onSingleTap();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mListener.onDoubleTap();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The framework can deliver a fling without a start event; such flings are dropped before
        // the detector reads coordinates.
        if ((e1 == null) || (e2 == null)) return false;

        // The first matching check wins, in the order down, up, left, right, so a diagonal fling
        // that qualifies both vertically and horizontally goes to the vertical hook.
        if (mDetector.isSwipeDown(e1, e2, velocityY)) {
            onSwipeDown(e1, e2, velocityX, velocityY);
        } else if (mDetector.isSwipeUp(e1, e2, velocityY)) {
            onSwipeUp(e1, e2, velocityX, velocityY);
        } else if (mDetector.isSwipeLeft(e1, e2, velocityX)) {
            onSwipeLeft(e1, e2, velocityX, velocityY);
        } else if (mDetector.isSwipeRight(e1, e2, velocityX)) {
            onSwipeRight(e1, e2, velocityX, velocityY);
        }

        // Always reports the fling as unconsumed, whatever a swipe hook returns.
        return false;
    }

    /**
     * Empty hooks for subclasses to override; their return values are ignored by onFling.
     */
    public boolean onSwipeDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onSwipeUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onSwipeLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onSwipeRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
