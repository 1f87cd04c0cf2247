// Stub: stands in for com.google.android.gms.common.api.f of the Google Play services library
// (the API client and its connection listeners). Written from this app's callers (auth.proxy),
// not from the real library; only the members they use.
package com.google.android.gms.common.api;

/**
 * The API client; only its listener types are used.
 */
public abstract class f {

    /**
     * Told when the client is connected.
     */
    public interface a_2 {
    }

    /**
     * Told when the client fails to connect.
     */
    public interface b_2 {
    }
}
