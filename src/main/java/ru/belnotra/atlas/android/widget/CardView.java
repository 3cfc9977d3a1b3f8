package ru.belnotra.atlas.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.util.Compat;

/**
 * One card (or, as BlankView, an empty-pile placeholder). The tag is the card's pack; a pack with
 * Pack.FLAG_HORIZONTAL is drawn turned by 90 degrees. Selected, activated and disabled cards get a
 * shading overlay when supportShading is on.
 */
public class CardView extends ImageView {
    /**
     * Card height to width, and the smaller screen side in card widths (as App.updateDensity
     * assumes); used for the size of a card whose image is missing.
     */
    private static final float CARD_RATIO = 1.4f;
    private static final float SCREEN_IN_CARDS = 6.6f;

    /**
     * ARGB with alpha 0x55 (about a third opaque). Disabled cards are half-opaque black (0x80).
     */
    private static final int SHADE_SELECTED = 0x553060FF;
    private static final int SHADE_ACTIVATED = 0x55FFC000;
    private static final int SHADE_DISABLED = 0x80000000;

    protected boolean supportShading = true;
    protected String imgResName;
    protected int imgResId;
    /** Name of the empty pile's image in the deck design ({sw}_{name}_d{deck}); "blank" unless the layout names another. */
    protected String imageNameDef = "blank";

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView, defStyle, 0);
            String name = a.getString(R.styleable.CardView_imageNameDef);
            if (name != null) imageNameDef = name;
            // The TypedArray must be recycled after use.
            a.recycle();
        }
    }

    /**
     * Picks the face or back image of the pack (by Pack.FLAG_FACE) in the current deck design.
     */
    public void updateImageRes(int pack) {
        final CardResources cardResources = CardResources.getInstance();
        imgResName = cardResources.getSuitedImgResName(pack);
        imgResId = cardResources.getSuitedImgResId(pack);
    }

    /**
     * Shows the image chosen by updateImageRes, loaded at the card density and cached in
     * CardResources; no image when the design lacks it.
     */
    public static void setDrawable(CardView view) {
        Drawable drawable = null;
        if (view.imgResName != null) {
            final CardResources cardResources = CardResources.getInstance();
            final Context context = view.getContext();
            final int cardDensityDpi = cardResources.getCardDensityDpi();
            // The key includes the density, so each card density gets its own cached drawable.
            final String key = cardResources.keyCache(view.imgResName, false, cardDensityDpi);
            Drawable cached = cardResources.getCached(key);
            if (cached == null) {
                AtlasServicesTools.ResourcesRef ref = cardResources.getResourcesRef(context);
                // A resource id, when set, wins over loading the image by name.
                cached = (view.imgResId != 0) ? Compat.getDrawable(ref.res, view.imgResId)
                        : AtlasServicesTools.getDrawable(context, ref, view.imgResName, cardDensityDpi);
                if (cached != null) {
                    // Set before caching, so every instance made from the cached drawable shares
                    // this density.
                    setBitmapDensity(cached, cardDensityDpi);
                    cardResources.putCache(key, cached);
                }
            }
            if (cached != null) {
                // Each view gets its own instance (its own level and bounds) sharing the bitmaps.
                Drawable.ConstantState state = cached.getConstantState();
                // Without a constant state the cached instance itself is shown, so its level and
                // bounds are shared.
                drawable = (state != null) ? state.newDrawable(view.getResources()) : cached;
            }
        }
        view.setImageDrawable(drawable);
    }

    /**
     * Card images are drawn at the card density, whatever folder they come from, so that a
     * card is as wide as App.updateDensity planned (and the deck size option scales it).
     */
    private static void setBitmapDensity(Drawable d, int densityDpi) {
        // A density of 0 or less leaves each bitmap's own density.
        if (densityDpi <= 0) return;
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (bitmap != null) bitmap.setDensity(densityDpi);
        } else if (d instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) d;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) setBitmapDensity(layers.getDrawable(i), densityDpi);
        } else if (d instanceof DrawableContainer && d.getConstantState() instanceof DrawableContainer.DrawableContainerState) {
            DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) d.getConstantState();
            for (Drawable child : state.getChildren()) {
                if (child != null) setBitmapDensity(child, densityDpi);
            }
        }
    }

    boolean isHorizontal() {
        final Object tag = getTag();
        return (tag instanceof Integer) && Pack.isFlag((Integer) tag, Pack.FLAG_HORIZONTAL);
    }

    /**
     * Upright card size: the image's, or a planned card size when there is no image.
     * @return {width, height}
     */
    int[] getCardSize() {
        final Drawable d = getDrawable();
        // An intrinsic size of -1 or 0, as for colour drawables, falls back to the planned size.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            return new int[]{d.getIntrinsicWidth(), d.getIntrinsicHeight()};
        }
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: on a 1080 x 1920 screen, 1080 / 6.6 rounds to 164 wide and 164 * 1.4 rounds to
        // 230 high.
        final int width = Math.round(Math.min(dm.widthPixels, dm.heightPixels) / SCREEN_IN_CARDS);
        return new int[]{width, Math.round(width * CARD_RATIO)};
    }

    boolean hasImageSize() {
        final Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int[] size = getCardSize();
        final boolean horizontal = isHorizontal();
        // A horizontal card swaps width and height before the padding is added.
        final int w = (horizontal ? size[1] : size[0]) + getPaddingLeft() + getPaddingRight();
        final int h = (horizontal ? size[0] : size[1]) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (isHorizontal()) {
            // Turned clockwise: the upright card is drawn into an h x w box.
            canvas.translate(w, 0);
            canvas.rotate(90);
            final int t = w;
            w = h;
            h = t;
        }
        final Drawable d = getDrawable();
        if (d != null) {
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
        }
        // Drawn in the same turned frame, so the shading covers the card exactly.
        if (supportShading) drawShading(canvas, w, h);
        canvas.restore();
    }

    private void drawShading(Canvas canvas, int w, int h) {
        final boolean disabled = !isEnabled();
        if (!disabled && !isSelected() && !isActivated()) return;
        final Drawable shading = CardResources.getInstance().getShadingCard();
        if (shading != null) {
            shading.setState(getDrawableState());
            shading.setBounds(0, 0, w, h);
            shading.draw(canvas);
        } else {
            // The clip is undone by the restore in onDraw.
            canvas.clipRect(0, 0, w, h);
            // Disabled wins over selected, and selected over activated.
            canvas.drawColor(disabled ? SHADE_DISABLED : isSelected() ? SHADE_SELECTED : SHADE_ACTIVATED);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the shading follows state changes, since the shading is drawn here rather
        // than by the image drawable.
        invalidate();
    }
}
