// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.internal.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.internal.d;

import auth.proxy.ProxyOptions;

/**
 * The client of ProxyApi.api, built by ProxyClientFactory.
 */
public class ProxyClient implements a_2.f {
    private Context context;
    private Looper looper;
    private d clientSettings;
    private ProxyOptions options;
    private f.a_2 connectedListener;
    private f.b_2 connectionFailedListener;

    public ProxyClient(Context context, Looper looper, d clientSettings, ProxyOptions options,
                       f.a_2 connectedListener, f.b_2 connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.clientSettings = clientSettings;
        this.options = options;
        this.connectedListener = connectedListener;
        this.connectionFailedListener = connectionFailedListener;
    }
}
