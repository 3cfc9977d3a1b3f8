/*
 * Base for dialogs the game mechanics raise: subclasses supply an id, and by default a dialog is
 * not local-only and streams no fields.
 */
package ru.belnotra.atlas.android.game;

import java.io.IOException;
import java.io.Serializable;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 * GameDialog показывается игровым механизмом при необходимости. 
 */

public abstract class GameDialog implements Serializable, Streaming {
	public static final long serialVersionUID = 1L;

	public abstract int getId();

	public boolean isShowingLocalOnly() {
		return false;
	}
	
    @Override
    public void write(ArgsOutputStream out) throws IOException { }

    @Override
    public void read(ArgsInputStream in) throws IOException { }

    @Override
    public byte getClassId() {
        return 2;
    }

    @Override
    public byte getClassVersion() {
        return 1;
    }

}
