/*
 * Resolves the game background chosen in the game config and hands the matching drawable or
 * drawables to the controller. setBackgroundGame looks up the resource source for the design and
 * falls back when none is found. It then picks images by the prefix of the background id: a tiled
 * image, separate portrait and landscape images, a base image plus an orientation layer, or one
 * image rotated for portrait. getNumber turns the text after a prefix into the number used to
 * build the resource keys.
 */
package ru.belnotra.atlas.android.preference;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.Log;

import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.Service;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.util.ImagesTools;

public class BackgroundTools {

    private static final String TAG = "BackgroundTools";

    private static final String SAMPLE_TILE_KEY = "bg_game_tile_";

    private static final String SAMPLE_FULL_KEY = "bg_game_full_pl_";

    private static final String SAMPLE_FULL_TRIPLE_KEY = "bg_game_full_triple_";

    private static final String SAMPLE_FULL_ROTATABLE_KEY = "bg_game_full_rotatable_";

    public static void setBackgroundGame(@NonNull Context context, @NonNull GameController controller, int orientation) {
        GameConfig_v3 gameConfig = controller.getGameConfig();
        String sw = controller.getSw();
        AtlasServicesTools.ResourcesRef resourcesRef = AtlasServicesTools.getResourcesRef(context, sw, gameConfig.getBgGame(), Service.backgrounds);
        // Resources not found: fall back to the default background
        if (resourcesRef.location == 0) {
            // The config is reset to design -1 with no name or id, and the lookup is repeated for
            // that design.
            gameConfig.setBgGame(-1, null, null);
            resourcesRef = AtlasServicesTools.getResourcesRef(context, sw, gameConfig.getBgGame(), Service.backgrounds);
        }
        // An id that matches none of the four prefixes leaves the current background untouched.
        String bgGameId = gameConfig.getBgGameId();
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (bgGameId.startsWith(SAMPLE_TILE_KEY)) {
            // Example: for the id "bg_game_tile_3", getNumber gives 3, so the key "bg_game_tile_3"
            // is loaded. The result is cast to BitmapDrawable so tiling can be set on it.
            BitmapDrawable drawable = (BitmapDrawable) AtlasServicesTools.getDrawable(context, resourcesRef, SAMPLE_TILE_KEY + getNumber(bgGameId, SAMPLE_TILE_KEY), 0);
            if (drawable != null) {
                // Repeating on both axes fills the screen with the tile instead of stretching it.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                controller.setBackground(drawable, null);
            }
        } else if (bgGameId.startsWith(SAMPLE_FULL_KEY)) {
            int id = getNumber(bgGameId, SAMPLE_FULL_KEY);
            // Example: for the id "bg_game_full_pl_2", the keys are "bg_game_full_pl_p_2" and
            // "bg_game_full_pl_l_2". Landscape takes the l key and portrait takes the p key.
            String keyP = "bg_game_full_pl_p_" + id;
            String keyL = "bg_game_full_pl_l_" + id;
            controller.setBackground(AtlasServicesTools.getDrawable(context, resourcesRef, isLandscape ? keyL : keyP, 0), null);
        } else if (bgGameId.startsWith(SAMPLE_FULL_TRIPLE_KEY)) {
            int id = getNumber(bgGameId, SAMPLE_FULL_TRIPLE_KEY);
            String keyP = "bg_game_full_triple_p_" + id;
            String keyL = "bg_game_full_triple_l_" + id;
            // The first drawable is the base image keyed by prefix plus number, shared by both
            // orientations. The second is the orientation-specific image, chosen as in the plain
            // full case.
            controller.setBackground(
                    AtlasServicesTools.getDrawable(context, resourcesRef, SAMPLE_FULL_TRIPLE_KEY + id, 0),
                    AtlasServicesTools.getDrawable(context, resourcesRef, isLandscape ? keyL : keyP, 0)
            );
        } else if (bgGameId.startsWith(SAMPLE_FULL_ROTATABLE_KEY)) {
            BitmapDrawable drawable = (BitmapDrawable) AtlasServicesTools.getDrawable(context, resourcesRef,
                    SAMPLE_FULL_ROTATABLE_KEY + getNumber(bgGameId, SAMPLE_FULL_ROTATABLE_KEY), 0);
            if (drawable == null) {
                return;
            }
            // In portrait the bitmap is rotated 90 degrees and wrapped in a new drawable built on
            // the same resources. In landscape it is used as loaded.
            if (!isLandscape) {
                Bitmap bitmap = ImagesTools.createRotateBitmap(drawable.getBitmap(), 90.0f);
                drawable = new BitmapDrawable(resourcesRef.res, bitmap);
            }
            controller.setBackground(drawable, null);
        }
    }

    private static int getNumber(@NonNull String bgId, @NonNull String key) {
        // A suffix that is not a plain integer is logged and yields 0. For example,
        // "bg_game_tile_" leaves an empty suffix, which fails to parse, so the key becomes
        // "bg_game_tile_0".
        String sNum = bgId.substring(key.length());
        int result = 0;
        try {
            result = Integer.parseInt(sNum);
        } catch (NumberFormatException ex) {
            Log.e(TAG, "getType error", ex);
        }
        return result;
    }


}
