/*
 * Animates one card flip as two Translate3dAnimation halves, played on a copy of the card placed
 * in the shared overlay. start() computes both configurations and runs the first half from the
 * recorded start point to the midpoint while turning to ±90 degrees. DisplayNextView then shows
 * the target image and runs the second half to the card's current position, turning back to 0.
 * AnimationEnd removes the copy and may run the batch's AnimateAction. Sound plays through run(),
 * which doSound schedules and dedupes across the batch via RelocateData.soundStartOffset.
 */
package ru.belnotra.atlas.android.widget.animation;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.CardView;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;

class Rotation implements Runnable {

    private static final String TAG = "Rotation";

    RelocateItem mRelocateItem;
    private OverlapLayout mCardLayout;
    Point mPointTopSrcView;
    OverlapLayout mParentFlyLayout;
    private AnimateAction mAnimateAction;
    OverlapLayout flyCardLayout;
    protected GameController mAc;
    ViewGroup mMainView;
    SparseArray<OverlapLayout> mCardLayouts;
    Translate3dAnimation.Configuration mTranslateConfig2;
    boolean mLeftHanded;
    /**
     * Position of this rotation among the queued rotations of its batch, used for staggering.
     */
    private int mNumAnimation;
    /**
     * Set by RotateCardsUiTask on one rotation per batch; only that rotation runs the
     * AnimateAction.
     */
    boolean postAnimateAction;
    /**
     * ECO mode makes every duration zero and turns off the rotation in both halves.
     */
    boolean mECOMode;
    RelocateData mRelocateData;

    /**
     * startPoint is the source view's global top-left. RotateCardsUiTask creates rotations only
     * when getAnimate() > 0, which is also the only time it measures that point.
     */
    Rotation(RelocateData relocateData, RelocateItem ri, Point startPoint,
             int num) {
        mRelocateData = relocateData;
        mRelocateItem = ri;
        mPointTopSrcView = startPoint;
        mAnimateAction = mRelocateData.animateAction;
        mAc = mRelocateData.gsc;
        mMainView = mAc.getGameMainView();
        mCardLayouts = mAc.getCardContainers().getCardLayouts();
        mLeftHanded = mAc.getGameConfig().isLeftHanded();
        mECOMode = mAc.getController().getConfiguration().isECOMode();
        mNumAnimation = num;
    }

    /**
     * Each early exit calls resumeGameThread, so a flagged rotation still runs the AnimateAction.
     * The real card view gets the target image and is hidden before the copy flies.
     */
    public void start(final OverlapLayout parentFlyLayout) {
        mParentFlyLayout = parentFlyLayout;
        final Point src = new Point();
        final Point mainDecorView = new Point();
        final Rect realScreenRect = new Rect();
        final FlyAction flyAction = mRelocateItem.flyAction;
        final int key = LayoutTools.getKey(flyAction.fromX, flyAction.fromName);
        mCardLayout = mCardLayouts.get(key);

        if (mCardLayout == null) {
            Log.w(TAG, "mCardLayout is NULL");
            resumeGameThread();
            return;
        }

        CardView cardView = (CardView) CardResources.getInstance().getView(mCardLayout, mRelocateItem.fromPack);

        if (cardView == null) {
            Log.w(TAG, "cardView is NULL");
            resumeGameThread();
            return;
        }

        cardView.setTag(mRelocateItem.toPack);
        cardView.updateImageRes(mRelocateItem.toPack);
        CardView.setDrawable(cardView);

        View currentView = LayoutTools.getTargetView(mCardLayout, mRelocateItem.fromPack);
        Rect dstRect = new Rect();

        // If the view is not on screen, the flip is abandoned and the action is released at once.
        if (currentView != null) {
            if (!currentView.getGlobalVisibleRect(dstRect, src)) {
                resumeGameThread();
                return;
            }
        } else {
            resumeGameThread();
            return;
        }

        Point finalPos = new Point();
        mMainView.getGlobalVisibleRect(realScreenRect, finalPos);
        // Origin of the overlay on screen: the main view's global top-left plus its padding. All
        // deltas below are relative to it.
        mainDecorView.set(finalPos.x + mMainView.getPaddingLeft(), finalPos.y + mMainView.getPaddingTop());

        flyCardLayout = TransitionCardsUiTask.createFlyCardLayout(mRelocateItem, mCardLayout);
        cardView.setVisibility(View.INVISIBLE);
        flyCardLayout.setVisibility(View.INVISIBLE);
        parentFlyLayout.addView(flyCardLayout);

        final int fromPack = mRelocateItem.fromPack;
        // The 8192 flag of fromPack and the left-handed setting each flip the turning direction.
        // The second half starts from the negated angle, so the card ends face-on.
        final boolean isFlag = Pack.isFlag(fromPack, 8192);
        Translate3dAnimation.Configuration tConfig = new Translate3dAnimation.Configuration();
        tConfig.fromDegrees = 0;
        if (!mLeftHanded) {
            tConfig.toDegrees = isFlag ? -90 : 90;
        } else {
            tConfig.toDegrees = isFlag ? 90 : -90;
        }
        // Both halves pivot on the center of the card's visible rectangle.
        tConfig.centerX = dstRect.width() / 2f;
        tConfig.centerY = dstRect.height() / 2f;
        tConfig.fromXDelta = mPointTopSrcView.x - mainDecorView.x;
        tConfig.fromYDelta = mPointTopSrcView.y - mainDecorView.y;

        final Translate3dAnimation.Configuration tConfig2 = new Translate3dAnimation.Configuration();
        if (!mLeftHanded) {
            tConfig2.fromDegrees = isFlag ? 90 : -90;
        } else {
            tConfig2.fromDegrees = isFlag ? -90 : 90;
        }
        tConfig2.toDegrees = 0;
        tConfig2.centerX = tConfig.centerX;
        tConfig2.centerY = tConfig.centerY;
        tConfig2.toXDelta = src.x - mainDecorView.x;
        tConfig2.toYDelta = src.y - mainDecorView.y;

        // Both halves meet at the midpoint of the path. For example, fromXDelta 0 and a final
        // toXDelta of 200 give 100 as the end of the first half and the start of the second.
        tConfig.toXDelta = tConfig.fromXDelta + (tConfig2.toXDelta - tConfig.fromXDelta) * 0.5F;
        tConfig.toYDelta = tConfig.fromYDelta + (tConfig2.toYDelta - tConfig.fromYDelta) * 0.5F;
        tConfig2.fromXDelta = tConfig.toXDelta;
        tConfig2.fromYDelta = tConfig.toYDelta;
        tConfig.disableRotate = tConfig2.disableRotate = mECOMode;
        mTranslateConfig2 = tConfig2;
        applyTranslate3d(tConfig);
    }

    /**
     * Runs the AnimateAction only on the flagged rotation; for other rotations this does nothing.
     */
    void resumeGameThread() {
        if (mAnimateAction != null) {
            if (postAnimateAction) {
                mAnimateAction.run();
            }
        }
    }

    private void applyTranslate3d(final Translate3dAnimation.Configuration config) {
        Animation rotateAnimation = new Translate3dAnimation(config);
        // The first half takes half the animation duration and accelerates; the second half reuses
        // that measured duration and decelerates.
        rotateAnimation.setDuration(getAnimationDuration() / 2);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setAnimationListener(new DisplayNextView());
        rotateAnimation.setStartOffset(getStartOffset());
        flyCardLayout.startAnimation(rotateAnimation);
    }

    /**
     * Example: with three items and offset -100, rotations 0, 1 and 2 wait 200, 100 and 0; with
     * offset 100 they wait 0, 100 and 200. The negative case counts all relocateItems, not only
     * the queued rotations.
     */
    protected int getStartOffset() {
        final int startOffset = mRelocateData.startOffset;
        if (startOffset == 0) {
            return 0;
        }
        if (startOffset < 0) {
            final int actualOffset = Math.abs(startOffset);
            final int numberOfAnimations = mRelocateData.relocateItems.size();
            return (numberOfAnimations - (mNumAnimation + 1)) * actualOffset;
        } else {
            return mNumAnimation * startOffset;
        }
    }

    private final class DisplayNextView implements Animation.AnimationListener, Runnable {
        long prevDuration = 0;

        @Override
        public void onAnimationStart(Animation animation) {
            // Records the first half's duration for the second half, or zero in ECO mode.
            prevDuration = mECOMode ? 0 : animation.getDuration();
            doSound((int) animation.getStartOffset());
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Defers the second half to a post on the card copy rather than starting it inside the
            // end callback.
            flyCardLayout.post(this);
        }

        @Override
        public void run() {
            // Switches the copy to the target pack's image while it is edge-on.
            LayoutTools.refreshDrawableByPack(flyCardLayout, mRelocateItem.toPack);

            Animation rotateAnimation2 = new Translate3dAnimation(mTranslateConfig2);
            rotateAnimation2.setDuration(prevDuration);
            rotateAnimation2.setRepeatCount(0);
            rotateAnimation2.setInterpolator(new DecelerateInterpolator());
            rotateAnimation2.setAnimationListener(new AnimationEnd());
            flyCardLayout.startAnimation(rotateAnimation2);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Plays the AnimateAction sound at a speed equal to sound length divided by animation
     * duration, clamped to 0.75..1.25; a ratio of 1.5, for example, plays at 1.25. Nothing plays
     * when the duration is zero or the action, sound or view is missing.
     */
    @Override
    public void run() {
        final float duration = getAnimationDuration();
        if (duration == 0 || mAnimateAction == null || mAnimateAction.soundResId == 0 || mMainView == null) {
            return;
        }
        final float speed = Math.min(Math.max(Utilites.getSoundDuration(mMainView.getContext(),
                mAnimateAction.soundResId)
                / duration, 0.75f), 1.25f);
        mAc.playCardSound(mAnimateAction.soundResId, speed);
    }

    protected int getAnimationDuration() {
        return mECOMode ? 0 : mRelocateData.getAnimate();
    }

    /**
     * With offset zero every rotation maps to key 0, so the batch plays one sound at once.
     * Otherwise, when the offset is below the animation value, the delay is rounded down to a
     * multiple of twice the offset, which groups rotations. For example, offset 100 and animate
     * 400 turn delays 0, 100, 200 and 300 into keys 0, 0, 200 and 200, so sounds fire at 0 and
     * 200. Each new key posts run() after its delay.
     */
    void doSound(int delay) {
        final int startOffset = mRelocateData.startOffset;
        if (startOffset == 0) {
            if (!mRelocateData.soundStartOffset.contains(startOffset)) {
                mRelocateData.soundStartOffset.add(startOffset);
                run();
            }
        } else {
            int key = delay;
            int actualOffset = Math.abs(startOffset);
            if (actualOffset > 0 && actualOffset < mRelocateData.getAnimate()) {
                key -= key % (actualOffset * 2);
            }
            if (!mRelocateData.soundStartOffset.contains(key)) {
                mRelocateData.soundStartOffset.add(key);
                mMainView.postDelayed(this, delay);
            }
        }
    }

    private final class AnimationEnd implements Animation.AnimationListener,
            Runnable {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Throwable is caught so that resumeGameThread below still runs even if restoring the
            // view fails.
            try {
                // Only cards whose fromPack has the 4096 flag get their hidden source view shown
                // again here.
                if (Pack.isFlag(mRelocateItem.fromPack, 4096)) {
                    ImageView iv = (ImageView) CardResources.getInstance()
                            .getView(mCardLayout, mRelocateItem.fromPack);
                    iv.setVisibility(View.VISIBLE);
                }
                // Removal of the copy is posted instead of being done inside the animation
                // callback.
                mMainView.post(this);
            } catch (Throwable e) {
                Log.e(TAG, "onAnimationEnd error", e);
            }

            resumeGameThread();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void run() {
            mParentFlyLayout.removeView(flyCardLayout);
            mParentFlyLayout.invalidate();
        }

    }

}
