/*
 * A game fragment whose behaviour comes from the shared NineGameFragmentController. That
 * controller is reached through the Nine controller bound to the hosting activity, which must be
 * an AppCompatActivity.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.FragmentController;

public final class NineGameFragment extends ControlledFragment {
    @Override
    protected FragmentController getFragmentController(@NonNull Activity activity) {
        return NineGameFragmentController.getInstance(NineController.getInstance(App.getController(activity.getApplication()), (AppCompatActivity) activity));
    }
}
