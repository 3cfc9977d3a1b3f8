/*
 * Describes one card move as a named dynamic action that stores its source and destination grid
 * locations as attributes. The getters read them back as XYLocation and split each into a column
 * (x) and a position (y).
 */
package aima.core.environment.freecell;

import aima.core.agent.impl.DynamicAction;
import aima.core.util.datastructure.XYLocation;

public class CardAction extends DynamicAction
{
  // Type of actions Constants
  public static final String MOVE_CARD = "moveCardTo";
  public static final String ATTRIBUTE_CARD_FROM = "from";
  public static final String ATTRIBUTE_CARD_TO = "to";

  /**
   * The result function moves a card only when name is MOVE_CARD.
   */
  public CardAction(String name, XYLocation from, XYLocation to)
  {
    super(name);
    setAttribute(ATTRIBUTE_CARD_FROM, from);
    setAttribute(ATTRIBUTE_CARD_TO, to);
  }

  public XYLocation getFrom()
  {
    return (XYLocation)getAttribute(ATTRIBUTE_CARD_FROM);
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
    return (XYLocation)getAttribute(ATTRIBUTE_CARD_TO);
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
