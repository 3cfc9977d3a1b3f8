/*
 * Holds a solitaire score and a deck-view count, and implements Streaming so both can be saved and
 * restored under class id 23, versioned by serialVersionUID.
 */
package ru.belnotra.atlas.android.game.solitaire;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class Status
	implements Streaming {
	
	public static final byte serialVersionUID = 1;
	
	public int score;
	public int viewsDeck;
	
	public Status() {
		
	}
	
	public Status(int score, int viewsDeck) {
		this.score = score;
		this.viewsDeck = viewsDeck;
	}
	
	@Override
	public void write(ArgsOutputStream aos) throws IOException {
		aos.writeInt(score);
		aos.writeShort(viewsDeck);
	}

	@Override
	public void read(ArgsInputStream ais) throws IOException {
		// Reads the fields in the same order and widths that write uses: score as an int, then
		// viewsDeck as a short.
		score = ais.readInt();
		viewsDeck = ais.readShort();
	}

	@Override
	public byte getClassId() {
		return 23;
	}

	@Override
	public byte getClassVersion() {
		return serialVersionUID;
	}

}
