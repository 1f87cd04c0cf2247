package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d;

import auth.internal.proxy.ProxyClient;

/**
 * Creates the ProxyClient for ProxyApi.api.
 */
final class ProxyClientFactory extends com.google.android.gms.common.api.a_2.a_3 {


    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper,
                                                   d clientSettings,
                                                   Object o, com.google.android.gms.common.api.f.a_2 connectedListener,
                                                   com.google.android.gms.common.api.f.b_2 connectionFailedListener) {
        // Options must be ProxyOptions; any other type throws ClassCastException here, while null
        // passes the cast unchanged.
        ProxyOptions activityOptions = (ProxyOptions) o;

        // Both listeners are handed to the client unchanged.
        ProxyClient client = new ProxyClient( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
