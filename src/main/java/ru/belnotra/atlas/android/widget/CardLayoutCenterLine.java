package ru.belnotra.atlas.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;

/**
 * Lays out cards on one line on both sides of a centre point. Cards whose UCard.getValueQKA value
 * is 8 or less fan to the left from the blank view's slot, and those valued 9 or more fan to the
 * right. The first child is used only for measurement, and children tagged -1 are skipped.
 */
public class CardLayoutCenterLine extends OverlapLayout {
    public CardLayoutCenterLine(Context context) {
        this(context, null);
    }

    public CardLayoutCenterLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardLayoutCenterLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        final int requiredWidth = right - left - (getPaddingLeft() + getPaddingRight());
        final View firstView = getChildAt(0);
        final float cardWidth = firstView.getMeasuredWidth();
        final int cardHeight = firstView.getMeasuredHeight();
        // Three sevenths of the width left over after two cards becomes the gap before the right
        // group. With width 700 and card width 100, space is 500 / 7 * 3 ≈ 214.3 and offset ≈
        // 314.3.
        final float space = ((requiredWidth - 2 * cardWidth) / 7) * 3;
        final float step = cardWidth;
        float offset = cardWidth + space;

        float addLeft = offset;
        // Equals space, so the blank view sits at roughly 214 to 314 in the example, just left of
        // the right group.
        float firstStart = addLeft - step;
        if (mBlankView != null) {
            final int start = (int) firstStart;
            mBlankView.layout(start, 0, (int) (firstStart + cardWidth), cardHeight);
        }
        addLeft = firstStart;
        // The left group steps by a third of its start position, capped at one card width. In the
        // example the step is ≈ 71.4, so cards start at 214, 143, 71 and 0.
        final float myStep = Math.min(addLeft / 3, step);
        // Iterating from the last child down places later children further right. The first low
        // card shares the blank view's slot.
        for (int i = childCount - 1; i > 0; i--) {
            final View itemChild = getChildAt(i);
            int pack = (Integer) itemChild.getTag();
            if (pack == -1) continue;
            final int value = UCard.getValueQKA(Pack.getCard(pack));
            if (value < 9) {
                final int start = (int) firstStart;
                itemChild.layout(start, 0, (int) (firstStart + itemChild.getMeasuredWidth()), itemChild.getMeasuredHeight());
                firstStart -= myStep;
            }
        }
        // The right group divides the room after its first card into four steps, capped at one
        // card width. In the example, (700 − 314.3 − 100) / 4 ≈ 71.4, so cards start at 314, 386,
        // 457 and 529.
        final float myStep2 = Math.min((requiredWidth - offset - cardWidth) / 4, step);
        for (int i = 1; i < childCount; i++) {
            final View itemChild = getChildAt(i);
            final int pack = (Integer) itemChild.getTag();
            if (pack == -1) continue;
            final int value = UCard.getValueQKA(Pack.getCard(pack));
            if (value > 8) {
                final int start = (int) offset;
                itemChild.layout(start, 0, (int) (offset + itemChild.getMeasuredWidth()), itemChild.getMeasuredHeight());
                offset += myStep2;
            }
        }
    }
}
