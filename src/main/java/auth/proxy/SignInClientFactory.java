package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.h;
import com.google.android.gms.common.internal.d;

final class SignInClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper,
                                                   d clientSettings,
                                                   Object o, com.google.android.gms.common.api.f.a_2 connectedListener,
                                                   com.google.android.gms.common.api.f.b_2 connectionFailedListener) {
        // Options must be GoogleSignInOptions; any other type throws ClassCastException here,
        // while null passes through.
        GoogleSignInOptions activityOptions = (GoogleSignInOptions) o;

        // The client is built from the given context, looper, settings, options and both
        // listeners.
        h client = new h( context, looper, clientSettings,  activityOptions,
                connectedListener, connectionFailedListener);

        return client;
    }
}
