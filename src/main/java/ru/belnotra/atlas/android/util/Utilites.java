/*
 * Static helpers used across the app: string splitting and integer-list conversion, array
 * arithmetic, random ranges, Bundle packing, Android checks for network, intents and external
 * storage, and a blocking HTTP fetch of a version number. Most methods keep no state;
 * sSoundDurations is a static cache filled by getSoundDuration that lasts for the process. split
 * underpins convertStringToList and getFirstNameFromDisplayName, and sum underpins max.
 */
package ru.belnotra.atlas.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;

public class Utilites {

  private static final String TAG = "cardsdk.util.Utilites";

  /**
   * Whole numbers print without a fraction: 2.0f gives "2" and 2.5f gives "2.5".
   */
  public static String getString(float value) {
    if (value % 1 != 0)
      return String.valueOf(value);
    else
      return String.valueOf((int) value);
  }

  /**
   * The result lies in min..max inclusive: min 3 and max 5 give a span of 2, a remainder of 0..2
   * and a result of 3..5.
   */
  public static int rnd(Random rnd, int min, int max) {
    max -= min;
    return min + java.lang.Math.abs(rnd.nextInt()) % (max + 1);
  }

  /**
   * Returns the first index whose element equals s, or -1; elements are compared with equals, so
   * they must be non-null.
   */
  public static int indexOf(@NonNull String[] mas, String s) {
    for (int i = 0; i < mas.length; i++)
      if (mas[i].equals(s))
        return i;
    return -1;
  }

  /**
   * Splits on a literal separator, not a regex. Empty pieces before or between separators are
   * kept, but a trailing one is dropped: "a,,b" gives [a, , b], ",a" gives [, a] and "a," gives
   * [a]. An empty original returns a one-element array holding it.
   */
  public static String[] split(String original, String separator) throws NullPointerException {
    if (original == null || separator == null)
      throw new NullPointerException();

    Vector nodes = new Vector();
    int index = original.indexOf(separator, 0);

    if (original.length() > 0) {
      while (index > -1) {
        String node = original.substring(0, index);
        nodes.addElement(node);
        // Each pass cuts the consumed piece and its separator off the front, so the next search
        // starts at the remainder's index 0.
        original = original.substring(index + separator.length());
        index = original.indexOf(separator);
      }
      if (original.length() > 0) {
        nodes.addElement(original);
      }

      String[] array = new String[nodes.size()];
      nodes.copyInto(array);
      return array;
    }
    return new String[] {original};
  }

  /**
   * Parsing stops at the first non-integer piece but keeps what came before: "1,x,3" gives [1].
   * Null or empty input gives an empty list, since the empty piece fails to parse.
   */
  public static List<Integer> convertStringToList(String in, String delimiter) {
    ArrayList<Integer> out = new ArrayList<>();

    if (in == null)
      return out;

    String[] values = split(in, delimiter);
    if (values == null)
      return out;

    try {
      for (int i = 0; i < values.length; i++)
        out.add(Integer.parseInt(values[i]));
    } catch (NumberFormatException e) {
      Log.e(TAG, "getVersions error", e);
    }
    return out;
  }

  /**
   * The inverse of convertStringToList: [1, 2, 3] with "," gives "1,2,3". An empty list gives ""
   * and null gives null.
   */
  public static String convertListToString(List<Integer> list, String delimiter) {
    if (list == null)
      return null;
    StringBuilder out = new StringBuilder();
    for (int i = 0, size = list.size(); i < size; ) {
      out.append(list.get(i));
      if (++i < size)
        out.append(delimiter);
    }
    return out.toString();
  }

  /**
   * check on empty or null
   */
  public static boolean isEmptyOrNull(String str) {
    return str == null || "".equals(str);
  }

  public static String getDate(long m) {
    // Formats with the default locale's default date style.
    return DateFormat.getDateInstance().format(new Date(m));
  }

  public static boolean isIntentAvailable(Context context, String action) {
    final PackageManager packageManager = context.getPackageManager();
    final Intent intent = new Intent(action);
    // Only activities matching CATEGORY_DEFAULT count, which are the ones an implicit
    // startActivity would reach.
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  public static File getExternalStorageDir(String SDCARD_DIR) {
    File sdDir = null;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      // The name is appended to the storage path as a plain string, so it needs its own leading
      // separator.
      sdDir = new File(Environment.getExternalStorageDirectory() + SDCARD_DIR);
      // mkdirs returns false when the directory already exists, so existence is checked before
      // giving up; null means it could neither be created nor found.
      if (sdDir != null && !sdDir.mkdirs() && !sdDir.exists()) {
        Log.v(TAG, "failed toName createWithNewDensity directory");
        sdDir = null;
      }
    } else {
      Log.v(TAG, "External storage is not mounted READ/WRITE.");
    }
    return sdDir;
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      // without the service, assume the network is available
      Log.e(TAG, "Connectivity Manager is null!");
      return true;
    } else {
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get user name without surname
   */
  public static String getFirstNameFromDisplayName(String displayName) {
    // Keeps the first word, plus the second only when it parses as an integer: "Alex 2 Grey" gives
    // "Alex 2" and "Alex Grey" gives "Alex". Null or empty input is returned unchanged.
    if (isEmptyOrNull(displayName))
      return displayName;
    String[] names = split(displayName, " ");
    if (names.length == 0)
      return displayName;
    StringBuilder userName = new StringBuilder();
    if (names.length > 0)
      userName.append(names[0]);
    if (names.length > 1) {
      String midleName = names[1];
      try {
        Integer.valueOf(midleName);
        userName.append(" ");
        userName.append(midleName);
      } catch (Exception e) {
        Log.i(TAG, "midleName=" + midleName);
      }
    }
    return userName.toString();
  }

  /**
   * Writes the result into profile.fields under "first_name", and a null display name becomes "".
   * Any exception, including one from a null participant, is logged and leaves the profile
   * unchanged.
   */
  public static void changeFirstName(ProfileManager.Profile profile, OnlineManager onlineManager) {
    try {
      String displayName = onlineManager.getParticipant(profile.participantId).getDisplayName();
      if (displayName == null)
        displayName = "";
      else
        displayName = getFirstNameFromDisplayName(displayName);
      profile.fields.put("first_name", displayName);
    } catch (Exception e) {
      Log.e(TAG, "changeFirstName ", e);
    }
  }

  /**
   * Performs blocking HTTP I/O on the calling thread and parses the first response line as an int.
   * Any failure, including an empty body or a non-numeric line, returns 0. The reader and
   * connection are closed in finally.
   */
  public static int loadMinVersion(String urlStr) {
    HttpURLConnection urlConnection = null;
    LineNumberReader lnr = null;
    int loadLastVersion = 0;
    try {
      URL url = new URL(urlStr);
      urlConnection = (HttpURLConnection) url.openConnection();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      lnr = new LineNumberReader(new InputStreamReader(in));
      loadLastVersion = Integer.parseInt(lnr.readLine());
      Log.d(TAG, "loadLastVersion=" + loadLastVersion);
    } catch (Exception e) {
      Log.e(TAG, "loadLastVersion error ", e);
    } finally {
      if (lnr != null) {
        try {
          lnr.close();
        } catch (IOException e) {
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return loadLastVersion;
  }

  public static void loadBrowser(Context context, String url) {
    Uri address = Uri.parse(url);
    Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);

    // Starting the activity only when one resolves the VIEW intent avoids
    // ActivityNotFoundException when nothing can open the link.
    if ((openlinkIntent.resolveActivity(context.getPackageManager()) != null)) {
      context.startActivity(openlinkIntent);
    }
  }

  /**
   * Caches durations in milliseconds, keyed by sound resource id.
   */
  public static final SparseIntArray sSoundDurations = new SparseIntArray();

  public static int getSoundDuration(Context context, int sound) {
    if (context == null || sound == 0)
      return 0;
    // SparseIntArray returns 0 for absent keys, so a sound whose duration is 0, or whose lookup
    // failed, is measured again on every call.
    int result = sSoundDurations.get(sound);
    if (result != 0)
      return result;
    try {
      // MediaPlayer.create returns null when the sound cannot be prepared; the resulting exception
      // is caught below and 0 is returned.
      MediaPlayer player = MediaPlayer.create(context, sound);
      result = player.getDuration();
      player.release();
      sSoundDurations.put(sound, result);
    } catch (Throwable e) {
      Log.e(TAG, "get Sound Duration error ", e);
    }
    return result;
  }

  /**
   * Returns whichever array has the larger sum, or mas1 on a tie; a null array counts as sum 0.
   */
  public static int[] max(int[] mas1, int[] mas2) {
    if (sum(mas1) < sum(mas2))
      return mas2;
    return mas1;
  }

  /**
   * Ties keep the earliest index: [4, 1, 1] gives 1. Null or empty input gives -1.
   */
  public static int indexOfMin(int[] mas) {
    if (mas == null || mas.length == 0)
      return -1;
    int result = 0;
    int min = mas[result];
    for (int i = 1, end = mas.length; i < end; i++)
      if (mas[i] < min) {
        min = mas[i];
        result = i;
      }
    return result;
  }

  public static int sum(int[] mas) {
    if (mas == null)
      return 0;
    return sum(mas, 0, mas.length);
  }

  /**
   * Adds length elements starting at offset, with no bounds check; a length of 0 or less gives 0.
   */
  public static int sum(int[] mas, int offset, int length) {
    if (mas == null)
      return 0;
    int summ = 0;
    for (int i = offset; length > 0; i++, length--)
      summ += mas[i];
    return summ;
  }

  /**
   * The int default is narrowed by a cast, so 300 becomes 44.
   */
  public static byte getByteAsNumber(Byte b, int defaultValue) {
    if (b == null)
      return (byte) defaultValue;
    return b.byteValue();
  }

  public static short getShortAsNumber(Short b, int defaultValue) {
    if (b == null)
      return (short) defaultValue;
    return b.shortValue();
  }

  /**
   * mas must be non-null; each value is boxed into a new list.
   */
  public static List<Integer> asList(int[] mas) {
    List<Integer> result = new ArrayList<>(mas.length);
    for (int i : mas)
      result.add(i);
    return result;
  }

  /**
   * Prepare Bundle for action (update, winner, action)
   *
   * @param args    - will created Bundle if null
   * @param fazeBit - faze bit info
   * @return Bundle
   */
  public static Bundle prepareArgs(Bundle args, int faze, int fazeBit, int player) {
    if (args == null)
      args = new Bundle();
    // Any existing contents of a passed Bundle are removed, so it is reused as a fresh container.
    args.clear();
    // Negative values mean absent and leave the key out.
    if (faze > -1)
      args.putInt("faze", faze);
    if (fazeBit > -1)
      args.putInt("fazeBit", fazeBit);
    if (player > -1)
      args.putInt("player", player);
    return args;
  }

  /**
   * Boolean, Integer and String are also Serializable, so they are tested first to get typed
   * entries. A value of any other non-serializable type, or null, is not stored.
   */
  public static void putIBSS(Bundle bundle, String key, Object value) {
    if (value instanceof Boolean)
      bundle.putBoolean(key, (Boolean) value);
    else if (value instanceof Integer)
      bundle.putInt(key, (Integer) value);
    else if (value instanceof String)
      bundle.putString(key, (String) value);
    else if (value instanceof Serializable)
      bundle.putSerializable(key, (Serializable) value);
  }

  /**
   * Returns null instead of throwing when str is null or not a decimal int, such as "12a".
   */
  @Nullable
  public static Integer parseInt(@Nullable String str) {
    Integer result = null;
    try {
      result = Integer.parseInt(str);
    } catch (NumberFormatException e) {
      Log.w(TAG, "parseInt error:", e);
    }
    return result;
  }

  public static String getCurrencySymbol(@NonNull Resources resources) {
    // Ignores resources and always returns an empty string.
    return "";
  }

  /**
   * n is a scale factor, not a digit count: round(1.26f, 10) gives 13 / 10 = 1.3. The int cast
   * truncates toward zero, so -1.26f with n = 10 gives -12.1, then -12, then -1.2.
   */
  public static float round(float f, int n) {
    return ((int) ((f * n) + 0.5f)) / (float) n;
  }

}
