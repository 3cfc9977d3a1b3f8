package ru.belnotra.atlas.android.widget;

import android.view.MotionEvent;

/**
 * Classifies a fling as a swipe in one direction. Distances and speeds are given in dp and scaled
 * by the screen density.
 */
class SwipeDetector {
    private static final float MIN_DISTANCE_DP = 50;
    private static final float MAX_OFF_PATH_DP = 100;
    private static final float MIN_VELOCITY_DP = 100;

    private final float mMinDistance;
    private final float mMaxOffPath;
    private final float mMinVelocity;

    /**
     * dp become pixels here; at density 2 a swipe needs over 100 px along, under 200 px across and
     * a speed over 200.
     */
    SwipeDetector(float density) {
        mMinDistance = MIN_DISTANCE_DP * density;
        mMaxOffPath = MAX_OFF_PATH_DP * density;
        mMinVelocity = MIN_VELOCITY_DP * density;
    }

    boolean isSwipeDown(MotionEvent e1, MotionEvent e2, float velocityY) {
        return isSwipe(e2.getY() - e1.getY(), e2.getX() - e1.getX(), velocityY);
    }

    boolean isSwipeUp(MotionEvent e1, MotionEvent e2, float velocityY) {
        // Up and left negate the distance so travel that way is positive; the sign of offPath does
        // not matter.
        return isSwipe(e1.getY() - e2.getY(), e2.getX() - e1.getX(), velocityY);
    }

    boolean isSwipeLeft(MotionEvent e1, MotionEvent e2, float velocityX) {
        return isSwipe(e1.getX() - e2.getX(), e2.getY() - e1.getY(), velocityX);
    }

    boolean isSwipeRight(MotionEvent e1, MotionEvent e2, float velocityX) {
        return isSwipe(e2.getX() - e1.getX(), e2.getY() - e1.getY(), velocityX);
    }

    /**
     * @param distance travel along the swipe direction (positive when going that way)
     * @param offPath  travel across it
     */
    private boolean isSwipe(float distance, float offPath, float velocity) {
        // The distance is signed, so a move the other way never counts; the velocity's sign is
        // ignored.
        return distance > mMinDistance && Math.abs(offPath) < mMaxOffPath
                && Math.abs(velocity) > mMinVelocity;
    }
}
