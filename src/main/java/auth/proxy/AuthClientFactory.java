package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

import auth.internal.client.AuthClient;

 final class AuthClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {


    @Override
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper,
                                                   ClientSettings clientSettings,
                                                   Object o, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectedListener,
                                                   com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Options must be AuthClientConfig.ClientOptions; any other type throws ClassCastException
        // here, while null passes through.
        AuthClientConfig.ClientOptions activityOptions = (AuthClientConfig.ClientOptions) o;

        // Context, looper, settings and both listeners are passed to AuthClient unchanged.
        AuthClient client = new AuthClient( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
