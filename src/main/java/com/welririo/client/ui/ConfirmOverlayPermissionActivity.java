/*
 * Asks the user to grant the draw-over-other-apps permission by opening the system overlay
 * settings screen for this package, then reacts once the permission is in place. The OK button
 * opens that screen through an activity result launcher. Settings.canDrawOverlays is checked when
 * the result comes back and on every resume. On success it shows a toast, cancels notification
 * 180, asks the policy handler to process pending deployments and closes, while Cancel just
 * closes.
 */
package com.welririo.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import app.model.ServiceLocator;

import app.ui.binding.ConfirmOverlayPermissionBinding;

import com.dcmglobal.client.testing.R;

public class ConfirmOverlayPermissionActivity extends FragmentActivity {

    private ConfirmOverlayPermissionBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ConfirmOverlayPermissionBinding.inflate(getLayoutInflater());
        final View rootView = binding.getRoot();
        setContentView(rootView);

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started. The OK button listener captures this launcher.
        final var launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::handleOverlayPermissionResult);

        binding.okButton.setOnClickListener(v -> launchOverlaySettings(launcher, v));
        binding.cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers a grant made while this screen was in the background, so the success steps do not
        // rely only on the result callback.
        if (Settings.canDrawOverlays(this)) {
            Toast.makeText(this, R.string.overlay_permission_request_successful, Toast.LENGTH_SHORT).show();
            ServiceLocator.getNotificationSender().cancelNotification(180);
            ServiceLocator.getPolicyHandler().processPendingDeployments();
            finish();
        }
    }

    private void handleOverlayPermissionResult(final ActivityResult activityResult) {
        // The ActivityResult itself is ignored and the live permission state alone decides.
        // Leaving settings without granting shows the failure toast and keeps this screen open.
        if (Settings.canDrawOverlays(this)) {
            Toast.makeText(this, R.string.overlay_permission_request_successful, Toast.LENGTH_SHORT).show();
            ServiceLocator.getNotificationSender().cancelNotification(180);
            ServiceLocator.getPolicyHandler().processPendingDeployments();
            finish();
        } else {
            Toast.makeText(this, R.string.overlay_permission_request_unsuccessful, Toast.LENGTH_SHORT).show();
        }
    }

    private void launchOverlaySettings(ActivityResultLauncher<Intent> launcher, View v) {
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);    // Built-in system screen
        // The package URI targets this app's entry in the overlay settings screen.
        intent.setData(Uri.fromParts("package", getPackageName(), null));

        launcher.launch(intent);
    }

    private void onCancelClick(View v) {
        finish();
    }
}
