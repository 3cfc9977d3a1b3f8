/*
 * Reads an XML file of string elements into the given map, from each name attribute to its cleaned
 * text, using a namespace-aware pull parser over a file stream. getItems walks the parser events
 * and passes each captured text through formatText before storing it.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StringParser {

    private static final String TAG = "PreferenceParser";

    public static void getItems(@NonNull File file, @NonNull Map<String, String> map) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();

        InputStream input = new FileInputStream(file);
        xmlPullParser.setInput(input, "utf-8");

        String name = null;
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xmlPullParser.getName();
                // Only a string tag sets a pending name, and any other start tag clears it. Text
                // inside a nested element is therefore not stored under the outer name.
                if ("string".equals(tag)) {
                    name = xmlPullParser.getAttributeValue(null, "name");
                } else {
                    name = null;
                }
            } else if (eventType == XmlPullParser.TEXT && name != null) {
                String text = xmlPullParser.getText();
                map.put(name, formatText(text));
                // Clearing the name keeps only the first text event of each element.
                name = null;
            }
            // other events keep the pending name
            eventType = xmlPullParser.next();
        }

        input.close();
    }

    /**
     * Strips one pair of enclosing double quotes, then removes every backslash. For example, the
     * text "It\'s" with its quotes becomes It's.
     */
    private static String formatText(String text) {
        if (text.indexOf('"') == 0) {
            int end = text.lastIndexOf('"');
            if (end == text.length() - 1) {
                text = text.substring(1, end);
            }
        }
        return text.replace("\\", "");
    }
}
