/*
 * Dialog state holding just an id, saved and restored through the Streaming write/read pair.
 */
package ru.belnotra.atlas.android.game;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class PlayDialog extends GameDialog {
	public static final long serialVersionUID = 1L;

	private int mId;

	public PlayDialog() {
	}

	public PlayDialog(int id) {
		mId = id;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		// Only the id is written, as a single byte, and read mirrors that.
		out.writeByte(mId);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		mId = in.readByte();
	}

	@Override
	public byte getClassId() {
		return 25;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}
}
