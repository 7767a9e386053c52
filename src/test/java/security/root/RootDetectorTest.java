package security.root;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.files.StorageHelper;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RootDetectorTest {

    /** A file system holding just these files. */
    private static StorageHelper files(String... paths) {
        List<String> present = Arrays.asList(paths);
        return (StorageHelper) Proxy.newProxyInstance(StorageHelper.class.getClassLoader(), new Class<?>[] {StorageHelper.class},
                (proxy, method, args) -> method.getName().equals("exists") ? present.contains((String) args[0]) : null);
    }

    @Test
    public void suBinaryInASystemPathOrTheSuperuserAppMarkTheDeviceRooted() {
        TestDevice.start();
        assertFalse(RootDetector.isDeviceRooted(files("/data/local/su", "/system/bin/sudo")));
        assertTrue(RootDetector.isDeviceRooted(files("/system/xbin/su")));
        assertTrue(RootDetector.isDeviceRooted(files("/sbin/su")));
        assertTrue(RootDetector.isDeviceRooted(files("/system/app/Superuser.apk")));
    }
}
