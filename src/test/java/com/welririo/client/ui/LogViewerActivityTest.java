package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;

import com.dcmglobal.client.testing.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.Screens;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LogViewerActivityTest {

    private Application app;
    private File log;

    @Before
    public void setUp() throws IOException {
        app = TestDevice.start();
        log = new File(app.getExternalFilesDir(null), "copied.log");
        // As LogFormatter writes it: a header, then "\r\n"-led records.
        append("Agent log, started 2026-01-01"
                + "\r\n2026-01-01 10:00:00  Debug SyncJob : starting"
                + "\r\n2026-01-01 10:00:01  Info ConnectionManager : connected"
                + "\r\n2026-01-01 10:00:02  Error ConnectionManager : failed"
                + "\r\njava.io.IOException: refused"
                + "\r\n2026-01-01 10:00:03  Warn SyncJob : slow");
    }

    private void append(String text) throws IOException {
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write(text);
        }
    }

    private static List<String> shown(ListView list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void showsTheLogFileFilteredByLevelAndTagAndFollowsIt() throws IOException {
        Intent intent = new Intent(app, LogViewerActivity.class);
        intent.putExtra("extra_log_file", log.getPath());
        LogViewerActivity activity = Screens.<LogViewerActivity>open(intent).get();
        ListView list = activity.findViewById(R.id.list);

        Screens.idleUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("Agent log, started 2026-01-01", shown(list).get(0));
        assertEquals(app.getColor(R.color.blue), background(activity.findViewById(R.id.btn_all)));

        // Level: only the error record, with its stack trace line.
        activity.findViewById(R.id.btn_error).performClick();
        Screens.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("2026-01-01 10:00:02  Error ConnectionManager : failed\njava.io.IOException: refused",
                shown(list).get(0));
        assertEquals(app.getColor(R.color.blue), background(activity.findViewById(R.id.btn_error)));
        assertEquals(app.getColor(R.color.dark_gray), background(activity.findViewById(R.id.btn_all)));

        // Search by tag from the action bar's search view, applied after the debounce.
        activity.findViewById(R.id.btn_all).performClick();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("syncjob", true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Screens.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(shown(list).get(1).endsWith("Warn SyncJob : slow"));

        // Follow: new records written to the file appear without any action.
        ((SwitchCompat) activity.findViewById(R.id.btn_switch)).setChecked(true);
        append("\r\n2026-01-01 10:00:04  Info SyncJob : done");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(shown(list).get(2).endsWith("Info SyncJob : done"));
    }

    @Test
    public void withoutALogFileItOnlySaysTheLogIsUnavailable() {
        LogViewerActivity activity = Screens.<LogViewerActivity>open(new Intent(app, LogViewerActivity.class)).get();
        assertEquals(app.getString(R.string.toast_log_file_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) activity.findViewById(R.id.list)).getAdapter());
    }
}
