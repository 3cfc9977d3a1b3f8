/*
 * Hosts a Durak game screen as a two-page pager, with chat on page 0 and the game on page 1.
 * getActivityController supplies the DurakController, which onCreate uses after the superclass
 * call. Page changes are forwarded to that controller and hide the soft keyboard. onNewIntent can
 * switch pages, but it ignores intents whose "timeStamp" extra repeats the last one seen.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.chat.ChatFragment;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.GameViewPager;

public class DurakActivity extends ControlledActivity
{
	private DurakController gameScreenController;

	/**
	 * The page count and the two page indices; the controller is told the same indices in
	 * onCreate.
	 */
	static final int NUM_ITEMS = 2;
	static final int ITEM_CHAT = 0;
	static final int ITEM_GAME = 1;

	private GameViewPager mPager;

	private long mNewIntentLastTimeStamp;

    private static final String TAG = "DurakActivity";

	/**
	 * Creates a fresh fragment for each page position: ChatFragment for ITEM_CHAT and
	 * DurakGameFragment otherwise, so an out-of-range position also yields the game page.
	 */
	public final class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position)
		{
			ControlledFragment newInstance;
			switch (position)
			{
				case ITEM_CHAT:
					newInstance = new ChatFragment();
					break;
				case ITEM_GAME:
					newInstance = new DurakGameFragment();
					break;
				default:
					newInstance = new DurakGameFragment();
					break;
			}
			return newInstance;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// gameController is cast to DurakController, so getActivityController must return that type.
		gameScreenController = (DurakController) gameController;
		gameScreenController.setGameFragmentId(DurakActivity.ITEM_GAME);
		gameScreenController.setChatFragmentId(DurakActivity.ITEM_CHAT);

		final Window window = getWindow();
		window.setBackgroundDrawableResource(R.drawable.black);

		setContentView(R.layout.fragment_pager);
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());

		mPager = (GameViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		// A limit of NUM_ITEMS (2) is larger than needed for the single neighbour, so both pages
		// are kept alive while the other is shown.
		mPager.setOffscreenPageLimit(NUM_ITEMS);
		mPager.setCurrentItem(DurakActivity.ITEM_GAME);
		// The page-change listener is registered later, so selecting the initial page does not
		// trigger it. The controller is therefore notified directly here.
		onCurrentItemPage(DurakActivity.ITEM_GAME);

		final float density = getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels; at density 2.0 the margin between pages is 20px.
		final int PAGE_MARGIN = Math.round(density * 10.0f);
		mPager.setPageMargin(PAGE_MARGIN);

		// Clears existing listeners first so that only this listener remains attached.
		mPager.clearOnPageChangeListeners();
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				onCurrentItemPage(position);

				Configuration config = getResources().getConfiguration();
				// The hardware keyboard state is checked before hiding the soft keyboard. When the
				// hardware keyboard is reported hidden, no soft-keyboard call is made.
				if (config.keyboardHidden != Configuration.KEYBOARDHIDDEN_YES)
					// Hide the software keyboard.
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(mPager.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

        gameController.onCreate(this, savedInstanceState);


		// Stores the launch intent's timestamp so that onNewIntent can recognise the same delivery
		// again. A missing extra is stored as 0.
		mNewIntentLastTimeStamp = getIntent().getLongExtra("timeStamp", 0L);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent.getExtras() != null)
			Log.v(TAG, "onNewIntent Extras rowSize=" + intent.getExtras().size());
		super.onNewIntent(intent);

		long timeStamp = intent.getLongExtra("timeStamp", 0L);
		// An intent carrying the same timestamp as the last one is skipped. This includes two
		// intents that both lack the extra, which both read as 0.
		if (timeStamp == mNewIntentLastTimeStamp)
			return;

		mNewIntentLastTimeStamp = timeStamp;

        int itemPage = intent.getIntExtra("itemPage", -1);
        // Only 0 or 1 switches the page. The default of -1 and any value of 2 or more leave the
        // current page unchanged.
        if (itemPage > -1 && itemPage < NUM_ITEMS)
		    mPager.setCurrentItem(itemPage);
	}

    @Override
    public GameController getActivityController()
    {
        // Passes the same game number, 3, to release and to setSelectedGame before returning the
        // DurakController instance bound to this activity. onCreate then casts the controller to
        // that type.
        Controller controller = App.getController(getApplication());
        controller.release(3);
        controller.getConfiguration().setSelectedGame(3);

        return DurakController.getInstance(controller, this);
    }

	private void onCurrentItemPage(int position)
	{
		gameScreenController.onCurrentItemPage(position);
	}
}
