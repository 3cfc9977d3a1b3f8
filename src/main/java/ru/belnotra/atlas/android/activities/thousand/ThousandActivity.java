/*
 * Hosts the Thousand game screen as a three-page pager of chat, game and score sheet, wired to the
 * ThousandController that getActivityController returns. onCreate first tells the controller which
 * pager positions hold the game and chat pages, then builds the pager, then starts the controller.
 * Page changes go to the controller and hide the soft keyboard. onNewIntent can move the pager to
 * a page named in the intent, ignoring an intent whose timestamp repeats the last one.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.chat.ChatFragment;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.GameViewPager;

/**
 * Три страницы: чат (0), игра (1) и лист записи (2).
 */
public class ThousandActivity extends ControlledActivity {
	static final int ITEM_CHAT = 0;
	static final int ITEM_GAME = 1;
	static final int ITEM_SCORE = 2;

	static final int NUM_ITEMS = 3;

	/**
	 * The "timeStamp" extra of the last handled intent; 0 when the intent had none.
	 */
	private long mNewIntentLastTimeStamp;

	private GameViewPager mPager;
	private ThousandController gameScreenController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gameController is the inherited controller; the cast relies on getActivityController
		// having returned a ThousandController.
		gameScreenController = (ThousandController) gameController;
		// The page ids are set before the pages and the controller's onCreate exist, since both
		// use them to find the game and chat pages.
		gameScreenController.setGameFragmentId(ITEM_GAME);
		gameScreenController.setChatFragmentId(ITEM_CHAT);

		getWindow().setBackgroundDrawableResource(R.drawable.black);
		// The pager must exist before the controller's onCreate, which looks it up.
		setContentView(R.layout.fragment_pager);

		mPager = (GameViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// A limit of 3 keeps every page alive whichever one is shown, so the chat and score pages
		// are not destroyed while the game page is in front.
		mPager.setOffscreenPageLimit(NUM_ITEMS);
		mPager.setCurrentItem(ITEM_GAME);
		// The page listener is only added below, so the first page is reported to the controller
		// by hand.
		onCurrentItemPage(ITEM_GAME);
		// Five density-independent pixels between pages: density 3.0 gives 15 px.
		final int pageMargin = Math.round(getResources().getDisplayMetrics().density * 5);
		mPager.setPageMargin(pageMargin);
		// Drops any listener already on the pager, so only the one below reports page changes.
		mPager.clearOnPageChangeListeners();
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onCurrentItemPage(position);

				// The soft keyboard (chat) is hidden when the page changes.
				if (getResources().getConfiguration().keyboardHidden != Configuration.KEYBOARDHIDDEN_YES) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(mPager.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});

		gameScreenController.onCreate(this, savedInstanceState);

		mNewIntentLastTimeStamp = getIntent().getLongExtra("timeStamp", 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		long timeStamp = intent.getLongExtra("timeStamp", 0);
		// An intent repeating the last timestamp is dropped.
		if (timeStamp == mNewIntentLastTimeStamp) return;
		mNewIntentLastTimeStamp = timeStamp;

		int itemPage = intent.getIntExtra("itemPage", -1);
		// Only 0, 1 or 2 move the pager; a missing extra (-1) or any other value leaves the page
		// as it is.
		if (itemPage > -1 && itemPage < NUM_ITEMS) mPager.setCurrentItem(itemPage);
	}

	private void onCurrentItemPage(int position) {
		gameScreenController.onCurrentItemPage(position);
	}

	@Override
	public GameController getActivityController() {
		Controller controllerContext = App.getController(getApplication());
		// Game id 1 is released and selected before the controller is obtained.
		controllerContext.release(1);
		controllerContext.getConfiguration().setSelectedGame(1);
		return ThousandController.getInstance(controllerContext, this);
	}

	public final class MyAdapter extends FragmentPagerAdapter {
		MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			ControlledFragment fragment;
			switch (position) {
				case ITEM_CHAT:
					fragment = new ChatFragment();
					break;
				case ITEM_SCORE:
					fragment = new ThousandScoreFragment();
					break;
				// ITEM_GAME and any other position get the game page.
				default:
					fragment = new ThousandGameFragment();
			}
			return fragment;
		}
	}
}
