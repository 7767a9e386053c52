package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.MessageType;
import response2.AcknowledgeResponse;
import response2.ApplicationConfig;
import response2.ApplicationDeployment;
import response2.CertificateDeployment;
import response2.ErrorResponse;
import response2.FileDeployment;
import response2.NotificationMessage;
import response2.PolicyDeployment;
import response2.RegistrationResponse;
import response2.RenewKeyResponse;
import response2.SecurityActionResponse;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageFactoryTest {

    @Test
    public void theMessageTypeHeaderChoosesTheReplyClass() {
        TestDevice.start();
        Map<String, Class<?>> replies = new LinkedHashMap<>();
        replies.put("ACKNOWLEDGE", AcknowledgeResponse.class);
        replies.put("AFW_APP_CONFIG", ApplicationConfig.class);
        replies.put("APP_DEPLOYMENT", ApplicationDeployment.class);
        replies.put("CERTIFICATE_DEPLOYMENT", CertificateDeployment.class);
        replies.put("ERROR", ErrorResponse.class);
        replies.put("FILE_DEPLOYMENT", FileDeployment.class);
        replies.put("NOTIFICATION_MESSAGE", NotificationMessage.class);
        replies.put("POLICY_DEPLOYMENT", PolicyDeployment.class);
        replies.put("REGISTRATION_RESPONSE", RegistrationResponse.class);
        replies.put("RENEW_KEY_RESPONSE", RenewKeyResponse.class);
        replies.put("SECURITY_ACTION", SecurityActionResponse.class);
        replies.put("SETTINGS", SettingsMessage.class);
        for (Map.Entry<String, Class<?>> reply : replies.entrySet()) {
            MessageNode body = new MessageNode(null, "Message");
            Message2 message = MessageFactory.create(reply.getKey(), true, body, "req-1");
            assertEquals(reply.getKey(), reply.getValue(), message.getClass());
            assertEquals(MessageType.valueOf(reply.getKey()), message.getType());
            assertTrue(message.getRoot() == body && message.isFlag());
            assertEquals("req-1", message.getRequestId());
        }
        // a request type is no reply, and an unknown or missing header names no class at all
        assertThrows(UnsupportedOperationException.class,
                () -> MessageFactory.create("QUERY", false, new MessageNode(null, "Message"), null));
        assertThrows(RuntimeException.class,
                () -> MessageFactory.create("NO_SUCH_TYPE", false, new MessageNode(null, "Message"), null));
        assertThrows(RuntimeException.class,
                () -> MessageFactory.create(null, false, new MessageNode(null, "Message"), null));
    }
}
