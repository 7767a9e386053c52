/*
 * Gives the Play services Api framework a SignInClientImpl built from the caller's context,
 * looper, client settings and connection listeners.
 */
package signin.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.signin.internal.SignInClientImpl;

import com.google.android.gms.common.internal.ClientSettings;

final class SignInClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final ClientSettings clientSettings, final Object o, final GoogleApiClient.ConnectionCallbacks connectionCallbacks, final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Rejects options of any other type.
        final SignInOptionsHolder signInOptions = (SignInOptionsHolder)o;
        // The bundle comes only from clientSettings, and the boolean argument is always true. A
        // null options object passes the cast above without error.
        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, connectionFailedListener);
    }
}
