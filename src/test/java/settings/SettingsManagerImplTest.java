package settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;

import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.ui.ConfirmConfigFilePermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

import app.message.SettingsMessage;
import app.model.ClientStatus;
import app.model.ServiceLocator;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsManagerImplTest {

    private Application app;
    private AgentSettings settings;

    @Before
    public void setUp() {
        app = TestDevice.start();
        settings = ServiceLocator.getAgentSettings();
        // Queries that a new site id schedules may only reach a closed port on this machine.
        settings.edit().setServerAddress("http://127.0.0.1:9").commit();
    }

    @Test
    public void settingsWrittenThroughTheAppAreReadBackUnderOneName() {
        assertFalse(settings.isClientConfigured());

        settings.edit()
                .setServerGuid("  site-1 ")
                .setQueryIntervalMinutes(30)
                .setInventoryIntervalMinutes(120)
                .setRegistrationKey(new byte[]{1, 2, 3})
                .setSymmetricKey(new byte[]{9})
                .setKioskModePackageName("com.example.kiosk")
                .setKioskModeAllowedPackageNames(new HashSet<>(Arrays.asList("a.b", "c.d")))
                .setLauncherPackageNames(new LinkedHashSet<>(Arrays.asList("x.y", "a.b")))
                .setSyncStatus(ClientStatus.WORKING)
                .commit();
        settings.edit().setSymmetricKey(null).commit();

        // A separate store on the same preferences sees what the app's store committed.
        AgentSettings stored = TokenProvider.getSettings(app);
        assertEquals("site-1", stored.getServerGuid());
        assertEquals(30L, stored.getQueryIntervalMinutes());
        assertEquals(120, stored.getInventoryIntervalMinutes());
        assertArrayEquals(new byte[]{1, 2, 3}, stored.getRegistrationKey());
        assertNull(stored.getSymmetricKey());
        assertEquals("com.example.kiosk", stored.getKioskModePackageName());
        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), stored.getKioskModeAllowedPackageNames());
        assertEquals(Arrays.asList("x.y", "a.b"), Arrays.asList(stored.getLauncherPackageNames().toArray()));
        assertEquals(ClientStatus.WORKING, stored.getSyncStatus());
        assertTrue(stored.isClientConfigured());

        settings.edit().setSetupWizard(true).commit();
        assertFalse(settings.isClientConfigured());
    }

    @Test
    public void intervalsBelowTheirMinimumAreRefusedAndBadOrAbsentOnesReadAsTheDefaults() {
        // Defaults from the resources: 60 and 1440 minutes.
        assertEquals(60L, settings.getQueryIntervalMinutes());
        assertEquals(1440, settings.getInventoryIntervalMinutes());

        AgentSettings.SettingsEditor editor = settings.edit().setQueryIntervalMinutes(14).setInventoryIntervalMinutes(0);
        assertFalse(editor.isChanged());
        editor.setQueryIntervalMinutes(15).setInventoryIntervalMinutes(1);
        assertTrue(editor.isChanged());
        editor.commit();
        assertEquals(15L, settings.getQueryIntervalMinutes());
        assertEquals(1, settings.getInventoryIntervalMinutes());

        AgentSettings.SettingsEditor same = settings.edit().setQueryIntervalMinutes(15);
        assertFalse(same.isChanged());
        same.commit();
        try {
            same.setQueryIntervalMinutes(20);
            fail("a committed editor must refuse further writes");
        } catch (IllegalStateException expected) {
        }

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("query_interval_minutes", "soon").putString("inventory_interval_minutes", "").commit();
        assertEquals(60L, settings.getQueryIntervalMinutes());
        assertEquals(1440, settings.getInventoryIntervalMinutes());
    }

    @Test
    public void reloadSettingsAppliesTheConfigurationFileOrAsksForFileAccessOnce() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        settings.reloadSettings();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmConfigFilePermissionActivity.class.getName(), asked.getComponent().getClassName());

        settings.edit().setConfigFilePermissionDenied(true).commit();
        settings.reloadSettings();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        File file = new File(Environment.getExternalStorageDirectory(), "welririo_settings.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<Settings><SiteIdentifier>site-7</SiteIdentifier><QueryIntervalMins>45</QueryIntervalMins>"
                    + "<InventoryIntervalMins>0</InventoryIntervalMins><CompanyName>Acme</CompanyName></Settings>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        settings.reloadSettings();
        assertNull(settings.getServerGuid());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("site-7", settings.getServerGuid());
        assertEquals(45L, settings.getQueryIntervalMinutes());
        assertEquals(1440, settings.getInventoryIntervalMinutes());
        assertEquals("Acme", settings.getCompanyName());
        assertTrue(settings.isClientConfigured());
    }

    private static SettingsMessage message(String xml) {
        return new SettingsMessage(ServiceLocator.getMessageParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void serverSettingsStoreKnoxKeysAndTheAfwTokenBeforeAnnouncingThemAndKeepAbsentFields() {
        settings.edit().setRoamingAllowed(true).commit();
        settings.applySettings(message("<Settings><RoamingAllowed>0</RoamingAllowed><KNOXLicenseKey>KLM-1</KNOXLicenseKey>"
                + "<BackwardsCompatibleKNOXLicenseKey>ELM-1</BackwardsCompatibleKNOXLicenseKey>"
                + "<AFWAuthenticationToken> tok-1 </AFWAuthenticationToken></Settings>"));
        assertFalse(settings.isRoamingAllowed());
        assertEquals("KLM-1", settings.getEnterpriseKey());
        assertEquals("ELM-1", settings.getBackwardsCompatibleEnterpriseKey());
        assertEquals("tok-1", settings.getAfwAuthenticationToken());
        assertEquals(Arrays.asList("com.welririo.client.ACTION_SAFE_KEY_RECEIVED",
                "com.welririo.client.AFW_AUTHENTICATION_KEY_RECEIVED"), broadcastActions());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(90));

        // As device owner the keys activate Knox silently; the licence check refuses, and the keys stay.
        ComponentName admin = AdminReceiver.getComponentName(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        settings.applySettings(message("<Settings><KNOXLicenseKey>KLM-2</KNOXLicenseKey>"
                + "<BackwardsCompatibleKNOXLicenseKey>ELM-2</BackwardsCompatibleKNOXLicenseKey></Settings>"));
        assertEquals("KLM-2", settings.getEnterpriseKey());
        assertEquals(2, broadcastActions().size());
        assertFalse(settings.isRoamingAllowed());
        assertEquals("tok-1", settings.getAfwAuthenticationToken());
    }

    @Test
    public void configurationFilesAreRemovedAndAFailedRemovalIsReported() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "welririo_settings.xml");
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "welririo_settings.xml");
        download.getParentFile().mkdirs();
        assertTrue(root.createNewFile() && download.createNewFile());
        ServiceLocator.getTokenStore().removeSettingsFiles();
        assertFalse(root.exists() || download.exists());

        assertTrue(root.mkdir() && new File(root, "keep").createNewFile());
        try {
            ServiceLocator.getTokenSettingsStore().removeSettingsFiles();
            fail("a file that cannot be removed must be reported");
        } catch (SettingsException expected) {
            assertTrue(root.exists());
        }
    }
}
