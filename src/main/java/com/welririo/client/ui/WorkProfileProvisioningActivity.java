/*
 * Shows a screen with a button that starts managed-profile provisioning through
 * ProvisionManagedProfileContract, plus a developer message built from the package name. The
 * launcher is set up when the activity is constructed, and the button click only launches it.
 */
package com.welririo.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

import provisioning.ProvisionManagedProfileContract;

import logging.FileLogger;

public class WorkProfileProvisioningActivity extends FragmentActivity {

    /**
     * Registered as a field initializer so it exists before the activity is started, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher profileLauncher = registerForActivityResult(new ProvisionManagedProfileContract(),
            isProvisioned -> onProfileResult(isProvisioned));

    /**
     * Callback for the profile launcher; the result is currently ignored.
     * @param isProvisioned result of the profile provisioning
     */
    private static void onProfileResult(Boolean isProvisioned) {
    }

    /**
     * Click handler for the profile creation button, launches the profile provisioning.
     */
    private void onCreateProfileClick(View view) {
        // The contract is launched with a null input.
        profileLauncher.launch(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLogger.verbose("WorkProfilePromptActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_profile_provisioning);
        // The listener is set in code because the click handler is private.
        findViewById(R.id.btn_create_profile).setOnClickListener(view -> onCreateProfileClick(view));
        TextView devMessage = (TextView) findViewById(R.id.text_dev);
        // The package name fills the format argument of the developer text, which is then made
        // visible.
        devMessage.setText(getString(R.string.work_profile_dev_text, getPackageName()));
        devMessage.setVisibility(View.VISIBLE);
    }
}
