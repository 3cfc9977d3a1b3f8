/*
 * Holds the score that move logs save before and after a move, and streams it under class id 102,
 * version 1.
 */
package ru.belnotra.atlas.android.game.spider;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class Status implements Streaming
{
	public static final byte serialVersionUID = 1;

	public int score;// short

	public Status()
	{
	}

	public Status(final int score)
	{
		this.score = score;
	}

	@Override
	public void write(final ArgsOutputStream oos) throws IOException
	{
		// Written with writeShort, so only the score's low 16 bits survive a round trip.
		oos.writeShort(score);
	}

	@Override
	public void read(final ArgsInputStream ois) throws IOException
	{
		score = ois.readShort();
	}

	@Override
	public byte getClassId()
	{
		return 102;
	}

	@Override
	public byte getClassVersion()
	{
		return serialVersionUID;
	}
}
