/*
 * Records the card each player laid in the last trick, indexed by player number, on top of the
 * fields inherited from Trick. It can be saved two ways, through the Streaming write/read pair and
 * through an Android Parcel, and both put packList after the base fields. asList turns the
 * per-player array into play order, starting from playerBeginDrawing.
 */
package ru.belnotra.atlas.android.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 *
 * Класс фиксации последней взятки. Данные для работы в таком виде используются механикой игры.
 *
 */
public class LastTrick extends Trick implements Streaming, Parcelable {
	public static final long serialVersionUID = 2L;

	/**
	 * Rebuilds instances from a Parcel through the protected constructor, which reads in the same
	 * order writeToParcel writes.
	 */
	public static final Parcelable.Creator<LastTrick> CREATOR = new Parcelable.Creator<LastTrick>() {
		@Override
		public LastTrick createFromParcel(Parcel source) {
			return new LastTrick(source);
		}

		@Override
		public LastTrick[] newArray(int size) {
			return new LastTrick[size];
		}
	};

	protected LastTrick(Parcel in) {
		super(in);
		// Read after super(in) because writeToParcel writes the base fields first; swapping the
		// two would misalign every later value in the parcel.
		packList = in.createIntArray();
	}

	// Список индексов карт в колоде по номерам игроков. Порядок карт в массиве не соответствует очередности их
	// взятия; -1 означает отсутствие карты.
	public int[] packList;

	/**
	 * Leaves packList null, so getPlayerSize reports 0 until read or a Parcel fills the array.
	 */
	public LastTrick() {
	}

	/**
	 *
	 * @param playerSize
	 *            размер массива (кол-во игроков)
	 */
	public LastTrick(int playerSize) {
		packList = new int[playerSize];
		// Every slot starts at -1, meaning that player has no card yet.
		Arrays.fill(packList, -1);
	}

	/**
	 *
	 * @return Размер массива взятки, равен кол-ву игроков. Если массива нет, возвращает 0.
	 *
	 */
	public int getPlayerSize() {
		return packList != null ? packList.length : 0;
	}

	public void setValueAt(final int playerNumber, final int value) {
		packList[playerNumber] = value;
	}

	public boolean isEmpty() {
		// Only player 0's slot is checked, so the trick counts as empty when that player has no
		// card, whatever the other slots hold.
		return packList.length == 0 || packList[0] == -1;
	}

	public void reset() {
		Arrays.fill(packList, -1);

		// Besides clearing the cards, reset sets the inherited trick fields to -1.
		playerWinTrick = -1;
		suitTrump = -1;
		playerBeginDrawing = -1;
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);
		out.writeIntArray(packList);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);
		packList = in.readIntArray();
	}

	public List<Integer> asList() {
		final int playerSize = packList.length;
		final List<Integer> vector = new ArrayList<Integer>(playerSize);

		// Starts at the player who began drawing and advances with GameUtil.nextPlayer, so the
		// list is in play order rather than player-number order.
		int player = playerBeginDrawing;

		for (int i = 0; i < playerSize; ++i) {
			final int cardIx = packList[player];

			vector.add(Integer.valueOf(cardIx));

			player = GameUtil.nextPlayer(playerSize, player);
		}

		return vector;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeIntArray(packList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public byte getClassId() {
		return 18;
	}

	@Override
	public byte getClassVersion() {
		return 2;
	}
}
