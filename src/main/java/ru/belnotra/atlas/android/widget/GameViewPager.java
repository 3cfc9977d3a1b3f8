package ru.belnotra.atlas.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the chat / table / score pages whose swiping can be switched off; pages can still be
 * changed with setCurrentItem.
 */
public class GameViewPager extends ViewPager {
    private boolean mPaging = true;

    public GameViewPager(Context context) {
        super(context);
    }

    public GameViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaging(boolean paging) {
        mPaging = paging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off the pager never intercepts, so children such as a dragged card keep
        // every touch.
        return mPaging && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches reaching the pager itself are refused too. setCurrentItem still works.
        return mPaging && super.onTouchEvent(ev);
    }
}
