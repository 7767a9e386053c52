/*
 * Receives the outcome of an authentication attempt as an OperationResult.
 */
package connection;

import app.model.OperationResult;

public interface AuthenticationCallback {
    void onAuthenticationComplete(OperationResult aResult);
}
