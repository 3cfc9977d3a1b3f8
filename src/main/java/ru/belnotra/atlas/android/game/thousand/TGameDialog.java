/*
 * Defines the game-specific dialogs of Thousand as data objects that can be written to and read
 * from a stream. Each class reports a dialog id from the constants below, a one-byte class id and
 * a class version. Each class writes its fields in a fixed order, and its read method must take
 * them back in the same order. DialogAfterDownCards adds its flag after the tender fields it
 * inherits. DialogDistributionConfirm adds no fields and hands its id and player to MPPlayDialog.
 */
package ru.belnotra.atlas.android.game.thousand;

import java.io.IOException;

import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

/**
 * Диалоги игры "Тысяча" с данными (id диалога - ветка ThousandController.showGameDialog).
 */
public class TGameDialog {
	public static final int TENDER_WIDOW = 1;
	public static final int AFTER_DOWN_CARDS = 3;
	public static final int DOWN_CARDS_FINISH = 4;
	public static final int RESHUFFLE = 6;
	/**
	 * Unlike the others, this id is not returned by a getId override; it is passed to the
	 * MPPlayDialog constructor.
	 */
	public static final int DISTRIBUTION_CONFIRM = 10;

	/**
	 * Торговля за прикуп: заявка игрока в пределах [currentTenderValue + step, maxTenderValue].
	 */
	public static class DialogTenderWidow extends GameDialog {
		public int player;
		public int currentTenderValue;
		public int maxTenderValue;
		/**
		 * step is the bid increment used together with the current and maximum bids.
		 */
		public int step;

		@Override
		public int getId() {
			return TENDER_WIDOW;
		}

		@Override
		public byte getClassId() {
			// Each class here returns a distinct class id: 0x77, 0x78, 0x79, 0x7b and 0x7f.
			return 0x77;
		}

		@Override
		public byte getClassVersion() {
			return 1;
		}

		@Override
		public void write(ArgsOutputStream out) throws IOException {
			// The stream carries no field names, so this order of one byte and three shorts must
			// match read exactly.
			out.writeByte(player);
			out.writeShort(currentTenderValue);
			out.writeShort(maxTenderValue);
			out.writeShort(step);
		}

		@Override
		public void read(ArgsInputStream in) throws IOException {
			player = in.readByte();
			currentTenderValue = in.readShort();
			maxTenderValue = in.readShort();
			step = in.readShort();
		}
	}

	/**
	 * Окончательная заявка после сноса карт; isAssign - можно расписать.
	 */
	public static class DialogAfterDownCards extends DialogTenderWidow {
		public boolean isAssign;

		@Override
		public int getId() {
			return AFTER_DOWN_CARDS;
		}

		/**
		 * Only the class id is overridden; getClassVersion is inherited and still returns 1.
		 */
		@Override
		public byte getClassId() {
			return 0x78;
		}

		@Override
		public void write(ArgsOutputStream out) throws IOException {
			// The parent's fields are written first and the flag is appended, so read must call
			// super.read before reading isAssign.
			super.write(out);
			out.writeBoolean(isAssign);
		}

		@Override
		public void read(ArgsInputStream in) throws IOException {
			super.read(in);
			isAssign = in.readBoolean();
		}
	}

	/**
	 * Компьютер снёс карты и объявил игру newStake.
	 */
	public static class DialogDownCardsFinish extends GameDialog {
		public int player;
		public int newStake;
		public boolean isGoldRound;
		public boolean isHiddenGame;

		@Override
		public int getId() {
			return DOWN_CARDS_FINISH;
		}

		@Override
		public byte getClassId() {
			return 0x79;
		}

		@Override
		public byte getClassVersion() {
			return 1;
		}

		@Override
		public void write(ArgsOutputStream out) throws IOException {
			out.writeByte(player);
			out.writeShort(newStake);
			out.writeBoolean(isGoldRound);
			out.writeBoolean(isHiddenGame);
		}

		@Override
		public void read(ArgsInputStream in) throws IOException {
			player = in.readByte();
			newStake = in.readShort();
			isGoldRound = in.readBoolean();
			isHiddenGame = in.readBoolean();
		}
	}

	/**
	 * Предложение пересдачи по правилу key (reshuffle1..6) с порогом value; manual - решает
	 * человек.
	 */
	public static class DialogReshuffle extends GameDialog {
		public int player;
		/**
		 * Starts as an empty string, so writeUTF has a value even when no rule key was assigned.
		 */
		public String key = "";
		public boolean manual;
		public int value;

		@Override
		public int getId() {
			return RESHUFFLE;
		}

		@Override
		public byte getClassId() {
			return 0x7b;
		}

		@Override
		public byte getClassVersion() {
			return 1;
		}

		@Override
		public void write(ArgsOutputStream out) throws IOException {
			out.writeByte(player);
			out.writeUTF(key);
			out.writeBoolean(manual);
			// The threshold goes last, after the key string and the manual flag, in the same order
			// read uses.
			out.writeShort(value);
		}

		@Override
		public void read(ArgsInputStream in) throws IOException {
			player = in.readByte();
			key = in.readUTF();
			manual = in.readBoolean();
			value = in.readShort();
		}
	}

	/**
	 * Подтверждение расписывания.
	 */
	public static class DialogDistributionConfirm extends MPPlayDialog {

		public DialogDistributionConfirm() {
		}

		public DialogDistributionConfirm(int player) {
			// Passes DISTRIBUTION_CONFIRM and the player to MPPlayDialog; this class overrides
			// only the class id.
			super(DISTRIBUTION_CONFIRM, player);
		}

		@Override
		public byte getClassId() {
			return 0x7f;
		}
	}
}
