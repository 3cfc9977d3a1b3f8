/*
 * Adds two integer arguments to a player's dialog; they are streamed as two ints after the base
 * dialog fields, and read takes them back in that order.
 */
package ru.belnotra.atlas.android.game;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class MPPlayArgsDialog extends MPPlayDialog {
	public static final long serialVersionUID = 2L;

	private int mArg1 = 0;
	private int mArg2 = 0;

	public MPPlayArgsDialog() {
	}

	public MPPlayArgsDialog(int id, int player) {
		super(id, player);
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(mArg1);
		out.writeInt(mArg2);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);
		mArg1 = in.readInt();
		mArg2 = in.readInt();
	}

	public int getArg1AsInt() {
		return mArg1;
	}

	/**
	 * Setters return this so calls can be chained.
	 */
	public MPPlayArgsDialog setArg1(int arg1) {
		mArg1 = arg1;
		return this;
	}

	public int getArg2AsInt() {
		return mArg2;
	}

	public MPPlayArgsDialog setArg2(int arg2) {
		mArg2 = arg2;
		return this;
	}

	/**
	 * Stores a boolean in the first argument as 1 or 0; getArg1AsBool treats any nonzero value as
	 * true, so setArg1(5) also reads back as true.
	 */
	public MPPlayDialog setArg1(boolean arg1) {
		mArg1 = arg1 ? 1 : 0;
		return this;
	}

	public boolean getArg1AsBool() {
		return mArg1 != 0;
	}

	@Override
	public byte getClassId() {
		return 24;
	}

	@Override
	public byte getClassVersion() {
		return 2;
	}
}
