/*
 * An Api.Client that adds disconnect and a callback for sign-in results.
 */
package signin.client;

import api.Api;

import callback.SignInCallbacks;

public interface SignInClient extends Api.Client
{
    void disconnect();
    
    void setResultCallback(SignInCallbacks p0);
}
