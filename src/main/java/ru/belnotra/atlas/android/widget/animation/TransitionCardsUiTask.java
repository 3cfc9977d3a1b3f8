/*
 * Turns a batch of relocate items into card moves on the UI thread. For each item with both
 * layouts and a source view, run either adds the card hidden to the target and creates a
 * Transition, or moves it instantly. It marks the first or last Transition with postAnimateAction
 * depending on the sign of startOffset, then posts StartTransitions. StartTransitions finds or
 * creates the main view's single fly layer tagged flyView, clears it, sets its drawing order and
 * starts each Transition in it. When there is nothing to animate and an animateAction exists, that
 * action runs directly instead.
 */
package ru.belnotra.atlas.android.widget.animation;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;

@UiThread
public final class TransitionCardsUiTask implements Runnable
{
    static final String TAG = "TransitionCardsUiTask";
    public static final String TAG_FLYVIEW = "flyView";

    /**
     * Card layouts keyed by LayoutTools.getKey from a column and a name.
     */
    private 									SparseArray<OverlapLayout>          mCardLayouts;
    private                                     ViewGroup                           mMainView;
    private                                     RelocateData                        mRelocateData;
    private                                     int                                 mZOrdering;
    private                                     AnimateAction                       mAnimateAction;

    /**
     * Posted to the main view so every Transition of the batch starts in the same later message.
     */
    final class StartTransitions implements Runnable
    {
        ArrayList<Transition> transitions;

        private StartTransitions(ArrayList<Transition> transitions)
        {
            this.transitions = transitions;
        }

        @Override
        public void run()
        {
            // One fly layer per main view is reused across batches.
            OverlapLayout videw = (OverlapLayout) mMainView.findViewWithTag(TAG_FLYVIEW);

            if (videw == null)
            {
                videw = new OverlapLayout(mMainView.getContext());
                videw.setTag(TAG_FLYVIEW);

                mMainView.addView(videw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            else
            {
                // Clears fly copies left by an earlier batch.
                videw.removeAllViews();
            }

            // Bit 1 of zOrdering picks the starting order (clear gives 2, set gives 0);
            // DisplayNextView later uses bit 2.
            videw.setCardDrawingOrder((mZOrdering & 1) == 0 ? 2 : 0);

            for (Transition transition : transitions)
                transition.start(videw);
        }
    }

    /**
     * The main view and layout map are fetched once here from the controller in rd1.
     */
    public TransitionCardsUiTask(RelocateData rd1)
    {
        final GameController gsc = rd1.gsc;

        mRelocateData = rd1;
        mAnimateAction = rd1.animateAction;

        mMainView = gsc.getGameMainView();
        mCardLayouts = gsc.getCardContainers().getCardLayouts();

        mZOrdering = rd1.zOrdering;
    }

    @Override
    public void run()
    {
        // Nothing to move, so the follow-up action runs immediately.
        if ((mAnimateAction != null) && (mRelocateData.relocateItems.size() == 0))
        {
            mAnimateAction.run();
            return;
        }

        final List<RelocateItem> relocateItems = mRelocateData.relocateItems;
        int capasity = relocateItems.size();

        final ArrayList<Transition> transitions = new ArrayList<>(capasity);

        View srcView;
        int size = 0;

        final CardResources cardResources = CardResources.getInstance();

        for (RelocateItem ri : relocateItems)
        {
            // Если карта переносится из одной колоды в другую, то в ri хранятся соответствующие ид колод
            final FlyAction fa = ri.flyAction;

            final int sourceIndex = LayoutTools.getKey(fa.fromX, fa.fromName);
            final int targetIndex = LayoutTools.getKey(fa.toX, fa.toName);

            final OverlapLayout srcCardLayout = mCardLayouts.get(sourceIndex);
            final OverlapLayout trgCardLayout = mCardLayouts.get(targetIndex);

            // Items whose layouts are missing are skipped with no add or remove.
            if ((srcCardLayout == null) || (trgCardLayout == null))
                continue;

            srcView = cardResources.getView(srcCardLayout, ri.fromPack);

            if(srcView == null)
                continue;

            Point point = null;
            final Rect globalVisibleSrcView = new Rect();

            boolean isPoint = true;

            // A start point is only looked up when animation is on.
            if (mRelocateData.getAnimate() > 0)
            {
                point = srcCardLayout.getMovedPoint(ri.fromPack);

                // Cleared so the stored point is used only once.
                if (point != null)
                {
                    // Единоразовое использование точки
                    srcCardLayout.putMovedPoint(ri.fromPack, null);
                }

                if (point == null)
                {
                    point = new Point();
                    // isPoint turns false when the source view is off screen, which makes the move
                    // instant.
                    isPoint = srcView.getGlobalVisibleRect(globalVisibleSrcView, point);
                }
            }

            // Example: animate 300 with a visible source animates, while animate 0 or an
            // off-screen source moves instantly.
            if (isPoint && (mRelocateData.getAnimate() != 0))
            {
                // Вот здесь важно установить, что выбранная карта в цель не видимая
                ri.toPack = Pack.setAttr(ri.toPack, 4096, false);

                // Added before animating so Transition can find the target view and its position.
                LayoutTools.addCard(trgCardLayout, fa.toX, ri.toPack);

                // size++ gives each Transition a sequential tag 0, 1, 2 and so on.
                transitions.add(new Transition(mRelocateData, ri, point, size++));
            }
            else
            {
                // Instant move: the card is added to the target and removed from the source
                // without any fly copy.
                LayoutTools.addCard(trgCardLayout, fa.toX, ri.toPack);
                LayoutTools.removeCard(srcCardLayout, ri.fromPack);
                //Если view ранее было перемещено
                CardTouchListener.removeMovedView(mMainView);
            }
        }

        // Now counts only the items that will animate.
        capasity = transitions.size();

        if ((capasity == 0) && (mAnimateAction != null))
        {
            mAnimateAction.run();
            return;
        }

        // A negative startOffset marks the first Transition, otherwise the last.
        if(capasity > 0)
        {
            if (mRelocateData.startOffset < 0)
                transitions.get(0).postAnimateAction = true;
            else
                transitions.get(capasity - 1).postAnimateAction = true;
        }

        mMainView.post(new StartTransitions(transitions));
    }

    /**
     * Создание карточного layout для анимации
     *
     * @param ri перемещаемая карта
     * @param srcCardLayout слой, по которому создаётся слой для анимации
     *
     * @return слой с анимируемой картой
     */
    @NonNull
    static OverlapLayout createFlyCardLayout(@NonNull RelocateItem ri, @NonNull OverlapLayout srcCardLayout)
    {
        // Layout для карты, в который добавляется анимируемая карта
        final OverlapLayout flyCardLayout = srcCardLayout.createFlyLayout();

        // The card is added at position 0 using fromPack, so the copy shows the source face.
        LayoutTools.addCard(flyCardLayout, 0, ri.fromPack);

        // The view found for fromPack is expected to be an ImageView.
        final ImageView iv1 = (ImageView) CardResources.getInstance().getView(flyCardLayout, ri.fromPack);

        // The copy is shown but takes no focus or clicks while flying.
        iv1.setVisibility(View.VISIBLE);
        iv1.setFocusable(false);
        iv1.setClickable(false);
        iv1.setLongClickable(false);

        flyCardLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

        return flyCardLayout;
    }

}
