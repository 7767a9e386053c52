package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import device.management.AuthQuery;
import device.management.DeviceStatus;
import device.management.SecurityActionStatusRequest;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class XmlMessageSerializerTest {

    private static MessageNode parse(String xml) {
        return ServiceLocator.getLogger().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void requestsSerializeCompactlyAndParseBackToTheSameTree() throws Exception {
        TestDevice.start();
        AuthQuery query = new AuthQuery();
        query.setSafeKeyRequested(true);
        query.setPasswordToken(new byte[]{1, 2, 3, 4}, true);
        String xml = ServiceLocator.getLogWriter().serialize(query);

        assertTrue(xml, xml.contains("<Message><PasswordToken><Active>1</Active><Value>AQIDBA==</Value></PasswordToken>"
                + "<SAFEKeyRequested>1</SAFEKeyRequested></Message>"));
        // the log masking of ServerConnection finds the token in the compact form
        assertFalse(xml.replaceAll("(<PasswordToken>.*<Value>).*(</Value></PasswordToken>)", "$1*****$2").contains("AQIDBA=="));
        assertEquals(query.getRoot().toString(), parse(xml).toString());

        // attributes, and text that XML must escape, survive the round trip
        DeviceStatus status = new DeviceStatus();
        status.setKioskMode(true, "com.example.kiosk");
        SecurityActionStatusRequest report = new SecurityActionStatusRequest("uuid-1");
        report.setActionId(7L);
        report.setStatus(TaskStatus.FAILED);
        report.setType(DeviceCommand.WIPE);
        report.setErrorMessage("a < b & \"c\" > d");
        for (AbstractMessage message : new AbstractMessage[]{status, report}) {
            xml = ServiceLocator.getLogWriter().serialize(message);
            MessageNode back = parse(xml);
            assertEquals(xml, message.getRoot().toString(), back.toString());
        }
        assertEquals("com.example.kiosk", parse(ServiceLocator.getLogWriter().serialize(status)).getSubValue("KioskModeEnabled/@KioskModeApp"));
        assertEquals("a < b & \"c\" > d", parse(xml).getSubValue("Error/Message"));
    }
}
