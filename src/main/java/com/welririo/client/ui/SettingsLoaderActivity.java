/*
 * Reads a settings message from the URI that launched the activity, checks it and shows a
 * confirmation naming its site identifier, applying the settings only when the OK button is
 * pressed. onCreate parses and checks the file into pendingSettings, and onButtonClick reads that
 * field later; any read or check failure leaves it null and shows the error text instead.
 */
package com.welririo.client.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;

import app.message.MessageParser;
import app.message.MessageNode;
import app.message.SettingsMessage;
import app.message.MissingItemException;

import java.io.IOException;
import java.io.InputStream;

import app.model.ServiceLocator;

import logging.FileLogger;

/**
 * Activity which reads settings from an opened configuration file and asks the user to confirm
 * loading them.
 */
public class SettingsLoaderActivity extends Activity {
    /**
     * Null means nothing may be applied; it is set in onCreate and read in onButtonClick.
     */
    private SettingsMessage pendingSettings;

    /**
     * Reads the settings from the given URI; returns {@code null} if they could not be read.
     */
    private SettingsMessage loadSettings(Uri uri) {
        final MessageParser parser = ServiceLocator.getMessageParser();
        // Try-with-resources closes the stream on every path; a null parse result and an
        // IOException both end in a null return.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            final MessageNode node = parser.parse(inputStream);
            return node != null ? new SettingsMessage(node) : null;
        } catch (IOException e) {
            FileLogger.warnWithThrowable("SettingsLoaderActivity", e, "Failed to read configuration");
        }
        return null;
    }

    public void onButtonClick(View view) {
        // Any button other than OK just closes, and OK with nothing loaded closes without
        // applying.
        if (view.getId() == R.id.btn_ok) {
            if (pendingSettings != null) {
                ServiceLocator.getAgentSettings().applySettings(pendingSettings);
            }
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.verbose("SettingsLoaderActivity", "onCreate");

        setContentView(R.layout.dialog_load_settings);

        TextView messageField = (TextView) findViewById(R.id.tv_message);

        pendingSettings = loadSettings(getIntent().getData());
        if (pendingSettings != null) {
            try {
                // execute must succeed before the confirmation shows; on MissingItemException the
                // settings are dropped so the OK button cannot apply them.
                pendingSettings.execute();
                messageField.setText(getString(R.string.dialog_settings_loader_message_confirmation, pendingSettings.getSiteIdentifier()));
            } catch (MissingItemException e) {
                pendingSettings = null;
                messageField.setText(R.string.dialog_settings_loader_message_error);
            }
        } else {
            messageField.setText(R.string.dialog_settings_loader_message_error);
        }
    }
}
