// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.proxy;

import com.google.android.gms.common.api.Api;

/**
 * Configuration of the auth client; its options are what AuthClientFactory hands to AuthClient.
 */
public final class AuthClientConfig {

    public static class ClientOptions implements Api.ApiOptions.NotRequiredOptions {
    }
}
