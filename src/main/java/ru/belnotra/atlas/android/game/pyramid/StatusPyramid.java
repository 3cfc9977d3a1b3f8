/*
 * Snapshot of a pyramid game's scoring state: besides the base score and deck views it keeps the
 * run of home moves and the count of deck returns, built by RefereePyramid.createStatus and
 * applied by its copyFrom.
 */
package ru.belnotra.atlas.android.game.pyramid;

import java.io.IOException;

import ru.belnotra.atlas.android.game.solitaire.Status;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class StatusPyramid extends Status {
	public int moveHomeCount;
	public int returnDeckCount;
	
	public StatusPyramid() {
		super();
	}

	public StatusPyramid(int score, int viewsDeck, int moveHomeCount, int returnDeckCount) {
		super(score, viewsDeck);
		this.moveHomeCount = moveHomeCount;
		this.returnDeckCount = returnDeckCount;
	}
	
	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);

		// Same layout as RefereePyramid, a byte then a short after the base fields; read must
		// follow this order.
		out.writeByte(moveHomeCount);
		out.writeShort(returnDeckCount);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);
		
		moveHomeCount = in.readByte();
		returnDeckCount = in.readShort();
	}

	@Override
	public byte getClassId() {
		return 100;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}

	public static final byte serialVersionUID = 1;
}
