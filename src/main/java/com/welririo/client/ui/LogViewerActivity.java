/*
 * Shows the lines of a log file given by the "extra_log_file" extra in a list, driven by a
 * LogViewerViewModel. The activity passes user input to the view model: level buttons, the follow
 * switch, and the search box feed its level, truncation and debounced tag filter. It observes two
 * LiveData streams. New line lists replace the list contents, and filter changes re-highlight the
 * matching level button. Without the extra, it shows a toast and sets up neither the views nor the
 * view model.
 */
package com.welririo.client.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import com.dcmglobal.client.testing.R;

import java.util.ArrayList;
import java.util.List;

import logging.LogLevels;

import app.logviewer.LogViewerViewModel;

public class LogViewerActivity extends AppCompatActivity {
    private ListView logListView;
    private ArrayAdapter adapter;
    private LinearLayout filterButtonGroup;
    private Button allButton, debugButton, warnButton, errorButton, infoButton;
    private SwitchCompat followSwitch;

    private LogViewerViewModel viewModel;

    /**
     * Replaces the whole adapter contents with each emitted list rather than appending to them.
     */
    private void showLogs(List<String> logLines) {
        adapter.clear();
        adapter.addAll(logLines);
        adapter.notifyDataSetChanged();
    }

    private void onAllClick(View view) {
        // A null level means no level filter. onFilterChanged turns it into priority -1, which
        // highlights the All button.
        viewModel.setLevel(null);
    }

    private void onDebugClick(View view) {
        viewModel.setLevel(LogLevels.DEBUG);
    }

    private void onWarnClick(View view) {
        viewModel.setLevel(LogLevels.WARN);
    }

    private void onErrorClick(View view) {
        viewModel.setLevel(LogLevels.ERROR);
    }

    private void onInfoClick(View view) {
        viewModel.setLevel(LogLevels.INFO);
    }

    private void onFollowChanged(CompoundButton button, boolean isChecked) {
        viewModel.setTruncationEnabled(isChecked);
    }

    private void onScrollTopClick(View view) {
        logListView.setSelection(0);
    }

    /**
     * Jumps to the last row by using the adapter count minus one.
     */
    private void onScrollBottomClick(View view) {
        logListView.setSelection(logListView.getAdapter().getCount() - 1);
    }

    /**
     * A null filter leaves the highlight unchanged. A filter with a null level is passed on as -1.
     */
    private void onFilterChanged(LogViewerViewModel.Filter filter) {
        if (filter != null) {
            LogLevels.LogLevel level = filter.level;
            int priority = -1;
            if (level != null) {
                priority = level.getPriority();
            }
            highlightLevel(priority);
        }
    }

    /**
     * Matches the priority against each known level in turn. A value that matches none, such as
     * -1, falls through to the All button.
     */
    private void highlightLevel(int priority) {
        int debug = LogLevels.DEBUG.getPriority();
        int warn = LogLevels.WARN.getPriority();
        int error = LogLevels.ERROR.getPriority();
        int info = LogLevels.INFO.getPriority();
        if (priority == debug) {
            highlightButton(debugButton);
        }
        else if (priority == warn) {
            highlightButton(warnButton);
        }
        else if (priority == error) {
            highlightButton(errorButton);
        }
        else if (priority == info) {
            highlightButton(infoButton);
        }
        else {
            highlightButton(allButton);
        }
    }

    /**
     * Paints every child of the button group dark gray first, so only the chosen button stays
     * blue.
     */
    private void highlightButton(Button button) {
        for (int i = 0; i < filterButtonGroup.getChildCount(); i++) {
            View view = filterButtonGroup.getChildAt(i);
            view.setBackgroundColor(getColor(R.color.dark_gray));
        }
        button.setBackgroundColor(getColor(R.color.blue));
    }

    private void setupList() {
        // The adapter starts empty and is filled only when the lines LiveData emits.
        adapter = new ArrayAdapter<>(this, R.layout.log_viewer_item, new ArrayList<String>());
        logListView.setAdapter(adapter);

        // Observing with this activity as the lifecycle owner stops updates once it is destroyed.
        viewModel.getLinesLiveData().observe(this, this::showLogs);
    }

    private void setupListeners() {
        allButton.setOnClickListener(this::onAllClick);
        debugButton.setOnClickListener(this::onDebugClick);
        warnButton.setOnClickListener(this::onWarnClick);
        errorButton.setOnClickListener(this::onErrorClick);
        infoButton.setOnClickListener(this::onInfoClick);
        followSwitch.setOnCheckedChangeListener(this::onFollowChanged);
        findViewById(R.id.btn_up).setOnClickListener(this::onScrollTopClick);
        findViewById(R.id.btn_down).setOnClickListener(this::onScrollBottomClick);
        viewModel.getFilterLiveData().observe(this, this::onFilterChanged);
        // Highlights All until the filter LiveData delivers its first value.
        highlightLevel(-1);
    }

    private void setupSearch(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // viewModel stays null when onCreate returned early for a missing file path, so search is
        // left unwired in that case.
        if (searchView == null || viewModel == null) {
            return;
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every keystroke pass the text to the debounced setter. Returning
                // true marks the event as handled.
                viewModel.setTagFilterDebounced(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.setTagFilterDebounced(newText);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_viewer);

        String filePath = getIntent().getStringExtra("extra_log_file");
        if (filePath == null) {
            Toast.makeText(this, R.string.toast_log_file_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // The view model is created before setupList and setupListeners, which both observe it,
        // and loadLog runs only after the observers are in place.
        viewModel = new ViewModelProvider(this).get(LogViewerViewModel.class);

        logListView = findViewById(R.id.list);
        filterButtonGroup = findViewById(R.id.btn_group);
        allButton = findViewById(R.id.btn_all);
        debugButton = findViewById(R.id.btn_debug);
        warnButton = findViewById(R.id.btn_warn);
        errorButton = findViewById(R.id.btn_error);
        infoButton = findViewById(R.id.btn_info);
        followSwitch = findViewById(R.id.btn_switch);

        setupList();
        setupListeners();
        viewModel.loadLog(filePath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        setupSearch(menu);
        // The menu is inflated before setupSearch, which looks up the search item's action view in
        // it.
        return super.onCreateOptionsMenu(menu);
    }
}
