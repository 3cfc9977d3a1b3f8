/*
 * Supplies the score-screen fragment with the ThousandScoreFragmentController stored for the
 * GameController that ThousandController returns for this activity; the activity must be an
 * AppCompatActivity or the cast fails.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

public final class ThousandScoreFragment extends ControlledFragment {
    @Override
    protected FragmentController getFragmentController(@NonNull Activity activity) {
        GameController controller = ThousandController.getInstance(App.getController(activity.getApplication()), (AppCompatActivity) activity);
        return ThousandScoreFragmentController.getInstance(controller);
    }
}
