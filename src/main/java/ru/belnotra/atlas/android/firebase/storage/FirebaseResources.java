/*
 * Serves strings and XML documents from copies downloaded into the app's files directory, falling
 * back to values looked up through AtlasServicesTools when no usable local copy exists. Each
 * lookup also asks the storage helper for background work on the file: a download when the local
 * file is empty or flagged as stale, otherwise a metadata check. Results arrive as local
 * broadcasts on onReceive, which stores the remote MD5 hash and, when it changes, flags the file
 * so the next lookup downloads it again; a finished download empties the string cache. onStart
 * must register the receiver before any result can be seen.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.Service;
import ru.belnotra.atlas.android.util.Compat;

/**
 * Resources (strings and xml) downloaded from Firebase Storage, with fallback to the bundled ones.
 */
public class FirebaseResources extends BroadcastReceiver {

    private static final String TAG = "FirebaseResources";
    private static final String STRINGS_FILE_NAME = "strings.xml";
    private static final String PREFERENCES_NAME = "FirebaseResourcesPreferences";
    public static final String BROADCAST = "firebaseResources_broadcast";

    /**
     * Per task id, holds a boolean "download needed" flag under download ids and the last seen MD5
     * hash under metadata ids.
     */
    private SharedPreferences mPreferences;
    /**
     * Language the string cache was filled for; null until the first getString call.
     */
    private String mLanguage;
    /**
     * Name to value map for mLanguage only, filled from downloaded files and from the fallback
     * lookup.
     */
    private ArrayMap<String, String> mStringsCache = new ArrayMap<>();

    FirebaseResources(@NonNull Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    XmlPullParserWrapper getXml(@NonNull Context context, @NonNull String name) {

        // Null here means a download was just started or no local copy exists, so this call falls
        // back to the bundled parser.
        File file = loadXmlFromAppStore(context, name);
        if (file != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                // The stream is handed to the wrapper together with the parser instead of being
                // closed here, because the parser reads from it lazily.
                FileInputStream inputStream = new FileInputStream(file);
                xpp.setInput(inputStream, "utf-8");

                return new XmlPullParserWrapper(xpp, inputStream);
            } catch (Exception e) {
                // A failure while setting up the parser drops through to the bundled resource
                // instead of returning null.
                Log.e(TAG, "getXml from file error ", e);
            }
        }

        XmlResourceParser parser = AtlasServicesTools.getXml(context, name);
        if (parser != null)
            return new XmlPullParserWrapper(parser);

        return null;
    }

    @Nullable
    String getString(@NonNull Context context, @NonNull String name) {
        // Language code of the current configuration, for example "ru".
        String language = Compat.getLocale(context.getResources().getConfiguration()).getLanguage();

        // Cached values belong to one language, so a language change drops them all; with the same
        // language a cache hit returns without touching disk.
        if (!language.equals(mLanguage)) {
            mStringsCache.clear();
            mLanguage = language;
        } else {
            String item = mStringsCache.get(name);
            if (item != null)
                return item;
        }

        // Runs on every cache miss, including names that exist nowhere, and starts a download or
        // metadata task for each strings file it checks.
        loadStringsFromAppStore(context);

        String item = mStringsCache.get(name);
        if (item != null)
            return item;

        // Only the fallback value is cached here; when it is missing too, null is returned and the
        // next call for the name reads the files again.
        TypedValue value = AtlasServicesTools.getValue(context, name, "string");
        if (value != null && value.string != null) {
            item = value.string.toString();
            mStringsCache.put(name, item);
        }

        return item;
    }

    @Nullable
    private File loadXmlFromAppStore(@NonNull Context context, @NonNull String fileName) {
        // For example "menu" becomes "menu.xml" inside the directory named by Service.xml.
        fileName += ".xml";
        String dirName = Service.xml.name();
        String path = context.getFilesDir().getPath() + File.separator + dirName;
        File file = new File(path + File.separator + fileName);

        String id = TaskStatus.getTaskId("action_download", dirName, fileName);
        boolean isDownload = mPreferences.getBoolean(id, false);
        FirebaseStorageHelper firebaseStorageHelper = FirebaseStorageHelper.getInstance(context);
        // A missing file has length 0, so both a first run and a stale flag start a silent
        // download and return null.
        if (isDownload || file.length() == 0) {
            firebaseStorageHelper.beginDownload(context, dirName, fileName, BROADCAST, true);
            return null;
        }

        // The current, possibly outdated, copy is returned while the metadata check decides
        // whether the next lookup should download it again.
        firebaseStorageHelper.beginMetadata(context, dirName, fileName, BROADCAST);
        return file;
    }

    private void loadStringsFromAppStore(@NonNull Context context) {
        String dirNames[];

        String name = Service.values.name();

        // English reads only the base directory; another language, say "ru", reads the base
        // directory and then the base name plus "-ru", both into the same cache.
        if (Locale.ENGLISH.getLanguage().equals(mLanguage)) {
            dirNames = new String[]{ name };
        } else {
            dirNames = new String[]{ name, name + "-" + mLanguage };
        }

        String root = context.getFilesDir().getPath();
        for (String dirName : dirNames) {
            String path = root + File.separator + dirName;
            File file = new File(path + File.separator + STRINGS_FILE_NAME);
            String id = TaskStatus.getTaskId("action_download", dirName, STRINGS_FILE_NAME);
            boolean isDownload = mPreferences.getBoolean(id, false);

            FirebaseStorageHelper firebaseStorageHelper = FirebaseStorageHelper.getInstance(context);
            // Same rule as for XML: an empty or flagged file is downloaded and not read on this
            // pass.
            if (isDownload || file.length() == 0) {
                firebaseStorageHelper.beginDownload(context, dirName, STRINGS_FILE_NAME, BROADCAST, true);
            } else {
                firebaseStorageHelper.beginMetadata(context, dirName, STRINGS_FILE_NAME, BROADCAST);
                try {
                    StringParser.getItems(file, mStringsCache);
                } catch (Exception e) {
                    Log.e(TAG, "loadStringsFromAppStore StringParser ", e);
                }
            }
        }
    }

    /**
     * Only status 0 is acted on. A finished download clears the cache and the flag; a metadata
     * result whose hash differs from the stored one (with nothing stored yet, any non-empty hash
     * differs) sets the download flag for that file and stores the new hash.
     */
    private void onNotification(@NonNull TaskStatus taskStatus) {
        String action = taskStatus.getAction();
        String id = taskStatus.getId();
        if (taskStatus.getStatus() == 0) {
            if (action.equals("action_download")) {
                mStringsCache.clear();
                mPreferences.edit().putBoolean(id, false).apply();
            } else if (action.equals("action_metadata")) {
                String hash = taskStatus.getMd5HashMetadata();
                if (!mPreferences.getString(id, "").equals(hash)) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean(TaskStatus.getTaskId("action_download",
                            taskStatus.getDirName(), taskStatus.getFileName()), true);
                    editor.putString(id, hash);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotification(new TaskStatus(intent.getExtras()));
    }

    /**
     * Registers this receiver for BROADCAST results, then starts the download service with the
     * update action.
     */
    public void onStart(@NonNull Activity activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(this,
                new IntentFilter(FirebaseResources.BROADCAST));
        Intent intent = new Intent(activity, MyDownloadService.class);
        intent.setAction("action_update_download");
        activity.startService(intent);
    }

    /**
     * Must follow a matching onStart, since it unregisters the receiver that onStart registered.
     */
    public void onStop(@NonNull Activity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
    }
}
