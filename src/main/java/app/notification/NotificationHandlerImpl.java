/*
 * Turns each kind of device-management event into a posted notification. Each method builds an
 * Intent for the screen to open, fills its extras, picks a notification id and a channel, and
 * hands all of this to the NotificationSender, which wraps the Intent in a PendingIntent. Fixed
 * ids between 70 and 180 mean a repeat of the same event replaces the earlier notification. App
 * install, app uninstall and custom messages derive their ids from string hashes, so several of
 * them can coexist. Two methods also touch stored state: the reset-token method records that its
 * notification was shown, and the custom-message method saves the message record before posting.
 */
package app.notification;

import app.data.PendingMessage;

import android.content.Context;
import android.content.Intent;

import com.dcmglobal.client.testing.R;
import com.welririo.client.ui.ConfirmFilePermissionActivity;
import com.welririo.client.ui.ConfirmOverlayPermissionActivity;
import com.welririo.client.ui.ConfirmProfileProvisionActivity;
import com.welririo.client.ui.ConfirmStorageEncryptionActivity;
import com.welririo.client.ui.ConfirmationActivity;
import com.welririo.client.ui.GenericDialogActivity;
import com.welririo.client.ui.MainActivity;
import com.welririo.client.ui.ManagedAccountActivity;
import com.welririo.client.ui.PasswordPolicyDialogActivity;

import app.model.InstallSource;
import app.model.ManagementMode;
import app.model.MessageState;
import app.model.PasswordTarget;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import app.model.ActivationState;

import app.database.ConfigStore;
import app.database.DatabaseFactory;

import logging.FileLogger;

class NotificationHandlerImpl implements NotificationHandler {
	private final Context context;
	private final NotificationSender notificationSender;

	public NotificationHandlerImpl(Context aContext, NotificationSender aNotificationSender)
	{
		// Both arguments are required; rejecting null here keeps every show method free of its own
		// null checks.
		if(aContext == null || aNotificationSender == null)
			throw new IllegalArgumentException("Parameters can't be NULL");
		this.context = aContext;
		notificationSender = aNotificationSender;
	}
	@Override
	public void showPasswordResetTokenNotification() {
		FileLogger.debug("NotificationHandler", "showPasswordResetTokenNotification()");

		Intent activity = new Intent(context, GenericDialogActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP brings
		// an existing instance forward instead of stacking another one.
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("title", context.getString(R.string.dialog_generic_reset_password_token_title));
		activity.putExtra("message", context.getString(R.string.dialog_generic_reset_password_token_body));
		activity.putExtra("type", "reset_password_token");
		notificationSender.showNotification(160, context.getString(R.string.notification_body_reset_password_token), activity, false,
				"channel_high_priority");
		// Runs after posting and commits synchronously, so the stored status reads
		// INACTIVE_NOTIFICATION_SHOWN once this method returns.
		ServiceLocator.getAgentSettings().edit().setResetPasswordTokenStatus(ActivationState.INACTIVE_NOTIFICATION_SHOWN).commit();
	}
	@Override
	public void showFilePermissionNotification() {
		FileLogger.debug("NotificationHandler", "showFilePermissionNotification()");

		Intent activity = new Intent(context, ConfirmFilePermissionActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationSender.showNotification(170, context.getString(R.string.notification_body_files_permission),
				activity, false, "channel_normal_priority");
	}
	@Override
	public void showUnenrollmentNotification() {
		FileLogger.debug("NotificationHandler", "showUnenrollmentNotification()");

		Intent activity = new Intent(context, ConfirmationActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("type", "undeployment");
		// Id 70 is shared with showMainProfileRemovalNotification, so whichever of the two is
		// raised later replaces the other.
		notificationSender.showNotification(70, context.getString(R.string.notification_body_unenrollment), activity, true,
				"channel_high_priority");
	}

	@Override
	public void showPlayAlarmSoundNotification() {
		FileLogger.debug("NotificationHandler", "showPlayAlarmSoundNotification()");

		Intent activity = new Intent(context, GenericDialogActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("title", context.getString(R.string.dialog_generic_play_alarm_sound_title));
		activity.putExtra("message", context.getString(R.string.dialog_generic_play_alarm_sound_body));
		activity.putExtra("type", "alarm_sound");

		// Posting on channel_alarm makes the sender add the alarm sound, the insistent flag and a
		// timeout.
		notificationSender.showNotification(140, context.getString(R.string.notification_body_play_alarm_sound), activity,
				true, "channel_alarm");
	}

	@Override
	public void showProvisionManagedProfileNotification(Long aId) {
		FileLogger.debug("NotificationHandler", "showProvisionManagedProfileNotification(), id: " + aId);

		final Intent activity = new Intent(context, ConfirmProfileProvisionActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("title", context.getString(R.string.dialog_afw_requested_title));
		activity.putExtra("message", context.getString(R.string.dialog_afw_requested_body));
		activity.putExtra("type", "afw");
		activity.putExtra("deployment_id", aId);

		notificationSender.showNotification(120,
				context.getString(R.string.notification_body_afw_profile), activity, false, "channel_high_priority");
	}

	@Override
	public void showApplicationUninstallNotification(String aTitle, String aIdentifier) {
		FileLogger.debug("NotificationHandler", "showApplicationUninstallNotification()");

		Intent activity = new Intent(context, ConfirmationActivity.class);
		// MULTIPLE_TASK together with NEW_TASK opens a separate task per request, so confirmations
		// for several apps can be open at once instead of replacing each other.
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.putExtra("title", aTitle);
		activity.putExtra("identifier", aIdentifier);
		activity.putExtra("type", "app_uninstall");

		// The id is the identifier's hash, so a second uninstall request for the same app replaces
		// the first. An install notification for the same identifier gets the same hash and would
		// replace it as well.
		notificationSender.showNotification(aIdentifier.hashCode(), context.getString(R.string.notification_body_app_uninstall, aTitle), activity, true, "channel_normal_priority");
	}

	@Override
	public void showMainProfileRemovalNotification() {
		FileLogger.debug("NotificationHandler", "showMainProfileRemovalNotification()");

		Intent activity = new Intent(context, ConfirmationActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("type", "main_profile_removal");
		notificationSender.showNotification(70, context.getString(R.string.notification_body_unenrollment_mainprofile), activity,
				true, "channel_high_priority");
	}

	@Override
	public void showLocationTrackingNotification() {
		FileLogger.debug("NotificationHandler", "showLocationTrackingNotification()");

		Intent activity = new Intent(context, GenericDialogActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("title", context.getString(R.string.dialog_generic_location_tracking_enabled_title));
		activity.putExtra("message", context.getString(R.string.dialog_generic_location_tracking_enabled_body));

		// Unlike the other GenericDialogActivity intents, no type extra is set here.
		notificationSender.showNotification(100, context.getString(R.string.notification_body_location_tracking), activity,
				true, "channel_normal_priority");
	}

	@Override
	public void showStorageEncryptionNotification(String aIdentifier) {
		FileLogger.debug("NotificationHandler", "showStorageEncryptionNotification()");

		Intent activity = new Intent(context, ConfirmStorageEncryptionActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("identifier", aIdentifier);

		// Not auto-cancelled: because the sender makes every notification ongoing, this one stays
		// after a tap until id 110 is cancelled.
		notificationSender.showNotification(110, context.getString(R.string.notification_body_storage_encryption), activity,
				false, "channel_normal_priority");
	}

	@Override
	public void showPasswordChangeNotification(PasswordTarget aTarget) {
		FileLogger.debug("NotificationHandler", "showPasswordChangeNotification()");
		final Intent activity = new Intent(context, PasswordPolicyDialogActivity.class);
		// aTarget must be non-null, since getCode and equals are called on it.
		activity.putExtra("password_target", aTarget.getCode());
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String text = "";
		int notificationId = 0;
		// Profile password changes use id 130 and every other target uses id 80, so a profile
		// request and a device password request can be shown side by side.
		if (aTarget.equals(PasswordTarget.PROFILE))
		{
			text = context.getString(R.string.notification_body_change_profile_password);
			notificationId = 130;
		}
		else
		{
			text = context.getString(R.string.notification_body_change_password);
			notificationId = 80;
		}
		notificationSender.showNotification(notificationId, text, activity, false, "channel_normal_priority");
	}

	@Override
	public void showCustomNotification(long aId, String aMessage) {
		FileLogger.debug("NotificationHandler", "showCustomNotification(), aMessageId=" + aId);

		ConfigStore db = DatabaseFactory.createNotificationMessageDatabase(context);
		// Reuses the stored record for aId when one exists; otherwise a new record is created with
		// that id, so this method both inserts and updates.
		PendingMessage notificationMessage = db.loadById(aId);
		if (notificationMessage == null)
		{
			notificationMessage = new PendingMessage();
			notificationMessage.setMessageId(aId);
		}
		
		notificationMessage.setStatus(MessageState.NOTIFICATION_CREATED);
		notificationMessage.setMessage(aMessage);
		// Marks the new NOTIFICATION_CREATED status as not yet reported.
		notificationMessage.setCurrentStatusReported(false);
		db.saveConfig(notificationMessage);
		DeviceUtils.wakeUpForQuery();
		db.close();

		final Intent activity = new Intent(context, GenericDialogActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.putExtra("title", context.getString(R.string.dialog_generic_custom_notification_title));
		activity.putExtra("message", aMessage);
		activity.putExtra("type", "custom");
		// aId travels in the Intent as identifier, while the notification id below is derived from
		// the text.
		activity.putExtra("identifier", aId);

		// The id comes from aMessage.hashCode(), not from aId, so two messages with equal text
		// share one slot and the later one replaces the earlier.
		notificationSender.showNotification(aMessage.hashCode(), context.getString(R.string.notification_body_custom_notification), activity, true, "channel_normal_priority");
	}
	@Override
	public void showApplicationInstallNotification(String aTitle, String aMessage, String aIdentifier, InstallSource aInstallationMethod) {
		FileLogger.debug("NotificationHandler", "showApplicationInstallNotification()");

		Intent activity = new Intent(context, ConfirmationActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.putExtra("title", aTitle);
		activity.putExtra("message", aMessage);
		activity.putExtra("identifier", aIdentifier);
		activity.putExtra("type", "app_install");
		activity.putExtra("installation_method", aInstallationMethod);

		// Uses the same hash-based id scheme as uninstall; the title is formatted into the body
		// string.
		notificationSender.showNotification(aIdentifier.hashCode(), context.getString(R.string.notification_body_app_install, aTitle), activity, true, "channel_normal_priority");
	}

	@Override
	public void showProvisionManagedAccountNotification(Long aId) {
		FileLogger.debug("NotificationHandler", "showProvisionManagedAccountNotification(), id: " + aId);

		final Intent activity = new Intent(context, ManagedAccountActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.putExtra("deployment_id", aId);
		notificationSender.showNotification(150,
				context.getString(R.string.notification_body_afw_device), activity, false, "channel_high_priority");
	}

	@Override
	public void showOverlayPermissionNotification() {
		FileLogger.debug("NotificationHandler", "showOverlayPermissionNofication()");

		Intent activity = new Intent(context, ConfirmOverlayPermissionActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationSender.showNotification(180,
				context.getString(R.string.overlay_permission_request_notification_title), activity, false, "channel_normal_priority");
	}

	@Override
	public void showSafeNotification() {
		FileLogger.debug("NotificationHandler", "showSAFENotification()");
		final ManagementMode management = DeviceUtils.getManagementType(context);
		// Nothing is posted when the device is a profile owner; device owners get their own text
		// and every other mode gets the generic one.
		if (management.equals(ManagementMode.PROFILE_OWNER))
			return;

		// Unlike the other methods, no launch flags are set; the check_administration_rights extra
		// is what MainActivity receives.
		final Intent activity = new Intent(context, MainActivity.class);
		activity.putExtra("check_administration_rights", true);
		final String text = ManagementMode.DEVICE_OWNER.equals(management) ? context.getString(R.string.notification_body_enable_safe_device_owner)
																     : context.getString(R.string.notification_body_enable_safe);
		notificationSender.showNotification(90, text, activity, true, "channel_high_priority");
	}
}
