package ru.belnotra.atlas.android.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the keyed entries of a preference XML screen into Items, in file order. Categories and
 * nested screens are walked through but give no item of their own.
 */
public class PreferenceParser {

    private static final String TAG = "PreferenceParser";

    /**
     * One keyed entry of the screen. name is CHECK_BOX, LIST or CHECK_NUMBER, or the tag's simple
     * name for any other kind; resource references are resolved to their values.
     */
    public static class Item {
        public String key;
        public String name;
        public String title;
        public String summary;
        public String defaultValue;
        public String defaultNumberValue;
        public String[] entries;
        public String[] entryValues;
    }

    /**
     * Returns an empty list, never null, when the resource cannot be read; the items read before
     * a parse error are kept.
     */
    @NonNull
    public static List<Item> getItems(@NonNull Context context, @XmlRes int resId) {
        List<Item> items = new ArrayList<>();
        Resources res = context.getResources();
        // The parser is closed in the finally block, whether parsing ends normally or with an
        // error.
        XmlResourceParser parser = res.getXml(resId);
        try {
            // Every event is visited in a flat loop, so entries inside categories and nested
            // screens are reached without recursion.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = getTypeName(parser.getName());
                    String key = getAttribute(res, parser, "key");
                    // Groups and keyless entries give no item, but the loop still goes on into
                    // their children.
                    if (name != null && key != null) {
                        Item item = new Item();
                        item.key = key;
                        item.name = name;
                        item.title = getAttribute(res, parser, "title");
                        item.summary = getAttribute(res, parser, "summary");
                        item.defaultValue = getAttribute(res, parser, "defaultValue");
                        item.defaultNumberValue = getAttribute(res, parser, "defaultNumberValue");
                        item.entries = getArray(res, parser, "entries");
                        item.entryValues = getArray(res, parser, "entryValues");
                        items.add(item);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Logged only: the items read before the error are still returned.
            Log.e(TAG, "getItems error", e);
        } finally {
            parser.close();
        }
        return items;
    }

    /**
     * Maps a tag such as "SwitchPreferenceCompat" or "…preference.CheckNumberPreference" to the
     * type name; null for the groups, which hold no value.
     */
    @Nullable
    private static String getTypeName(String tag) {
        // With no dot, lastIndexOf gives -1 and the whole tag is kept.
        // "android.support.v7.preference.ListPreference" gives "ListPreference".
        String simpleName = tag.substring(tag.lastIndexOf('.') + 1);
        switch (simpleName) {
            case "PreferenceScreen":
            case "PreferenceCategory":
                return null;
            case "CheckBoxPreference":
            case "SwitchPreference":
            case "SwitchPreferenceCompat":
                return "CHECK_BOX";
            case "ListPreference":
            case "DropDownPreference":
                return "LIST";
            case "CheckNumberPreference":
                return "CHECK_NUMBER";
            default:
                return simpleName;
        }
    }

    /**
     * Index of the attribute with this name in any namespace (android:key, app:defaultNumberValue
     * or a plain defaultNumberValue), or -1.
     */
    private static int indexOf(@NonNull AttributeSet attrs, @NonNull String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Names are compared without their namespace, so if two namespaces carry the same
            // name, the first one wins.
            if (name.equals(attrs.getAttributeName(i))) return i;
        }
        return -1;
    }

    /**
     * The attribute as text; a reference gives the referenced bool, integer or string value.
     */
    @Nullable
    static String getAttribute(@NonNull Resources res, @NonNull AttributeSet attrs, @NonNull String name) {
        int index = indexOf(attrs, name);
        if (index < 0) return null;
        // 0 means the attribute is a literal, not a resource reference.
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId == 0) return attrs.getAttributeValue(index);
        String type = res.getResourceTypeName(resId);
        if ("bool".equals(type)) return String.valueOf(res.getBoolean(resId));
        if ("integer".equals(type)) return String.valueOf(res.getInteger(resId));
        return res.getString(resId);
    }

    @Nullable
    private static String[] getArray(@NonNull Resources res, @NonNull AttributeSet attrs, @NonNull String name) {
        int index = indexOf(attrs, name);
        if (index < 0) return null;
        int resId = attrs.getAttributeResourceValue(index, 0);
        // An array can only be given as a reference; a literal value gives null.
        if (resId == 0) return null;
        CharSequence[] values = res.getTextArray(resId);
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // toString() drops any styling from the entries.
            result[i] = values[i].toString();
        }
        return result;
    }
}
