/*
 * Wraps strings in a SpannableString with a bold StyleSpan, over either the whole text or one
 * word.
 */
package ru.belnotra.atlas.android.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public class TextTools {

  public static SpannableString formatToBold(String value, String wordForBold) {
    SpannableString mBoldSpanString = new SpannableString(value);
    // Only the first occurrence is bolded: "Score: 10" with "10" gives index 7 and a span from 7
    // to 9. An absent word leaves the text plain.
    int i1 = value.indexOf(wordForBold);
    if (i1 > -1) {
      StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);
      mBoldSpanString.setSpan(mBoldSpan, i1, i1 + wordForBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return mBoldSpanString;
  }

  public static SpannableString formatToBold(String value) {
    SpannableString mBoldSpanString = new SpannableString(value);
    StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);
    mBoldSpanString.setSpan(mBoldSpan, 0, mBoldSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return mBoldSpanString;
  }

}
