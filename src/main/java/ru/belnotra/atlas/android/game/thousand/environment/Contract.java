package ru.belnotra.atlas.android.game.thousand.environment;

/**
 * Правила договора игры "Тысяча". Ключи настроек: limitN, trumpsN, distributionN, paintingN,
 * penaltyN (fines), darkN, reshuffleN (retake).
 */
public interface Contract {

	/** Бочка: счёт, на котором игрок садится на бочку (обычно 880). */
	int getLimit7();

	/** Севший на бочку сбивает сидящих на ней (-120). */
	boolean hasLimit1();

	/** Двое и больше сели на бочку в одном раунде: каждый теряет 120. */
	boolean hasLimit2();

	/** Карты, отданные соперникам, передаются закрытыми. */
	boolean hasLimit3();

	/** Для победы нужно 1001. */
	boolean hasLimit4();

	/** Торговля только на шаг (+5) выше текущей заявки. */
	boolean hasLimit5();

	/** Марьяж можно объявить на первой взятке (и заявлять без туза). */
	boolean hasTrumps1();

	/** Заявка до 420 без марьяжа. */
	boolean hasTrumps2();

	/** Тузовый марьяж (200). */
	boolean hasTrumps3();

	/** Без обязательства козырять, когда нет масти хода. */
	boolean forbiddenTrumps4();

	/** Расписывание: 0 бесплатно, 1 стоит заявку, 2 каждое третье стоит заявку. */
	int getDistribution2();

	/** Расписывание при заявке больше 120. */
	boolean hasDistribute8();

	/** При расписывании каждый пасовавший получает 60. */
	boolean hasPainting1();

	/** Не больше трёх расписываний с золотого раунда. */
	boolean hasPainting4();

	/** Расписывание, когда кто-то сидит на бочке. */
	boolean hasPainting5();

	/** Расписывание в золотом раунде. */
	boolean hasPainting6();

	/** Расписывание в тёмной игре. */
	boolean hasPainting7();

	/** Нельзя торговаться со счётом ниже {@link #getFines1()}. */
	boolean hasFines1();

	/**
	 * This is the number half of the penalty1 pair. It is returned even when hasFines1 is false,
	 * so check the flag first.
	 */
	int getFines1();

	/** Счёт ровно {@link #getFines2()} (555) обнуляется. */
	boolean hasFines2();

	/**
	 * This value is returned even when hasFines2 is false.
	 */
	int getFines2();

	/** Три болта подряд: -120. */
	boolean hasFines3();

	/** Три болта всего: -120. */
	boolean hasFines4();

	/** Три падения с бочки: счёт 0. */
	boolean hasFines5();

	/** Счёт ровно {@link #getFines9()} (-555) обнуляется. */
	boolean hasFines9();

	/**
	 * This value is returned even when hasFines9 is false.
	 */
	int getFines9();

	/** Золотые раунды. */
	boolean hasDark1();

	/** Продление золотого раунда. */
	boolean hasDark2();

	/** Тёмная игра (в закрытую) с заявкой {@link #getDark4()}. */
	boolean hasDark4();

	/**
	 * This is the bid for the dark game; it is returned even when hasDark4 is false.
	 */
	int getDark4();

	/** В тёмной игре прикуп не показывается. */
	boolean hasDark5();

	/** Тёмная игра только со счётом не ниже {@link #getDark6()}. */
	boolean hasDark6();

	/**
	 * This is the minimum score for a dark game; it is returned even when hasDark6 is false.
	 */
	int getDark6();

	/** Тёмная игра, даже когда кто-то на бочке. */
	boolean hasDark7();

	/** Пересдача, если в прикупе меньше {@link #getRetake1()} очков. */
	boolean hasRetake1();

	/**
	 * This is the widow points threshold; it is returned even when hasRetake1 is false.
	 */
	int getRetake1();

	/** Пересдача, если на руке меньше {@link #getRetake2()} очков. */
	boolean hasRetake2();

	/**
	 * This is the hand points threshold; it is returned even when hasRetake2 is false.
	 */
	int getRetake2();

	/** Пересдача при двух девятках в прикупе. */
	boolean hasRetake3();

	/** Пересдача при четырёх девятках на руке до торговли. */
	boolean hasRetake4();

	/** Пересдачу может просить только начинающий раздачу. */
	boolean hasRetake5();

	/** Четыре девятки проверяются после взятия прикупа. */
	boolean hasRetake6();

	/**
	 * Очки играющего, сравниваемые с заявкой.
	 * @param points очки, набранные за раздачу
	 */
	int roundScorePlayerPlay(int points);
}
