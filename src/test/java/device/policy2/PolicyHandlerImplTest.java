package device.policy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

import app.data.DeploymentRecord;
import app.database.DatabaseFactory;
import app.database.ScheduleStore;
import app.model.DeploymentType;
import app.model.ProcessStatus;
import app.model.ServiceLocator;
import app.policy.UndeploymentPolicy;
import testing.TestDevice;
import testing.ManagedDevice;
import testing.Screens;
import testing.ServerMessages;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PolicyHandlerImplTest {

    private Application app;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() {
        app = TestDevice.start();
        dpm = app.getSystemService(DevicePolicyManager.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("knox.api.level");
    }

    private static String policy(int deploymentType, String guid, String policyType, String fields) {
        return "<DeploymentID>" + (deploymentType == 1 ? 7 : 8) + "</DeploymentID><GUID>" + guid + "</GUID>"
                + "<DeploymentType>" + deploymentType + "</DeploymentType><PolicyType>" + policyType + "</PolicyType>" + fields;
    }

    private void deploy(String guid, String policyType, String fields) {
        ServiceLocator.getPolicyHandler().enforcePolicy(ServerMessages.policy(policy(1, guid, policyType, fields)));
    }

    private void undeploy(String guid, String policyType) {
        ServiceLocator.getPolicyHandler().removePolicyWithData((UndeploymentPolicy) ServerMessages.policy(policy(2, guid, policyType, "")));
    }

    private DeploymentRecord record(String guid) {
        ScheduleStore store = DatabaseFactory.createDeploymentDatabase(app);
        try {
            return store.loadByGuid(guid);
        } finally {
            store.close();
        }
    }

    /** Newest first. */
    private List<DeploymentRecord> undeployments() {
        ScheduleStore store = DatabaseFactory.createDeploymentDatabase(app);
        try {
            return store.loadByType(DeploymentType.UNDEPLOYMENT);
        } finally {
            store.close();
        }
    }

    private DeploymentRecord lastUndeployment() {
        return undeployments().get(0);
    }

    private boolean isSuspended(ComponentName admin, String packageName) {
        try {
            return dpm.isPackageSuspended(admin, packageName);
        } catch (PackageManager.NameNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void passwordPolicyIsEnforcedAndRemovedOnTheDeviceOwner() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);

        deploy("pw-1", "2000", "<PasswordQualityRequirement>4</PasswordQualityRequirement><PasswordMinLength>6</PasswordMinLength>"
                + "<MaximumFailedPasswordAttempts>5</MaximumFailedPasswordAttempts><MaximumScreenLockTimeout>60</MaximumScreenLockTimeout>");

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(5, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(60_000L, dpm.getMaximumTimeToLock(admin));
        DeploymentRecord deployed = record("pw-1");
        assertEquals(ProcessStatus.COMPLETED, deployed.getStatus());
        assertEquals(Long.valueOf(7), deployed.getDeploymentId());
        assertEquals("pw-1", deployed.getIdentifier());
        assertTrue(isSuspended(admin, ManagedDevice.LAUNCHER_APP));
        assertFalse(isSuspended(admin, ManagedDevice.SETTINGS));

        shadowOf(dpm).setActivePasswordSufficient(true);

        undeploy("pw-1", "2000");

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(0L, dpm.getMaximumTimeToLock(admin));
        assertNull(record("pw-1"));
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertFalse(isSuspended(admin, ManagedDevice.LAUNCHER_APP));
    }

    private void assertFailed(DeploymentRecord record, int reason) {
        assertEquals(record.getErrorDescription(), ProcessStatus.FAILED, record.getStatus());
        assertEquals(Integer.valueOf(reason), record.getErrorCode());
    }

    @Test
    public void knoxPoliciesStopAtTheLicenceRefusal() {
        ManagedDevice.makeDeviceOwner(app);
        System.setProperty("knox.api.level", "30");
        String[][] policies = {
                {"2104", "<Restrictions><Restriction><Type>2</Type><Value>2</Value></Restriction></Restrictions>"},
                {"2102", "<BlackListedPackages><PackageName>com.example.game</PackageName></BlackListedPackages>"},
                {"2103", "<WhiteListedPackages><PackageName>com.example.mail</PackageName></WhiteListedPackages>"},
                {"2101", "<Email>ann@example.org</Email><Server>mail.example.org</Server><UserName>ann</UserName>"},
                {"2105", "<EmailAddress>ann@example.org</EmailAddress><IncomingServer>imap.example.org</IncomingServer>"
                        + "<IncomingUserName>ann</IncomingUserName><IncomingPort>993</IncomingPort><OutgoingPort>587</OutgoingPort>"},
                {"2100", "<Enabled>true</Enabled><ApplicationPackage>com.example.mail</ApplicationPackage>"},
        };
        for (String[] policy : policies) {
            deploy("knox-" + policy[0], policy[0], policy[1]);
            // Knox refuses the policy (OTHER), where a device without Knox does not support it
            assertFailed(record("knox-" + policy[0]), PolicyException.ErrorReason.OTHER.getCode());

            undeploy("knox-" + policy[0], policy[0]);
        }
        // Nothing was applied, so five removals have nothing to undo; the Knox kiosk is switched off
        // through Knox, which refuses it. Each removal has a status of its own.
        List<DeploymentRecord> removals = undeployments();
        assertEquals(policies.length, removals.size());
        assertFailed(removals.get(0), PolicyException.ErrorReason.OTHER.getCode());
        for (DeploymentRecord removal : removals.subList(1, removals.size())) {
            assertEquals(ProcessStatus.COMPLETED, removal.getStatus());
            assertNull(removal.getErrorDescription());
        }
    }

    @Test
    public void systemUpdatePolicyNeedsTheDeviceOwnerAndIsSetAndCleared() {
        deploy("su-1", "2207", "<SystemUpdateType>2</SystemUpdateType><MaintenanceWindowStartTime>120</MaintenanceWindowStartTime>"
                + "<MaintenanceWindowEndTime>240</MaintenanceWindowEndTime>");
        assertFailed(record("su-1"), PolicyException.ErrorReason.ADMIN_DISABLED.getCode());

        ManagedDevice.makeDeviceOwner(app);
        deploy("su-1", "2207", "<SystemUpdateType>2</SystemUpdateType><MaintenanceWindowStartTime>120</MaintenanceWindowStartTime>"
                + "<MaintenanceWindowEndTime>240</MaintenanceWindowEndTime>");
        assertEquals(ProcessStatus.COMPLETED, record("su-1").getStatus());
        assertEquals(android.app.admin.SystemUpdatePolicy.TYPE_INSTALL_WINDOWED, dpm.getSystemUpdatePolicy().getPolicyType());
        assertEquals(120, dpm.getSystemUpdatePolicy().getInstallWindowStart());

        undeploy("su-1", "2207");
        assertNull(dpm.getSystemUpdatePolicy());
        assertNull(record("su-1"));
    }

    @Test
    public void storageEncryptionIsRequestedAndCannotBeRemovedWhileTheNextRemovalCompletes() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);

        deploy("enc-1", "2004", "<Enabled>true</Enabled>");
        assertTrue(dpm.getStorageEncryption(admin));
        assertEquals(ProcessStatus.IN_PROGRESS, record("enc-1").getStatus());

        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        deploy("enc-1", "2004", "<Enabled>true</Enabled>");
        assertEquals(ProcessStatus.COMPLETED, record("enc-1").getStatus());

        undeploy("enc-1", "2004");
        assertEquals(Integer.valueOf(PolicyException.ErrorReason.OTHER.getCode()), lastUndeployment().getErrorCode());
        assertEquals(ProcessStatus.COMPLETED, record("enc-1").getStatus());

        // each removal has a status of its own, without the error of another
        undeploy("su-1", "2207");
        List<DeploymentRecord> removals = undeployments();
        assertEquals(2, removals.size());
        assertFailed(removals.get(1), PolicyException.ErrorReason.OTHER.getCode());
        assertEquals(ProcessStatus.COMPLETED, removals.get(0).getStatus());
        assertNull(removals.get(0).getErrorCode());
        assertNull(removals.get(0).getErrorDescription());
    }

    @Test
    public void kioskModePolicyPinsTheAppAndIsLifted() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);

        deploy("kiosk-1", "2204", "<PackageName>" + ManagedDevice.LAUNCHER_APP + "</PackageName><Features>0</Features>"
                + "<Restrictions>0</Restrictions><AllowedApplications><PackageName>com.example.phone</PackageName></AllowedApplications>");
        assertEquals(ProcessStatus.COMPLETED, record("kiosk-1").getStatus());
        List<String> pinned = java.util.Arrays.asList(dpm.getLockTaskPackages(admin));
        assertTrue(pinned.toString(), pinned.contains(ManagedDevice.LAUNCHER_APP) && pinned.contains("com.example.phone"));
        assertEquals(ManagedDevice.LAUNCHER_APP, ServiceLocator.getAgentSettings().getKioskModePackageName());
        assertEquals(ManagedDevice.LAUNCHER_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // the platform has put the started kiosk app into lock-task mode
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setLockTaskModeState(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED);

        undeploy("kiosk-1", "2204");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        assertNull(ServiceLocator.getAgentSettings().getKioskModePackageName());
    }

    @Test
    public void afwRestrictionsPolicySetsUserRestrictionsAndLiftsThem() {
        ManagedDevice.makeDeviceOwner(app);
        android.os.UserManager users = app.getSystemService(android.os.UserManager.class);

        deploy("afw-1", "2201", "<DefaultRuntimePermissionPolicy>0</DefaultRuntimePermissionPolicy>"
                + "<Restrictions><Restriction><Type>104</Type><Value>2</Value></Restriction></Restrictions>");
        assertEquals(ProcessStatus.COMPLETED, record("afw-1").getStatus());
        assertTrue(users.hasUserRestriction("no_cross_profile_copy_paste"));

        undeploy("afw-1", "2201");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertFalse(users.hasUserRestriction("no_cross_profile_copy_paste"));
    }

    @Test
    public void webShortcutPolicyPinsTheShortcutOnTheLauncher() {
        deploy("web-1", "2003", "<URL>https://intranet.example.org/</URL><Title>Intranet</Title>");

        DeploymentRecord deployed = record("web-1");
        assertEquals(ProcessStatus.COMPLETED, deployed.getStatus());
        assertEquals("https://intranet.example.org/", deployed.getIdentifier());
        assertEquals("Intranet", app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts().get(0).getShortLabel().toString());

        undeploy("web-1", "2003");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertNull(record("web-1"));
    }

    @Test
    public void locationTrackingNeedsThePermissionThenTracksTheProviderUntilRemoved() {
        android.location.LocationManager locations = app.getSystemService(android.location.LocationManager.class);
        String fields = "<LocationProvider>2</LocationProvider><MinTime>30</MinTime><MinDistance>10</MinDistance>";

        deploy("loc-1", "2002", fields);
        assertFailed(record("loc-1"), PolicyException.ErrorReason.OTHER.getCode());

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        deploy("loc-1", "2002", fields);
        DeploymentRecord deployed = record("loc-1");
        assertEquals(ProcessStatus.COMPLETED, deployed.getStatus());
        assertEquals("2", deployed.getIdentifier());
        assertFalse(shadowOf(locations).getLocationUpdatePendingIntents(android.location.LocationManager.NETWORK_PROVIDER).isEmpty());

        undeploy("loc-1", "2002");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertTrue(shadowOf(locations).getLocationUpdatePendingIntents(android.location.LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void wifiPolicyAddsTheNetworkAndRemovalForgetsIt() {
        ManagedDevice.makeDeviceOwner(app);
        android.net.wifi.WifiManager wifi = app.getSystemService(android.net.wifi.WifiManager.class);
        wifi.setWifiEnabled(true);

        deploy("wifi-1", "2001", "<SSID>Office</SSID><Hidden>false</Hidden>");
        DeploymentRecord deployed = record("wifi-1");
        assertEquals(deployed.getErrorDescription(), ProcessStatus.COMPLETED, deployed.getStatus());
        assertEquals("Office", deployed.getIdentifier());
        assertEquals(1, wifi.getConfiguredNetworks().size());

        undeploy("wifi-1", "2001");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void alwaysOnVpnPolicyNeedsAManagedDeviceAndIsSetAndCleared() {
        android.content.pm.PackageInfo vpn = new android.content.pm.PackageInfo();
        vpn.packageName = "com.example.vpn";
        shadowOf(app.getPackageManager()).installPackage(vpn);
        String fields = "<PackageName>com.example.vpn</PackageName><EnableLockdown>true</EnableLockdown>";

        deploy("vpn-1", "2203", fields);
        assertFailed(record("vpn-1"), PolicyException.ErrorReason.OTHER.getCode());

        ManagedDevice.makeDeviceOwner(app);
        deploy("vpn-1", "2203", fields);
        assertEquals(ProcessStatus.COMPLETED, record("vpn-1").getStatus());
        undeploy("vpn-1", "2203");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertNull(record("vpn-1"));
    }

    @Test
    public void removingAllDeploymentsKeepsOnlyWhatCannotBeRemoved() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        deploy("pw-2", "2000", "<PasswordQualityRequirement>2</PasswordQualityRequirement><PasswordMinLength>4</PasswordMinLength>");
        deploy("enc-2", "2004", "<Enabled>true</Enabled>");

        ServiceLocator.getPolicyHandler().removeActiveDeployments();

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertNull(record("pw-2"));
        assertEquals(ProcessStatus.COMPLETED, record("enc-2").getStatus());
    }

    @Test
    public void profilePasswordPolicyIsForTheWorkProfileOnly() {
        String fields = "<PasswordQualityRequirement>2</PasswordQualityRequirement><PasswordMinLength>5</PasswordMinLength>"
                + "<MaximumScreenLockTimeout>120</MaximumScreenLockTimeout>";
        deploy("ppw-1", "2202", fields);
        assertFailed(record("ppw-1"), PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED.getCode());

        ComponentName admin = ManagedDevice.makeProfileOwner(app);
        deploy("ppw-1", "2202", fields);
        assertEquals(record("ppw-1").getErrorDescription(), ProcessStatus.COMPLETED, record("ppw-1").getStatus());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(120_000L, dpm.getMaximumTimeToLock(admin));

        undeploy("ppw-1", "2202");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0L, dpm.getMaximumTimeToLock(admin));
    }

    @Test
    public void defaultPasswordIsSetWithTheResetTokenOnTheDeviceOwner() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        byte[] token = "0123456789abcdef0123456789abcdef".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        dpm.setResetPasswordToken(admin, token);
        shadowOf(dpm).activateResetToken(admin);

        deploy("pw-3", "2000", "<PasswordQualityRequirement>2</PasswordQualityRequirement><PasswordMinLength>4</PasswordMinLength>"
                + "<DefaultPassword>4711</DefaultPassword><ResetPasswordToken>"
                + android.util.Base64.encodeToString(token, android.util.Base64.NO_WRAP) + "</ResetPasswordToken>");

        assertEquals(ProcessStatus.COMPLETED, record("pw-3").getStatus());
        assertEquals("4711", shadowOf(dpm).getLastSetPassword());
    }

    @Test
    public void launcherModeWaitsForTheOverlayPermissionThenTakesOver() {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);

        deploy("launch-1", "2208", "<Kiosk><Features>0</Features><Restrictions>0</Restrictions></Kiosk><Launcher><Type>2</Type><Flags>0</Flags><DefaultTextColor>0</DefaultTextColor><SingleAppKiosk><AllowDisabling>1</AllowDisabling><Corner>0</Corner></SingleAppKiosk>"
                + "<Applications><PackageName>" + ManagedDevice.LAUNCHER_APP + "</PackageName></Applications></Launcher>");
        assertEquals(ProcessStatus.WAITING_FOR_PERMISSIONS, record("launch-1").getStatus());

        ServiceLocator.getPolicyHandler().processPendingDeployments();
        assertEquals(ProcessStatus.WAITING_FOR_PERMISSIONS, record("launch-1").getStatus());

        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ServiceLocator.getPolicyHandler().processPendingDeployments();
        assertEquals(ProcessStatus.COMPLETED, record("launch-1").getStatus());
        assertTrue(java.util.Arrays.asList(dpm.getLockTaskPackages(admin)).contains(app.getPackageName()));
        // the platform has put the app's launcher into lock-task mode
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setLockTaskModeState(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED);

        undeploy("launch-1", "2208");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
    }

    /** The contacts policy finishes in the background; its record leaves IN_PROGRESS when it is done. */
    private DeploymentRecord finished(String guid) {
        Screens.idleUntil(() -> record(guid).getStatus() != ProcessStatus.IN_PROGRESS);
        return record(guid);
    }

    @Test
    public void contactsPolicyNeedsTheContactPermissionsAndSavesTheContacts() throws Exception {
        String fields = "<Contacts><Contact><FirstName>Ann</FirstName><LastName>Lee</LastName><PhoneNumber>+15550100</PhoneNumber>"
                + "<Email>ann@example.org</Email></Contact></Contacts>";
        deploy("con-1", "2106", fields);
        DeploymentRecord refused = finished("con-1");
        assertEquals(Integer.valueOf(600), refused.getErrorCode());
        assertTrue(refused.getErrorDescription(), refused.getErrorDescription().contains("CONTACTS"));

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        deploy("con-1", "2106", fields);
        DeploymentRecord saved = finished("con-1");
        assertEquals(saved.getErrorDescription(), ProcessStatus.COMPLETED, saved.getStatus());

        undeploy("con-1", "2106");
        assertEquals(ProcessStatus.COMPLETED, lastUndeployment().getStatus());
        assertNull(record("con-1"));
    }

    @Test
    public void anUnknownPolicyTypeFailsItsDeploymentAndCannotBeRemoved() {
        deploy("new-1", "2999", "");
        assertFailed(record("new-1"), PolicyException.ErrorReason.OTHER.getCode());

        undeploy("new-1", "2999");
        assertEquals(ProcessStatus.FAILED, lastUndeployment().getStatus());
    }
}
