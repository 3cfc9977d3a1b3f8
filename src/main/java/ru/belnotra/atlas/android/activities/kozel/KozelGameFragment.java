/*
 * Fragment for the Kozel game screen, which supplies the Kozel fragment controller tied to this
 * activity's KozelController.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.FragmentController;

public final class KozelGameFragment extends ControlledFragment
{
    @NonNull @Override protected FragmentController getFragmentController(@NonNull Activity a)
    {
        // The activity is cast to AppCompatActivity, so this fragment must be hosted by one.
        KozelController ac = KozelController.getInstance(App.getController(a.getApplication()), (AppCompatActivity) a);
        return KozelGameFragmentController.getInstance(ac);
    }
}
