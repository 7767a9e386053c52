package device.power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.lang.reflect.Field;

import app.model.ScreenStateType;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WakeLockHolderTest {

    /** The holder as this test's app process first makes it (an earlier test's process left its own behind). */
    private static WakeLockHolder freshHolder(Application app) throws ReflectiveOperationException {
        Field instance = WakeLockHolder.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        return WakeLockHolder.getInstance(app);
    }

    @Test
    public void wakeLocksAreCappedAtTenAndReleasedOneAcquisitionAtATime() throws Exception {
        WakeLockHolder holder = freshHolder(TestDevice.start());

        for (int i = 0; i < 9; i++) {
            assertTrue(holder.acquireWakeLock(ScreenStateType.PARTIAL));
        }
        assertTrue(holder.acquireWakeLock(ScreenStateType.SCREEN_ON));
        assertTrue(holder.isScreenWakeLockHeld());
        assertFalse(holder.acquireWakeLock(ScreenStateType.PARTIAL));

        holder.releaseWakeLockWithFlags(ScreenStateType.SCREEN_ON, true);
        assertFalse(holder.isScreenWakeLockHeld());
        assertTrue(holder.acquireWakeLock(ScreenStateType.PARTIAL));
        try {
            holder.releaseWakeLock(ScreenStateType.SCREEN_ON);
            fail("released a screen wake lock that was not held");
        } catch (IllegalStateException expected) {
        }
    }
}
