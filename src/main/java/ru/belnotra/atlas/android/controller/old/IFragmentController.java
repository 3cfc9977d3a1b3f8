/*
 * Contract for a controller driven by a fragment's lifecycle: attach, create, activity-created and
 * view creation, passing the saved-state bundle through. It also exposes the attached
 * ControlledFragment and an AdController.
 */
package ru.belnotra.atlas.android.controller.old;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belnotra.atlas.android.controller.ControlledFragment;
import ru.belnotra.atlas.android.controller.IContextController;
import ru.belnotra.atlas.android.gms.ads.AdController;

public interface IFragmentController extends IContextController {
    void onAttach(@NonNull Activity activity);
	void onFragmentAttach(ControlledFragment fragment);
	ControlledFragment getControlledFragment();
	void onCreate(Bundle data);
	AdController getAdController();
	void onActivityCreated(Bundle data);
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data);
}
