/*
 * Confirmation screen that asks for all-files access so that file deployments waiting on that
 * permission can go ahead. OK cancels notification 170 and opens the system all-files-access
 * settings page for this app, while Back and Cancel only close the screen and record nothing.
 * onResume runs again when the user returns from settings; once access is granted, it processes
 * the waiting deployments through the file deployment API and finishes.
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

public class ConfirmFilePermissionActivity extends FragmentActivity {
	/**
	 * Reached only when opening the settings page throws. The error flag is only logged and
	 * nothing is stored in settings.
	 */
	private void cancelPermissionRequest(boolean aError) {
		FileLogger.verbose("ConfirmFilePermissionActivity", "cancel(), error=" + aError);
		ServiceLocator.getNotificationSender().cancelNotification(170);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onButtonClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			try {
				// The notification is cancelled before the settings page opens, so it is gone even
				// if the user never grants access.
				ServiceLocator.getNotificationSender().cancelNotification(170);
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.fromParts("package", this.getPackageName(), null));
				startActivity(intent);
			}
			catch (SecurityException e) {
				FileLogger.errorWithThrowable("ConfirmFilePermissionActivity", e, "Error when showing file permission dialog");
				cancelPermissionRequest(true);
			}
		}
		else if (view.getId() == R.id.btn_cancel) {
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
		FileLogger.verbose("ConfirmFilePermissionActivity", "onCreate()");
		setContentView(R.layout.activity_confirmation);
		((TextView) findViewById(R.id.confirmation_title)).setText(R.string.dialog_file_permission_required_title);
		((TextView) findViewById(R.id.confirmation_summary)).setText(R.string.dialog_file_permission_required_body);
		((TextView) findViewById(R.id.confirmation_content)).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceUtils.ensureServiceRunning(this);
		// Checked on every resume, so granting access in settings and coming back is enough to
		// continue.
		if (Environment.isExternalStorageManager()) {
			FileLogger.debug("ConfirmFilePermissionActivity", "Got all files permission, processing file deployments waiting for permission");
			ServiceLocator.getFileDeploymentApi().processDeploymentsWaitingForPermission();
			// Finishes only after the waiting deployments have been handed off; without access the
			// screen stays open.
			finish();
		}
	}
}
