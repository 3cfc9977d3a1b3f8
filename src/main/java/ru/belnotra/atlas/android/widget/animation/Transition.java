/*
 * Animates one relocated card from its source layout to its target layout inside a shared fly
 * layer. start takes the card out of the source layout and builds a fly copy of it. It then
 * derives start and end offsets from the stored source point and the target view's on-screen
 * position, and splits that path at its midpoint. When isSourceBack equals isTargetBack, one
 * TranslateAnimation covers the whole path; otherwise the first half turns the card edge-on with
 * Translate3dAnimation and DisplayNextView runs the second half from mTranslateConfig2.
 * AnimationEnd shows the target view, hides the fly copy and resumes the game thread, and every
 * early return in start resumes it too.
 */
package ru.belnotra.atlas.android.widget.animation;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;

@MainThread
public final class Transition extends Rotation implements Runnable
{
    private static final String TAG = "Transition";

    private OverlapLayout mTargetCardLayout;

    public Transition(@NonNull RelocateData rd, @NonNull RelocateItem ri, Point p1, int tag)
    {
        super(rd, ri, p1, tag);
    }

    /**
     * Начало глобальной анимаци.
     *
     * @param flyLayout слой, в который добавляется анимируемая карта
     */
    @Override
    public void start(@NonNull OverlapLayout flyLayout)
    {
        // Kept in the shared field so DisplayNextView can change the fly layer's drawing order
        // halfway through.
        mParentFlyLayout = flyLayout;

        // Despite its name, this receives the target view's global offset from
        // getGlobalVisibleRect below, and that offset becomes the end of the path.
        final Point globalVisibleSrcViewTrans = new Point();
        final Rect globalVisibleSrcView = new Rect();

        // Если карта переносится из одной колоды в другую, то в ri хранятся соответствующие ид колод
        final FlyAction fa = mRelocateItem.flyAction;

        // Same keys that TransitionCardsUiTask used to look up these layouts, so both classes
        // resolve the same pair.
        final int sourceIndex = LayoutTools.getKey(fa.fromX, fa.fromName);
        final int targetIndex = LayoutTools.getKey(fa.toX, fa.toName);

        final OverlapLayout srcCardLayout = mCardLayouts.get(sourceIndex);
        mTargetCardLayout = mCardLayouts.get(targetIndex);

        // Without a source layout nothing is removed or animated, and the game thread is released
        // at once.
        if (srcCardLayout == null)
        {
            Log.w(TAG, "srcCardLayout is NULL");
            resumeGameThread();
            return;
        }

        // Done before the target checks, so the card leaves the source even when no animation
        // follows.
        LayoutTools.removeCard(srcCardLayout, mRelocateItem.fromPack);

        // Переносимой view уже больше никогда не делать видимой
        CardTouchListener.removeMovedView(mMainView);

        // With no target layout the move is not animated; the game resumes right away.
        if (mTargetCardLayout == null)
        {
            Log.w(TAG, "mTargetCardLayout is NULL");
            setVisibleTargetView();
            resumeGameThread();
            return;
        }

        // Вместо src view встаёт dst view

        final View targetView = LayoutTools.getTargetView(mTargetCardLayout, mRelocateItem.fromPack);

        final Rect globalVisibleTargetView = new Rect();

        if (targetView != null)
        {
            // getGlobalVisibleRect returns false when no part of the target view is on screen, so
            // the card is just shown in place without flying.
            if(!targetView.getGlobalVisibleRect(globalVisibleTargetView, globalVisibleSrcViewTrans))
            {
                setVisibleTargetView();
                resumeGameThread();
                return ;
            }
        }
        else
        {
            setVisibleTargetView();
            resumeGameThread();
            return;
        }

        final boolean isTargetBack = Pack.isFlag(mRelocateItem.toPack, 8192);
        // In ECO mode the source takes the target's value, so both flags match and the linear path
        // is always chosen.
        boolean isSourceBack = mECOMode ? isTargetBack : Pack.isFlag(mRelocateItem.fromPack, 8192);

        if(mECOMode)
        {
            // The fly copy is built from fromPack, so in ECO mode it is drawn with the target's
            // 8192 flag from the start.
            mRelocateItem.fromPack = Pack.setAttr(mRelocateItem.fromPack, 8192, isTargetBack);
        }

        // The fly copy is modelled on the target layout and added to the shared fly layer.
        flyCardLayout = TransitionCardsUiTask.createFlyCardLayout(mRelocateItem, mTargetCardLayout);
        flyCardLayout.setVisibility(View.INVISIBLE);
        mParentFlyLayout.addView(flyCardLayout);

        final Point point = new Point();
        // point receives the main view's global offset, used to turn global coordinates into fly
        // layer coordinates.
        mMainView.getGlobalVisibleRect(globalVisibleSrcView, point);

        // Example: main view at global y 50 with top padding 10 gives paddingY 60, so a source top
        // at y 300 becomes fromYDelta 240.
        final int paddingX = point.x + mMainView.getPaddingLeft();
        final int paddingY = point.y + mMainView.getPaddingTop();

        final Translate3dAnimation.Configuration translateConfig1 = new Translate3dAnimation.Configuration();
        translateConfig1.fromDegrees = 0;

        // Direction 1 turns the first half to -90 and direction 2 to 90; otherwise handedness and
        // the source flag decide.
        switch (mRelocateData.rotationDirection)
        {
            case 1:
                translateConfig1.toDegrees = -90;
                break;

            case 2:
                translateConfig1.toDegrees = 90;
                break;

            default:
                if (mLeftHanded)
                    translateConfig1.toDegrees = isSourceBack ? 90 : -90;
                else
                    translateConfig1.toDegrees = isSourceBack ? -90 : 90;
                break;
        }

        // The pivot is the centre of the target view's visible rect, so the turn happens about the
        // card's middle.
        translateConfig1.centerX = globalVisibleTargetView.width() / 2.0f;
        translateConfig1.centerY = globalVisibleTargetView.height() / 2.0f;

        translateConfig1.fromXDelta = (mPointTopSrcView.x - paddingX);
        translateConfig1.fromYDelta = (mPointTopSrcView.y - paddingY);

        mTranslateConfig2 = new Translate3dAnimation.Configuration();

        // In every branch the second half starts at the negation of the first half's end (for
        // example 0 to -90, then 90 to 0), so the turn keeps the same sense through the edge-on
        // moment.
        switch (mRelocateData.rotationDirection)
        {
            case 1:
                mTranslateConfig2.fromDegrees = 90;
                break;

            case 2:
                mTranslateConfig2.fromDegrees = -90;
                break;

            default:
                if (mLeftHanded)
                    mTranslateConfig2.fromDegrees = !isSourceBack ? 90 : -90;
                else
                    mTranslateConfig2.fromDegrees = isSourceBack ? 90 : -90;
                break;
        }

        mTranslateConfig2.toDegrees = 0f;
        mTranslateConfig2.centerX = translateConfig1.centerX;
        mTranslateConfig2.centerY = translateConfig1.centerY;

        // The path ends at the target view's global offset, in the same padded coordinates as the
        // start.
        mTranslateConfig2.toXDelta = (globalVisibleSrcViewTrans.x - paddingX);
        mTranslateConfig2.toYDelta = (globalVisibleSrcViewTrans.y - paddingY);

        {
            // Example: fromXDelta 100 and toXDelta 300 give 100, so the first half ends and the
            // second begins at x 200.
            final float absXDelta = (mTranslateConfig2.toXDelta - translateConfig1.fromXDelta) * 0.5f;
            final float absYDelta = (mTranslateConfig2.toYDelta - translateConfig1.fromYDelta) * 0.5f;

            translateConfig1.toXDelta = translateConfig1.fromXDelta + absXDelta;
            translateConfig1.toYDelta = translateConfig1.fromYDelta + absYDelta;

            mTranslateConfig2.fromXDelta = translateConfig1.toXDelta;
            mTranslateConfig2.fromYDelta = translateConfig1.toYDelta;
        }

        // With rotation disabled Translate3dAnimation creates no Camera, so both halves only
        // translate.
        translateConfig1.disableRotate = mTranslateConfig2.disableRotate = mECOMode;

        // Matching flags need no flip, so one linear move is used; otherwise the two-stage flip
        // runs, starting with the first half.
        if(isSourceBack == isTargetBack)
            applyTranslate(translateConfig1, mTranslateConfig2);
        else
            applyTranslate3d(translateConfig1);
    }

    /**
     * The full relocate duration; the flip splits it into two equal halves.
     */
    @Override
    protected int getAnimationDuration()
    {
        return mRelocateData.getAnimate();
    }

    /**
     * Задать анимацию по внешней оси "y"
     *
     * @param config конфигурация для Translate3dAnimation
     */
    private void applyTranslate3d(@NonNull Translate3dAnimation.Configuration config)
    {
        final Animation animation = new Translate3dAnimation(config);

        // Half of the total; DisplayNextView gives the second half the same length, so the flip
        // lasts about as long as the linear move.
        animation.setDuration(mRelocateData.getAnimate() / 2);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateInterpolator());
        // DisplayNextView chains the second half when this one ends.
        animation.setAnimationListener(new DisplayNextView());
        animation.setStartOffset(getStartOffset());

        flyCardLayout.startAnimation(animation);
    }

    /**
     * Задать лианейную анимацию
     *
     * @param config1 конфигурация с начальным смещением
     * @param config2 конфигурация с конечным смещением
     */
    private void applyTranslate(Translate3dAnimation.Configuration config1, Translate3dAnimation.Configuration config2)
    {
        // Only the outer ends of the two configs are used; the midpoint and angles are ignored.
        final TranslateAnimation animation = new TranslateAnimation(config1.fromXDelta, config2.toXDelta, config1.fromYDelta, config2.toYDelta);

        animation.setDuration(mRelocateData.getAnimate());
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // true makes AnimationEnd play the sound, since no DisplayNextView does it on this path.
        animation.setAnimationListener(new AnimationEnd(true));
        animation.setStartOffset(getStartOffset());

        flyCardLayout.startAnimation(animation);
    }

    /**
     * Listener for the first half of the flip; it starts the second half from mTranslateConfig2
     * when the first ends.
     */
    private final class DisplayNextView implements Animation.AnimationListener, Runnable
    {
        long prevDuration = 0;

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Stored so the second half gets exactly the same length.
            prevDuration = animation.getDuration();

            doSound((int) animation.getStartOffset());
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Defers run() to a later message on the view's queue rather than starting a new
            // animation inside the end callback.
            flyCardLayout.post(this);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void run()
        {
            // Порядок отрисовки карт задаётся настройкой zOrdering
            LayoutTools.refreshDrawableByPack(flyCardLayout, mRelocateItem.toPack);

            // Example: zOrdering 2 or 3 gives order 0, zOrdering 0 or 1 gives order 2.
            int DrawingOrder = (mRelocateData.zOrdering & 2) != 0 ? 0 : 2;

            mParentFlyLayout.setCardDrawingOrder(DrawingOrder);

            Animation animation = new Translate3dAnimation(mTranslateConfig2);
            animation.setDuration(prevDuration);
            animation.setRepeatCount(0);
            animation.setInterpolator(new DecelerateInterpolator());
            // false because the sound already played at the start of the first half.
            animation.setAnimationListener(new AnimationEnd(false));
            animation.setStartOffset(0);

            flyCardLayout.startAnimation(animation);
        }
    }

    /**
     * Tags the target view with the 4096 attribute set and makes it visible; when no view is found
     * for toPack nothing happens.
     */
    private void setVisibleTargetView()
    {
        // Показать карту в целевом слое, отметив её видимой
        View targetView = CardResources.getInstance().getView(mTargetCardLayout, mRelocateItem.toPack);

        if(targetView != null)
        {
            targetView.setTag(Pack.setAttr(mRelocateItem.toPack, 4096, true));
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Final listener for both the linear and the two-stage path.
     */
    private final class AnimationEnd implements Animation.AnimationListener, Runnable
    {
        boolean mPlaySound;

        public AnimationEnd(boolean playSound)
        {
            mPlaySound = playSound;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            if(mPlaySound)
                doSound((int) animation.getStartOffset());
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Only the view changes are posted; resumeGameThread runs at once, before run() does.
            mMainView.post(this);

            resumeGameThread();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void run()
        {
            // The real card appears in the target before the fly copy is hidden.
            setVisibleTargetView();

            // Анимируемая карта больше отображаться не должна
            flyCardLayout.setVisibility(View.INVISIBLE);
        }
    }
}
