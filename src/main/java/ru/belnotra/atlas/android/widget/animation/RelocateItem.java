/*
 * One card that is moved or flipped within a batch: its pack value before and after, plus the
 * FlyAction that gives its positions. It streams two ints and then the nested FlyAction, in that
 * order.
 */
package ru.belnotra.atlas.android.widget.animation;

import java.io.IOException;
import java.io.Serializable;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class RelocateItem implements Serializable, Cloneable, Streaming {
	
	public static final long serialVersionUID = 1L;

	public int fromPack;
	public int toPack;
	public FlyAction flyAction;

	@Override
	public RelocateItem clone() {
		RelocateItem ri = null;
		try {
			ri = (RelocateItem) super.clone();
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ri;
	}	

	@Override
	public void write(ArgsOutputStream aos) throws IOException {
		aos.writeInt(fromPack);
		aos.writeInt(toPack);
		aos.writeStreaming(flyAction);
	}

	@Override
	public void read(ArgsInputStream ais) throws IOException {
		fromPack = ais.readInt();
		toPack = ais.readInt();
		// The cast expects the stream to hold a FlyAction at this point, as written by write().
		flyAction = (FlyAction) ais.readStreaming();
	}

	@Override
	public byte getClassId() {
		return 13;
	}
	
	@Override
	public byte getClassVersion() {
		return 1;
	}
	
}
