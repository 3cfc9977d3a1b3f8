/*
 * Registers with Glide a loader from StorageReference to InputStream. For each request the loader
 * makes a fetcher that downloads the whole file into memory, up to MAX_IMAGE_BYTES, and hands
 * Glide a stream over those bytes. Glide then decodes and caches the image as it does for any
 * remote source.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The app's Glide module: Glide's generator builds GlideApp, GlideRequests, GlideRequest and
 * GlideOptions from it. It teaches Glide to load a StorageReference (FirebaseStorageHelper.loadToView)
 * by downloading the file's bytes.
 */
@GlideModule
public final class StorageGlideModule extends AppGlideModule {
    /** Catalogue icons are small; a larger file is refused. */
    private static final long MAX_IMAGE_BYTES = 4 * 1024 * 1024;

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places this loader after any already registered for StorageReference models.
        registry.append(StorageReference.class, InputStream.class, new ModelLoaderFactory<StorageReference, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // Each build returns a new loader; the loader holds no state, so teardown has
                // nothing to release.
                return new StorageLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class StorageLoader implements ModelLoader<StorageReference, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height,
                                                   @NonNull Options options) {
            // The cache key is only the reference's string form, so the same file requested at any
            // width or height shares one cached source.
            return new LoadData<>(new ObjectKey(reference.toString()), new StorageFetcher(reference));
        }

        @Override
        public boolean handles(@NonNull StorageReference reference) {
            // Every StorageReference is accepted.
            return true;
        }
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Glide calls this on its own worker thread, so waiting for the download is allowed here.
            try {
                // getBytes with 4 MiB (4,194,304 bytes) fails for a larger file; that failure,
                // like any download error or an interrupted await, is reported through
                // onLoadFailed.
                callback.onDataReady(new ByteArrayInputStream(Tasks.await(reference.getBytes(MAX_IMAGE_BYTES))));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        /**
         * The bytes sit in a ByteArrayInputStream, so nothing needs closing here.
         */
        @Override
        public void cleanup() {
        }

        /**
         * cancel does nothing, so a download already started runs to its end.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the data came over the network, which its disk cache strategy
            // takes into account.
            return DataSource.REMOTE;
        }
    }
}
