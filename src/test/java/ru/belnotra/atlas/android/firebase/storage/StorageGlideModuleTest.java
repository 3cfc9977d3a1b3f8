/*
 * Writes a PNG into a cache folder, points FirebaseStorage at that folder through a system
 * property, and loads storage references into an ImageView with GlideApp. load() polls the main
 * looper until the listener reports success or failure, then returns whatever drawable the view
 * holds. The existing file yields a drawable and the missing one yields null. The After step
 * clears the property and tears Glide down so later tests start fresh.
 */
package ru.belnotra.atlas.android.firebase.storage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A catalogue icon is loaded from its storage reference, as FirebaseStorageHelper.loadToView does. */
@RunWith(RobolectricTestRunner.class)
public class StorageGlideModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearFolder() {
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
        // Glide.tearDown discards the Glide singleton, so a later test builds it again without
        // this test's cached images.
        Glide.tearDown();
    }

    private Drawable load(StorageReference reference) throws InterruptedException {
        ImageView view = new ImageView(context);
        // A fixed 16x16 size gives Glide its target size without waiting for a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
        // A one-element array so the anonymous listener can set the flag.
        final boolean[] done = {false};
        GlideApp.with(context).load(reference).centerCrop().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                // Returning true marks the failure as handled, so Glide sets no error drawable and
                // the view stays empty.
                return done[0] = true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirst) {
                done[0] = true;
                // Returning false lets Glide put the drawable into the view.
                return false;
            }
        }).into(view);
        // Up to 1000 rounds of idling plus 10 ms of sleep, at least ten seconds of real time, give
        // Glide's background work time to post its result to the main looper.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    @Test
    public void iconIsLoadedFromTheBucketFolderAndAMissingOneIsNot() throws Exception {
        File folder = new File(context.getCacheDir(), "bucket");
        new File(folder, "icons").mkdirs();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "icons/durak.png"))) {
            // Quality 100 has no effect for PNG, which is lossless.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property maps the bucket to this folder, so the reference icons/durak.png resolves
        // to the file written above.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, folder.getPath());
        StorageReference icons = FirebaseStorage.getInstance("gs://atlas").getReference().child("icons");

        assertNotNull(load(icons.child("durak.png")));
        // No nine.png was written, so the load fails and the view is left without a drawable.
        assertNull(load(icons.child("nine.png")));
    }
}
