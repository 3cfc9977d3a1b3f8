package ru.belnotra.atlas.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The help screen (drawer item Help, hosted by ContentActivity): shows the game's rules page, an
 * HTML file in the app's assets, whose address GameController puts in the arguments under "url".
 */
public class HelpFragment extends Fragment {

    public static String createUrl(Context context, String helpFileName) {
        return "file:///android_asset/" + helpFileName;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // There is no layout file: the WebView is the whole page.
        final WebView webView = new WebView(inflater.getContext());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
