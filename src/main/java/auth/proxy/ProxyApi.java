/*
 * Defines three Google API entries: Auth.PROXY_API, Auth.CREDENTIALS_API and
 * Auth.GOOGLE_SIGN_IN_API. Each is built from a client key and a builder that creates its client.
 * The class also holds one ProxyService instance. All are static finals set once at class load, in
 * source order.
 */
package auth.proxy;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;

import auth.internal.client.AuthClient;
import auth.internal.proxy.ProxyClient;
import auth.internal.proxy.ProxyServiceImpl;
import auth.proxy.service.ProxyService;

/**
 * Holds the "Auth.PROXY_API" definition and its service implementation.
 */
public final class ProxyApi {

    private static final Api.ClientKey<ProxyClient> clientKey =
            new Api.ClientKey<ProxyClient>();
    /**
     * Static fields initialize in source order, so each key and builder must be declared above the
     * Api that uses it. If they were moved below, the Api constructor would receive null.
     */
    private static final Api.AbstractClientBuilder<ProxyClient, ProxyOptions> clientBuilder =
            new ProxyClientFactory();

    public static final Api<ProxyOptions> api =
            new Api<ProxyOptions>( "Auth.PROXY_API", clientBuilder, clientKey );

    private static final Api.ClientKey<AuthClient> authClientKey =
            new Api.ClientKey<AuthClient>();
    private static final Api.AbstractClientBuilder<AuthClient, AuthClientConfig.ClientOptions> authClientBuilder =
            new AuthClientFactory();

    public static final Api<AuthClientConfig.ClientOptions> authApi =
            new Api<AuthClientConfig.ClientOptions>( "Auth.CREDENTIALS_API", authClientBuilder, authClientKey );

    private static final Api.ClientKey<zbe> signInClientKey =
            new Api.ClientKey<zbe>();
    private static final Api.AbstractClientBuilder<zbe, GoogleSignInOptions> signInClientBuilder =
            new SignInClientFactory();

    public static final Api<GoogleSignInOptions> signInApi =
            new Api<GoogleSignInOptions>( "Auth.GOOGLE_SIGN_IN_API", signInClientBuilder, signInClientKey );

    /**
     * One ProxyServiceImpl, created when the class loads and shared by every caller.
     */
    public static final ProxyService proxyApiImpl = new ProxyServiceImpl();

}
