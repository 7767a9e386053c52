package connection;

import android.content.Context;

/**
 * Constructs the server connection components.
 */
public abstract class SerialProvider {

    public static MessageSender createMessageSender(Context aContext) {
        return new ConnectionManager(aContext);
    }

    public static Authenticator createAuthenticator() {
        return new EnrollmentAuthenticator();
    }
}
