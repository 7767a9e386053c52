package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WireCodesTest {

    @Test
    public void serverCodesAndHeaderValuesMapBothWaysAndUnknownOnesFallBack() {
        TestDevice.start();
        assertEquals(25, MessageType.values().length);
        for (MessageType type : MessageType.values()) {
            assertEquals(type, MessageType.fromName(" " + type.toHeaderValue() + "\n"));
        }
        assertNull(MessageType.fromName("NO_SUCH_TYPE"));
        assertNull(MessageType.fromName(null));

        // Both senders of the Android-DeviceOwnerType header (getValue and ordinal) give the same number.
        for (ManagementMode mode : ManagementMode.values()) {
            assertEquals(String.valueOf(mode.ordinal()), mode.getValue());
        }
        assertEquals("1", ManagementMode.DEVICE_OWNER.getValue());
        assertEquals("3", ManagementMode.WORK_PROFILE_ON_COD.getValue());

        // The status column is written with getValue and queried with getCode.
        for (DeploymentStatus status : DeploymentStatus.values()) {
            assertEquals(status, DeploymentStatus.fromCode(status.getCode()));
            assertEquals(String.valueOf(status.getValue()), status.getCode());
        }
        assertEquals(DeploymentStatus.FAILED, DeploymentStatus.fromCode(" 2 "));
        assertEquals(DeploymentStatus.UNKNOWN, DeploymentStatus.fromCode("failed"));
        assertEquals(DeploymentStatus.UNKNOWN, DeploymentStatus.fromCode(null));

        // The location provider code sent in the broadcast extra is read back with fromValue.
        for (LocationProvider provider : LocationProvider.values()) {
            assertEquals(provider, LocationProvider.fromValue(provider.getTypeCode()));
        }
        assertEquals(LocationProvider.UNKNOWN, LocationProvider.fromCode(null));
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationProvider.fromValue(2).getProviderName());
    }

    @Test
    public void policyCodesTranslateToThePlatformConstants() {
        TestDevice.start();
        for (PasswordQuality quality : PasswordQuality.values()) {
            assertEquals(quality, PasswordQuality.fromCode(quality.getCode()));
            if (quality != PasswordQuality.UNKNOWN) {
                assertEquals(quality, PasswordQuality.fromPlatformValue(quality.getPlatformValue()));
            }
        }
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, PasswordQuality.fromCode("2").getPlatformValue());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, PasswordQuality.fromCode("5").getPlatformValue());
        assertEquals(PasswordQuality.UNKNOWN, PasswordQuality.fromCode("6"));
        assertEquals(PasswordQuality.UNKNOWN, PasswordQuality.fromPlatformValue(DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK));

        for (PasswordComplexity complexity : PasswordComplexity.values()) {
            assertEquals(complexity, PasswordComplexity.fromCode(complexity.getCode()));
        }
        assertEquals(DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH, PasswordComplexity.fromCode("3").toPlatformValue());
        assertEquals(PasswordComplexity.MEDIUM, PasswordComplexity.fromPlatformValue(DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM));
        assertEquals(PasswordComplexity.UNKNOWN, PasswordComplexity.fromPlatformValue(12345));

        assertEquals(PolicyState.ACTIVE_PER_USER, PolicyState.fromPlatformValue(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER));
        assertEquals(PolicyState.NOT_SUPPORTED, PolicyState.fromPlatformValue(99));

        assertEquals(WallpaperLocation.BOTH, WallpaperLocation.fromCode(3));
        assertEquals(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK, WallpaperLocation.fromCode(3).getValue());
        assertEquals(WallpaperLocation.UNKNOWN, WallpaperLocation.fromCode(null));

        int flags = EuiccWipeFlag.WIPE_EXTERNAL_STORAGE.getValue() | EuiccWipeFlag.WIPE_EUICC.getValue();
        assertTrue(EuiccWipeFlag.WIPE_EUICC.isSet(flags));
        assertFalse(EuiccWipeFlag.SILENTLY.isSet(flags));
        assertFalse(EuiccWipeFlag.NONE.isSet(flags));
    }
}
