/*
 * Builds chat text for display and resolves drawable resources named in a profile. formatMessage
 * joins a prefix and a message body into one SpannableStringBuilder, styles it, and calls
 * appendTimeStamp to add a smaller italic time line underneath. getDrawableResId stands alone and
 * reads no state shared with the formatting methods.
 */
package ru.belnotra.atlas.android.activities.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.util.Compat;
import ru.belnotra.atlas.android.util.Utilites;

public class ChatTools
{
	static final String TAG = "ChatTools";

    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);

	/**
	 * Reads the value stored under key in the profile's field map and resolves it as a drawable
	 * name in this app's package. It returns 0 when the value is null or empty or resources are
	 * unavailable, and getIdentifier also returns 0 for an unknown name, so callers must treat 0
	 * as "no drawable".
	 */
	public static int getDrawableResId(@NonNull Context context, ProfileManager.Profile profile, String key)
	{
		String uriDrawable = profile.fields.get(key);
		Resources resources = context.getResources();
		if (!Utilites.isEmptyOrNull(uriDrawable) && resources != null)
			return resources.getIdentifier(
				uriDrawable, "drawable", context.getPackageName());
		else
			return 0;
	}

	public static CharSequence formatMessage(@NonNull Context context, String text, String body, Date timestamp, boolean forMipLauncher)
	{
		// body is dereferenced here, so it must not be null. Every line break becomes a plain LF:
		// "a\r\nb\rc" becomes "a\nb\nc". CRLF pairs are replaced first so that each pair yields
		// one newline rather than two.
		if (body.indexOf('\r') != -1)
			body = body.replace("\r\n", "\n").replace('\r', '\n');

		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		sb.append(": ");
		if (forMipLauncher)
		{
			sb.append(body);
		}
		else
		{
			// The bold span is set before the body is appended, and its end is exclusive, so text
			// appended later is not bolded. Only the "text: " prefix ends up bold.
			sb.setSpan(STYLE_BOLD, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.append(body);
			final Resources resources = context.getResources();
			if (resources != null)
			{
				final int color = Compat.getColor( resources, android.R.color.primary_text_dark );
				// This colour span covers the prefix and the body. It is set before the timestamp
				// is appended, so the timestamp keeps the secondary colour set by appendTimeStamp.
				sb.setSpan( new ForegroundColorSpan( color ), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
			}
			// The timestamp is added only in the non-launcher branch; with forMipLauncher true the
			// result is plain unstyled text.
			if (timestamp != null)
				appendTimeStamp(context, sb, timestamp);
		}

		return sb;
	}

	/**
	 * This method adds time-stamp in end of the message body.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void appendTimeStamp(
		@NonNull Context context, SpannableStringBuilder sb, Date timeStamp)
	{
		// Create time-stamp string.
		//
		java.text.DateFormat dateFormat;
		try
		{
            // If the time-stamp format is invalid,
            // the instance will be created in default format.
			String shortTimeFormat = context.getString(R.string.time_stamp);
			// The pattern comes from the R.string.time_stamp resource, so changing that resource
			// changes every timestamp.
			dateFormat = new SimpleDateFormat(shortTimeFormat);
		}
		catch (IllegalArgumentException e)
		{
			// The no-argument SimpleDateFormat uses the default pattern for the default locale.
			dateFormat = new SimpleDateFormat();
		}

		String textTimeStamp = dateFormat.format(timeStamp);

		// Create style for future time-stamp.
		//
		SpannableString span = new SpannableString(textTimeStamp);
		int length = span.length();
		span.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Scales the timestamp to 80% of the surrounding text size; for example, 20sp text gives a
		// 16sp timestamp.
		span.setSpan(new RelativeSizeSpan(0.8f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		final Resources resources = context.getResources();
		if (resources != null)
		{
			int color = resources.getColor(android.R.color.secondary_text_dark);
			span.setSpan( new ForegroundColorSpan( color ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		}

		// Append styled time-stamp string to result string.
		//
		sb.append('\n');
		// The newline before the span places the timestamp on its own line below the body.
		sb.append(span);
	}
}
