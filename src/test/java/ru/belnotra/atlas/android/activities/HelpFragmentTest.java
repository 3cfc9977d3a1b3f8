package ru.belnotra.atlas.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void showsTheGamesRulesPageFromTheAssets() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // as GameController.showHelp builds the arguments and ContentActivity instantiates the fragment
        Bundle args = new Bundle();
        args.putString("url", HelpFragment.createUrl(activity, "help_durak.html"));
        Fragment help = Fragment.instantiate(activity, HelpFragment.class.getName(), args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, help).commitNow();

        String url = shadowOf((WebView) help.getView()).getLastLoadedUrl();
        assertEquals("file:///android_asset/help_durak.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Durak</h1>"));
        }
    }
}
