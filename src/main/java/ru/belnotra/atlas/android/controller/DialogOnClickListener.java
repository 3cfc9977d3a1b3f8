/*
 * Dialog callback carrying the chosen item and the dialog's argument bundle; ControlledActivity
 * implements it and forwards both calls.
 */
package ru.belnotra.atlas.android.controller;

import android.content.DialogInterface;
import android.os.Bundle;

public interface DialogOnClickListener {
    void onClick(DialogInterface dialogInterface, int whichButton, int item, Bundle args);

    void onCancel(DialogInterface dialogInterface, int item, Bundle args);
}
