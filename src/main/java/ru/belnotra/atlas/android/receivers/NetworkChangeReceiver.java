package ru.belnotra.atlas.android.receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.util.Utilites;

/**
 * Tells the selected game's controller when the network comes and goes. Registered by
 * GameController.onCreate with getIntentFilter(); only a change of state is passed on, the first
 * broadcast (sent at once on registering) reports the state the screen starts with.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Null until the first broadcast, so the first state is always passed on.
     */
    private Boolean mConnected;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean connected = Utilites.isNetworkConnected(context);
        // A repeated broadcast with the same state is dropped.
        if (mConnected != null && mConnected == connected) return;
        // Stored before the controller is looked up, so a change that arrives while no game is
        // selected is not reported later.
        mConnected = connected;

        final GameController gc = App.getAc((Application) context.getApplicationContext());
        if (gc == null) return;
        if (connected) gc.onNetConnected();
        else gc.onNetNotAvailable();
    }
}
