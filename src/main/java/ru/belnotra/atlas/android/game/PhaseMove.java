/*
 * Phase holding the Move to animate; setBillet replaces moveRoot with the billet's entry under key
 * 0, and the id is fixed at 73.
 */
package ru.belnotra.atlas.android.game;

public abstract class PhaseMove extends Phase {
	public Move moveRoot;

	public boolean faster;

	public PhaseMove() {
	}

	public PhaseMove(Move moveRoot) {
		this.moveRoot = moveRoot;
	}

	@Override
	public void setBillet(Billet mAnimationBillet) {
		super.setBillet(mAnimationBillet);

		moveRoot = (Move) mAnimationBillet.get(0);
	}

	@Override
	public int getId() {
		return 73;
	}
}
