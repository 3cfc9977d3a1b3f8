/*
 * Describes one animated move: a list of card-flight actions plus the game status before and after
 * it. write and read stream the fields in a fixed order that must stay identical on both sides.
 * createReverse builds the undo animation by cloning and reversing each action.
 */
package ru.belnotra.atlas.android.game;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 *
 * Базовый класс для описания перемещений в игре "Атлас"
 *
 */
public class Move implements Serializable, Streaming {
	public static final long serialVersionUID = 1L;

	public static final int MOVE_ID = 0;
	public static final int MOVELOG_ID = 1;

	// Анимации перемещения карт
	public List<FlyAction> moveActions;

	// Смещение начала анимации
	public int startOffset = 0;

	public boolean reverse; // при создании реверса обращать порядок анимаций

	// Порядок отрисовки по оси Z
	public int zOrdering = 0;

	// Будущий статус игры
	public Streaming futureStatus;

	// Текущий статус игры
	public Streaming currentStatus;

	public Move() {
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		out.writeInt(zOrdering);
		out.writeStreamingList(moveActions);
		out.writeStreaming(currentStatus);
		out.writeStreaming(futureStatus);
		out.writeShort(startOffset);
		out.writeBoolean(reverse);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void read(ArgsInputStream in) throws IOException {
		zOrdering = in.readInt();
		moveActions = (List<FlyAction>) in.readStreamingList();
		currentStatus = in.readStreaming();
		futureStatus = in.readStreaming();
		startOffset = in.readShort();
		reverse = in.readBoolean();
	}

	/**
	 * Returns MOVE_ID; MoveLog overrides it with MOVELOG_ID so callers can tell a single move from
	 * a log of moves.
	 */
	public int getId() {
		return MOVE_ID;
	}

	public void reset() {
	}

	public Move createReverse() {
		Move resultMove = new Move();

		if (moveActions != null) {
			resultMove.moveActions = new ArrayList<FlyAction>();
			for (int i = 0; i < moveActions.size(); i++) {
				// Each action is cloned before it is reversed so the original move's animations
				// stay untouched.
				FlyAction action = moveActions.get(i).clone();
				action.reverse();
				resultMove.moveActions.add(action);
			}
		}

		resultMove.zOrdering = zOrdering;

		// With reverse set, the action order is flipped and the offset kept; otherwise the order
		// stays and the offset is negated, e.g. 150 becomes -150.
		if (reverse) {
			Collections.reverse(resultMove.moveActions);

			resultMove.startOffset = startOffset;
		} else {
			resultMove.startOffset = -1 * startOffset;
		}

		// The reversed move carries no status objects, and its own reverse flag stays false.
		return resultMove;
	}

	@Override
	public byte getClassId() {
		return 4;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}
}
