/*
 * Handles device administration events for the client. Most callbacks only log; the ones with
 * logic start the agent service and Knox initialization on enable, and on password change
 * re-validate the password through two policy objects from ServiceLocator, cancelling a
 * notification when either one throws. On pre-O devices, finishing profile provisioning runs the
 * post-provisioning steps and then launches an activity. onReceive first lets the base class
 * dispatch to these callbacks, then handles two raw actions: marking the managed profile
 * provisioned in the shared AgentSettings, and exiting kiosk mode.
 */
package com.welririo.client.admin;

import android.annotation.TargetApi;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.dcmglobal.client.testing.R;

import kiosk.KioskModeRunner;

import logging.FileLogger;

import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import device.policy.PolicyException;

import provisioning.PostProvisioner;

import safe.application.KnoxActivator;

import settings.AgentSettings;

import app.notification.NotificationSender;

/**
 * Receiver for device administration events.
 */
public class AdminReceiver extends DeviceAdminReceiver
{
	public static final String TAG = "AdminReceiver";

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent)
	{
		FileLogger.verbose(TAG, "onDisableRequested()");
		// The returned text is what the system shows the user as a warning before device admin is
		// turned off.
		return context.getText(R.string.description_disable_device_admin);
	}

	@Override
	public void onDisabled(Context context, Intent intent)
	{
		FileLogger.verbose(TAG, "Device administration disabled");
		// Notification id 80 is also cancelled in onPasswordChanged whenever password validation
		// throws PolicyException.
		ServiceLocator.getNotificationSender().cancelNotification(80);
	}

	@Override
	public void onEnabled(Context context, Intent intent)
	{
		FileLogger.verbose(TAG, "Device administration enabled");
		DeviceUtils.ensureServiceRunning(context);
		// A ProvisioningException from Knox initialization is swallowed, so enabling still
		// completes once the service has been started.
		try {
			KnoxActivator.initialize(context);
		} catch (ProvisioningException e) {
			// Ignored
		}
	}

	@Override
	public void onLockTaskModeEntering(Context context, Intent intent, String pkg)
	{
		FileLogger.debug(TAG, "onLockTaskModeEntering(), pkg=" + pkg);
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent)
	{
		FileLogger.verbose(TAG, "onPasswordChanged(), intent: " + intent);
		NotificationSender cs = ServiceLocator.getNotificationSender();
		try {
			ServiceLocator.getDevicePolicyController().validateCurrentPassword();
		} catch (PolicyException e) {
			FileLogger.warn(TAG, "Device administration disabled, removing notification");
			cs.cancelNotification(80);
		}
		
		// This block runs even if the first validation threw, so each notification is checked
		// separately and both ids 80 and 130 can be cancelled in one call.
		try {
			// Never taken; keeps the ProvisioningException handler below valid
			if (false) {
				throw (ProvisioningException) null;
			}
			ServiceLocator.getDevicePolicyCallbacks().validateCurrentPassword();
		}
		catch(ProvisioningException e) {
			FileLogger.warn(TAG, "Profile password not supported in this version, removing notification");
			cs.cancelNotification(130);
		}
		catch (PolicyException e) {
			FileLogger.warn(TAG, "Device administration disabled, removing notification");
			cs.cancelNotification(80);
		}
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent)
	{
		FileLogger.verbose(TAG, "onPasswordFailed()");
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent)
	{
		FileLogger.verbose(TAG, "onPasswordSucceeded()");
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onProfileProvisioningComplete(Context context, Intent intent)
	{
		FileLogger.debug(TAG, "onProfileProvisioningComplete()");
		// On Android O and later this callback returns at once and does no post-provisioning work
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return;
		}
		PostProvisioner postProvisioner = new PostProvisioner(context);
		// If the post-provisioning steps report failure, no launch activity is started.
		if (!postProvisioner.performPostProvisioningSteps(intent)) {
			return;
		}

		context.startActivity(postProvisioner.createLaunchIntent());
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		FileLogger.debug(TAG, "onReceive(), action=" + intent.getAction());
		// The base class dispatches standard admin actions to the typed callbacks above before the
		// custom actions below are checked.
		super.onReceive(context, intent);
		
		final String action = intent.getAction();
		if (action == null) {
			return;
		}

		if (action.equals("android.app.action.MANAGED_PROFILE_PROVISIONED")) {
			FileLogger.debug(TAG, "Marking managed profile provisioned as completed to settings");
			AgentSettings settings = ServiceLocator.getAgentSettings();
			// Both flags go into one editor and are committed together.
			settings.edit()
				.setManagedProfileProvisioningComplete(true)
				.setProvisioningCompleted(true)
				.commit();

			if (settings.shouldDisablePersonalProfileClient()) {
				FileLogger.debug(TAG, "Disabling personal profile client");
				// Disables this app's own package, using the package name taken from the context,
				// with flags 0.
				context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

			}
		}

		else if (action.equals("android.app.action.LOCK_TASK_EXITING")) {
			FileLogger.verbose(TAG, "onLockTaskModeExiting");
			KioskModeRunner.getInstance().handleKioskModeExit(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public void onPasswordFailed(Context context, Intent intent, UserHandle user)
	{
		FileLogger.verbose(TAG, "onPasswordFailed(UserHandle)");
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public void onPasswordSucceeded(Context context, Intent intent, UserHandle user)
	{
		FileLogger.verbose(TAG, "onPasswordSucceeded(UserHandle)");
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public void onPasswordChanged(Context context, Intent intent, UserHandle user)
	{
		FileLogger.verbose(TAG, "onPasswordChanged(UserHandle)");
		// Delegates to the single-user variant so both entry points share the same validation and
		// notification handling.
		onPasswordChanged(context, intent);
	}

	public static ComponentName getComponentName(Context c)
	{
		return new ComponentName(c.getApplicationContext(), AdminReceiver.class);
	}
}
