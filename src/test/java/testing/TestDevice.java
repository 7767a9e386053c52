package testing;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device the tests run on: it has a shared external storage volume, as every Android device has, which
 * Robolectric leaves unset. Test classes load the application lazily
 * ({@code @LazyApplication(LazyLoad.ON)}), so that {@link #start()} sets the volume up before
 * Android creates the application from the manifest.
 */
public final class TestDevice {

    private TestDevice() {
    }

    public static Application start() {
        ShadowEnvironment.addExternalDir("emulated");
        return RuntimeEnvironment.getApplication();
    }
}
