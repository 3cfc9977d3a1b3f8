/*
 * Hosts the Nine game in a one-page pager. getActivityController releases slot 0 of the shared
 * application controller, selects game 0 and returns the Nine controller bound to this activity.
 * onCreate sets the pager layout and adapter before passing creation on to gameController. The
 * adapter builds a new NineGameFragment for every requested page.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.GameViewPager;

public final class NineActivity extends ControlledActivity {
    // Position indices of the pager fragments.
    final static int ITEM_GAME = 0;
    final static int NUM_ITEMS = 1;

    private static final String TAG = "NineActivity";

    @Override
    public GameController getActivityController() {
        // release(0) and setSelectedGame(0) run on every call, before NineController.getInstance.
        Controller controller = App.getController(getApplication());
        controller.release(0);
        controller.getConfiguration().setSelectedGame(0);
        return NineController.getInstance(controller, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_pager);

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        GameViewPager gamePager = (GameViewPager) findViewById(R.id.pager);
        gamePager.setAdapter(adapter);

        // Called last, so the pager and its adapter already exist when the controller's onCreate
        // runs.
        gameController.onCreate(this, savedInstanceState);
    }

    public final class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns the fragment to display for a particular tab / page.
        @Override
        public Fragment getItem(int index) {
            Log.v(TAG, "getItem");
            switch (index) {
            case ITEM_GAME:
                NineGameFragment nineGameFragment = new NineGameFragment();
                return nineGameFragment;
            default:
                // Any index falls back to a new game fragment; with NUM_ITEMS at 1, only index 0
                // is normally requested.
                return new NineGameFragment();
            }
        }

        // How many pages to swipe between?
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }
}
