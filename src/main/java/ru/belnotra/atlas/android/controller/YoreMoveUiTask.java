package ru.belnotra.atlas.android.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import ru.belnotra.atlas.android.R;

/**
 * Runnable that shows the current text in a TextSwitcher. It skips the switch when the view's tag
 * already holds the same text. Its minimum width only grows, so the label does not shrink between
 * moves.
 */
public class YoreMoveUiTask implements Runnable {

    public String text;
    private TextSwitcher mYourMoveView;
    private int mMinW;

    public void setYourMoveView(TextSwitcher view) {
        mYourMoveView = view;
        // Clearing the tag makes the next run with non-null text apply it. mMinW is not reset, so
        // the previous minimum carries over to the new view.
        if (mYourMoveView != null) {
            mYourMoveView.removeAllViews();
            mYourMoveView.setTag(null);
        }
    }

    @Override
    public void run() {
        if (mYourMoveView == null)
            return;

        String tag = (String) mYourMoveView.getTag();

        // Compares with the tag rather than the displayed text. Null text against a null tag is
        // also a no-op.
        if ((text == null && tag == null)
                || (text != null && text.equals(tag)))
            return;

        mYourMoveView.setText(text);
        mYourMoveView.setTag(text);

        // Width is read before the new text is laid out. If widths of 120 and then 90 are seen,
        // the minimum stays at 120.
        int minW = mYourMoveView.getWidth();
        if (minW > mMinW) {
            mYourMoveView.setMinimumWidth(minW);
            mMinW = minW;
        }
    }

    public static class TextViewFactory implements ViewSwitcher.ViewFactory {

        private Context mContext;
        public TextViewFactory(Context context) {
            mContext = context;
        }

        @Override
        public View makeView() {
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextAppearance(mContext, R.style.TextStyle_Shadow);
            textView.setShadowLayer(1F, 1F, 1F, Color.BLACK);
            return textView;
        }
    }
}
