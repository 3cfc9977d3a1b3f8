package ru.belnotra.atlas.android.atlas_market;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.HashMap;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;

/**
 * Singleton holding card image names, resource ids, drawables and views for the current deck
 * design; meant for the UI thread.
 */
@UiThread
public class CardResources {

    public static final String DECK_ID = "d";
    private static final String TYPE_ID = "c";
    private static final String SUIT_ID = "s";
    private static final String BACK_ID = "cardback";
    private static final String NUMBER_ID = "n0";
    private static final String TAG = "CardResources";

    /**
     * -1 cannot match a real density, so the first refresh always resets the caches.
     */
    private int mCardDensityDpi = -1;
    private int mDisplayDensityDpi;
    private String mScreenWidth = null;

    private int mDesignDeck = -1;

    private Drawable sShadingCard;

    // Cache the resource ids of the card face and card back images.
    // Suited by screen density.
    private SparseIntArray sFaceResIds = new SparseIntArray();

    private SparseArray<String> sImageNames = new SparseArray<>();
    private String sBackImageName;

    private int sBackResId;

    private SparseArray<View> sViews = new SparseArray<>();

    /**
     * Keys come from keyCache, which combines image name, max flag and density.
     */
    private HashMap<String, Drawable> sCacheCardDrawable = new HashMap<>(70);

    private static CardResources instance;

    @NonNull
    public static CardResources getInstance(){
        if (instance == null) {
            instance = new CardResources();
        }
        return instance;
    }

    /**
     * Get shading Card image
     * @return image or <code>null</code>
     */
    @Nullable
    public Drawable getShadingCard() {
        return sShadingCard;
    }

    /**
     * Set shading card image
     * @param shadingCard - image or <code>null</code>
     */
    @UiThread
    public void setShadingCard(@Nullable Drawable shadingCard) {
        sShadingCard = shadingCard;
    }

    @UiThread
    public void putCache(@NonNull String cachedName, @Nullable Drawable cacheDrawable){
        sCacheCardDrawable.put(cachedName, cacheDrawable);
    }

    @UiThread
    public Drawable getCached(@NonNull String cachedName){
        return sCacheCardDrawable.get(cachedName);
    }

    public int getCardDensityDpi() {
        return mCardDensityDpi;
    }
    public int getDisplayDensityDpi() {
        return mDisplayDensityDpi;
    }


    /**
     * Refresh reference on Card width image
     * @param requestCardDensityDpi - Card width image density
     * @param requestDesignDeck - design number for deck activeDeck
     */
    @UiThread
    public void refreshDesignDeck(
            @NonNull Context context,
            int displayDensityDpi,
            @NonNull String screenWidth,
            int requestCardDensityDpi,
            int requestDesignDeck
    ) {
        // Views are dropped on every refresh, even when the design has not changed.
        sViews.clear();
        // A density change clears drawables but not names or ids, which depend only on design and
        // width.
        if (mCardDensityDpi != requestCardDensityDpi
                || displayDensityDpi != mDisplayDensityDpi){
            mDisplayDensityDpi = displayDensityDpi;
            sCacheCardDrawable.clear();

            mCardDensityDpi = requestCardDensityDpi;

        }
        if (mDesignDeck == requestDesignDeck && screenWidth.equals(mScreenWidth)) {
            // Design deck has not been changed.
            return;
        }
        mDesignDeck = requestDesignDeck;
        mScreenWidth = screenWidth;
        sCacheCardDrawable.clear();

        sImageNames.clear();
        // Clear the card resource id cache.
        sFaceResIds.clear();
        sBackResId = 0;

        AtlasServicesTools.ResourcesRef resRef = getResourcesRef(context);
        // Resource ids are only looked up for bundled or unknown locations; storage designs are
        // loaded by name.
        boolean inApp = resRef.location != AtlasServicesTools.ResourcesRef.LOCATION_APP_STORAGE;

        // One name per card index 0 to 51.
        for (int i = 0; i <52; i++) {
            String imgName = createCardImageName(
                    screenWidth, requestDesignDeck, i);
            sImageNames.put(i, imgName);
            if (inApp) {
                // A missing image gives id 0, which is stored as-is.
                int resId = resRef.res.getIdentifier(imgName, "drawable", resRef.packageName);
                sFaceResIds.put(i, resId);
            }
        }

        sBackImageName = createBackImageName(screenWidth, requestDesignDeck);
        if (inApp) {
            sBackResId = resRef.res.getIdentifier(sBackImageName, "drawable", resRef.packageName);
        }
    }

    /**
     * Maps suit 0..3 to image numbering 2,3,4,1.
     */
    private static int convertSuit(int suit) {
        switch (suit) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 1;
            default:
                throw new IllegalArgumentException("Suit wrong " + suit);
        }
    }

    private static int convertValue(int value) {
        // Value 0 maps to 14 and others shift up by one, e.g. 0 becomes 14 and 11 becomes 12.
        return value != 0 ? value + 1 : 14;
    }

    private static String createCardImageName(
            String screenWidth,
            int design,
            int card
    ) {
        // Example: width w, value 0, suit 3, design 2 gives "w_c14s1_d2".
        return screenWidth + "_" + TYPE_ID + convertValue(UCard.getValue(card)) + SUIT_ID + convertSuit(UCard.getSuit(card))
        + "_" + DECK_ID + design;
    }

    private static String createBackImageName(String screenWidth, int design) {
        return screenWidth + "_" + BACK_ID + "_" + DECK_ID + design + NUMBER_ID;
    }

    /**
     * Create image name from service resource with current resolution and design
     * @param serviceName - name of resource
     * @return - image name
     */
    public String createImageName(String serviceName) {
        return mScreenWidth + "_" + serviceName + "_" + DECK_ID + mDesignDeck;
    }

    /**
     * Create unique name of <code>Drawable</code> for cache.
     * <p>Uses the current display density.
     * @param drawableName - image name
     * @param max - show max image
     * @return unique cache name
     */
    public String keyCache(String drawableName, boolean max){
        return keyCache(drawableName, max, mDisplayDensityDpi);
    }

    /**
     * Create unique name of <code>Drawable</code> for cache.
     * @param drawableName - image name
     * @param max - show max image
     * @param densityDpi density for image order
     * @return unique cache name
     */
    public String keyCache(String drawableName, boolean max, int densityDpi){
        // Plain concatenation, e.g. "img" + true + 320 gives "imgtrue320".
        return drawableName + max + densityDpi;
    }

    /**
     * Gets resource form destination from current cards design.
     * @param context - {@link Context}
     * @return {@link AtlasServicesTools.ResourcesRef}
     */
    public AtlasServicesTools.ResourcesRef getResourcesRef(@NonNull Context context) {
        return AtlasServicesTools.getResourcesRef(context,
                mScreenWidth,
            mDesignDeck,
            Service.decks
        );
    }




    /**
     * Returns a resource ID of suited image resource of game card,
     * considering a card state of @param card.
     * 
     * @param card
     *            - card number
     */
    public int getSuitedImgResId(int card) {
        // Strips flags so the index matches the 0..51 keys; unknown keys give 0.
        int cardNumber = Pack.getCard(card);

        // 8192: face-up flag
        if (Pack.isFlag(card, 8192))
            return sFaceResIds.get(cardNumber);
        else
            return sBackResId;
    }
    


    /**
     * Returns a name of suited image resource of game card, considering
     * a card state of @param card.
     * 
     * @param card
     *            - card number
     */
    public String getSuitedImgResName(int card) {
        int cardNumber = Pack.getCard(card);

        if (Pack.isFlag(card, 8192))
            return sImageNames.get(cardNumber);
        else
            return sBackImageName;
    }


    /**
     * Get View from a card
     * @param card - card
     * @return {@link View}
     */
    public View getView(View parent, int card){
        // Keys are hashes and can collide, so a different card's view may come back.
        int key = getViewKey(parent, card);
        return sViews.get(key);
    }

    @UiThread
    public void setView(View parent, int card, View view){
        int key = getViewKey(parent, card);
        if (view == null){
            sViews.remove(key);
        } else {
            sViews.put(key, view);
        }
    }

    /**
     * Combines parent id, parent identity hash and card-in-deck; views are cached per parent.
     */
    private static int getViewKey(View parent, int card){
        int result = 17;
        final int prime = 31;
        int id = parent.getId();
        result = (prime * result) + id;
        int hash = parent.hashCode();
        result = (prime * result) + hash;
        card = Pack.getCardNDeck(card);
        result = (prime * result) + card;
        return result;
    }

}
