package ru.belnotra.atlas.android.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Click on an empty table slot (a blank tagged with its move-blank pack): plays the selected card
 * there. CardClickListener cannot, as a blank is never a selectable pack.
 */
public class HomeCardClickListener extends CardClickListener {
    private final GameController mGsc;

    public HomeCardClickListener(GameController gsc) {
        super(gsc);
        mGsc = gsc;
    }

    @Override
    public void onClickImp(View v) {
        // Clicks are ignored while a drag is running or the menu is open.
        if (mGsc.hasDragMod() || mGsc.isOpenMenu()) return;
        final int selected = mGsc.getLastSelectCard();
        // Nothing to play without a selected card (-1) or when the clicked view has no Integer
        // pack tag.
        if (selected == -1 || !(v.getTag() instanceof Integer)) return;
        final List<View> views = new ArrayList<>();
        final ArrayList<FlyAction> actions = new ArrayList<>();
        mGsc.createViewsActionsToMove(selected, Pack.getCardNDeck((Integer) v.getTag()), views, actions);
        // No view collected for the move means it cannot be made here.
        if (views.size() == 0) {
            mGsc.showWrongMove();
        } else {
            mGsc.moveG5(actions, false);
            // The played card is deselected only after its move is handed over.
            mGsc.setSelectCard(selected, false);
        }
    }
}
