/*
 * Builds a scrollable table of the Thousand statistics that TDBTools keeps for the configured
 * person: a header row of player names, then one row per entry of the t_statistics_keys array with
 * one cell per player. The data is read once in onCreateView, so the table shows the values as
 * they stood when the view was made.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.statistics.TDBTools;

/**
 * Экран подробной статистики "Тысячи": накопленные TDBTools значения, строка на показатель и
 * колонка на игрока.
 */
public class TStatisticsFragment extends Fragment {

    /**
     * The Thousand game id; ThousandActivity releases and selects the same id 1.
     */
    private static final int GAME_ID = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final Controller controller = App.getController(getActivity().getApplication());
        final Map<Integer, Map<String, Long>> players = TDBTools.load(context,
                controller.getConfiguration().getPersonId(), GAME_ID);
        // May be null when no controller exists for the game yet; the header then falls back to
        // the numbers 1 to 3.
        final GameController gameController = controller.getActivityController(GAME_ID);
        // Fixed at three columns; a player index missing from the loaded map shows zeros.
        final int playersSize = 3;

        final TableLayout table = new TableLayout(context);
        table.setStretchAllColumns(true);
        // Eight density-independent pixels, rounded: at density 2.0 this is 16 px on each side.
        final int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        table.setPadding(padding, padding, padding, padding);

        TableRow header = new TableRow(context);
        header.addView(createCell(context, ""));
        for (int player = 0; player < playersSize; player++) {
            String name = gameController != null ? gameController.getPlayerNameById(player) : String.valueOf(player + 1);
            header.addView(createCell(context, name));
        }
        table.addView(header);

        final String[] keys = getResources().getStringArray(R.array.t_statistics_keys);
        final String[] titles = getResources().getStringArray(R.array.t_statistics_titles);
        for (int i = 0; i < keys.length; i++) {
            TableRow row = new TableRow(context);
            // A key with no matching title, because the titles array is shorter, shows the raw key
            // instead.
            row.addView(createCell(context, i < titles.length ? titles[i] : keys[i]));
            for (int player = 0; player < playersSize; player++) {
                Map<String, Long> values = players.get(player);
                Long value = values == null ? null : values.get(keys[i]);
                // A missing player map or key shows 0, so every row has exactly one cell per
                // player.
                row.addView(createCell(context, String.valueOf(value == null ? 0 : value)));
            }
            table.addView(row);
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(table);
        return scrollView;
    }

    /**
     * Cells are plain TextViews; the table's stretched columns give them their width.
     */
    private static TextView createCell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }
}
