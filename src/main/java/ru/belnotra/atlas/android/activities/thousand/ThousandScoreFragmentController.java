/*
 * Builds the score screen view and keeps one instance per GameController under key 2 of its
 * fragment-controller map. onCreateView inflates the layout, applies window insets and gives the
 * container to gsc as main view 2. After that, onActivityCreated calls gsc.onPermitGameManager.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

class ThousandScoreFragmentController extends FragmentController {
    private ThousandScoreFragmentController(GameController gameController) {
        super(gameController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.thousand_score_screen, container, false);

        ViewGroup rootContainer = (ViewGroup) root.findViewById(R.id.viewScoreScreen);
        gsc.applyWindowInsets(rootContainer);
        gsc.setMainView(2, rootContainer);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment lifecycle runs this after onCreateView, so the score container is already
        // registered with gsc by this call.
        gsc.onPermitGameManager();
    }

    public static ThousandScoreFragmentController getInstance(GameController gameController) {
        FragmentController controller = gameController.getFragmentControllers().get(2);
        if (controller == null) {
            controller = new ThousandScoreFragmentController(gameController);
            gameController.getFragmentControllers().put(2, controller);
        }
        return (ThousandScoreFragmentController) controller;
    }

}
