/*
 * Fragment controller for the Kozel game screen. getInstance caches one instance in slot 1 of the
 * controller's fragment map. onCreateView inflates the layout, registers the main and arena views
 * with the game controller, rebuilds the ad controller and records the screen density.
 * updateConfiguration relies on that density to pull the west and east hand containers inward in
 * portrait and reset them otherwise.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;

public class KozelGameFragmentController extends FragmentController
{
    private static final String TAG = "KozelGameFController";

    /**
     * Value in dp; it becomes pixels by multiplying with density.
     */
    private static final float PLAYER_EW_CONT_MARGIN = -15f;
    private float density;

    protected KozelGameFragmentController(GameController controller)
    {
        super(controller);
    }

    public static KozelGameFragmentController getInstance(GameController ac)
    {
        // Slot 1 is this screen's entry, so repeated calls return the same controller until that
        // entry is replaced.
        FragmentController fc = (FragmentController) ac.getFragmentControllers().get(1);
        if (fc == null)
        {
            fc = new KozelGameFragmentController(ac);
            ac.getFragmentControllers().put(1, fc);
        }

        return (KozelGameFragmentController) fc;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        // Stored for updateConfiguration, which therefore needs onCreateView to have run first.
        density = metrics.density;

        View view = inflater.inflate(R.layout.kozel_game_screen_v2, container, false);

        ViewGroup mainView = view.findViewById(R.id.view_game_screen);
        mainView.setOnTouchListener(gsc);
        gsc.applyWindowInsets(mainView);
        gsc.setMainView(gsc.getGameFragmentId(), mainView);

        gsc.setGameArenaView((ViewGroup) view.findViewById(R.id.gameArena));

        // Any previous ad controller is cleared before a new one replaces it.
        if (adController != null) adController.clear();
        adController = ActivityTools.createAdController
            (
                getActivity(), configuration, mainView,
                res.getString(R.string.adunitid_kozel_game), res.getString(R.string.adunitid_interstitial)
            );

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity is created, once the views from onCreateView are registered.
        gsc.onPermitGameManager();
    }

    @Override public void updateConfiguration(Configuration config)
    {
        super.updateConfiguration(config);

        View mainView = gsc.getGameMainView();

        int margin = 0;
        // For example, at density 2 the portrait margin is round(-15 * 2) = -30 px. In landscape
        // it stays 0, which resets the margins set earlier.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            margin = Math.round(PLAYER_EW_CONT_MARGIN * density);
        }

        View v;

        v = mainView.findViewById(R.id.view_card_players_west);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);

        v = mainView.findViewById(R.id.view_card_players_east);
        lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(0, 0, margin, 0);
    }
}
