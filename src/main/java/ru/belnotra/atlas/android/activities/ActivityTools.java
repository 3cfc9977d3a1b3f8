/*
 * Static helpers shared by the game activities. They build a help view from a raw HTML resource,
 * launch a game activity from a screen code and post toasts on the UI thread. They also format
 * short card names and debug strings, assemble an ad controller from preferences, and show dialog
 * fragments only while the fragment manager can still take them. No method keeps state between
 * calls; each works only from its arguments and the context or preferences it is given.
 */
package ru.belnotra.atlas.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.durak.DurakActivity;
import ru.belnotra.atlas.android.activities.freecell.FreeCellActivity;
import ru.belnotra.atlas.android.activities.kozel.KozelActivity;
import ru.belnotra.atlas.android.activities.nine.NineActivity;
import ru.belnotra.atlas.android.activities.pyramid.PyramidActivity;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireActivity;
import ru.belnotra.atlas.android.activities.spider.SpiderActivity;
import ru.belnotra.atlas.android.activities.thousand.ThousandActivity;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.gms.ads.AdController;
import ru.belnotra.atlas.android.gms.ads.BannerAd;
import ru.belnotra.atlas.android.gms.ads.InterstitialAd;
import ru.belnotra.atlas.android.util.Compat;

public class ActivityTools {
	private static final String TAG = "ActivityTools";

	public static View createViewFromHtml(Context context, int htmlResId) {
		InputStream is;
		// Placeholder page kept when reading throws an IOException, so the help view still gets
		// text to show.
		String buf = "<html><body>File not found</body></html>";
		try {
			is = context.getResources().openRawResource(htmlResId);
			// The buffer is sized from available() and filled by one read call before UTF-8
			// decoding.
			byte[] b = new byte[is.available()];
			is.read(b);
			buf = new String(b, "utf-8");
		} catch (IOException e) {
			Log.e(ActivityTools.TAG, "showHelpScreen open raw resourse error ", e);
		}

		// Inflated with no parent, so the caller attaches the returned view; the help layout must
		// contain a help_text TextView, which receives the HTML rendered as styled text.
		View v = LayoutInflater.from(context).inflate(R.layout.help, null);
		TextView tv = (TextView)v.findViewById(R.id.help_text);
		tv.setText(Html.fromHtml(buf));

		return v;
	}

	/**
	 * Maps a screen code to the game activity to start: for example, 1009 starts DurakActivity and
	 * 1017 starts KozelActivity. Any other code, including codes in between such as 1001, only
	 * logs an error and starts nothing.
	 */
	public static void showScreen(@NonNull Activity a, int screen) {
		Intent intent = null;

		switch (screen) {
			case 1000:
				intent = new Intent(a, NineActivity.class);
				break;
			case 1004:
				intent = new Intent(a, ThousandActivity.class);
				break;
			case 1007:
				intent = new Intent(a, SolitaireActivity.class);
				break;
			case 1009:
				intent = new Intent(a, DurakActivity.class);
				break;
			case 1012:
				intent = new Intent(a, SpiderActivity.class);
				break;
			case 1014:
				intent = new Intent(a, FreeCellActivity.class);
				break;
			case 1016:
				intent = new Intent(a, PyramidActivity.class);
				break;
			case 1017:
				intent = new Intent(a, KozelActivity.class);
				break;
			default:
				Log.e(TAG, "Cannot show unknown screen: " + screen);
		}

		if (intent != null) {
			a.startActivity(intent);
		}
	}

	/**
	 * Shows a toast for the activity owned by gc and does nothing when gc or its activity is null,
	 * or when the activity is finishing or destroyed. The toast is posted with runOnUiThread, so
	 * this may be called from any thread. When textColor is non-null, a foreground color span
	 * covers the whole message.
	 */
	public static void showMessage(GameController gc, CharSequence message, Integer textColor,
                                   final int duration) {
		if (gc != null) {
			final Activity a = gc.getActivity();
			if (a != null && !a.isFinishing() && !Compat.isDestroyed(a)) {
				Runnable toastRunnable = new Runnable() {

					private CharSequence text;
					private int time;
					private Activity activity;

					{	// init block
						this.time = duration;
						activity = a;
						if (textColor != null) {
							SpannableString spannableString = new SpannableString(message);
							spannableString.setSpan(new ForegroundColorSpan(textColor), 0, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							this.text = spannableString;
						} else {
							this.text = message;
						}
					}
					@Override
					public void run() {
						// Checked again because the activity can finish or be destroyed between
						// posting and running on the UI thread.
						if (!a.isFinishing() && !Compat.isDestroyed(a)) {
							Toast.makeText(activity, text, time).show();
						}
					}
				};
				a.runOnUiThread(toastRunnable);
			}
		}
	}

	/**
	 * Convenience overloads: an omitted color means plain text, and an omitted duration means
	 * Toast.LENGTH_SHORT.
	 */
	public static void showMessage(GameController gc, CharSequence message, final Integer textColor) {
		showMessage(gc, message, textColor, Toast.LENGTH_SHORT);
	}

	public static void showMessage(GameController gc, CharSequence message) {
		showMessage(gc, message, null, Toast.LENGTH_SHORT);
	}

	public static void showMessage(GameController gc, CharSequence message, final int duration) {
		showMessage(gc, message, null, duration);
	}

	public static String getOnOffString(Context c, boolean value) {
		return c.getString(value ? R.string.settings_up_on : R.string.settings_up_off);
	}

	/**
	 * Builds a short card label as rank followed by suit symbol, both taken from UCard's decoding
	 * of card, then makes the whole label bold and 1.2 times the surrounding text size.
	 */
	public static CharSequence getCardDisplayNameShort(Context c, int card) {
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(getCardTypeNameShort(c, UCard.getValue(card)));
		builder.append(getCardSuitNameShort(c, UCard.getSuit(card)));
		final int len = builder.length();
		builder.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.2f), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Rank values are zero-based: 0 gives the localized ace abbreviation and 10 to 12 give the
	 * jack, queen and king abbreviations. Any other value prints as value plus one, so 1 gives "2"
	 * and 9 gives "10"; out-of-range values such as 13 still print as numbers.
	 */
	public static String getCardTypeNameShort(Context c, int type) {
		switch (type) {
		case 0:
			return c.getString(R.string.card_type_ace_short);
		case 10:
			return c.getString(R.string.card_type_jack_short);
		case 11:
			return c.getString(R.string.card_type_queen_short);
		case 12:
			return c.getString(R.string.card_type_king_short);
		default:
			return String.valueOf(type + 1);
		}
	}

	/**
	 * Suits 0 to 3 map to fixed Unicode suit symbols; any other suit yields an empty string,
	 * leaving the label as the rank alone.
	 */
	static String getCardSuitNameShort(Context c, int suit) {
		switch (suit) {
		case 0:
			return "\u2667";
		case 1:
			return "\u2662";
		case 2:
			return "\u2661";
		case 3:
			return "\u2664";
		}

		return "";
	}

	/**
	 * Turns a menu id into a readable constant-style name for logs. Ids 9 to 12 return null, so
	 * callers must cope with null, and unknown ids come back as their decimal number. The
	 * 1000-range ids here are their own numbering: 1004 is MENU_NINE here, while showScreen starts
	 * ThousandActivity for 1004.
	 */
	public static String menuIdToString(int menuId) {
		String str;
		switch (menuId) {
			case 1:
				str = "MENU_NEW_GAME";
				break;
			case 2:
				str = "MENU_RESTART";
				break;
			case 3:
				str = "MENU_SETTINGS";
				break;
			case 4:
				str = "MENU_STATS";
				break;
			case 5:
				str = "MENU_HELP";
				break;
			case 8:
				str = "MENU_WINNING_GAME";
				break;
			case 7:
				str = "MENU_MULTIPLAYER";
				break;
			case 9:
			case 10:
			case 11:
			case 12:
				str = null;
				break;
			case 14:
				str = "MENU_CREDITS";
				break;
			case 17:
				str = "MENU_COMMUNITY";
				break;
			case 18:
				str = "MENU_BETA_TESTERS";
				break;
			case 15:
				str = "MENU_ACHIEVEMENTS";
				break;
			case 16:
				str = "MENU_LEADERBOARDS";
				break;
			case 1000:
				str = "MENU_BLANK";
				break;
			case 1001:
				str = "MENU_SOLITAIRE";
				break;
			case 1002:
				str = "MENU_SPIDER";
				break;
			case 1003:
				str = "MENU_FREECELL";
				break;
			case 1004:
				str = "MENU_NINE";
				break;
			case 1005:
				str = "MENU_THOUSAND";
				break;
			case 1006:
				str = "MENU_DURAK";
				break;
			case 1007:
				str = "MENU_PYRAMID";
				break;
			default:
				str = String.valueOf(menuId);
				break;
		}

		return str;
	}

	/**
	 * Base game tag; for example, gameId 3 gives "GID3".
	 */
	public static String gameInfoToString(int gameId) {
		StringBuilder sb = new StringBuilder();
		sb.append("GID").append(gameId);
		return sb.toString();
	}

	/**
	 * Extends the base tag with short key-value parts; for example, gameId 3, deck 2, cardMemory
	 * 1, adsMinTime 60 and moveCount true give "GID3_DL2_AM1_AD60_MCO1".
	 */
	public static String gameInfoToString(int gameId, int deck, int cardMemory, int adsMinTime, boolean moveCount) {
		StringBuilder sb = new StringBuilder(gameInfoToString(gameId));
		sb.append("_DL").append(deck);
		sb.append("_AM").append(cardMemory);
		sb.append("_AD").append(adsMinTime);
		sb.append("_MCO").append(moveCount ? 1 : 0);
		return sb.toString();
	}

	/**
	 * Spans are set on a separate string before appending, so the bold and 1.3 times size styling
	 * covers only this value and not text already in b.
	 */
	public static void formatScreenInfoValue(SpannableStringBuilder b, String value) {
		SpannableString spStr = new SpannableString(value);
		final int len = spStr.length();
		spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spStr.setSpan(new RelativeSizeSpan(1.3f), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		b.append(spStr);
	}

	/**
	 * Returns null when ads are disabled or when neither banner nor interstitial is enabled, so
	 * callers must null-check. Otherwise one controller collects the enabled ads, with the banner
	 * placed in the landscapeAdCont container. That controller is created once with the current
	 * screen orientation.
	 */
	public static AdController createAdController(Context c, AppPreferences configuration, View contentView,
                                                 String adUnitId, String fullscreenAdUnitId) {
		AdController ac = null;
		if (configuration.getBoolean("keyAdEnabled", null)) {

			if (configuration.getBoolean("keyAdMobBannerEnabled", null)) {
				ac = new AdController();
				ac.add(new BannerAd(c, configuration, contentView, adUnitId, R.id.landscapeAdCont, 0));
			}

			// The controller is also made lazily here, so an interstitial alone still gets one.
			if (configuration.getBoolean("keyAdMobInterstitialEnabled", null)) {
				if (ac == null) {
					ac = new AdController();
				}
				ac.add(new InterstitialAd(c, configuration, fullscreenAdUnitId));
			}

			if (ac != null) {
				final Configuration conf = c.getResources().getConfiguration();
				ac.create(conf.orientation);
			}
		}
		return ac;
	}

	/**
	 * Returns true only when show completed. A destroyed manager, or one whose state is already
	 * saved, is refused up front, and an IllegalStateException from show is swallowed and reported
	 * as false.
	 */
	public static boolean showDialogFragment(@NonNull FragmentManager fm, @NonNull DialogFragment dialogFragment, @Nullable String tag) {
		if (fm.isDestroyed() || fm.isStateSaved()) {
			return false;
		}

		try {
			dialogFragment.show(fm, tag);
			return true;
		} catch (IllegalStateException e) {
		}

		return false;
	}
}
