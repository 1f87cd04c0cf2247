// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.proxy;

import com.google.android.gms.common.api.Api;

/**
 * Options of ProxyApi.api, handed to ProxyClient.
 */
public final class ProxyOptions implements Api.ApiOptions.NotRequiredOptions {
}
