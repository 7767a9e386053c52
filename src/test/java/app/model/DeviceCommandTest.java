package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceCommandTest {

    @Test
    public void securityActionCodesMapBothWaysAndUnknownCodesFallBack() {
        assertEquals("com.dcmglobal.client.testing", TestDevice.start().getPackageName());
        for (DeviceCommand command : DeviceCommand.values()) {
            assertEquals(command, DeviceCommand.fromCode(command.getCode()));
        }
        assertEquals(DeviceCommand.WIPE, DeviceCommand.fromCode("11"));
        assertEquals(DeviceCommand.UNKNOWN, DeviceCommand.fromCode("13"));
        assertEquals(DeviceCommand.UNKNOWN, DeviceCommand.fromCode(null));
    }
}
