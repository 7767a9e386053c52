package testing;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's certificate stores behind DevicePolicyManager (the CA trust store and the key
 * chain), which Robolectric's device policy manager lacks. As on a device, only the device or
 * profile owner may use them; anyone else gets a SecurityException. Use with
 * {@code @Config(shadows = ShadowCertificateStore.class)}.
 */
@Implements(DevicePolicyManager.class)
public class ShadowCertificateStore extends ShadowDevicePolicyManager {

    private final List<byte[]> caCertificates = new ArrayList<>();
    private final Map<String, Certificate> keyPairs = new HashMap<>();

    private void enforceOwner(ComponentName admin) {
        if (!isDeviceOwnerApp(admin.getPackageName()) && !isProfileOwnerApp(admin.getPackageName())) {
            throw new SecurityException(admin + " is neither device owner nor profile owner");
        }
    }

    @Implementation
    protected boolean installCaCert(ComponentName admin, byte[] certBuffer) {
        enforceOwner(admin);
        uninstallCaCert(admin, certBuffer);
        return caCertificates.add(certBuffer.clone());
    }

    @Implementation
    protected void uninstallCaCert(ComponentName admin, byte[] certBuffer) {
        enforceOwner(admin);
        caCertificates.removeIf(installed -> Arrays.equals(installed, certBuffer));
    }

    @Implementation
    protected List<byte[]> getInstalledCaCerts(ComponentName admin) {
        enforceOwner(admin);
        return new ArrayList<>(caCertificates);
    }

    @Implementation
    protected boolean installKeyPair(ComponentName admin, PrivateKey privKey, Certificate cert, String alias) {
        enforceOwner(admin);
        keyPairs.put(alias, cert);
        return true;
    }

    @Implementation
    protected boolean removeKeyPair(ComponentName admin, String alias) {
        enforceOwner(admin);
        return keyPairs.remove(alias) != null;
    }

    @Implementation
    protected boolean hasKeyPair(String alias) {
        return keyPairs.containsKey(alias);
    }
}
