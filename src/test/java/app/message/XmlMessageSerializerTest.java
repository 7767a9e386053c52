package app.message;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.DeviceCommand;
import app.model.ServiceLocator;
import app.model.TaskStatus;
import device.management.SecurityActionStatusRequest;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class XmlMessageSerializerTest {

    @Test
    public void textThatXmlMustEscapeReachesTheServerUnchanged() throws Exception {
        TestDevice.start();
        SecurityActionStatusRequest report = new SecurityActionStatusRequest("uuid-1");
        report.setActionId(7L);
        report.setStatus(TaskStatus.FAILED);
        report.setType(DeviceCommand.WIPE);
        report.setErrorMessage("a < b & \"c\" > d");

        String xml = ServiceLocator.getMessageSerializer().serialize(report);
        MessageNode back = ServiceLocator.getMessageParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(xml, "a < b & \"c\" > d", back.getSubValue("Error/Message"));
    }
}
