// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.internal.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import auth.proxy.AuthClientConfig;

/**
 * The auth client, built by AuthClientFactory. It is never connected.
 */
public class AuthClient extends GmsClient<IInterface> {
    /**
     * Kept exactly as passed, and a null stays null.
     */
    private AuthClientConfig.ClientOptions options;

    public AuthClient(Context context, Looper looper, ClientSettings clientSettings, AuthClientConfig.ClientOptions options,
                      GoogleApiClient.ConnectionCallbacks connectedListener,
                      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Context, looper, settings and both listeners go to the base client unchanged, so
        // getContext and getLooper return the same objects that were passed in.
        super(context, looper, 0, clientSettings, connectedListener, connectionFailedListener);
        this.options = options;
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        // Builds no interface from any binder, so no service calls can be made through this
        // client.
        return null;
    }

    @Override
    protected String getServiceDescriptor() {
        // The descriptor and the start action are the same string: this class's fully qualified
        // name.
        return AuthClient.class.getName();
    }

    @Override
    protected String getStartServiceAction() {
        return AuthClient.class.getName();
    }
}
