/*
 * A phase that only carries an id; running it does nothing.
 */
package ru.belnotra.atlas.android.game;

public class PhaseSimple extends Phase {
	private int mId;

	public PhaseSimple(int id) {
		mId = id;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void run() {
	}
}
