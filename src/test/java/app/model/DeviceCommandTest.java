package app.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// ARMApplication is not in the build yet: a plain Application hosts this test until it is
@Config(application = Application.class)
public class DeviceCommandTest {

    @Test
    public void securityActionCodesMapBothWaysAndUnknownCodesFallBack() {
        assertEquals("com.dcmglobal.client.testing", RuntimeEnvironment.getApplication().getPackageName());
        for (DeviceCommand command : DeviceCommand.values()) {
            assertEquals(command, DeviceCommand.fromCode(command.getCode()));
        }
        assertEquals(DeviceCommand.WIPE, DeviceCommand.fromCode("11"));
        assertEquals(DeviceCommand.UNKNOWN, DeviceCommand.fromCode("13"));
        assertEquals(DeviceCommand.UNKNOWN, DeviceCommand.fromCode(null));
    }
}
