/*
 * Describes a card move between two positions. It extends the from/to coordinates of MoveAction
 * with an index ("name") and a face value for each end. Instances are built from coordinates or
 * from a MoveAction, and can be reversed in place with reverse() or copied reversed with
 * createReverse(). They are streamed through ArgsOutputStream/ArgsInputStream after the MoveAction
 * fields, so write and read must keep the same field order.
 */
package ru.belnotra.atlas.android.widget.animation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class FlyAction extends MoveAction implements Cloneable {

	public static final long serialVersionUID = 1L;

	public int fromName;
	public int toName;
	public int fromFace = 0;
	public int toFace = 0;

	public FlyAction() {
		super();
	}
	
	public FlyAction(int srcX, int srcY, int dstX, int dstY, int srcIndex, int dstIndex) {
		super();
		this.fromX = srcX;
		this.fromY = srcY;
		this.toX = dstX;
		this.toY = dstY;
		this.fromName = srcIndex;
		this.toName = dstIndex;
	}   

	public FlyAction(MoveAction action, int fromName, int toName) {
		this(action.fromX, action.fromY, action.toX, action.toY, fromName, toName);
	} 

	/**
	 * Maps the two param indexes to fromX and toX and sets both Y values to -1.
	 */
	public FlyAction(int srcParamIndex, int dstParamIndex, int srcIndex, int dstIndex) {
		this(srcParamIndex, -1, dstParamIndex, -1, srcIndex, dstIndex);
	} 

	/**
	 * Uses one index for both ends: for example FlyAction(3, 5) gives fromX = toX = 3, fromY = toY
	 * = -1 and fromName = toName = 5.
	 */
	public FlyAction(int paramIndex, int pack) {
		this(paramIndex, paramIndex, pack, pack);
	}
	
	/**
	 * isSrc picks which end is overwritten; the face value of that end is left as it was.
	 */
	public void set(int x, int y, int pack, boolean isSrc) {
		if (isSrc) {
			this.fromX = x; 
			this.fromY = y; 
			this.fromName = pack;
		} else {
			toX = x; 
			toY = y; 
			toName = pack;
		}
	}

	@Override
	public void write(ArgsOutputStream aos) throws IOException {
		// Appends the two names and the two faces, each with writeByte, after the MoveAction data;
		// read() consumes them in the same order.
		super.write(aos);
		aos.writeByte(fromName);
		aos.writeByte(toName);
		aos.writeByte(fromFace);
		aos.writeByte(toFace);
	}

	@Override
	public void read(ArgsInputStream ais) throws IOException {
		super.read(ais);
		fromName = ais.readByte();
		toName = ais.readByte();
		fromFace = ais.readByte();
		toFace = ais.readByte();
	}

	/**
	 * Builds a new action with the ends swapped and leaves fa untouched. Only coordinates, names
	 * and faces are copied, so any other MoveAction state comes from the no-arg constructor.
	 */
	public static FlyAction createReverse(FlyAction fa) {
		
		final FlyAction f = new FlyAction();

		f.fromName = fa.toName;
		f.fromX = fa.toX;
		f.fromY = fa.toY;
		f.fromFace = fa.toFace;
		
		f.toName = fa.fromName;
		f.toX = fa.fromX;
		f.toY = fa.fromY;
		f.toFace = fa.fromFace;
		
		return f;
	}
	
	public static List<FlyAction> createReverse(List<FlyAction> l) {
		final List<FlyAction> flyActions = new ArrayList<FlyAction>(l.size());
		for(FlyAction fa : l) {
			flyActions.add(createReverse(fa));
		}
		return flyActions;
	}

	@Override
	public FlyAction clone() {
		return (FlyAction) super.clone();
	}
	
	@Override
	public String describeAttributes() {
		return "[From " + fromX + "," + fromY + "," + fromName + " To " + toX + "," + toY + "," + toName + "]";
	}
	
	/**
	 * Swaps the same four pairs as createReverse, but changes this instance instead of making a
	 * new one.
	 */
	public void reverse(){
		int oldFromX = fromX;
		int oldFromY = fromY;
		int oldFromName = fromName;
		int oldFromFace = fromFace;
		fromX = toX;
		fromY = toY;
		fromName = toName;
		fromFace = toFace;
		toX = oldFromX;
		toY = oldFromY;
		toName = oldFromName;
		toFace = oldFromFace;
	}

	@Override
	public byte getClassId() {
		return 14;
	}
	
	@Override
	public byte getClassVersion() {
		return 1;
	}
	
}
