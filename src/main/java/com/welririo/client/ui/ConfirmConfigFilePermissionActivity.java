/*
 * Confirmation screen that asks for all-files access before a configuration file can be read. OK
 * opens the system all-files-access settings page for this app. Cancel, Back, or a
 * SecurityException while opening that page records in the agent settings that the request was
 * declined. onResume finishes the screen as soon as access is granted, which also covers the
 * return from the settings page.
 */
package com.welririo.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

import app.model.ServiceLocator;
import app.model.DeviceUtils;

import logging.FileLogger;

public class ConfirmConfigFilePermissionActivity extends FragmentActivity {
	/**
	 * The error flag is only logged, so a failure to open settings and a user cancel store the
	 * same setting.
	 */
	private void cancelPermissionRequest(boolean aError) {
		FileLogger.verbose("ConfirmConfigFilePermissionActivity", "cancel(), error=" + aError);
		// Remember that the configuration file permission request was cancelled.
		ServiceLocator.getAgentSettings().edit()
			.setConfigFilePermissionDenied(true)
			.commit();
	}

	@Override
	public void onBackPressed() {
		cancelPermissionRequest(false);
		finish();
	}

	public void onButtonClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				// The package URI points the settings page at this app's own entry.
				intent.setData(Uri.fromParts("package", this.getPackageName(), null));
				startActivity(intent);
			}
			catch (SecurityException e) {
				FileLogger.errorWithThrowable("ConfirmConfigFilePermissionActivity", e, "Error when showing file permission dialog");
				// The denial is recorded, but the screen stays open because finish is not called
				// here.
				cancelPermissionRequest(true);
			}
		}
		else if (view.getId() == R.id.btn_cancel) {
			cancelPermissionRequest(false);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.verbose("ConfirmConfigFilePermissionActivity", "onCreate()");
		setContentView(R.layout.activity_confirmation);
		((TextView) findViewById(R.id.confirmation_title)).setText(R.string.dialog_file_permission_required_title);
		((TextView) findViewById(R.id.confirmation_summary)).setText(R.string.dialog_config_file_permission_required_body);
		((TextView) findViewById(R.id.confirmation_content)).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, before the permission check.
		DeviceUtils.ensureServiceRunning(this);
		if (Environment.isExternalStorageManager()) {
			FileLogger.debug("ConfirmConfigFilePermissionActivity", "Got all files permission, trying to read configuration file");
			// Without access the screen stays open, so the user can try again or cancel.
			finish();
		}
	}
}
