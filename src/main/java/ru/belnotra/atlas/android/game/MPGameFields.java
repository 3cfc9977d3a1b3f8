package ru.belnotra.atlas.android.game;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

/**
 *
 * Основной класс сохраняемых состояний многопользовательской игры
 *
 */
public abstract class MPGameFields extends GameFields {
	private static final String TAG = "MPGameFields";

	// ==========================================================================
	// Fields
	// ==========================================================================

	public static final byte serialVersionUID = 1;

	protected MPGameFields() {
	}

	/**
	 * Кол-во игроков. Эта величина не изменится при вызывании prepare с тем же аргументом.
	 *
	 */
	public int playerSize;

	/** Массив, каждый элемент массива содержит флаги управления конкретным игроком (количество эл-тов = playerSize) */
	public BitSet[]  playerFlags;

	public static final int PF_M_CONTROL = 0; // ручное управление игроками

	public static final int PF_R_CONTROL = 1; // удаленное управление игроками

	public static final int PF_A_CONTROL = 2; // автоматическое управление игроками (ИИ)

	/**
	 * Ответ пользователей. Массив с индексом игрока. Изначально все ответы (то есть все значения) = -1 (см. prepare())
	 *
	 */
	public short[] humanResponse;

	// ==========================================================================
	// public interface
	// ==========================================================================

	/** @return true, если контрольные данные полей допустимы */
	public boolean isValid(final int playerSize) {
		return super.isValid(playerSize) && isValidInternal(playerSize);
	}

	private boolean isValidInternal(final int playerSize) {
		// All three fields must agree on the same player count. The arrays may be non-null yet
		// have a stale length after read.
		return playerSize == this.playerSize && playerFlags != null && humanResponse != null
				&& playerFlags.length == playerSize && humanResponse.length == playerSize;
	}

	/**
	 * Проверяет необходимость создания полей, и если необходимо создает их
	 *
	 * @param force
	 *            флаг, передаваемый в базовый prepare
	 * @param playerSize
	 * @return true, если поля уже были допустимы
	 */
	protected boolean prepare(boolean force, final int playerSize) {
		boolean isValid = false;

		// Base prepare runs first, and its result is combined with this class's own check. The
		// arrays are rebuilt only when either check fails.
		if (super.prepare(force) && isValidInternal(playerSize)) {
			isValid = true;
		}

		if (!isValid) {
			Log.i(TAG, "Fields invalid");

			this.playerSize = playerSize;
			playerFlags = new BitSet[playerSize];
			humanResponse = new short[playerSize];
		}

		// Runs even when the fields were valid, so every prepare starts with cleared control flags
		// and responses reset to -1.
		clearPlayerFlags();

		Arrays.fill(humanResponse, (short) -1);

		return isValid;
	}

	private void clearPlayerFlags() {
		for (int i = 0; i < playerSize; ++i) {
			final BitSet bitSet = playerFlags[i];

			// Arrays that were rebuilt hold null slots, so BitSets are created lazily here rather
			// than reallocated each time.
			if (bitSet == null) {
				final BitSet newBitSet = new BitSet(32);
				playerFlags[i] = newBitSet;
			} else {
				bitSet.clear();
			}
		}
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);

		// The player count is stored as a single byte. read takes it back as a signed byte, so
		// counts above 127 would not survive a round trip.
		out.writeByte(playerSize);

		for (int i = 0; i < playerSize; ++i) {
			// Only the low 32 flag bits of each player are written.
			out.writeBitSet64(playerFlags[i], 32);
		}

		out.writeShortArray(humanResponse);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);

		// The arrays are rebuilt from the stored count, and humanResponse takes its own stored
		// length. Run isValid afterwards to confirm the lengths match.
		playerSize = in.readByte();

		playerFlags = new BitSet[playerSize];

		for (int i = 0; i < playerSize; ++i) {
			playerFlags[i] = in.readBitSet64();
		}

		humanResponse = in.readShortArray();
	}

	@Override
	public byte getClassId() {
		return 6;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}
}
