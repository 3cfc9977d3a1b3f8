/*
 * Builds and adjusts the Nine game screen for its fragment. getInstance keeps one controller in
 * the game controller's fragment-controller map under key 0, so new fragments reuse it.
 * onCreateView inflates the layout, records the screen density, registers the main and arena views
 * with gsc and replaces the ad controller. updateConfiguration then uses that density to pull the
 * west and east hands inward in portrait.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

public class NineGameFragmentController extends FragmentController {
    private static final float PLAYER_EW_CONT_MARGIN = -15;
    private static final String TAG = "NineGameFControllerG5";

    private float density;

    protected NineGameFragmentController(GameController gameController) {
        super(gameController);
    }

    public static NineGameFragmentController getInstance(@NonNull GameController gameController) {
        // Key 0 is read and written only here; the final cast requires that key 0 holds this type.
        FragmentController controller = (FragmentController) gameController.getFragmentControllers().get(0);
        if (controller == null) {
            controller = new NineGameFragmentController(gameController);
            gameController.getFragmentControllers().put(0, controller);
        }

        return (NineGameFragmentController) controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.nine_game_screen_v2;
        View rootView = inflater.inflate(layout, container, false);
        Resources res = getResources();
        // updateConfiguration uses this density; before onCreateView it is still 0, which makes
        // the portrait margin 0.
        density = res.getDisplayMetrics().density;

        ViewGroup mainView = (ViewGroup) rootView.findViewById(R.id.view_game_screen);
        gsc.applyWindowInsets(mainView);
        gsc.setMainView(gsc.getGameFragmentId(), mainView);
        gsc.setGameArenaView((ViewGroup) rootView.findViewById(R.id.gameArena));

        // The previous ad controller is cleared before a new one replaces it.
        if (adController != null) adController.clear();
        adController = ActivityTools.createAdController(getActivity(), configuration, mainView,
                res.getString(R.string.adunitid_nine_game), res.getString(R.string.adunitid_interstitial));

        return rootView;
    }

    @Override
    public void updateConfiguration(Configuration config) {
        super.updateConfiguration(config);
        View g = gsc.getGameMainView();
        // For example, density 2.0 in portrait gives round(2.0 * -15) = -30 px, a negative margin
        // that moves the side hands toward the screen edge. Landscape resets it to 0.
        int mar = (config.orientation == Configuration.ORIENTATION_PORTRAIT)? Math.round(density * PLAYER_EW_CONT_MARGIN): 0;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) g.findViewById(R.id.view_card_players_west).getLayoutParams();
        lp.setMargins(mar, 0, 0, 0);
        lp = (ViewGroup.MarginLayoutParams) g.findViewById(R.id.view_card_players_east).getLayoutParams();
        lp.setMargins(0, 0, mar, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets gsc start its game manager only once the activity has been created.
        gsc.onPermitGameManager();
    }
}
