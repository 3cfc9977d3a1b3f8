/*
 * Callback receiving the clicked view, list position and id for popup clicks.
 */
package ru.belnotra.atlas.android.atlasservices;

import android.view.View;

public interface OnListItemPopupClick
{
    void onItemPopupClick(View v, int pos, int idp);
}
