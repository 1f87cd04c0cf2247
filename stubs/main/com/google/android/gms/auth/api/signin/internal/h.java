// Stub: stands in for com.google.android.gms.auth.api.signin.internal.h of the Google Play
// services sign-in library (the sign-in client). Written from this app's callers
// (auth.proxy.SignInClientFactory), not from the real library; only the constructor they call.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.internal.d;

/**
 * The sign-in client.
 */
public class h implements a_2.f {
    private Context context;
    private Looper looper;
    private d clientSettings;
    private GoogleSignInOptions options;
    private f.a_2 connectedListener;
    private f.b_2 connectionFailedListener;

    public h(Context context, Looper looper, d clientSettings, GoogleSignInOptions options,
             f.a_2 connectedListener, f.b_2 connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.clientSettings = clientSettings;
        this.options = options;
        this.connectedListener = connectedListener;
        this.connectionFailedListener = connectionFailedListener;
    }
}
