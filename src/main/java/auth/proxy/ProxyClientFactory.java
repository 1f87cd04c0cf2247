/*
 * Builds the ProxyClient behind ProxyApi.api, named Auth.PROXY_API. The framework hands
 * buildClient a context, looper, settings, options and listeners, and all go unchanged into a new
 * ProxyClient.
 */
package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import auth.internal.proxy.ProxyClient;

final class ProxyClientFactory extends Api.AbstractClientBuilder {


    @Override
    public final Api.Client buildClient(Context context, Looper looper,
                                        ClientSettings clientSettings,
                                        Object o, GoogleApiClient.ConnectionCallbacks connectedListener,
                                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options arrive as Object through the raw builder. A value that isn't ProxyOptions
        // throws ClassCastException, while null passes through.
        ProxyOptions activityOptions = (ProxyOptions) o;

        ProxyClient client = new ProxyClient( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
