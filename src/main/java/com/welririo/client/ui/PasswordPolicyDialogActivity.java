package com.welririo.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dcmglobal.client.testing.R;

import app.model.DeviceUtils;
import app.model.ManagementMode;
import app.model.PasswordTarget;

/**
 * Activity that shows the password policy dialog and opens the password settings.
 */
public class PasswordPolicyDialogActivity extends Activity {

    /**
     * The dialog to show the message.
     */
    private AlertDialog dialog;

    /**
     * Resolves the intent action to start if the user chose to open the password settings using
     * the OK button.
     *
     * @param intent Intent used to start this activity.
     * @return Intent action to use to start password settings.
     */
    private String resolvePasswordAction(Intent intent) {
        // Profile owner and work profile on COD use the parent profile password action unless the
        // target is PROFILE. Example: PROFILE_OWNER with target PROFILE gives SET_NEW_PASSWORD.
        // Any other mode always gives SET_NEW_PASSWORD.
        String password_target = intent.getStringExtra("password_target");
        ManagementMode managementType = DeviceUtils.getManagementType(this);
        if ((managementType.equals(ManagementMode.PROFILE_OWNER)
            || managementType.equals(ManagementMode.WORK_PROFILE_ON_COD)) &&
            !PasswordTarget.fromString(password_target).equals(PasswordTarget.PROFILE)) {
            return "android.app.action.SET_NEW_PARENT_PROFILE_PASSWORD";
        }
        return "android.app.action.SET_NEW_PASSWORD";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String passwordAction = resolvePasswordAction(getIntent());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_password_policy_title);
        builder.setMessage(R.string.dialog_password_policy_contents);
        // The dialog cannot be cancelled, so OK is the only way out, and OK both opens settings
        // and finishes.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
            (dialog, which) -> launchPasswordSettings(passwordAction, dialog, which));
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles on configuration changed.
     *
     * @param newConfig The new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Call super
        super.onConfigurationChanged(newConfig);
        // Do nothing, we'll keep dialog as is
    }

    /**
     * Handles destroy. Dismisses the dialog to avoid leaking windows.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
    }


    /**
     * Starts the appropriate password settings.
     *
     * @param passwordAction The action to use as string
     */
    private void launchPasswordSettings(String passwordAction, DialogInterface dialog, int which) {
        Intent intent = new Intent(passwordAction);
        // The settings screen runs in its own task, separate from this activity, which finishes
        // right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
