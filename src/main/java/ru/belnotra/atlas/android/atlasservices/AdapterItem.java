/*
 * Holds one catalog entry in the list together with its download state and a lazily loaded icon.
 * ContentAdapter reads mode and the byte counts to choose what each row shows.
 */
package ru.belnotra.atlas.android.atlasservices;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.atlas_market.AtlasResources;
import ru.belnotra.atlas.android.atlas_market.Service;

class AdapterItem {
    /**
     * Values for mode; only DOWNLOADING and ERROR change the row layout, and the others show the
     * status text.
     */
    static final int NORMAL = 0;
    static final int INSTALLED = 1;
    static final int DOWNLOADING = 2;
    static final int ERROR = 3;
    static final int CANCELING = 4;

    final Catalog.Item catalogItem;
    int mode = NORMAL;
    int bytesTransferred;
    int totalByteCount;
    private Drawable icon;

    AdapterItem(Catalog.Item catalogItem) {
        this.catalogItem = catalogItem;
    }

    String getNameRef() {
        return catalogItem.nameRef;
    }

    String getSummaryRef() {
        return catalogItem.summaryRef;
    }

    /**
     * The icon is fetched once and cached, but a null result is not cached, so the lookup runs
     * again on the next call.
     */
    Drawable getIcon(@NonNull Context context, @NonNull String sw, @NonNull Service service) {
        if (icon == null) {
            icon = AtlasResources.Companion.getContentIcon(context, sw, catalogItem.design, service, catalogItem.iconRef);
        }
        return icon;
    }
}
