package ru.belnotra.atlas.android.widget;

import android.view.View;

import ru.belnotra.atlas.android.controller.GameController;

/**
 * Click listener that drops clicks while locked; subclasses handle the rest in onClickImp.
 */
public abstract class LockedOnClickListener implements View.OnClickListener, LockedOnAction {
    private boolean lockTouch;

    /**
     * The controller is not kept here; subclasses hold their own reference.
     */
    protected LockedOnClickListener(GameController gsc) {
        lockTouch = false;
    }

    @Override
    public void setLockTouch(boolean lock) {
        lockTouch = lock;
    }

    /**
     * Final, so every subclass goes through the lock check before onClickImp.
     */
    @Override
    public final void onClick(View v) {
        if (lockTouch) return;
        onClickImp(v);
    }

    public abstract void onClickImp(View v);
}
