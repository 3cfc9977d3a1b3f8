package ru.belnotra.atlas.android.widget;

/**
 * Gestures on the table cloth (the background around the cards).
 */
public interface ClothOnGestureListener {
    void onShowPress();

    /**
     * No coordinates are passed; handlers react to the gesture kind only.
     */
    void onDoubleTap();

    void onSingleTap();

    void onUp();

    void onLongPress();
}
