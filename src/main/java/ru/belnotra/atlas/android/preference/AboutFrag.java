/*
 * Shows the about page built from an HTML raw resource and appends the app name and version name
 * on a new line. While the page is resumed, it swaps the action bar title for the one named in the
 * arguments and puts the previous title back on pause. The swap happens only when the argument is
 * non-zero and the host is an AppCompatActivity with a support action bar.
 */
package ru.belnotra.atlas.android.preference;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.belnotra.atlas.android.BuildConfig;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;

/**
 * The about page opened from Settings: the about text and the app version. The title comes from
 * the "FragmentTitleId" argument.
 */
public class AboutFrag extends Fragment {

    /**
     * The title shown before this page, put back when it goes.
     */
    @Nullable
    private CharSequence mPreviousTitle;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = ActivityTools.createViewFromHtml(inflater.getContext(), R.raw.about);
        TextView text = view.findViewById(R.id.help_text);
        text.append("\n" + getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // Missing arguments or a missing key both give 0, which leaves the title untouched.
        int titleId = args == null ? 0 : args.getInt("FragmentTitleId");
        ActionBar actionBar = getActionBar();
        if (titleId != 0 && actionBar != null) {
            // Saved on every resume, so pause restores whatever was shown just before this page.
            mPreviousTitle = actionBar.getTitle();
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = getActionBar();
        // Only a title saved by onResume is restored; if none was saved, the bar is left as it is.
        if (mPreviousTitle != null && actionBar != null) {
            actionBar.setTitle(mPreviousTitle);
        }
    }

    @Nullable
    private ActionBar getActionBar() {
        FragmentActivity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }
}
