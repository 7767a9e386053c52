/*
 * Shows a confirm or decline dialog whose texts are picked by the "type" extra and reports the
 * user's answer by broadcast rather than by activity result. For app install and uninstall
 * requests it also announces that the dialog is showing. It listens for a timeout broadcast that
 * closes the dialog when identifier and type match. OK sends OPERATION_CONFIRMED and Cancel or
 * Back send OPERATION_DECLINED, each carrying the identifier and type from the launching intent,
 * followed by finish. A missing type closes the screen at once, while an unknown type or missing
 * required extras throw IllegalArgumentException.
 */
package com.welririo.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.DeviceUtils;
import app.model.InstallSource;

import com.dcmglobal.client.testing.R;

import logging.FileLogger;

public class ConfirmationActivity
        extends FragmentActivity {

    private static final String TAG = "ConfirmationActivity";

    /**
     * Registered only for app_install and app_uninstall and stays null otherwise, which is why
     * onDestroy checks it.
     */
    private BroadcastReceiver timeoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.verbose(TAG, "onCreate()");

        Intent intent = getIntent();

        // Without a type no layout is set and no receiver is registered, so onDestroy has nothing
        // to undo.
        if (!intent.hasExtra("type")) {
            FileLogger.warn(TAG, "Type must be passed in intent extra!");
            finish();
            return;
        }

        // The dialog to show is selected based on the type extra.
        setContentView(R.layout.activity_confirmation);
        final TextView label = (TextView) findViewById(R.id.confirmation_title);
        final TextView summary = (TextView) findViewById(R.id.confirmation_summary);
        final TextView content = (TextView) findViewById(R.id.confirmation_content);

        if ("app_install".equals(intent.getStringExtra("type"))) {

            // The identifier keys the timeout match and every broadcast, and the installation
            // method picks the wording.
            if (!intent.hasExtra("title") || !intent.hasExtra("identifier") || !intent.hasExtra("installation_method")) {
                throw new IllegalArgumentException("Title, package name and installation method must be passed in intent extra!");
            }


            final InstallSource sourceType = (InstallSource) intent.getSerializableExtra("installation_method");
            // A client update uses fixed texts, while other sources put the title extra into the
            // summary.
            final boolean isClientUpdate = (sourceType == InstallSource.CLIENT_UPDATE);

            if (isClientUpdate) {
                label.setText(R.string.title_client_update_confirmation);
                summary.setText(R.string.summary_client_update_confirmation);
            } else {
                label.setText(R.string.title_install_confirmation);
                summary.setText(getString(R.string.summary_install_confirmation, intent.getExtras().getString("title")));
            }

            // An absent or empty message hides the content area; otherwise it is formatted into
            // it.
            String message = intent.hasExtra("message") ? intent.getExtras().getString("message") : null;
            boolean hasMessage = !TextUtils.isEmpty(message);
            if (hasMessage) {
                content.setText(getString(R.string.content_install_confirmation, message));
            }
            content.setVisibility(hasMessage ? View.VISIBLE : View.GONE);

            // Registered here and removed in onDestroy, so a matching timeout can close the dialog
            // for as long as the activity exists.
            timeoutReceiver = new InstallTimeoutReceiver(intent.getStringExtra("identifier"), intent.getStringExtra("type"));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.welririo.client.systemservices.applications.INSTALL_TIMED_OUT");
            DeviceUtils.registerReceiverCompat(this, timeoutReceiver, intentFilter);

            // Send intent that the dialog was shown.
            Intent shownIntent = new Intent("com.welririo.client.systemservices.applications.INSTALL_DIALOG_SHOWN");
            shownIntent.putExtra("identifier", intent.getStringExtra("identifier"));
            shownIntent.putExtra("type", intent.getStringExtra("type"));
            sendBroadcast(shownIntent);
        }
        else if ("undeployment".equals(intent.getStringExtra("type"))) {
            label.setText(R.string.dialog_unenroll_title);
            summary.setText(R.string.dialog_unenroll_message);
            content.setVisibility(View.GONE);
        }
        else if ("main_profile_removal".equals(intent.getStringExtra("type"))) {
            label.setText(R.string.dialog_afw_created_title);
            summary.setText(R.string.dialog_afw_created_body);
            content.setVisibility(View.GONE);
        }
        else if ("app_uninstall".equals(intent.getStringExtra("type"))) {

            // Uninstall needs no installation method but otherwise follows the install path: title
            // in the summary, timeout receiver and shown broadcast.
            if (!intent.hasExtra("title") || !intent.hasExtra("identifier")) {
                throw new IllegalArgumentException("Title and package name must be passed in intent extra!");
            }

            label.setText(R.string.title_uninstall_confirmation);
            summary.setText(getString(R.string.summary_uninstall_confirmation, intent.getExtras().getString("title")));
            content.setVisibility(View.GONE);
            timeoutReceiver = new InstallTimeoutReceiver(intent.getStringExtra("identifier"), intent.getStringExtra("type"));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.welririo.client.systemservices.applications.INSTALL_TIMED_OUT");
            DeviceUtils.registerReceiverCompat(this, timeoutReceiver, intentFilter);

            // Send intent that the dialog was shown.
            Intent shownIntent = new Intent("com.welririo.client.systemservices.applications.INSTALL_DIALOG_SHOWN");
            shownIntent.putExtra("identifier", intent.getStringExtra("identifier"));
            shownIntent.putExtra("type", intent.getStringExtra("type"));
            sendBroadcast(shownIntent);
        } else if ("afw".equals(intent.getStringExtra("type"))) {
            label.setText(R.string.dialog_afw_requested_title);
            summary.setText(R.string.dialog_afw_requested_body);
            content.setVisibility(View.GONE);
        } else {
            // Any type not listed above throws rather than showing an empty dialog.
            throw new IllegalArgumentException("Unknown type:" + intent.getStringExtra("type"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceUtils.ensureServiceRunning(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timeoutReceiver != null) {
            this.unregisterReceiver(timeoutReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back counts as a decline, so leaving this way still sends an answer.
        sendCancelBroadcast();

        finish();
    }

    /**
     * @param aView Clicked button (e.g. "OK", "Cancel").
     */
    public void onButtonClick(View aView) {
        if (aView.getId() == R.id.btn_ok) {
            sendConfirmBroadcast();

            finish();
        } else if (aView.getId() == R.id.btn_cancel) {
            sendCancelBroadcast();

            finish();
        }
    }

    /**
     * For types launched without an identifier extra, the identifier put here is null.
     */
    private void sendCancelBroadcast() {
        FileLogger.verbose(TAG, "sendCancelIntent()");

        Intent intent = new Intent();
        intent.setAction("com.welririo.client.OPERATION_DECLINED");
        intent.putExtra("identifier", getIntent().getStringExtra("identifier"));
        intent.putExtra("type", getIntent().getStringExtra("type"));
        sendBroadcast(intent);
    }

    private void sendConfirmBroadcast() {
        FileLogger.verbose(TAG, "sendConfirmIntent()");

        Intent intent = new Intent();
        intent.setAction("com.welririo.client.OPERATION_CONFIRMED");
        intent.putExtra("identifier", getIntent().getStringExtra("identifier"));
        intent.putExtra("type", getIntent().getStringExtra("type"));
        sendBroadcast(intent);
    }

    /**
     * Class for receiving intents about install dialog timing out.
     */
    private class InstallTimeoutReceiver extends BroadcastReceiver {
        /**
         * Fixed at creation from the launching intent and compared against each timeout broadcast.
         */
        private final String identifier;
        private final String type;

        public InstallTimeoutReceiver(String identifier, String type) {
            this.identifier = identifier;
            this.type = type;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both values must match, so a timeout for another package, or for an install when
            // this is an uninstall, leaves this dialog open.
            if (identifier.equals(intent.getStringExtra("identifier"))
                    && type.equals(intent.getStringExtra("type"))) {
                ConfirmationActivity.this.finish();
            }
        }
    }
}
