/*
 * A phase whose run asks the game controller to lock the UI, with separate switches for the cards
 * and the action bar.
 */
package ru.belnotra.atlas.android.game;

import ru.belnotra.atlas.android.controller.GameController;

public class PhaseLockUi extends Phase {
	private int mId;
	private GameController mGameManager;
	private boolean mLockCards;
	private boolean mLockActionBar;

	/**
	 * This form uses the single flag for both the cards and the action bar.
	 */
	public PhaseLockUi(GameController gameManager, boolean mLockCards, int id) {
		mGameManager = gameManager;
		this.mLockCards = mLockCards;
		this.mLockActionBar = mLockCards;
		mId = id;
	}

	public PhaseLockUi(GameController gameManager, boolean mLockCards, boolean mLockActionBar, int id) {
		mGameManager = gameManager;
		this.mLockCards = mLockCards;
		this.mLockActionBar = mLockActionBar;
		mId = id;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void run() {
		// With no controller set, the phase does nothing.
		if (mGameManager == null) {
			return;
		}
		mGameManager.onLockUi(6, 7, mLockCards, mLockActionBar);
	}

}
