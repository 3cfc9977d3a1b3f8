/*
 * Base for a game step run as a Runnable, identified by getId and carrying an optional Billet. The
 * prepareArgs overloads fill a missing player and sub-id with -1 before delegating to
 * Utilites.prepareArgs.
 */
package ru.belnotra.atlas.android.game;

import android.os.Bundle;

import ru.belnotra.atlas.android.util.Utilites;

public abstract class Phase implements Runnable {
	private Bundle args;
	
	private Billet mBillet;
	
	public abstract int getId();
	
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
	
	public boolean isInvisible() { return true; }
	
	public Bundle prepareArgs() {
		return prepareArgs(-1, -1);
	}
	
	public Bundle prepareArgs(int subId) {
		return prepareArgs(-1, subId);
	}
	
	public Bundle prepareArgs(int player, int subId) {
		return Utilites.prepareArgs(args, getId(), player, subId);
	}
	
	public void setBillet(Billet billet) {
		mBillet = billet;
	}
	
	public Billet getBillet() {
		return mBillet;
	}
	
	/**
	 * Copies the billets stored under keys -1, -2 and -3 into the game manager's dialog billets
	 * under the same keys.
	 */
	public static void putDialogBillets(GameManager gm, Billet billet) {
		gm.putDialogBillet(-1, (Billet) billet.get(-1));
		gm.putDialogBillet(-2, (Billet) billet.get(-2));
		gm.putDialogBillet(-3, (Billet) billet.get(-3));
	}
	
	public IGamePlayMechanics getGameManager() {
		return null;
	}
}
