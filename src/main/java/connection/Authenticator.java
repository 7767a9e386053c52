/*
 * Authenticates a user name and password and reports the result to a callback.
 */
package connection;

public interface Authenticator {
    void authenticate(AuthenticationCallback aCallback,
                        String aUserName,
                        String aPassword);
}
