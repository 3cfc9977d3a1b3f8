/*
 * Reads a content catalog from an XML pull parser and keeps only the Item elements of the
 * ContentCategory whose name matches designCategoryName. Each matching Item becomes a
 * Catalog.Item. When a store is given, an item marked as acquired there has its price replaced
 * with 0. The parser is closed before returning, and the result is the matching category's version
 * attribute, or null if no category matched.
 */
package ru.belnotra.atlas.android.atlasservices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ru.belnotra.atlas.android.configuration.ConfigKeys;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.firebase.storage.XmlPullParserWrapper;

public class Catalog {
    private static final String TAG = "Catalog";

    static final String CATALOG_NAME = "content_catalog";

    public static String parsItems(
            @NonNull XmlPullParserWrapper parser,
            @NonNull String designCategoryName,
            @Nullable IStore store,
            @NonNull List<Item> saveInto) {
        // Cleared first so the list holds only what this call parses, even when parsing fails
        // early.
        saveInto.clear();
        String version = null;
        boolean insideExpectedCategory = false;
        try {
            XmlPullParser p = parser.getXmlPullParser();
            int event = p.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    if ("ContentCategory".equals(name)) {
                        // Each ContentCategory start tag sets the flag again, so Items that follow
                        // a non-matching category are skipped. If several categories match, the
                        // version of the last one wins.
                        insideExpectedCategory = designCategoryName.equals(p.getAttributeValue(null, "name"));
                        if (insideExpectedCategory) {
                            version = p.getAttributeValue(null, "version");
                        }
                    } else if (insideExpectedCategory && "Item".equals(name)) {
                        Item item = new Item();
                        // A missing or non-numeric number or price attribute throws here. The
                        // catch below then ends the loop, and the items added before it stay in
                        // the list.
                        item.design = Integer.parseInt(p.getAttributeValue(null, "number"));
                        item.id = p.getAttributeValue(null, "id");
                        item.nameRef = p.getAttributeValue(null, "nameRef");
                        item.summaryRef = p.getAttributeValue(null, "summaryRef");
                        item.iconRef = p.getAttributeValue(null, "iconRef");
                        item.price = Integer.parseInt(p.getAttributeValue(null, "price"));
                        String storeKEy = ConfigKeys.Companion.getShopAcquiredKey(item.id);
                        // already acquired items are listed as free
                        if (item.price != -1 && store != null) {
                            if (store.getBoolean(storeKEy, IStore.Companion.getJsonCollectionIsUid())) {
                                item.price = 0;
                            }
                        }
                        saveInto.add(item);
                    }
                }
                event = p.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Parser catalog item error ", e);
        }
        // Reached after both a normal end of document and a caught exception, so the parser is
        // always closed.
        parser.close();
        return version;
    }

    public static class Item {
        public int design;
        public String id;
        public String nameRef;
        public String summaryRef;
        public String iconRef;
        public int price;

        @Override
        public String toString() {
            String res = "number:" + design;
            res += " id:" + id;
            res += " nameRef:" + nameRef;
            res += " summaryRef:" + summaryRef;
            res += " iconRef:" + iconRef;
            res += " price:" + price;
            res += " ";
            return res;
        }
    }
}
