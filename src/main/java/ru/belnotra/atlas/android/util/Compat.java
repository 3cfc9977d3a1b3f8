/*
 * Wraps Android configuration and resource calls that differ by SDK level, using the newer API
 * when Build.VERSION.SDK_INT allows and an older field or method otherwise. Every method is static
 * and touches only the objects passed in, except setLocale, which on API 24 and above also changes
 * the process default LocaleList.
 */
package ru.belnotra.atlas.android.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;

import java.util.Locale;

public class Compat {
	public static void setLocale(@NonNull Configuration configuration, Locale locale) {
		// From API 24 a configuration holds a locale list. Setting that list and the process-wide
		// default keeps both matched to the single locale.
		if(Build.VERSION.SDK_INT >= 24) {
			configuration.setLocale(locale);
			
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			configuration.setLocales(localeList);
		} else
		if(Build.VERSION.SDK_INT >= 17) {
			configuration.setLocale(locale);
		} else {
			// Before API 17 only the public field exists for this.
			configuration.locale = locale;
		}
	}
	
	@SuppressWarnings("deprecation")
	@NonNull
	public static Locale getLocale(@NonNull Configuration configuration) {
		Locale result = null;
		
		// An empty list or a null legacy field both reach the English fallback below, so the
		// result is never null.
		if(Build.VERSION.SDK_INT >= 24) {
			if(!configuration.getLocales().isEmpty())
				result = configuration.getLocales().get(0);
		} else {
			result = configuration.locale;
		}
		
		if(result == null) {
			result = Locale.ENGLISH;
		}
		
		return result;
	}
	
	public static Drawable getDrawable(@NonNull Resources r, int id) {
		if(Build.VERSION.SDK_INT >= 21) {
			return r.getDrawable(id, null);
		}
		return r.getDrawable(id);
	}
	
	public static int getColor(@NonNull Resources r, int id) {
		// The overload taking a theme exists from API 23, hence the strict greater-than 22.
		if(Build.VERSION.SDK_INT > 22)
			return r.getColor(id, null);
		else
			return r.getColor(id);
	}
	
	public static boolean isDestroyed(@NonNull Activity a) {
		boolean isDestroyed = false;
		
		// Below API 17 there is no isDestroyed call, so every activity reports false.
		if(android.os.Build.VERSION.SDK_INT >= 17) {
			isDestroyed = a.isDestroyed();
		}
		
		return isDestroyed;
	}
	
	public static int getDensityDpi(Configuration c) {
		int densityDpi = 0;
		
		// Below API 17 the result stays 0, meaning no density was read.
		if(Build.VERSION.SDK_INT >= 17) {
			densityDpi = c.densityDpi;
		}
		
		return densityDpi;
	}
}
