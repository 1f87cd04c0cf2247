// Stub: stands in for com.google.android.gms.common.internal.d of the Google Play services library
// (the client settings handed to a client builder). Written from this app's callers (auth.proxy),
// not from the real library.
package com.google.android.gms.common.internal;

/**
 * Client settings passed through to a client.
 */
public class d {
}
