/*
 * Supplies the Durak game-screen fragment with its controller. The app-wide controller is looked
 * up from the activity's application and wrapped into the Durak game controller. The game-screen
 * fragment controller is then fetched from it, or created on first use.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

public class DurakGameFragment extends ControlledFragment
{
	@Override
	@Nullable
	protected FragmentController getFragmentController(@NonNull Activity a)
	{
		Controller controller = App.getController(a.getApplication());
		// The cast requires the host activity to be an AppCompatActivity.
		GameController ac = DurakController.getInstance(controller, (AppCompatActivity) a);

		return DurakGameFragmentController.getInstance(ac);
	}
}
