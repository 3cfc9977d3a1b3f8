/*
 * Hosts the Kozel game in a two-page pager, with chat at index 0 and the game at index 1. Its
 * KozelController is obtained from the Controller in getActivityController and receives each page
 * change. Intents carrying a fresh "timeStamp" may switch the page through "itemPage".
 */
package ru.belnotra.atlas.android.activities.kozel;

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

public class KozelActivity extends ControlledActivity {
	static final int ITEM_CHAT = 0;
	static final int ITEM_GAME = 1;
	
	static final int NUM_ITEMS = 2;
	
	/**
	 * Timestamp of the last intent acted on, used to ignore repeated delivery of the same intent.
	 */
	private long mNewIntentLastTimeStamp;
	
	private GameViewPager mPager;
	private KozelController gameScreenController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page indices must reach the controller before its onCreate so it knows which
		// fragment is the game and which is chat.
		gameScreenController = (KozelController) gameController;
		gameScreenController.setGameFragmentId(ITEM_GAME);
		gameScreenController.setChatFragmentId(ITEM_CHAT);
		
		getWindow().setBackgroundDrawableResource(R.drawable.black);
		setContentView(R.layout.fragment_pager);
		
		MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());
		
		mPager = (GameViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// A limit of 2 keeps both pages alive, so the chat and game fragments are not destroyed
		// when the user swipes.
		mPager.setOffscreenPageLimit(NUM_ITEMS);
		mPager.setCurrentItem(ITEM_GAME);
		// Called directly for the first page because the page listener is only registered further
		// down.
		onCurrentItemPage(ITEM_GAME);
		// The margin is 5 dp in pixels, for example 10 px at density 2.0.
		final int pageMargin = Math.round(getResources().getDisplayMetrics().density * 5);
		mPager.setPageMargin(pageMargin);
		mPager.clearOnPageChangeListeners();
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected (int position) {
				onCurrentItemPage(position);
				
				// Unless the configuration reports the keyboard hidden, the soft input is closed
				// on every page change.
				if(getResources().getConfiguration().keyboardHidden != Configuration.KEYBOARDHIDDEN_YES) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if(imm != null) {
						imm.hideSoftInputFromWindow(mPager.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		
		gameScreenController.onCreate(this, savedInstanceState);
		
		Intent intent = getIntent();
		// Records the launching intent's timestamp, so a later onNewIntent with the same value
		// does nothing.
		mNewIntentLastTimeStamp = intent.getLongExtra("timeStamp", 0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		long timeStamp = intent.getLongExtra("timeStamp", 0);
		if(timeStamp == mNewIntentLastTimeStamp) return;
		mNewIntentLastTimeStamp = timeStamp;
		
		int itemPage = intent.getIntExtra("itemPage", -1);
		// Only indices 0 and 1 are accepted, so -1 (missing) or 2 leave the page unchanged.
		if(itemPage > -1 && itemPage < NUM_ITEMS) mPager.setCurrentItem(itemPage);
	}
	
	private void onCurrentItemPage(int position) {
		gameScreenController.onCurrentItemPage(position);
	}
	
	@Override
	public GameController getActivityController() {
		// Releases the controller stored under 7 and marks 7 as the selected game before fetching
		// or creating the Kozel controller.
		Controller controllerContext = App.getController(getApplication());
		controllerContext.release(7);
		controllerContext.getConfiguration().setSelectedGame(7);
		return KozelController.getInstance(controllerContext, this);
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
			switch(position) {
				case ITEM_CHAT:
					fragment = new ChatFragment();
					break;
				case ITEM_GAME:
					fragment = new KozelGameFragment();
					break;
				// Any position outside the two known ones also gets a game fragment.
				default:
					fragment = new KozelGameFragment();
			}
			
			return fragment;
		}
	}
}
