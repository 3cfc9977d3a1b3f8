/*
 * Activity for the solitaire game that hands creation and control to the shared
 * SolitaireController.
 */
package ru.belnotra.atlas.android.activities.solitaire;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;

public final class SolitaireActivity extends ControlledActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameController.onCreate(this, savedInstanceState);
    }

    @NonNull
    @Override
    public GameController getActivityController() {
        // Releases and selects game 2, the same id SolitaireController.getInstance looks up,
        // before fetching or creating its controller.
        Controller controller = App.getController(getApplication());
        controller.release(2);
        controller.getConfiguration().setSelectedGame(2);
        return SolitaireController.getInstance(controller, this);
    }
}
