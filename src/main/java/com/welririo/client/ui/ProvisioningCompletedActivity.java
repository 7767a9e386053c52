package com.welririo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import logging.FileLogger;

import provisioning.PostProvisioner;

/**
 * Invisible activity which launches the relevant activity when profile provisioning has been completed.
 */
public class ProvisioningCompletedActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.debug("ProvisioningCompletedActivity",
                "onCreate(), received provisioning successful intent -> launching relevant activity");
        PostProvisioner postProvisioner = new PostProvisioner(this);
        // The activity finishes on both paths, so this invisible screen never stays on the back
        // stack. Something is launched only when post-provisioning reports success.
        if (postProvisioner.performPostProvisioningSteps(getIntent())) {
            Intent intent = postProvisioner.createLaunchIntent();
            startActivity(intent);
            finish();
        } else {
            // Post provisioning failed, there is nothing to launch, so simply terminate this activity
            finish();
        }
    }
}
