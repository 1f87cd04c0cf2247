// Stub: stands in for com.google.android.gms.common.api.a_2 of the Google Play services sign-in
// library (an API definition: name, client builder, client key). Written from this app's callers
// (auth.proxy), not from the real library; only the members they use.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d;

/**
 * An API definition: its name, the builder of its client and the key of that client.
 */
public final class a_2<O> {
    private final String name;
    private final a_3<?, O> builder;
    private final g<?> key;

    public <C extends f> a_2(String name, a_3<C, O> builder, g<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    /**
     * Builds the client C of an API from options O.
     */
    public abstract static class a_3<C extends f, O> {
        public abstract f a(Context context, Looper looper, d clientSettings, Object options,
                            com.google.android.gms.common.api.f.a_2 connectedListener,
                            com.google.android.gms.common.api.f.b_2 connectionFailedListener);
    }

    /**
     * A client of an API.
     */
    public interface f {
    }

    /**
     * The key of a client of type C.
     */
    public static final class g<C extends f> {
    }
}
