/*
 * Extends PlayDialog with the number of the player the dialog belongs to.
 */
package ru.belnotra.atlas.android.game;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class MPPlayDialog extends PlayDialog {
	public static final long serialVersionUID = 1L;

	private int mPlayer;

	public MPPlayDialog() {
	}

	public MPPlayDialog(int id, int player) {
		super(id);
		mPlayer = player;
	}

	public int getPlayer() {
		return mPlayer;
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);
		// The player goes after the base id as one byte; read takes them back in this same order.
		out.writeByte(mPlayer);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);
		mPlayer = in.readByte();
	}

	@Override
	public byte getClassId() {
		return 26;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}
}
