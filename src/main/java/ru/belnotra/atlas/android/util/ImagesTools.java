/*
 * Builds bitmaps and drawables from image files on disk, including drawables from a drawable XML
 * file parsed by hand. createDrawableFromXml opens the file, moves the pull parser to the root
 * start tag and hands it to readDrawable. readDrawable recurses through bitmap, layer-list and
 * level-list elements, and readItem resolves each item through loadBitmap or a nested element.
 * Every reader must leave the parser on its own element's end tag, so the enclosing nextChild loop
 * resumes at the next sibling. Parse, IO and runtime errors are logged and give null.
 */
package ru.belnotra.atlas.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers, and drawables built from the uncompiled drawable XML of downloaded designs
 * (Android inflates only compiled XML, so the file is parsed here by hand).
 */
public final class ImagesTools {
    private static final String TAG = "ImagesTools";

    private ImagesTools() {
    }

    @NonNull
    public static Bitmap createRotateBitmap(@NonNull Bitmap src, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the resampling, and the result takes the rotated bounds: a
        // 100x50 bitmap turned 90 degrees comes back 50x100.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Supports &lt;bitmap android:src android:tileMode&gt;, &lt;layer-list&gt; (item insets) and
     * &lt;level-list&gt; (item minLevel/maxLevel), nested; an item names its image with
     * android:drawable or holds a child element. Images are "name.png" files next to the XML
     * file, drawn at densityDpi.
     * @return the drawable, or null when the file is missing or unreadable
     */
    @Nullable
    public static Drawable createDrawableFromXml(@NonNull Context context, @NonNull String path, int densityDpi) {
        File file = new File(path);
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            int type;
            // Steps past the prolog, comments and whitespace to the root element; a document with
            // no element reaches END_DOCUMENT and returns null below.
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) return null;
            // Image names are resolved against the XML file's own folder.
            return readDrawable(context.getResources(), parser, file.getParentFile(), densityDpi);
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            Log.e(TAG, "createDrawableFromXml error " + path, e);
            return null;
        }
    }

    /**
     * Reads the element the parser stands on, up to and including its end tag.
     */
    @Nullable
    private static Drawable readDrawable(Resources res, XmlPullParser parser, File dir, int densityDpi)
            throws IOException, XmlPullParserException {
        switch (parser.getName()) {
            case "bitmap": {
                BitmapDrawable d = loadBitmap(res, dir, attr(parser, "src"), densityDpi);
                String tileMode = attr(parser, "tileMode");
                if (d != null && tileMode != null && !"disabled".equals(tileMode)) {
                    // Any tileMode other than mirror, clamp or disabled falls through to REPEAT.
                    Shader.TileMode mode = "mirror".equals(tileMode) ? Shader.TileMode.MIRROR
                            : "clamp".equals(tileMode) ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
                    d.setTileModeXY(mode, mode);
                }
                // Consumes any children and the end tag, which keeps the caller's nextChild loop
                // in step.
                skip(parser);
                return d;
            }
            case "layer-list": {
                List<Drawable> layers = new ArrayList<>();
                List<int[]> insets = new ArrayList<>();
                while (nextChild(parser)) {
                    // Insets are read before readItem, because readItem moves the parser past this
                    // item's start tag, after which attr would see other attributes.
                    int[] inset = {dimen(res, attr(parser, "left"), densityDpi), dimen(res, attr(parser, "top"), densityDpi),
                            dimen(res, attr(parser, "right"), densityDpi), dimen(res, attr(parser, "bottom"), densityDpi)};
                    Drawable d = readItem(res, parser, dir, densityDpi);
                    // An item with no drawable is dropped together with its inset, so index i in
                    // layers and insets names the same layer at setLayerInset.
                    if (d == null) continue;
                    layers.add(d);
                    insets.add(inset);
                }
                LayerDrawable layerDrawable = new LayerDrawable(layers.toArray(new Drawable[0]));
                for (int i = 0; i < insets.size(); i++) {
                    int[] r = insets.get(i);
                    layerDrawable.setLayerInset(i, r[0], r[1], r[2], r[3]);
                }
                return layerDrawable;
            }
            case "level-list": {
                LevelListDrawable levels = new LevelListDrawable();
                while (nextChild(parser)) {
                    // A missing level reads as 0, so an item with neither bound covers level 0
                    // only.
                    int min = integer(attr(parser, "minLevel"));
                    int max = integer(attr(parser, "maxLevel"));
                    Drawable d = readItem(res, parser, dir, densityDpi);
                    if (d != null) levels.addLevel(min, max, d);
                }
                return levels;
            }
            default:
                Log.w(TAG, "unsupported drawable " + parser.getName());
                skip(parser);
                return null;
        }
    }

    /**
     * An item's drawable: its android:drawable image, or its first child element.
     */
    @Nullable
    private static Drawable readItem(Resources res, XmlPullParser parser, File dir, int densityDpi)
            throws IOException, XmlPullParserException {
        // The android:drawable image wins over child elements.
        Drawable d = loadBitmap(res, dir, attr(parser, "drawable"), densityDpi);
        while (nextChild(parser)) {
            // Children are still read so the parser reaches the item's end tag; without the
            // attribute, the first child that yields a drawable is kept.
            Drawable child = readDrawable(res, parser, dir, densityDpi);
            if (d == null) d = child;
        }
        return d;
    }

    @Nullable
    private static BitmapDrawable loadBitmap(Resources res, File dir, @Nullable String ref, int densityDpi) {
        if (ref == null) return null;
        // Keeps only the text after the last '/': "@drawable/back" becomes "back.png".
        String name = ref.substring(ref.lastIndexOf('/') + 1);
        if (!name.endsWith(".png")) name += ".png";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, the bitmap keeps its file's pixel size but is tagged with densityDpi,
        // so drawing scales it against the display density.
        if (densityDpi > 0) {
            options.inDensity = densityDpi;
            options.inScaled = false;
        }
        // decodeFile gives null for a missing or undecodable file.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(dir, name).getPath(), options);
        if (bitmap == null) {
            Log.w(TAG, "image not found " + name);
            return null;
        }
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Moves to the next child start tag of the current element; false at the element's end tag.
     */
    private static boolean nextChild(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type;
        // Text and other events are passed over; END_DOCUMENT stops a truncated file instead of
        // looping.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) return true;
            if (type == XmlPullParser.END_TAG) return false;
        }
        return false;
    }

    /**
     * Each child is consumed to its end tag by recursion, and the loop ends on this element's end
     * tag.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (nextChild(parser)) skip(parser);
    }

    /**
     * Attribute by local name, with or without the "android:" prefix.
     */
    @Nullable
    private static String attr(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String n = parser.getAttributeName(i);
            // The parser is not namespace-aware, so names arrive as "android:src"; with no ':'
            // indexOf gives -1 and the whole name is compared, and any prefix is accepted.
            if (n.substring(n.indexOf(':') + 1).equals(name)) return parser.getAttributeValue(i);
        }
        return null;
    }

    private static int integer(@Nullable String value) {
        // A non-numeric value throws NumberFormatException to createDrawableFromXml's handler.
        return (value == null) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * "12dp" is scaled by the display density; "12px" or "12" are image pixels at densityDpi.
     */
    private static int dimen(Resources res, @Nullable String value, int densityDpi) {
        if (value == null) return 0;
        String v = value.trim();
        if (v.endsWith("dp") || v.endsWith("dip")) {
            // "12dip" does not end with "dp", so three characters are cut; "8dp" at density 2.0
            // gives 16.
            float dp = Float.parseFloat(v.substring(0, v.length() - (v.endsWith("dp") ? 2 : 3)));
            return Math.round(dp * res.getDisplayMetrics().density);
        }
        float px = Float.parseFloat(v.endsWith("px") ? v.substring(0, v.length() - 2) : v);
        int displayDpi = res.getDisplayMetrics().densityDpi;
        // Converts from image density to display density: "12px" with densityDpi 240 on a 480 dpi
        // display gives 24; a densityDpi of 0 or less leaves 12.
        return Math.round(densityDpi > 0 ? px * displayDpi / densityDpi : px);
    }
}
