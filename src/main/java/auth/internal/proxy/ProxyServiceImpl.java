// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.internal.proxy;

import auth.proxy.service.ProxyService;

/**
 * Implementation of ProxyService held by ProxyApi.proxyApiImpl.
 */
public final class ProxyServiceImpl implements ProxyService {
}
