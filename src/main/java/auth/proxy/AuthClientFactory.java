/*
 * Builds the AuthClient for the Auth.CREDENTIALS_API entry in ProxyApi. The Google API client
 * framework calls buildClient with a context, looper, settings, options object and listeners, and
 * each goes unchanged into a new AuthClient.
 */
package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import auth.internal.client.AuthClient;

 final class AuthClientFactory extends Api.AbstractClientBuilder {


    @Override
    public final Api.Client buildClient(Context context, Looper looper,
                                        ClientSettings clientSettings,
                                        Object o, GoogleApiClient.ConnectionCallbacks connectedListener,
                                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The raw builder type delivers options as Object. Anything other than
        // AuthClientConfig.ClientOptions throws ClassCastException here, while null passes the
        // cast.
        AuthClientConfig.ClientOptions activityOptions = (AuthClientConfig.ClientOptions) o;

        AuthClient client = new AuthClient( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
