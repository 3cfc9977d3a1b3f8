package ru.belnotra.atlas.android.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Collection;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.CardResources;

/**
 * Puts card views into piles (OverlapLayout) and takes them out, keeping CardResources' pack to
 * view registry in step.
 */
public final class LayoutTools {

    /**
     * Static helpers only; no instances.
     */
    private LayoutTools() {
    }

    /**
     * The key of pile index of container deckNumber in CContainers' pile map.
     */
    public static int getKey(int index, int deckNumber) {
        // The deck number goes in the high 16 bits and the index in the low 16. The mask keeps a
        // negative index out of the deck bits: getKey(3, 2) = 0x20003 = 131075, getKey(-1, 2) =
        // 0x2FFFF.
        return (deckNumber << 16) | (index & 0xFFFF);
    }

    public static void addCards(@NonNull OverlapLayout layout, int index, @NonNull Collection<Integer> packs) {
        for (Integer pack : packs) addCard(layout, index, pack);
    }

    /**
     * Adds a card view for pack to slot index of the pile. The pile's forced face and orientation
     * are applied to the pack; the view is hidden without Pack.FLAG_VIS and selected with
     * Pack.FLAG_SEL.
     */
    public static void addCard(@NonNull OverlapLayout layout, int index, int pack) {
        // Forced face and orientation are written into the pack before it is used, so the tag, the
        // image and the registry all get the same pack.
        switch (layout.getCardFace()) {
            case 1: pack = Pack.setAttr(pack, Pack.FLAG_FACE, true); break;
            case 2: pack = Pack.setAttr(pack, Pack.FLAG_FACE, false); break;
        }
        switch (layout.getCardOrientation()) {
            case 1: pack = Pack.setAttr(pack, Pack.FLAG_HORIZONTAL, true); break;
            case 2: pack = Pack.setAttr(pack, Pack.FLAG_HORIZONTAL, false); break;
        }
        final CardView card = new CardView(layout.getContext());
        // The tag must be set before the card goes in: addCardView's sorter and the lookups read
        // it.
        card.setTag(pack);
        card.updateImageRes(pack);
        CardView.setDrawable(card);
        card.setVisibility(Pack.isFlag(pack, Pack.FLAG_VIS) ? View.VISIBLE : View.INVISIBLE);
        card.setSelected(Pack.isFlag(pack, Pack.FLAG_SEL));
        layout.addCardView(index, card, pack);
        CardResources.getInstance().setView(layout, pack, card);
    }

    /**
     * Removes pack's card from the pile. When the pile holds two cards of pack (a card moved
     * within its own pile), the older one goes and the registered new one stays.
     */
    public static void removeCard(@NonNull OverlapLayout layout, int pack) {
        final CardResources cardResources = CardResources.getInstance();
        final View registered = cardResources.getView(layout, pack);
        final int cardNDeck = Pack.getCardNDeck(pack);
        View card = null;
        // The first matching card that is not the registered view is kept. The registered view is
        // taken only when no other card matches.
        for (CardView c : layout.getCardViews()) {
            final Object tag = c.getTag();
            if (tag instanceof Integer && Pack.getCardNDeck((Integer) tag) == cardNDeck
                    && (card == null || card == registered)) {
                card = c;
            }
        }
        if (card == null) return;
        layout.removeView(card);
        // The registry entry is cleared only when the registered view itself went, so a newer
        // registered copy stays known.
        if (card == registered) cardResources.setView(layout, pack, null);
    }

    /**
     * The view standing for pack in the pile: its card, else the pile's blank.
     */
    @Nullable
    public static View getTargetView(@NonNull OverlapLayout layout, int pack) {
        final View registered = CardResources.getInstance().getView(layout, pack);
        // A registered view is used only while it is still a card child of this pile. Otherwise
        // the pile is searched by card-in-deck.
        if (registered != null && registered.getParent() == layout && OverlapLayout.isCard(registered)) {
            return registered;
        }
        final View card = findCard(layout, pack);
        // May be null when the pile has no blank.
        return (card != null) ? card : layout.getBlankView();
    }

    /**
     * Shows pack's image on its card (a flipped card of a fly layout).
     */
    public static void refreshDrawableByPack(@NonNull OverlapLayout layout, int pack) {
        CardView card = findCard(layout, pack);
        // With no matching card the first card is retagged and redrawn. An empty pile is left as
        // is.
        if (card == null && layout.getCardViews().size() > 0) card = layout.getCardViewAt(0);
        if (card == null) return;
        // The new tag lets later lookups by card-in-deck find this card.
        card.setTag(pack);
        card.updateImageRes(pack);
        CardView.setDrawable(card);
    }

    /**
     * Reloads the blank images (deck design or density changed).
     */
    public static void refreshBlankView(@NonNull OverlapLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            if (!(child instanceof BlankView)) continue;
            final BlankView blank = (BlankView) child;
            blank.updateImageRes();
            CardView.setDrawable(blank);
        }
    }

    public static void resortingCards(@NonNull OverlapLayout layout) {
        layout.resortCards();
    }

    /**
     * Disables (shades) the cards whose card-in-deck is in the collection and enables the others.
     */
    public static void validateDisable(@NonNull OverlapLayout layout, @Nullable Collection<Integer> disableCardNDecks) {
        for (CardView card : layout.getCardViews()) {
            final Object tag = card.getTag();
            // A null collection enables every card, and a card without an Integer tag is never
            // disabled.
            final boolean disable = disableCardNDecks != null && tag instanceof Integer
                    && disableCardNDecks.contains(Pack.getCardNDeck((Integer) tag));
            card.setEnabled(!disable);
        }
    }

    @Nullable
    private static CardView findCard(@NonNull OverlapLayout layout, int pack) {
        // Compares card-in-deck values, not whole packs. The earliest match in child order wins.
        final int cardNDeck = Pack.getCardNDeck(pack);
        for (CardView card : layout.getCardViews()) {
            final Object tag = card.getTag();
            if (tag instanceof Integer && Pack.getCardNDeck((Integer) tag) == cardNDeck) return card;
        }
        return null;
    }
}
