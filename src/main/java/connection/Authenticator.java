package connection;

public interface Authenticator {
    /**
     * EnrollmentAuthenticator returns at once and reports the outcome through aCallback.
     */
    void authenticate2(AuthenticationCallback aCallback,
                        String aUserName,
                        String aPassword);
}
