/*
 * Writes two blank 80x120 PNGs and a level-list XML into a temporary folder.
 * ImagesTools.createDrawableFromXml then builds a drawable from that XML for a given source
 * density. The checks cover the drawable's type, its scaled width and the layer-list chosen at
 * level 1 with its scaled inset. A file that is not there gives null.
 */
package ru.belnotra.atlas.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesToolsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private void png(String name) throws IOException {
        // Blank transparent images of 80x120 pixels; only their size matters to the checks.
        ImageIO.write(new BufferedImage(80, 120, BufferedImage.TYPE_INT_ARGB), "png", new File(dir.getRoot(), name + ".png"));
    }

    @Test
    public void downloadedBlankIsALevelListDrawnAtTheCardDensity() throws IOException {
        png("back");
        png("cross");
        File xml = new File(dir.getRoot(), "blank.xml");
        Files.write(xml.toPath(), ("<level-list xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<item android:maxLevel=\"0\" android:drawable=\"@drawable/back\"/>"
                + "<item android:minLevel=\"1\" android:maxLevel=\"1\"><layer-list>"
                + "<item android:drawable=\"back\"/>"
                + "<item android:left=\"20px\"><bitmap android:src=\"cross\"/></item>"
                + "</layer-list></item></level-list>").getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        int displayDpi = context.getResources().getDisplayMetrics().densityDpi;

        // images made for twice the display density are drawn at half their pixel size
        Drawable d = ImagesTools.createDrawableFromXml(context, xml.getPath(), displayDpi * 2);
        assertTrue(d instanceof LevelListDrawable);
        // 80 px made for twice the display density give 80 / 2 = 40 intrinsic width.
        assertEquals(40, d.getIntrinsicWidth());
        d.setLevel(1);
        LayerDrawable deal = (LayerDrawable) d.getCurrent();
        assertEquals(2, deal.getNumberOfLayers());
        // The 20px inset is scaled the same way: 20 / 2 = 10.
        assertEquals(10, deal.getLayerInsetLeft(1));

        // A path with no file behind it gives null instead of a drawable.
        assertNull(ImagesTools.createDrawableFromXml(context, new File(dir.getRoot(), "none.xml").getPath(), displayDpi));
    }
}
