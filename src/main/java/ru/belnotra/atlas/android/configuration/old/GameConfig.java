/*
 * Declares everything a card-game screen reads or changes in its configuration: deck and
 * background choice, display and input options, sound, hints, animation timing, difficulty, player
 * count, multiplayer connection and chat, ad skip counts, and saving of statistics and game state.
 * Implementations may override only some of these; the Durak and FreeCell classes each supply the
 * members their game needs and read them from a separate preferences file.
 */
package ru.belnotra.atlas.android.configuration.old;

import java.io.Serializable;

import ru.belnotra.atlas.android.util.Streaming;

public interface GameConfig extends IConfiguration {
    /**
     * Difficulty levels ordered from lowest 1 to highest 3.
     */
    int DIFFICULTY_LEVEL_MIN = 1;
    int DIFFICULTY_LEVEL_MID = 2;
    int DIFFICULTY_LEVEL_MAX = 3;

    String getNameRefDeck();
    String getNameRefBackground();
    /**
     * Returns Object, so callers must cast to the type they passed to saveStatistic.
     */
    Object loadStatistic();
    int getBgGame();
    String getBgGameId();
    /**
     * Stores the numeric id, the resource name that getNameRefBackground returns, and the id
     * string that getBgGameId returns together.
     */
    void setBgGame(int id, String nameRef, String bgGameId);
    int getDesignDeck();
    void setDesignDeck(int id, String nameRef);
    void setFlagDialogEndGameExit(boolean value);
    boolean isFlagDialogEndGameExit();
    int getOrientation();
    boolean isFullScreen();
    boolean isKeepScreenOn();
    void setKeepScreenOn(boolean value);
    boolean isPagingGameScreen();
    boolean isLeftHanded();
    boolean isVibrate();
    boolean isSensor();
    float getFactorSizeCards();
    boolean isSound();
    boolean isCardSound();
    int getAnimationDealing();
    int getAnimationMove();
    boolean isHints();
    boolean isAutoMove();
    boolean isHiddenScreenMenu();
    boolean isMoveByClickOnly();
    void setMoveByClickOnly(boolean isClick);
    boolean isMoveByTapping();
    boolean isIlluminationMoves();
    boolean isBackButtonUndo();
    int getDifficultyLevel();
    int getPlayersSize();
    int getOrderSortedCards();
    boolean showDialogueRoundCompleted();
    int getConnectionTechnology();
    void setConnectionTechnology(int id);
    int getChatLevel();
    void setChatLevel(int id);
    boolean isChatNotification();
    /**
     * Implementations here return 0 for every id.
     */
    int getAdISkipCount(int id);
    boolean isChatNotificationSound();
    boolean isChatNotificationVibrate();
    void saveStatistic(Serializable statistic);
    void setSoundOn(boolean isOn);
    void saveGameSpace(Streaming gameSpace);
}
