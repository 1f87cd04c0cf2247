package auth.proxy;

import auth.internal.proxy.ProxyClient;
import auth.internal.proxy.ProxyServiceImpl;
import auth.proxy.service.ProxyService;

/**
 * Holds the "Auth.PROXY_API" definition and its service implementation.
 */
public final class ProxyApi {

    /**
     * Key and builder must stay above api: static fields start in textual order, and moving them
     * below would pass null into its constructor.
     */
    private static final com.google.android.gms.common.api.a_2.g<ProxyClient> clientKey =
            new com.google.android.gms.common.api.a_2.g<ProxyClient>();
    private static final com.google.android.gms.common.api.a_2.a_3<ProxyClient, ProxyOptions> clientBuilder =
            new ProxyClientFactory();

    public static final com.google.android.gms.common.api.a_2<ProxyOptions> api =
            new com.google.android.gms.common.api.a_2<ProxyOptions>( "Auth.PROXY_API", clientBuilder, clientKey );

    /**
     * Service implementation for this API.
     */
    public static final ProxyService proxyApiImpl = new ProxyServiceImpl();

}
