/*
 * Builds the zbe client for the Auth.GOOGLE_SIGN_IN_API entry in ProxyApi. It passes the
 * framework's context, looper, settings, options and connection listeners unchanged to the zbe
 * constructor.
 */
package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class SignInClientFactory extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper,
                                        ClientSettings clientSettings,
                                        Object o, GoogleApiClient.ConnectionCallbacks connectedListener,
                                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Because the raw builder hands options over as Object, anything but GoogleSignInOptions
        // fails here with ClassCastException. Null is cast without error.
        GoogleSignInOptions activityOptions = (GoogleSignInOptions) o;

        zbe client = new zbe( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
