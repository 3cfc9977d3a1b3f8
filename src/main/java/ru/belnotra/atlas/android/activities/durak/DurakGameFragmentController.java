/*
 * Builds the Durak game-screen view and hands its parts to the shared game-screen controller gsc.
 * One instance per game controller is cached in that controller's fragment-controller map under
 * key 1. onCreateView inflates the layout, registers the screen root and the game arena with gsc,
 * and rebuilds the ad controller. onActivityCreated then calls gsc.onPermitGameManager, so that
 * call comes after the views have been registered.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

public class DurakGameFragmentController extends FragmentController
{

	private static final String TAG = "DurakGameFController";

	protected DurakGameFragmentController(GameController gc)
	{
		super(gc);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreateView");

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.durak_game_screen_v2, container, false);

		ViewGroup rl = (ViewGroup) v.findViewById(R.id.view_game_screen);
		// The screen root is given the window insets, registered as the main view under the game
		// fragment id, and made to send its touches to gsc.
		gsc.applyWindowInsets(rl);
		gsc.setMainView(gsc.getGameFragmentId(), rl);
		rl.setOnTouchListener(gsc);

		gsc.setGameArenaView((ViewGroup) v.findViewById(R.id.gameArena));

		// Any ad controller left from an earlier view is cleared before a new one is bound to the
		// fresh root layout.
		if (adController != null) adController.clear();
		Resources res = getResources();
		adController = ActivityTools.createAdController(getActivity(), this.configuration, rl,
			res.getString(R.string.adunitid_durak_game), res.getString(R.string.adunitid_interstitial));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.v(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		gsc.onPermitGameManager();
	}

	public static DurakGameFragmentController getInstance(GameController gc)
	{
		// A null entry means no controller exists yet for this game controller. It is created once
		// and stored, so later calls return the same object.
		FragmentController c = (FragmentController) gc.getFragmentControllers().get(1);

		if (c == null)
		{
			c = new DurakGameFragmentController(gc);
			gc.getFragmentControllers().put(1, c);
		}

		return (DurakGameFragmentController) c;
	}
}
