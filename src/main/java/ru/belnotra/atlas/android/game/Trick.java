/*
 * Stores a trick's trump suit and two player indexes, and converts them to and from the project's
 * byte stream and an Android Parcel. The Parcel form casts each field to a byte, so values must
 * fit in -128..127 to come back unchanged. The two forms use different field orders, and each is
 * matched by its own reader.
 */
package ru.belnotra.atlas.android.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class Trick implements Streaming, Parcelable {
	public static final byte serialVersionUID = 1;
	public int suitTrump;
	public int playerWinTrick;
	public int playerBeginDrawing;
	
	@SuppressWarnings("unused")
	public void setValueAt(int index, int value) {
	}
	
	public boolean isEmpty() {
		return true;
	}
	
	public Trick() {
	}
	
	@Override
	public void write(ArgsOutputStream out) throws IOException {
		// Stream order is winner, trump, then first player. read() must follow this order, which
		// differs from the Parcel order below.
		out.writeByte(playerWinTrick);
		out.writeByte(suitTrump);
		out.writeByte(playerBeginDrawing);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		playerWinTrick = in.readByte();
		suitTrump = in.readByte();
		playerBeginDrawing = in.readByte();
	}
	
	/**
	 * No length is written, so the reader must pass an array of the same length as the one
	 * written. Each element goes through writeStreaming.
	 */
	public static void write(ArgsOutputStream out, Trick tricks[]) throws IOException {
		for(int cnt = 0; cnt < tricks.length; ++cnt) {
			out.writeStreaming(tricks[cnt]);
		}
	}

	public static void read(ArgsInputStream in, Trick tricks[]) throws IOException {
		for(int cnt = 0; cnt < tricks.length; ++cnt) {
			tricks[cnt] = (Trick) in.readStreaming();
		}
	}
	
	protected Trick(Parcel in) {
		// Must mirror writeToParcel: winner, then first player, then trump.
		playerWinTrick = in.readByte();
		playerBeginDrawing = in.readByte();
		suitTrump = in.readByte();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) playerWinTrick);
		dest.writeByte((byte) playerBeginDrawing);
		dest.writeByte((byte) suitTrump);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public byte getClassId() {
		return 19;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}

	public static final Parcelable.Creator<Trick> CREATOR = new Parcelable.Creator<Trick>() {
		public Trick createFromParcel(Parcel in) {
			return new Trick(in);
		}

		public Trick[] newArray(int size) {
			return new Trick[size];
		}
	};
	
}
