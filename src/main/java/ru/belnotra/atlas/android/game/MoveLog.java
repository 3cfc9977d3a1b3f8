package ru.belnotra.atlas.android.game;

import java.io.IOException;
import java.util.Vector;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class MoveLog extends Move {
	public static final long serialVersionUID = 1L;

	private Vector<Move> moveList = new Vector<Move>(); // хранилище ходов
	private int ixNext = 0; // индекс следующего перемещения (не текущего)

	/**
	 * Максимальное кол-во ходов в логе. При превышении удаляются самые старые ходы.
	 *
	 */
	private int maxLogSize = 32767;

	public void removeAllMoves() {
		moveList.clear();
		ixNext = 0;
	}

	public int size() {
		return moveList.size();
	}

	public Move getMoveAt(int index) {
		return moveList.get(index);
	}

	/**
	 * Adding a move after undo drops the redo tail. The list is trimmed to ixNext before the new
	 * move is appended.
	 */
	public void add(Move move) {
		// 1. Если ixNext отрицательный
		if (ixNext < 0) {
			ixNext = 0;
		}
		// 2. Отбрасываем ходы, следующие за ixNext (отмененные ходы)
		if (ixNext < moveList.size()) {
			moveList.setSize(ixNext);
		}
		// 3. Индекс не должен превышать размер списка
		if (ixNext > moveList.size()) {
			ixNext = moveList.size();
		}
		moveList.add(move);
		++ixNext;
		// При превышении maxLogSize удаляем самый старый ход
		if (moveList.size() > maxLogSize) {
			// Once the log is over its cap, the oldest move is dropped and the cursor is shifted
			// back by one so it still points past the newest move.
			moveList.remove(0);
			--ixNext;
		}
	}

	/**
	 * Возвращает предыдущий ход
	 *
	 */
	public Move getPrevMove() {
		// The cursor steps back before it is read, so the move returned is the one just undone.
		// Calling this at the start clamps the cursor at 0 and returns null.
		--ixNext;

		if (ixNext < 0) {
			ixNext = 0;
			return null;
		}

		if (ixNext >= moveList.size()) {
			return null;
		}

		return moveList.get(ixNext);
	}

	/**
	 * Возвращает текущий ход. Если прошедших ходов нет, то возвращается null.
	 *
	 */
	public Move getCurrentMove() {
		final int ix = ixNext - 1;

		if (ix < 0 || ix >= moveList.size()) {
			return null;
		}

		return moveList.get(ix);
	}

	/**
	 * Возвращает следующий ход
	 *
	 */
	public Move getNextMove() {
		if (ixNext >= moveList.size()) {
			return null;
		}

		Move m = moveList.get(ixNext);

		// The cursor advances only when a move exists, so calls past the end have no effect.
		++ixNext;

		return m;
	}

	public boolean isUndo() {
		return (ixNext > 0) && (ixNext - 1 < moveList.size());
	}

	public boolean isRedo() {
		return (ixNext > -1) && (ixNext < moveList.size());
	}

	@Override
	public Move createReverse() {
		final int size = moveList.size();

		MoveLog resultLog = new MoveLog();

		// Обращенные ходы в обратном порядке
		for (int i = size - 1; i > -1; --i) {
			Move m = moveList.get(i);
			Move revM = m.createReverse();
			resultLog.add(revM);
		}

		return resultLog;
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);
		
		int size = moveList.size();
		
		out.writeInt(size);
		
		for (int i = 0; i < size; ++i) {
			out.writeStreaming((Move) moveList.get(i));
		}
		
		out.writeInt(ixNext);
		out.writeInt(maxLogSize);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);
		
		moveList.clear();
		
		int size = in.readInt();
		
		for (int i = 0; i < size; ++i) {
			Move move = (Move) in.readStreaming();
			moveList.add(move);
		}
		
		// The cursor and the cap are restored exactly as stored, with no clamping against the size
		// read.
		ixNext = in.readInt();
		maxLogSize = in.readInt();
	}

	@Override
	public int getId() {
		return MOVELOG_ID;
	}

	@Override
	public byte getClassId() {
		return 5;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}
}
