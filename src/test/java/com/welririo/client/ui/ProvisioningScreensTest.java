package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PersistableBundle;
import android.widget.Button;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.ui.views.ButtonBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.Screens;
import testing.ManagedDevice;
import testing.TestDevice;

/** The screens of device and work profile provisioning, and the invalid state screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProvisioningScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    private Activity askMode(String mode, Integer... allowed) {
        PersistableBundle adminExtras = new PersistableBundle();
        adminExtras.putString("ProvisioningMode", mode);
        Intent intent = new Intent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE)
                .setPackage(app.getPackageName())
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras)
                .putIntegerArrayListExtra(DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES,
                        new ArrayList<>(Arrays.asList(allowed)));
        Activity activity = Screens.open(intent).get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void provisioningModeIsAnsweredOnlyWhenTheSystemAllowsIt() {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        Activity refused = askMode("2", DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

        Activity profile = askMode("2", DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE,
                DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals(DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE,
                shadowOf(profile).getResultIntent().getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1));
        assertTrue(settings.isManagedProfileProvisioning());

        Activity device = askMode("1", DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
        assertEquals(Activity.RESULT_OK, shadowOf(device).getResultCode());
        assertFalse(settings.isManagedProfileProvisioning());
    }

    @Test
    public void provisioningCompletedRunsThePostStepsOnceAndOpensTheNextScreen() {
        Intent done = new Intent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL).setPackage(app.getPackageName());
        // Not yet an owner: nothing to do, to be tried again later.
        assertTrue(Screens.open(done).get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ServiceLocator.getAgentSettings().isProvisioningHandled());

        ManagedDevice.makeDeviceOwner(app);
        Screens.open(done);
        Intent next = Screens.nextStarted();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ServiceLocator.getAgentSettings().isPrivacyPolicyConsented());
        assertTrue(ServiceLocator.getAgentSettings().isDataCollectionConsented());

        Screens.open(done);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void workProfileProvisioningTakesTheEnrollmentAndOpensManagedAccount() {
        askMode("2", DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE);
        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setProfileOwner(admin);
        PersistableBundle adminExtras = new PersistableBundle();
        adminExtras.putString("client_guid", "guid-7");
        adminExtras.putString("site_identifier", "site-7");
        adminExtras.putBoolean("provisioning_auto_accept_policies", true);
        Intent done = new Intent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL).setPackage(app.getPackageName())
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        Screens.open(done);
        assertEquals(ManagedAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals("guid-7", ServiceLocator.getAgentSettings().getClientGuid());
        assertEquals("site-7", ServiceLocator.getAgentSettings().getServerGuid());
        assertTrue(ServiceLocator.getAgentSettings().isPrivacyPolicyConsented());
    }

    @Test
    public void workProfileScreenStartsProfileCreation() {
        Activity screen = Screens.open(new Intent(app, WorkProfileProvisioningActivity.class)).get();
        assertEquals(app.getString(R.string.work_profile_dev_text, app.getPackageName()),
                ((TextView) screen.findViewById(R.id.text_dev)).getText().toString());
        screen.findViewById(R.id.btn_create_profile).performClick();
        Intent provision = Screens.nextStarted();
        assertEquals("android.app.action.PROVISION_MANAGED_PROFILE", provision.getAction());
        assertEquals(AdminReceiver.getComponentName(app),
                provision.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
    }

    @Test
    public void managedDeviceConsentNeedsTheBoxForOk() {
        Intent intent = new Intent(app, ManagedDeviceConsentActivity.class).putExtra("title", "Examplecorp");
        Activity consent = Screens.open(intent).get();
        assertEquals(app.getString(R.string.dialog_managed_device_consent_title, "Examplecorp"),
                ((TextView) consent.findViewById(R.id.tv_device_owner_consent)).getText().toString());
        Button ok = consent.findViewById(R.id.btn_ok);
        assertFalse(ok.isEnabled());
        consent.findViewById(R.id.checkbox_consent).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(consent.isFinishing());

        Activity declined = Screens.open(intent).get();
        declined.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
    }

    @Test
    public void invalidStateShowsTheServerMessageAndOnlySettings() {
        Activity screen = Screens.open(new Intent(app, InvalidStateActivity.class).putExtra("message", "Duplicate client")).get();
        assertEquals("Duplicate client", ((TextView) screen.findViewById(R.id.invalid_state_message_body)).getText().toString());
        ButtonBar bar = screen.findViewById(R.id.button_bar);
        assertFalse(bar.findViewById(R.id.btn_sync_now).isEnabled());
        assertTrue(bar.findViewById(R.id.btn_settings).isEnabled());
    }

    @Test
    public void managedAccountScreenGivesWayToMainOnceTheWorkAccountExists() {
        ManagedDevice.makeDeviceOwner(app);
        ServiceLocator.getNotificationHandler().showProvisionManagedAccountNotification(9L);
        shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.org", "com.google.work"));
        Activity screen = Screens.open(Screens.notificationIntent(150)).get();
        assertEquals(9L, ServiceLocator.getAgentSettings().getAfwDeploymentId());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(150));
    }
}
