/*
 * Defines numeric ids for the game's dialogs, plus a redealing dialog that carries a player, a
 * redealing id, a manual flag and a value. The redealing dialog is written to and read from an
 * argument stream.
 */
package ru.belnotra.atlas.android.game.kozel;

import java.io.IOException;

import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

/**
 * Диалоги игры козёл.
 */
public class KozelGameDialog
{
	public static final int LAST_TRUMP_AI = 0;
	public static final int LAST_TRUMP_EXCHANGE = 1;
	public static final int LAST_TRUMP_EXCHANGE2 = 2;
	public static final int CHOOSE_TRUMP = 5;
	/**
	 * Диалог перезакладки.
	 */
	public static final int REDEALING = 6;
	public static final int ROUND_FINISH = 7;
	public static final int DISMISS_DIALOG = 8;

	public static final class DialogRedealing extends GameDialog
	{
		public static final long serialVersionUID = 1;

		public int player;

		public int redealingId;

		public boolean manual;

		public int value;

		/**
		 * @inheritDoc
		 */
		@Override
		public int getId()
		{
			return REDEALING;
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public byte getClassId()
		{
			return 80;
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public byte getClassVersion()
		{
			return 1;
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public void write(ArgsOutputStream out) throws IOException
		{
			// read must consume the fields in exactly this order and width: byte, int, boolean,
			// short.
			out.writeByte(player);
			out.writeInt(redealingId);
			out.writeBoolean(manual);
			out.writeShort(value);
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public void read(ArgsInputStream arguments) throws IOException
		{
			// Mirrors write. player comes back through readByte and value through readShort, so
			// only values within those widths return unchanged.
			player = arguments.readByte();
			redealingId = arguments.readInt();
			manual = arguments.readBoolean();
			value = arguments.readShort();
		}
	}
}
