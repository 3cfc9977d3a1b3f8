package ru.belnotra.atlas.android.widget;

import android.view.View;

import java.util.ArrayList;

import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Handles a double tap on a card. It asks the controller to build a move for the pack and runs it,
 * or shows the wrong-move feedback when none is built. Nothing happens while UI moves are
 * unsupported, touch is locked through setLockTouch, or a menu is open.
 */
public final class CardTapListener implements LockedOnAction {
    private GameController mGsc;
    private boolean lockTouch;

    public CardTapListener(GameController gsc) {
        lockTouch = false;
        mGsc = gsc;
    }

    @Override
    public void setLockTouch(boolean lock) {
        lockTouch = lock;
    }

    /**
     * Слушатель даблклика мыши или двойного нажатия пальца на смартфоне или
     * планшете.
     *
     * @return true, если перемещение выполнено
     */
    public boolean onDoubleClick(int pack) {
        if ((!mGsc.getGamePlayMechanics().hasOnUiMove()) || (lockTouch) || (mGsc.isOpenMenu())) {
            return false;
        }
        final ArrayList<View> views = new ArrayList<>();
        final ArrayList<FlyAction> actions = new ArrayList<>();
        // Passes -1 as the destination argument, unlike the click listener, which passes a
        // selected target deck.
        mGsc.createViewsActionsToMove(pack, -1, views, actions);
        final int size = views.size();
        if (size == 0) {
            mGsc.showWrongMove();
            return false;
        }
        else {
            // The false argument is the same one the click listener passes for its moves.
            mGsc.moveG5(actions, false);
            return true;
        }
    }
}
