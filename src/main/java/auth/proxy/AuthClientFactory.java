package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d;

import auth.internal.client.AuthClient;

 final class AuthClientFactory extends com.google.android.gms.common.api.a_2.a_3 {


    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper,
                                                   d clientSettings,
                                                   Object o, com.google.android.gms.common.api.f.a_2 connectedListener,
                                                   com.google.android.gms.common.api.f.b_2 connectionFailedListener) {
        // Options must be AuthClientConfig.ClientOptions; any other type throws ClassCastException
        // here, while null passes through.
        AuthClientConfig.ClientOptions activityOptions = (AuthClientConfig.ClientOptions) o;

        // Context, looper, settings and both listeners are passed to AuthClient unchanged.
        AuthClient client = new AuthClient( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
