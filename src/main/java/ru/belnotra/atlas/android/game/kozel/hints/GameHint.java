/*
 * Base for game hints: execute turns the current play state into advice text, and the Streaming
 * methods let a hint be stored and rebuilt from its class id and version, with write and read
 * storing nothing because the base holds no fields.
 */
package ru.belnotra.atlas.android.game.kozel.hints;

import android.content.Context;

import java.io.IOException;

import ru.belnotra.atlas.android.game.kozel.KozelPlayMechanics;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public abstract class GameHint implements Streaming
{
    public static final byte serialVersionUID = 2;

    public abstract CharSequence execute(final Context ctx, final KozelPlayMechanics mech);

    public GameHint()
    {

    }

    @Override
    public byte getClassId()
    {
        // Each hint class overrides this with its own id, so that a stream rebuilds the same class.
        return 'S';
    }

    @Override
    public byte getClassVersion()
    {
        return serialVersionUID;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException
    {

    }

    @Override
    public void read(ArgsInputStream in) throws IOException
    {

    }
}
