/*
 * Process-wide entry point to Firebase Storage: it holds the storage reference for the bucket URL
 * read from resources and the single FirebaseResources instance. Download, metadata and cancel
 * requests become intents to MyDownloadService, keyed by directory and file name. Activities
 * forward onStart and onStop so the resources receiver is registered only while they run. String
 * and XML lookups go to FirebaseResources, and images are loaded into views with Glide straight
 * from storage references.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import ru.belnotra.atlas.android.R;

public class FirebaseStorageHelper {

    private static final String TAG = "FirebaseStorageHelper";

    /**
     * Created lazily by getInstance from the first caller's context and reused for the life of the
     * process.
     */
    private static FirebaseStorageHelper sInstance;
    private StorageReference mStorageRef;
    private FirebaseResources mFirebaseResources;

    private FirebaseStorageHelper(@NonNull Context context) {
        // The bucket is chosen by the url_firebase_storage string resource.
        mStorageRef = FirebaseStorage.getInstance(context.getString(R.string.url_firebase_storage)).getReference();
        mFirebaseResources = new FirebaseResources(context);
    }

    public static FirebaseStorageHelper getInstance(@NonNull Context context) {
        if (sInstance == null)
            sInstance = new FirebaseStorageHelper(context);

        return sInstance;
    }

    @NonNull
    public StorageReference getReference() {
        return mStorageRef;
    }

    public void onStart(@NonNull Activity activity) {
        mFirebaseResources.onStart(activity);
    }

    public void onStop(@NonNull Activity activity) {
        mFirebaseResources.onStop(activity);
    }

    /**
     * silently and broadcastName travel as extras to the service; FirebaseResources passes its
     * BROADCAST action, the same action its receiver filters on.
     */
    public void beginDownload(@NonNull Context context,
                              @NonNull String dirName,
                              @NonNull String fileName,
                              @Nullable String broadcastName,
                              boolean silently) {
        Intent intent = new Intent(context, MyDownloadService.class)
                .putExtra("extra_download_dir_name", dirName)
                .putExtra("extra_download_file_name", fileName)
                .putExtra("extra_download_silently", silently)
                .putExtra("extra_broadcast_name", broadcastName)
                .setAction("action_download");

        context.startService(intent);
    }

    /**
     * Same extras as a download except the silent flag, under the metadata action.
     */
    public void beginMetadata(@NonNull Context context,
                              @NonNull String dirName,
                              @NonNull String fileName,
                              @Nullable String broadcastName) {
        Intent intent = new Intent(context, MyDownloadService.class)
                .putExtra("extra_download_dir_name", dirName)
                .putExtra("extra_download_file_name", fileName)
                .putExtra("extra_broadcast_name", broadcastName)
                .setAction("action_metadata");

        context.startService(intent);
    }

    /**
     * Carries no broadcast name, so only the directory and file name identify the task to cancel.
     */
    public void cancelDownload(@NonNull Context context,
                               @NonNull String dirName,
                               @NonNull String fileName) {
        Intent intent = new Intent(context, MyDownloadService.class)
                .putExtra("extra_download_dir_name", dirName)
                .putExtra("extra_download_file_name", fileName)
                .setAction("action_cancel_download");

        context.startService(intent);
    }

    public void loadToView(@NonNull Context context,
                           @NonNull String dirName,
                           @NonNull String fileName,
                           @NonNull ImageView imageView) {
        // The image path is dirName/fileName under the bucket root, center-cropped and shown with
        // a cross-fade.
        GlideApp.with(context)
                .load(mStorageRef.child(dirName).child(fileName))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Static because clearing a view's request needs no storage reference.
     */
    public static void cancelLoadToView(@NonNull Context context, @NonNull ImageView imageView) {
        GlideApp.with(context).clear(imageView);
    }

    public String getString(@NonNull Context context, @NonNull String name) {
        return mFirebaseResources.getString(context, name);
    }

    /**
     * Static shortcut that creates the singleton on first use.
     */
    public static String getStringS(@NonNull Context context, @NonNull String name) {
        return getInstance(context).getString(context, name);
    }

    /**
     * May return null when neither a downloaded nor a bundled document is found.
     */
    public XmlPullParserWrapper getXml(@NonNull Context context, @NonNull String name) {
        return mFirebaseResources.getXml(context, name);
    }
}
