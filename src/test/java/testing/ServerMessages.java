package testing;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.message.Message2;
import app.message.MessageFactory;
import app.model.ServiceLocator;
import app.policy.PolicyData;
import response2.PolicyDeployment;

/**
 * What the management server sends, read the way the app reads a reply body: parsed by the app's own
 * parser and wrapped by MessageFactory under the message type the server names in its header.
 */
public final class ServerMessages {

    private ServerMessages() {
    }

    public static Message2 receive(String messageType, String body) {
        return MessageFactory.create(messageType, false,
                ServiceLocator.getMessageParser().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))), "1");
    }

    /** One policy (de)ployment; fields are XML elements, e.g. "<GUID>g</GUID><PolicyType>2000</PolicyType>". */
    public static PolicyData policy(String fields) {
        List<PolicyData> policies = ((PolicyDeployment) receive("POLICY_DEPLOYMENT",
                "<Message><PolicyDeployment>" + fields + "</PolicyDeployment></Message>")).getPolicyDeployments();
        return policies.isEmpty() ? null : policies.get(0);
    }

}
