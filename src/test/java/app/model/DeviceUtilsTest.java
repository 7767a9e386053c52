package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.engine.scheduledjobs.PeriodicQueryJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.UUID;

import settings.AgentSettings;
import testing.TestDevice;
import testing.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceUtilsTest {

    @Test
    public void imeiAndSerialAreReadOnlyWhenTheClientOwnsTheDeviceAndTheImeiIsCached() {
        Application app = TestDevice.start();
        AgentSettings settings = ServiceLocator.getAgentSettings();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setImei(0, "35 209900 176148 1");
        ShadowBuild.setSerial("R58M12345");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        assertEquals(ManagementMode.NORMAL, DeviceUtils.getManagementType(app));
        assertNull(DeviceUtils.getImei(app));
        assertNull(DeviceUtils.getSerialNumber(app));
        assertEquals(DeviceUtils.getWifiMacAddress(app), DeviceUtils.getDeviceIdentifier(app));

        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(AdminReceiver.getComponentName(app));
        shadowOf(dpm).setDeviceOwner(AdminReceiver.getComponentName(app));
        assertEquals(ManagementMode.DEVICE_OWNER, DeviceUtils.getManagementType(app));
        assertEquals("352099001761481", DeviceUtils.getImei(app));
        assertEquals("352099001761481", DeviceUtils.getDeviceIdentifier(app));
        assertEquals("352099001761481", DeviceUtils.getAllImeis(app));
        assertEquals("R58M12345", DeviceUtils.getSerialNumber(app));
        assertEquals("a1b2c3d4", DeviceUtils.getAndroidId(app));

        shadowOf(telephony).setImei(0, "490154203237518");
        assertEquals("352099001761481", DeviceUtils.getImei(app));
        assertEquals("352099001761481", settings.getImei());

        // The template IMEI is no identity and is not cached.
        settings.edit().setImei(null).commit();
        shadowOf(telephony).setImei(0, "012345678912345");
        assertNull(DeviceUtils.getImei(app));
        assertNull(settings.getImei());
    }

    @Test
    public void wakingUpForAQueryReplacesTheQueryJobsOnlyWhenTheClientIsConfigured() throws Exception {
        Application app = TestDevice.start();
        AgentSettings settings = ServiceLocator.getAgentSettings();
        WorkManager workManager = WorkManager.getInstance(app);
        PeriodicQueryJob.schedulePeriodic();
        DeviceUtils.wakeUpForQuery();
        assertEquals(Long.MIN_VALUE, settings.getNextConnection());
        List<WorkInfo> kept = workManager.getWorkInfosByTag("PeriodicQueryJob").get();
        assertEquals(WorkInfo.State.ENQUEUED, kept.get(kept.size() - 1).getState());

        try (LoopbackServer ignored = LoopbackServer.start(app)) {
            PeriodicQueryJob.schedulePeriodic();
            UUID old = workManager.getWorkInfosForUniqueWork("PeriodicQueryJob").get().stream()
                    .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().get().getId();
            long before = System.currentTimeMillis();
            DeviceUtils.wakeUpForQuery();
            long after = System.currentTimeMillis();

            assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(old).get().getState());
            long period = settings.getQueryIntervalMinutes() * 60_000L;
            assertTrue(settings.getNextConnection() >= before + period / 2 && settings.getNextConnection() <= after + period / 2);
            assertTrue(settings.getNextConnectionEnd() >= before + period && settings.getNextConnectionEnd() <= after + period);

            // Once the query task of the wake-up has run, the periodic query is scheduled again.
            WorkInfo next = null;
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("PeriodicQueryJob").get();
                next = infos.isEmpty() ? null : infos.get(infos.size() - 1);
                if (next != null && !next.getId().equals(old) && next.getState() == WorkInfo.State.ENQUEUED) {
                    break;
                }
                Thread.sleep(20);
            }
            assertNotEquals(old, next.getId());
            assertEquals(WorkInfo.State.ENQUEUED, next.getState());
        }
    }
}
