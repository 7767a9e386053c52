/*
 * Shows a title and message passed in the launching intent and closes on OK, with extra behaviour
 * chosen by the "type" extra. "alarm_sound" plays an alarm when the dialog opens, and "custom"
 * marks the stored notification message acknowledged when the activity is destroyed. On API 26+
 * "reset_password_token" first sends the user through device credential confirmation. The result
 * of that confirmation, request code 250, decides whether the reset password token status becomes
 * ACTIVE_WAITING_FOR_ACK or INACTIVE.
 */
package com.welririo.client.ui;

import app.data.PendingMessage;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.ConfigStore;
import app.database.DatabaseFactory;

import app.model.ActivationState;
import app.model.DeviceUtils;
import app.model.ManagementMode;
import app.model.MessageState;
import app.model.ProvisioningException;
import app.model.ServiceLocator;

import com.dcmglobal.client.testing.R;

import device.policy.PolicyException;
import device.policy.PolicyException2;

import java.util.Calendar;
import java.util.TimeZone;

import logging.FileLogger;

/**
 * Displays a simple dialog with a title, message (body) and an ok button.
 */
public class GenericDialogActivity
        extends FragmentActivity {

    private static final String TAG = "GenericDialogActivity";

    /**
     * Called when returning from the device credential confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 250 on API 26+ is the credential check started by onButtonClick. A non-OK result
        // changes nothing and the dialog just closes.
        if ((Build.VERSION.SDK_INT >= 26) && (requestCode == 250)) {

            if (resultCode == RESULT_OK)
                try {
                    ManagementMode profileOwner = DeviceUtils.getManagementType(GenericDialogActivity.this);
                    // PROFILE_OWNER and WORK_PROFILE_ON_COD query and clear the token through the
                    // policy callbacks, and other modes use the device policy controller.
                    boolean usesProfileOwner = profileOwner == ManagementMode.PROFILE_OWNER || profileOwner == ManagementMode.WORK_PROFILE_ON_COD;

                    // Try to set the password token; clear it if that fails.
                    if (usesProfileOwner ? ServiceLocator.getDevicePolicyCallbacks().isResetPasswordTokenActive() : ServiceLocator.getDevicePolicyController().isResetPasswordTokenActive()) {
                        ServiceLocator.getAgentSettings().edit()
                                .setResetPasswordTokenStatus(ActivationState.ACTIVE_WAITING_FOR_ACK)
                                .commit();
                    } else {
                        ServiceLocator.getAgentSettings().edit()
                                .setResetPasswordTokenStatus(ActivationState.INACTIVE)
                                .commit();

                        if (usesProfileOwner) {
                            ServiceLocator.getDevicePolicyCallbacks().clearResetPasswordToken();
                        } else {
                            ServiceLocator.getDevicePolicyController().clearResetPasswordToken();
                        }
                    }

                    // Reached only when no exception was thrown, so a policy failure leaves
                    // notification 160 in place.
                    ServiceLocator.getNotificationSender().cancelNotification(160);
                } catch (PolicyException2 aEx) {
                    FileLogger.warnWithThrowable(TAG, aEx, "Failed to clear or set password token");
                } catch (ProvisioningException | PolicyException aEx) {
                    FileLogger.warnThrowable(TAG, aEx);
                }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Closes in every case, including unrelated request codes passed to super.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FileLogger.verbose(TAG, "onCreate()");

        Intent intent = getIntent();

        // Missing title or message closes before any layout is set. onDestroy still runs its
        // custom-type handling.
        if (!intent.hasExtra("title") || !intent.hasExtra("message")) {
            FileLogger.warn(TAG, "Title and message must be passed in intent extra!");
            finish();
            return;
        }

        setContentView(R.layout.activity_generic_dialog);

        TextView title = findViewById(R.id.message_title);
        TextView body = findViewById(R.id.message_body);

        // The type comparisons here and in onDestroy ignore case.
        if (intent.hasExtra("type") && "alarm_sound".equalsIgnoreCase(intent.getStringExtra("type"))) {
            ServiceLocator.getCertificateManager().playAlarm();
        }
        title.setText(intent.getStringExtra("title"));
        body.setText(intent.getStringExtra("message"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent intent = getIntent();

        if (intent.hasExtra("type") && "custom".equalsIgnoreCase(intent.getStringExtra("type"))) {
            // An intent without the identifier extra looks up id 0, and a missing record is only
            // logged.
            long id = intent.getLongExtra("identifier", 0);

            ConfigStore db = DatabaseFactory.createNotificationMessageDatabase(this);

            PendingMessage msg = db.loadById(id);
            if (msg == null) {
                FileLogger.warn(TAG, "Unable to load notification message from database, id=" + id);
            } else {
                // The message is marked acknowledged and unreported with a UTC end time before it
                // is saved.
                msg.setStatus(MessageState.ACKNOWLEDGED);
                msg.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                msg.setCurrentStatusReported(false);
                db.saveConfig(msg);

                DeviceUtils.wakeUpForQuery();
            }

            db.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @param aView Clicked button (e.g. "OK").
     */
    public void onButtonClick(View aView) {

        // Stays true unless the credential screen was launched, in which case the dialog remains
        // open until onActivityResult closes it.
        boolean closeTopActivity = true;

        Intent intent = getIntent();
        // For Oreo and later, ask user to confirm the device credential before resetting the password token.
        if ((Build.VERSION.SDK_INT >= 26)
                && (intent.hasExtra("type")
                    && ("reset_password_token".equalsIgnoreCase(intent.getStringExtra("type"))))) {

                Intent confirmationActivity = getSystemService(KeyguardManager.class)
                                                        .createConfirmDeviceCredentialIntent(null, null);
                // KeyguardManager returns null when the device has no secure lock screen, and the
                // dialog then closes without touching the token.
                if (confirmationActivity != null) {
                    startActivityForResult(confirmationActivity, 250);
                    closeTopActivity = false;
                }
        }

        if (closeTopActivity) {
            finish();
        }
    }

}
