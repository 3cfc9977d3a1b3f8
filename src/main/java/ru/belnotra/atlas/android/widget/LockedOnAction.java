package ru.belnotra.atlas.android.widget;

/**
 * A touch or click handler that can be locked while animations or the game thread own the table.
 */
public interface LockedOnAction {
    /**
     * true drops input until it is called again with false.
     */
    void setLockTouch(boolean lock);
}
