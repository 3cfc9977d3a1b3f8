/*
 * Locates design assets (backgrounds, card decks and a catalog) either as files under the app's
 * files directory or as drawable and string resources of the app itself. Each result is cached per
 * service and design number. getResourcesRef checks the cache, then app storage through
 * dirPathAppStorage, then bundled resources through getPackageName. It stores a ResourcesRef whose
 * location tells getDrawable where to load images from. The three static SparseArray caches are
 * cleared by init and trimmed by removeRef and removeRefByLocation.
 */
package ru.belnotra.atlas.android.atlas_market;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.io.File;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.util.Compat;
import ru.belnotra.atlas.android.util.ImagesTools;

/**
 * Class for work with referencies of resources
 */
public class AtlasServicesTools {

    private static final String TAG = "AtlasServicesTools";
    private static final String CATALOG_KYE_NAME = "catalog";
    private static final String BACKGROUND_KYE_NAME = "ic_bg_game_";
    private static final String DECK_TEST_NAME = "_c13s4_d";
    /**
     * Caches keyed by design number. getRefs maps a Service to one of them, with catalog and any
     * other service sharing catalogsRef.
     */
    private static final SparseArray<ResourcesRef> backgroundRef = new SparseArray<>();//back design
    private static final SparseArray<ResourcesRef> deckRef = new SparseArray<>();//card design and backDesign
    private static final SparseArray<ResourcesRef> catalogsRef = new SparseArray<>(1);//service

    /**
     * Result of a lookup. location holds one of the three constants, and directoryPath is set only
     * for app storage, while res and packageName are set in every case.
     */
    public static class ResourcesRef {

        public static final int LOCATION_UNKNOWN = 0;
        static final int LOCATION_APP_RESOURCE = 1;
        public static final int LOCATION_APP_STORAGE = 2;

        public String directoryPath;
        public String packageName;
        public Resources res;
        public int location;
    }

    /**
     * Call When App create
     */
    public static void init(App context) {
        // Clearing forces every later getResourcesRef to search disk and resources again.
        AtlasServicesTools.backgroundRef.clear();
        AtlasServicesTools.deckRef.clear();
        AtlasServicesTools.catalogsRef.clear();
    }

    @Nullable
    public static String getPackageName(
            @NonNull Context context,
            @NonNull String design,
            int designNumber,
            @NonNull Service service
    ){
        String thisPackageName = context.getPackageName();
        // Design 0 of backgrounds or decks counts as built into the app without a resource check.
        if (designNumber == 0 && service != Service.catalog) {
            return thisPackageName;
        }

        String resName = "";
        String resType = "string";

        // Builds the probe name. Backgrounds 3 gives drawable "ic_bg_game_3", and design "hd"
        // number 2 of decks gives drawable "hd_c13s4_d2". Catalog probes a string named "catalog".
        switch (service){
            case backgrounds:
                resName = BACKGROUND_KYE_NAME + designNumber;
                resType = "drawable";
                break;
            case catalog:
                resName = CATALOG_KYE_NAME;
                break;
            case decks:
                resName = design + DECK_TEST_NAME + designNumber;
                resType = "drawable";
                break;
        }
        // getIdentifier returns 0 when no such resource exists, so the result is always this app's
        // package or null.
        if (context.getResources().getIdentifier(resName, resType, thisPackageName) != 0) {
            return thisPackageName;
        }

        return null;
    }

    /**
     * Create file name for download from Remote Storage in the
     * @param design - design name
     * @param designNumber - design number
     * @param service - Service for file
     * @return file name
     */
    @NonNull
    public static String createFileNameRemoteStorage(@NonNull String design, int designNumber, @NonNull Service service) {
        String fileName = "";
        // Backgrounds 3 gives "nodpi_bg3.zip" and design "hd" number 2 of decks gives "hd_d2.zip";
        // catalog leaves the name empty.
        switch (service){
            case catalog:
                break;
            case backgrounds:
                fileName = "nodpi_bg" + designNumber + ".zip";
                break;
            case decks:
                fileName = design + "_d" + designNumber + ".zip";
                break;
        }
        return fileName;
    }

    @Nullable
    private static String dirPathAppStorage(
            @NonNull Context context,
            @NonNull String design,
            int designNumber,
            @NonNull Service service
    ){
        // As in getPackageName, design 0 of backgrounds or decks is never taken from storage. The
        // null sends getResourcesRef on to bundled resources.
        if (designNumber == 0 && service != Service.catalog){
            return null;
        }

        String fileName = "";
        String dirPath = "";

        // File names are the resource probe names plus ".png", in a subfolder named after the
        // service. Catalog uses "catalog.xml" with an empty subfolder.
        switch (service){
            case catalog:
                fileName = "catalog.xml";
                break;
            case backgrounds:
                fileName = BACKGROUND_KYE_NAME + designNumber + ".png";
                dirPath = Service.backgrounds.name();
                break;
            case decks:
                fileName = design + DECK_TEST_NAME + designNumber + ".png";
                dirPath = Service.decks.name();
                break;
        }
        // Calls the three-argument overload, which returns the folder only if the file exists.
        dirPath = dirPathAppStorage(context, dirPath, fileName);
        return dirPath;
    }

    /**
     * Gets a service directory name
     * @param service - Service
     * @return directory name
     */
    @NonNull
    public static String getDirName(@NonNull Service service) {
        String dirPath;

        switch (service) {
            case catalog:
                dirPath = "";
                break;
            case backgrounds:
                dirPath = Service.backgrounds.name();
                break;
            case decks:
                dirPath = Service.decks.name();
                break;
            default:
                dirPath = "";
                break;
        }
        return dirPath;
    }

    @NonNull
    public static ResourcesRef getResourcesRef(
            @NonNull Context context,
            @NonNull String designName,
            int designNumber,
            @NonNull Service service
    ) {
        String packageName;
        SparseArray<ResourcesRef> refs = getRefs(service);
        // The cache is keyed only by design number within a service, so a later call with another
        // designName but the same number gets the stored ref.
        ResourcesRef map = refs.get(designNumber);
        if (map != null) {
            return map;
        }
        String thisPackageName = context.getPackageName();
        // Holds a directory path after this step and a package name after the second. A non-null
        // value after a step means that step found the design.
        packageName = dirPathAppStorage(context, designName, designNumber, service);
        ResourcesRef resourcesRef = new ResourcesRef();

        if (packageName != null){
            resourcesRef.res = context.getResources();
            resourcesRef.location = ResourcesRef.LOCATION_APP_STORAGE;
            resourcesRef.packageName = thisPackageName;
            resourcesRef.directoryPath = packageName;

        }

        // Reached only when no stored file was found. getPackageName yields this app's package or
        // null.
        if (packageName == null){
            packageName = getPackageName(context, designName, designNumber, service);
            if (thisPackageName.equals(packageName)) {
                resourcesRef.res = context.getResources();
                resourcesRef.location = ResourcesRef.LOCATION_APP_RESOURCE;
                resourcesRef.packageName = packageName;
            }
        }

        // Neither source found the design. The ref still carries this app's resources, but
        // LOCATION_UNKNOWN makes getDrawable return null.
        if (packageName == null){
            resourcesRef.res = context.getResources();
            resourcesRef.packageName = thisPackageName;
            resourcesRef.location = ResourcesRef.LOCATION_UNKNOWN;
            Log.i(TAG, "Resources not found for design " + designNumber);
        }

        // Misses are cached too, so a design that appears on disk later is seen only after
        // removeRef or removeRefByLocation.
        refs.put(designNumber, resourcesRef);
        return resourcesRef;
    }

    public static void removeRefByLocation(int location, @NonNull Service service){

        SparseArray<ResourcesRef> refs = getRefs(service);
        boolean restart;
        // Removing shifts later indices and changes size, so the scan restarts from index 0 after
        // each removal until a full pass removes nothing.
        do {
            restart = false;
            for (int i = 0, size = refs.size(); i < size; i++) {
                ResourcesRef ref = refs.valueAt(i);
                if (ref.location == location) {
                    refs.removeAt(i);
                    restart = true;
                    break;
                }
            }
        } while (restart);

    }

    /**
     * Remove reference on design
     * @param designNumber - design number
     * @param service - access to service from
     */
    public static void removeRef(int designNumber, @NonNull Service service){
        // Drops one cached ref, so the next getResourcesRef for that number searches again.
        getRefs(service).remove(designNumber);
    }

    @Nullable
    private static String dirPathAppStorage(
            @NonNull Context context,
            @NonNull String dirPath,
            @NonNull String name
    ) {
        // Builds filesDir, then dirPath, then name, joined by separators. The folder is returned
        // rather than the file path, so callers can append other image names.
        dirPath = context.getApplicationContext().getFilesDir().getPath() + File.separator + dirPath;
        String path = dirPath + File.separator + name;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return dirPath;
    }

    /**
     * Create {@link Drawable} from provided {@link ResourcesRef}
     * @param context - {@link Context}
     * @param resourcesRef - {@link ResourcesRef}
     * @param drawableName - image name
     * @param densityDpi - image density
     * @return - {@link Drawable} or <code>null</code>
     */
    @Nullable
    public static Drawable getDrawable(
            @NonNull Context context,
            @NonNull ResourcesRef resourcesRef,
            @NonNull String drawableName,
            int densityDpi
    ) {
        // A ref whose design was not found yields no image at all.
        if (resourcesRef.location == ResourcesRef.LOCATION_UNKNOWN){
            return null;
        }

        if (resourcesRef.location == ResourcesRef.LOCATION_APP_STORAGE) {
            String path = resourcesRef.directoryPath + File.separator + drawableName;
            // drawableName comes without extension. A PNG file is tried first, and an XML file is
            // parsed by ImagesTools only if the PNG is absent or cannot be decoded.
            Drawable drawable = Drawable.createFromPath(path + ".png");
            if (drawable == null) {
                drawable = ImagesTools.createDrawableFromXml(
                        context,
                        path + ".xml",
                        densityDpi
                );
            }
            return drawable;
        } else {
            // App-resource refs look the name up as a drawable in the ref's package; id 0 means
            // missing and gives null.
            int resId;
            resId = resourcesRef.res.getIdentifier(
                    drawableName,
                    "drawable",
                    resourcesRef.packageName
            );
            if (resId != 0) {
                return Compat.getDrawable(resourcesRef.res, resId);
            }
        }
        return null;
    }

    @Nullable
    public static TypedValue getValue(
            @NonNull Context context,
            String typeName,
            String valueName
    ){

        String appPackageName = context.getPackageName();
        Resources res = context.getResources();

        // A zero id means no match and gives null. Otherwise the raw value is read without
        // resolving references, since resolveRefs is false.
        int resId = res.getIdentifier(typeName, valueName, appPackageName);

        if (resId != 0){

            TypedValue value = new TypedValue();
            res.getValue(resId, value, false);
            return value;
        }


        return null;
    }

    @Nullable
    public static XmlResourceParser getXml(@NonNull Context context, @NonNull String resourceName){
        String appPackageName = context.getPackageName();
        Resources res = context.getResources();

        // Looks the name up among this app's xml resources. A zero id gives null; otherwise the
        // parser from Resources.getXml is returned.
        int resId = res.getIdentifier(resourceName, "xml", appPackageName);

        if (resId != 0){

            return res.getXml(resId);
        }


        return null;
    }

    @NonNull
    private static SparseArray<ResourcesRef> getRefs(@NonNull Service service){
        SparseArray<ResourcesRef> refs;
        switch (service){
            case backgrounds:
                refs = backgroundRef;
                break;
            case decks:
                refs = deckRef;
                break;
            case catalog:
            default:
                refs = catalogsRef;

        }
        return refs;
    }


}
