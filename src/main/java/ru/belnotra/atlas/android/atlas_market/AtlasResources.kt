/*
 * Loads content icons in two steps: AtlasServicesTools first finds the resources reference for a
 * screen width, design and service, then the named drawable is fetched from it. Deck and
 * background icons differ only in the service and in a name built from the design number. For
 * example, design 3 gives "ic_decks_d3" or "ic_bg_game_3".
 */
package ru.belnotra.atlas.android.atlas_market

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * A class for getting contents resources
 */
class AtlasResources {
    companion object {
        fun getContentIcon(
            context: Context,
            screenWidth: String,
            design: Int,
            service: Service,
            name: String
        ): Drawable? {
            val iref =
                AtlasServicesTools.getResourcesRef(context, screenWidth, design, service)
            return AtlasServicesTools.getDrawable(context, iref, name, 0)
        }

        fun getDeckIcon(
            context: Context,
            screenWidth: String,
            design: Int
        ): Drawable? {
            return getContentIcon(
                context,
                screenWidth,
                design,
                Service.decks,
                "ic_decks_d$design"
            )
        }

        fun getBackgroundIcon(
            context: Context,
            screenWidth: String,
            design: Int
        ): Drawable? {
            return getContentIcon(
                context,
                screenWidth,
                design,
                Service.backgrounds,
                "ic_bg_game_$design"
            )
        }
    }
}
