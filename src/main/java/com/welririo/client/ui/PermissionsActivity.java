package com.welririo.client.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dcmglobal.client.testing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import settings.AgentSettings;

import app.model.ServiceLocator;

import logging.FileLogger;

/**
 * All in one activity for requesting dangerous runtime permissions in Android 6+. The activity shows a list of to be
 * requested permissions and requests them all at once.
 */
public class PermissionsActivity extends FragmentActivity {

    /**
     * The permission names that need to be requested at runtime.
     */
    private String[] permissionNames;

    /**
     * The human readable text for requested permissions.
     */
    private CharSequence[] permissionDescriptions;

    /**
     * Go through and collect list of permissions needed to be given for app at runtime in Android 6+.
     */
    private void collectPermissions() {
        // List of permissions to be requested with their descriptions.
        final Map<String, CharSequence> permissionsToBeRequested = new HashMap<>();
        // Camera is asked for only when the camera is not disabled in settings. Notifications are
        // asked for only from API 33.
        AgentSettings securitySettings = ServiceLocator.getAgentSettings();

        if (!securitySettings.isCameraDisabled()) {
            permissionsToBeRequested.put(Manifest.permission.CAMERA,
                getText(R.string.permission_description_camera));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToBeRequested.put(Manifest.permission.POST_NOTIFICATIONS,
                getText(R.string.permission_description_notifications));
        }
        permissionsToBeRequested.put(Manifest.permission.READ_PHONE_STATE,
            getText(R.string.permission_description_read_phone_state));
        permissionsToBeRequested.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            getText(R.string.permission_description_storage));
        permissionsToBeRequested.put(Manifest.permission.READ_CONTACTS,
            getText(R.string.permission_description_contacts));
        // WRITE_CONTACTS has no description. It is requested together with the others but gets no
        // row in the list, because nulls are dropped below.
        permissionsToBeRequested.put(Manifest.permission.WRITE_CONTACTS,
            null);

        // Get list of permissions that have been denied by the user and skip them as well
        Set<String> deniedPermissions = securitySettings.getDeniedPermissions();

        // Iterate over permission declaration entries and remove unrequested permissions from the list
        Iterator<Map.Entry<String, CharSequence>> iterator = permissionsToBeRequested.entrySet().iterator();
        // Permissions already granted and permissions the user denied before are removed, so a
        // denied permission is never asked for again here.
        while (iterator.hasNext()) {
            Map.Entry<String, CharSequence> entry = iterator.next();

            // Check if the permission has already been granted
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, entry.getKey()) == PackageManager.PERMISSION_GRANTED ||
                deniedPermissions.contains(entry.getKey())) {
                iterator.remove();
            }
        }

        // Collect permission declarations and descriptions for requesting permissions and showing them to user
        permissionNames = permissionsToBeRequested.keySet().toArray(new String[permissionsToBeRequested.keySet().size()]);

        List<CharSequence> permissionDescriptionList = new ArrayList<>(permissionsToBeRequested.values());
        permissionDescriptionList.removeAll(Collections.singleton(null)); // Remove nulls from the list
        permissionDescriptions = permissionDescriptionList.toArray(new CharSequence[permissionDescriptionList.size()]);
    }

    /**
     * Start requesting permissions for app permissions. Already granted permissions are skipped.
     */
    private void requestMissingPermissions() {
        if (permissionNames.length > 0) {
            // Request code 1. The result handler does not check it.
            requestPermissions(permissionNames, 1);
        } else {
            FileLogger.debug("PermissionsActivity", "requestRuntimePermissions(): all permissions have been requested");
            finish();
        }
    }

    /**
     * Handles the clicks of the dialog OK button. This will start requesting the permissions.
     */
    public void onButtonClick(final View v) {
        if (v.getId() == R.id.btn_ok) {
            requestMissingPermissions();
        }
    }

    /**
     * This is the main activity starting point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        collectPermissions();
        // With nothing left to request the activity closes before showing the list.
        if (permissionNames.length == 0) {
            finish(); // Nothing to request -> abort.
        } else {
            ListView listView = findViewById(R.id.listView);

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.permissions_list_item,
                android.R.id.text1, permissionDescriptions);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Runtime permission request callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Go through request results and determine which of them were not accepted by user
        AgentSettings securitySettings = ServiceLocator.getAgentSettings();

        // Get list of permissions that have been denied by the user
        Set<String> deniedPermissions = securitySettings.getDeniedPermissions();

        // Each denial is added to the stored set so the next collectPermissions skips it. A grant
        // never removes an entry from that set.
        for (int i = 0; i < permissions.length; i++) {
            // Log the results
            boolean isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            FileLogger.debug("PermissionsActivity", "Permission result for " + permissions[i] + ": "
                + (isPermitted ? "Granted" : "Denied"));

            // Modify denied permission list according to client's response
            if (!isPermitted) {
                deniedPermissions.add(permissions[i]);
            } else {
                // A storage grant is announced by broadcast so other parts of the app can react
                // without polling.
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    sendBroadcast(new Intent("com.welririo.client.EXTERNAL_STORAGE_PERMISSIONS_GRANTED_ACTION"));
                }
            }
        }

        // Save back the updated list.
        securitySettings.edit().setDeniedPermissions(deniedPermissions).commit();

        // Close the activity as the last part of all permission request flows is to call this.
        finish();
    }
}
