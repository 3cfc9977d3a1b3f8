/*
 * Wraps a card move as an aima DynamicAction whose source and destination XYLocations are kept as
 * attributes under the two ATTRIBUTE_ keys. The constructor stores both, and the getters read them
 * back by the same keys and cast them; the X and Y helpers unwrap the coordinates.
 */
package ru.belnotra.atlas.android.aima.environment;

import aima.core.agent.impl.DynamicAction;
import aima.core.util.datastructure.XYLocation;

public class CardAction extends DynamicAction
{
    public static final String ATTRIBUTE_CARD_FROM = "fromPackField";
    public static final String ATTRIBUTE_CARD_TO   = "toName";

    public static final String MOVE_CARD = "moveCardTo";

    public CardAction(String name, XYLocation from, XYLocation to)
    {
        super(name);
        setAttribute(ATTRIBUTE_CARD_FROM, from);
        setAttribute(ATTRIBUTE_CARD_TO, to);
    }

    /**
     * The key must match the one used in the constructor; any other type stored under it fails the
     * cast here.
     */
    public XYLocation getFrom()
    {
        return (XYLocation) getAttribute(ATTRIBUTE_CARD_FROM);
    }

    public int getFromX()
    {
        return getFrom().getXCoOrdinate();
    }

    public int getFromY()
    {
        return getFrom().getYCoOrdinate();
    }

    public XYLocation getTo()
    {
        return (XYLocation) getAttribute(ATTRIBUTE_CARD_TO);
    }

    public int getToX()
    {
        return getTo().getXCoOrdinate();
    }

    public int getToY()
    {
        return getTo().getYCoOrdinate();
    }
}
