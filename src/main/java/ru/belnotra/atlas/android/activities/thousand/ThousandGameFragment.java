/*
 * Supplies the game-screen fragment with its controller: when the base fragment asks, it gets a
 * GameController from ThousandController for the application and hosting activity, then returns
 * the ThousandGameFragmentController stored for that game controller.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

public final class ThousandGameFragment extends ControlledFragment {

    @Nullable
    @Override
    protected FragmentController getFragmentController(@NonNull Activity activity) {
        // The cast needs the hosting activity to be an AppCompatActivity; any other Activity
        // throws ClassCastException here.
        GameController controller = ThousandController.getInstance(App.getController(activity.getApplication()), (AppCompatActivity) activity);
        return ThousandGameFragmentController.getInstance(controller);
    }

}
