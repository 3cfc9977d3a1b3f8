package ru.belnotra.atlas.android.game;

import android.os.Bundle;

public interface IMessageFactory {

	String contractToStringShort();

	/**
	 * Сформировать текст сообщения.
	 * @param bundle Параметры
	 * @param isThird Если <code>true</code> то сообщение направлено третьей стороне
	 * @return текст сообщения
	 */
	String getMessage(Bundle bundle, boolean isThird);
}
