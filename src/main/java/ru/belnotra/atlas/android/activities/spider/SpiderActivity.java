/*
 * Activity for the Spider game: onCreate hands the saved state to the game controller.
 * getActivityController calls release(4) on the shared application controller, marks game 4 as
 * selected and returns the SpiderController bound to this activity.
 */
package ru.belnotra.atlas.android.activities.spider;

import android.os.Bundle;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;

public final class SpiderActivity extends ControlledActivity {


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    gameController.onCreate(this, savedInstanceState);
  }

  @Override
  public GameController getActivityController() {
    Controller controller = App.getController(getApplication());
    // The same value is passed to both release and setSelectedGame before the Spider controller is
    // fetched.
    controller.release(4);
    controller.getConfiguration().setSelectedGame(4);
    return SpiderController.getInstance(controller, this);
  }

}
