/*
 * Asks for location permissions and finishes once none is left to ask for. Each permission the
 * user declines goes into the agent settings' denied set, and hasPermission counts an entry there
 * as handled, so a declined permission stops blocking the screen. The button click starts the
 * flow. On Android Q and later, a grant of either foreground permission is followed by a request
 * for background location under code 3, whose result finishes the activity. The denied set is
 * written back after every result that has entries.
 */
package com.welririo.client.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

import java.util.Set;

import logging.FileLogger;

import app.model.ServiceLocator;

import settings.AgentSettings;

public class LocationPermissionActivity extends FragmentActivity {
    // Permissions the user has already declined are kept in the settings and count as handled
    private boolean hasPermission(String permission) {
        int access = ContextCompat.checkSelfPermission(this, permission);
        // A permission counts as handled when it is granted or when it is already in the stored
        // denied set.
        return (access == PackageManager.PERMISSION_GRANTED) || ServiceLocator.getAgentSettings().getDeniedPermissions().contains(permission);
    }

    public void onButtonClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            // Q and later ask for fine and coarse together under code 2. Older releases ask for
            // fine alone under code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissions(new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 2);
            }
            else {
                requestPermissions(new String[] {"android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);

        // The activity finishes at once when fine location is handled and the release is below Q
        // or background location is also handled. Otherwise it stays up and waits for the button.
        if (hasPermission("android.permission.ACCESS_FINE_LOCATION") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION"))) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is recorded and the
        // activity stays open.
        if (grantResults.length == 0) {
            return;
        }
        boolean finish = false;
        AgentSettings settings = ServiceLocator.getAgentSettings();
        // Despite its name, this set holds the denied permissions. New denials are added to it and
        // it is saved at the end.
        Set<String> permissionsGranted = settings.getDeniedPermissions();
        boolean fineGranted, coarseGranted;
        String granted = "granted";
        if (requestCode == 3) {
            boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            FileLogger.debug("LocationPermissionActivity", "Access background location " + (!permissionGranted ? "denied" : granted));
            // A denied background request also marks fine location as denied, so the check in
            // onCreate passes the next time.
            if (!permissionGranted) {
                permissionsGranted.add("android.permission.ACCESS_FINE_LOCATION");
                permissionsGranted.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
            finish = true;
        }
        else {
            fineGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            FileLogger.debug("LocationPermissionActivity", "Access fine location " + (fineGranted ? granted : "denied"));

            if (requestCode == 2) {
                coarseGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                FileLogger.debug("LocationPermissionActivity", "Access coarse location " + (coarseGranted ? granted : "denied"));

                // Example: fine is denied and coarse is granted. Fine and background are added to
                // the set, and because coarse was granted, the background request with code 3 is
                // sent while the activity stays open.
                if (!fineGranted) {
                    permissionsGranted.add("android.permission.ACCESS_FINE_LOCATION");
                    permissionsGranted.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }

                if (!coarseGranted) {
                    permissionsGranted.add("android.permission.ACCESS_COARSE_LOCATION");
                    permissionsGranted.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }

                // A granted foreground location is followed by the background location request
                if (fineGranted || coarseGranted) {
                    requestPermissions(new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"}, 3);
                }
                else {
                    finish = true;
                }
            }
            else if (requestCode == 1) {
                finish = true;
                if (!fineGranted) {
                    permissionsGranted.add("android.permission.ACCESS_FINE_LOCATION");
                }
            }
            else {
                finish = true;
            }
        }

        // The save runs on every path that has results, including the one that has just issued the
        // code 3 request.
        settings.edit().setDeniedPermissions(permissionsGranted).commit();
        if (finish) {
            finish();
        }
    }
}
