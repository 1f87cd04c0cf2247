// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.proxy;

/**
 * Options of ProxyApi.api, handed to ProxyClient.
 */
public final class ProxyOptions {
}
