// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.internal.proxy;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import auth.proxy.ProxyOptions;

/**
 * The client of ProxyApi.api, built by ProxyClientFactory. It is never connected.
 */
public class ProxyClient extends GmsClient<IInterface> {
    private ProxyOptions options;

    public ProxyClient(Context context, Looper looper, ClientSettings clientSettings, ProxyOptions options,
                       GoogleApiClient.ConnectionCallbacks connectedListener,
                       GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 0, clientSettings, connectedListener, connectionFailedListener);
        this.options = options;
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return null;
    }

    @Override
    protected String getServiceDescriptor() {
        return ProxyClient.class.getName();
    }

    @Override
    protected String getStartServiceAction() {
        return ProxyClient.class.getName();
    }
}
