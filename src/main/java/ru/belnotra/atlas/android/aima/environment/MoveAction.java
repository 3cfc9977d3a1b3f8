/*
 * Holds a move as four int coordinates, from (fromX, fromY) to (toX, toY), and carries it through
 * the Streaming interface as well as Java serialization. write and read must handle the fields in
 * one fixed order, and toString joins the runtime class name with the bracketed coordinates.
 */
package ru.belnotra.atlas.android.aima.environment;

import java.io.IOException;
import java.io.Serializable;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class MoveAction implements Serializable, Streaming, Cloneable
{
    public static final long serialVersionUID = 1L;

    public int fromX;
    public int fromY;
    public int toX;
    public int toY;

    public MoveAction()
    {

    }

    public MoveAction(int fromX, int fromY, int toX, int toY)
    {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    public String describeType()
    {
        return getClass().getSimpleName();
    }

    public String describeAttributes()
    {
        return "[From " + fromX + "," + fromY + " To " + toX + "," + toY + "]";
    }

    @Override
    public String toString()
    {
        return describeType() + describeAttributes();
    }

    /**
     * Order is fromX, fromY, toX, toY; read consumes the same sequence, so a change here must be
     * mirrored there.
     */
    @Override
    public void write(ArgsOutputStream ao) throws IOException
    {
        ao.writeInt(fromX);
        ao.writeInt(fromY);

        ao.writeInt(toX);
        ao.writeInt(toY);
    }

    @Override
    public void read(ArgsInputStream ai) throws IOException
    {
        this.fromX = ai.readInt();
        this.fromY = ai.readInt();

        this.toX = ai.readInt();
        this.toY = ai.readInt();
    }

    @Override
    public byte getClassId()
    {
        return 15;
    }

    @Override
    public byte getClassVersion()
    {
        return 1;
    }

    /**
     * All fields are ints, so the shallow copy from Object.clone is complete; because the class
     * implements Cloneable, super.clone() does not throw here.
     */
    public MoveAction clone()
    {
        MoveAction clon = null;
        try
        {
            clon = (MoveAction) super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return clon;
    }
}
