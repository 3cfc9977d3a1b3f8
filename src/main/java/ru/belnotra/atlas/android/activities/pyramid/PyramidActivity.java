/*
 * Starts one game screen by letting the base activity set up first, then handing itself and the
 * saved state to gameController.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import android.os.Bundle;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;

public final class PyramidActivity extends ControlledActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameController.onCreate(this, savedInstanceState);
    }

    @Override
    public GameController getActivityController() {
        // Id 6 is released on the app controller first, then stored as the selected game, before
        // the game controller is obtained.
        int id = 6;
        Controller ac = App.getController(getApplication());
        ac.release(id);
        ac.getConfiguration().setSelectedGame(id);
        return PyramidController.getInstance(ac, this);
    }
}
