/*
 * A CardView with shading turned off whose drawable is resolved by name from the current card
 * resource package.
 */
package ru.belnotra.atlas.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.CardResources;

public class BlankView extends CardView {
    private static final String TAG = "BlankView";
    public boolean isAutoInvisible;

    public BlankView(Context context) {
        this(context, null);
    }

    public BlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super so the value chosen by CardView's constructor is overridden for this
        // view.
        supportShading = false;
    }

    /**
     * Builds the image name from imageNameDef and looks its id up among drawables in the
     * referenced package; getIdentifier yields 0 when no such drawable exists.
     */
    public void updateImageRes() {
        final CardResources cardResources = CardResources.getInstance();
        final AtlasServicesTools.ResourcesRef resourcesRef = cardResources.getResourcesRef(getContext());
        imgResName = cardResources.createImageName(imageNameDef);
        imgResId = resourcesRef.res.getIdentifier(imgResName, "drawable", resourcesRef.packageName);
    }
}
