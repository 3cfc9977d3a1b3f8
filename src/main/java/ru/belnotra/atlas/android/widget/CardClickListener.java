/*
 * Handles taps in a select-then-move scheme. A tap selects a card's deck, a second tap on the same
 * deck deselects it, and a tap on another deck asks the controller to build a move from the
 * selection to it. Moves are run with moveG5 and then the selection is cleared, while an empty
 * move shows the wrong-move feedback.
 */
package ru.belnotra.atlas.android.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class CardClickListener extends LockedOnClickListener {
    private static final String TAG = "CardClickListener";
    private GameController mGsc;

    public CardClickListener(final GameController glh) {
        super(glh);
        mGsc = glh;
    }

    @Override
    public void onClickImp(View v) {
        // Taps are ignored while a drag is in progress or a menu is open.
        if ((mGsc.hasDragMod()) || (mGsc.isOpenMenu())) return;
        // The view tag must be an Integer pack; any other tag type fails the cast.
        final int pack = (Integer) v.getTag();
        if (!mGsc.hasSelectablePack(pack)) {
            return;
        }
        final int toName = Pack.getCardNDeck(pack);
        final int prevLastCard = Pack.getCardNDeck(mGsc.getLastSelectCard());
        // When the controller reports that selecting the new deck switches away from the previous
        // one, the old selection is cleared first.
        if ((prevLastCard != -1) && (toName != -1) && mGsc.isSwitchSelected(prevLastCard, toName)) {
            mGsc.setSelectCard(prevLastCard, false);
        }
        if (toName == -1) return;
        // Read again after the possible deselect above, so the branches below see the updated
        // selection.
        final int lastSelectCard = mGsc.getLastSelectCard();
        if (toName == lastSelectCard) {
            mGsc.setSelectCard(toName, false);
            return;
        }
        if (lastSelectCard == -1) {
            mGsc.setSelectCard(toName, true);
            return;
        }
        final List<View> views = new ArrayList<>();
        final ArrayList<FlyAction> actions = new ArrayList<>();
        mGsc.createViewsActionsToMove(lastSelectCard, toName, views, actions);
        final int size = views.size();
        // No views means the controller built no move between the two decks.
        if (size == 0) {
            mGsc.showWrongMove();
        } else {
            mGsc.moveG5(actions, false);
            mGsc.setSelectCard(lastSelectCard, false);
        }
    }
}
