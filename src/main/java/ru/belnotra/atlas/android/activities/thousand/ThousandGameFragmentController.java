/*
 * Builds the card-game screen view and lays out the centre card stack for the current game phase.
 * getInstance keeps one instance per GameController under key 1 of its fragment-controller map, so
 * the same instance serves each newly created view. onCreateView inflates the layout, hands its
 * views to gsc and rebuilds the ad controller. setModeCardContainerCenter stores the phase and
 * manual-player flag, so onConfigurationChanged can apply them again for the new orientation.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.OverlapLayout;

class ThousandGameFragmentController extends FragmentController {

    private static final String TAG = "TGameFController";

    /**
     * Last phase and manual-player flag given to setModeCardContainerCenter, kept so a rotation
     * can redo the layout with them.
     */
    private boolean mManualPlayer;
    private int mPhase;

    /**
     * Set in onCreateView; until then setModeCardContainerCenter only stores its arguments.
     */
    private OverlapLayout mCardLayoutCenter;

    private ThousandGameFragmentController(GameController gameController) {
        super(gameController);
    }

    /**
     * Returns the instance under key 1, creating and storing it on the first call; any other
     * FragmentController type already stored under key 1 fails the cast.
     */
    public static ThousandGameFragmentController getInstance(GameController gameController) {
        FragmentController controller = gameController.getFragmentControllers().get(1);
        if (controller == null) {
            controller = new ThousandGameFragmentController(gameController);
            gameController.getFragmentControllers().put(1, controller);
        }
        return (ThousandGameFragmentController) controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.thousand_game_screen_v3, container, false);
        ViewGroup rootContainer = (ViewGroup) root.findViewById(R.id.view_game_screen);
        //noinspection AndroidLintClickableViewAccessibility
        rootContainer.setOnTouchListener(gsc);
        gsc.applyWindowInsets(rootContainer);
        mCardLayoutCenter = (OverlapLayout) rootContainer.findViewById(R.id.view_card_center);
        gsc.setMainView(gsc.getGameFragmentId(), rootContainer);

        ViewGroup gameArena = (ViewGroup) root.findViewById(R.id.gameArena);
        gsc.setGameArenaView(gameArena);

        // Any ad controller from an earlier view is cleared before a new one is built, since this
        // instance outlives its views.
        if (adController != null) adController.clear();

        Resources res = getResources();
        adController = ActivityTools.createAdController(getActivity(), configuration, rootContainer,
                res.getString(R.string.adunitid_thousand_game),
                res.getString(R.string.adunitid_interstitial));

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored phase and flag with the new orientation.
        setModeCardContainerCenter(mPhase, mManualPlayer, newConfig.orientation);
    }


    void setModeCardContainerCenter(final int phase, final boolean manualPlayer, final int orientation) {
        mPhase = phase;
        mManualPlayer = manualPlayer;
        // The arguments are stored before this early return, so a later configuration change
        // applies them once the view exists.
        if (mCardLayoutCenter == null) return;


        // The view changes are posted to the UI thread through the hosting activity, so callers
        // may be on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float density = gsc.getController().getApp().getDensity();
                boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                // Defaults: x 1.0 and y 0.3 go to setOverlap, and pTop is 5 dp and paddingH 30 dp
                // in pixels, e.g. density 2.0 gives 10 and 60.
                float x = 1.0f, y = 0.3f;
                int gravity = Gravity.CENTER;
                int pTop = (int) (5 * density);
                int paddingH = (int) (30 * density);

                // Phases 2, 9 and 69 set y to 0 and top-centre the cards; phase 1 with a manual
                // player only sets x to 0.55 and keeps centre gravity; phase 1 without one and
                // phase 15 top-centre the cards, and phase 15 also sets x to 0.55; every other
                // phase uses x 0.55 and y 1.0. In portrait, each top-centred case uses the 30 dp
                // top padding instead of 5 dp.
                switch (phase) {
                    case 2:
                    case 9:
                    case 69:
                        y = 0.0f;
                        pTop = isPortrait ? paddingH : pTop;
                        gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        break;
                    case 1:
                        if (manualPlayer) {
                            x = 0.55f;
                        } else {
                            pTop = isPortrait ? paddingH : pTop;
                            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        }
                        break;
                    case 15:
                        x = 0.55f;
                        gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        pTop = isPortrait ? paddingH : pTop;
                        break;
                    default:
                        x = 0.55f;
                        y = 1.0f;
                        break;
                }

                mCardLayoutCenter.setGravity(gravity);
                mCardLayoutCenter.setOverlap(x, y);
                mCardLayoutCenter.setPadding(0, pTop, 0, 0);
            }
        });
    }

}
