/*
 * Inflates the bid dialog layout with no activity or controller and checks that its positive
 * button already has non-blank text.
 */
package ru.belnotra.atlas.android.activities.thousand;

import static org.junit.Assert.assertFalse;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.R;

/** The bid dialog's positive button gets no text from ThousandController: its layout names it. */
@RunWith(RobolectricTestRunner.class)
public class TenderDialogTest {

    @Test
    public void positiveButtonHasItsWord() {
        // With a null parent the layout stands alone, so the button holds only what the layout
        // itself sets.
        View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.game_dialog_tender_select_old, null);
        assertFalse(((Button) dialog.findViewById(R.id.positiveButton)).getText().toString().trim().isEmpty());
    }
}
