package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import testing.Screens;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsLoaderActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    /** A file manager opening a settings file with this app. */
    private Activity view(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/xml");
        return Screens.open(intent).get();
    }

    @Test
    public void settingsFileIsShownAndAppliedOnlyOnOk() throws IOException {
        File file = new File(app.getFilesDir(), "settings.xml");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<Settings><SiteIdentifier>site-9</SiteIdentifier><QueryIntervalMins>45</QueryIntervalMins></Settings>");
        }
        Activity declined = view(file);
        assertEquals(app.getString(R.string.dialog_settings_loader_message_confirmation, "site-9"),
                ((TextView) declined.findViewById(R.id.tv_message)).getText().toString());
        declined.findViewById(R.id.btn_cancel).performClick();
        assertTrue(declined.isFinishing());
        assertNull(ServiceLocator.getAgentSettings().getServerGuid());

        Activity accepted = view(file);
        accepted.findViewById(R.id.btn_ok).performClick();
        assertEquals("site-9", ServiceLocator.getAgentSettings().getServerGuid());
        assertEquals(45, ServiceLocator.getAgentSettings().getQueryIntervalMinutes());

        Activity missing = view(new File(app.getFilesDir(), "missing.xml"));
        assertEquals(app.getString(R.string.dialog_settings_loader_message_error),
                ((TextView) missing.findViewById(R.id.tv_message)).getText().toString());
    }
}
