package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.util.UUID;

/**
 * Stand-in for the screens of Google Play services and Play Games (sign-in, player picker, waiting
 * room, invitation inbox, achievements, leaderboards), whose apps are not here; the app's manifest
 * must declare it. The sign-in intent signs in the device's local player at once (its id is made
 * once and kept) and returns RESULT_OK; any other intent shows its text until the player goes back
 * (RESULT_CANCELED).
 */
public class GoogleApiActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    private static final String EXTRA_TEXT = "text";

    public static Intent screen(Context context, String text) {
        return new Intent(context, GoogleApiActivity.class).putExtra(EXTRA_TEXT, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_SIGN_IN.equals(getIntent().getAction())) {
            SharedPreferences preferences = getSharedPreferences("google_local_player", MODE_PRIVATE);
            String playerId = preferences.getString(EXTRA_PLAYER_ID, null);
            if (playerId == null) {
                playerId = UUID.randomUUID().toString();
                preferences.edit().putString(EXTRA_PLAYER_ID, playerId).apply();
            }
            boolean withCode = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLAYER_ID, playerId)
                    .putExtra(EXTRA_SERVER_AUTH_CODE, withCode ? playerId : null));
            finish();
            return;
        }
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        setContentView(text);
    }
}
