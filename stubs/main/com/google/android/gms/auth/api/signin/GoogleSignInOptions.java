// Stub: stands in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of the Google Play
// services sign-in library (the sign-in options). Written from this app's callers (auth.proxy),
// not from the real library.
package com.google.android.gms.auth.api.signin;

/**
 * Options of the sign-in API, handed to the sign-in client.
 */
public class GoogleSignInOptions {
}
