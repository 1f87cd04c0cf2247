// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.proxy.service;

/**
 * The proxy service of ProxyApi.
 */
public interface ProxyService {
}
