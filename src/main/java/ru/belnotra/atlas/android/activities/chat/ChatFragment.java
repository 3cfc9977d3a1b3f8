package ru.belnotra.atlas.android.activities.chat;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

/**
 * The chat page of the pager (Durak, Kozel, Thousand): the game log and the players' messages.
 * Shared by the games, so its controller comes from whichever game is selected.
 */
public class ChatFragment extends ControlledFragment
{
	public ChatFragment()
	{
		// The pager makes all its pages before it attaches any. Registering the controller here
		// puts it in place before the game page lets the game thread run, so the first lines of
		// the deal's log are not lost.
		Controller controller = App.getController();
		// With no controller, or no game controller for the selected game, nothing is registered
		// here; getFragmentController creates the instance once the page is attached.
		GameController gc = controller == null ? null
			: controller.getActivityController(controller.getConfiguration().getSelectedGame());
		if (gc != null) ChatFragmentController.getInstance(gc);
	}

	@Override
	@Nullable
	protected FragmentController getFragmentController(@NonNull Activity a)
	{
		// Returns null when the application has no game controller. Otherwise getInstance gives
		// back the instance made in the constructor for that game controller.
		GameController gc = App.getAc(a.getApplication());
		return gc == null ? null : ChatFragmentController.getInstance(gc);
	}
}
