/*
 * Activity hosting FreeCell. getActivityController calls release(5) on the shared controller,
 * marks game 5 as selected in its configuration and returns the FreeCell controller. onCreate
 * forwards creation to gameController once the base class has run.
 */
package ru.belnotra.atlas.android.activities.freecell;

import android.os.Bundle;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;

public final class FreeCellActivity extends ControlledActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		gameController.onCreate(this, savedInstanceState);
	}
	
	@Override
	public GameController getActivityController()
	{
		Controller controller = App.getController(getApplication());
		// 5 identifies the FreeCell game
		controller.release(5);
		controller.getConfiguration().setSelectedGame(5);
		GameController mGameController = FreeCellController.getInstance(controller, this);
		return mGameController;
	}
}
