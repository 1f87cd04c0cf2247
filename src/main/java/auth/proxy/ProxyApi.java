package auth.proxy;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.h;

import auth.internal.client.AuthClient;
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

    private static final com.google.android.gms.common.api.a_2.g<AuthClient> authClientKey =
            new com.google.android.gms.common.api.a_2.g<AuthClient>();
    private static final com.google.android.gms.common.api.a_2.a_3<AuthClient, AuthClientConfig.ClientOptions> authClientBuilder =
            new AuthClientFactory();

    public static final com.google.android.gms.common.api.a_2<AuthClientConfig.ClientOptions> authApi =
            new com.google.android.gms.common.api.a_2<AuthClientConfig.ClientOptions>( "Auth.CREDENTIALS_API", authClientBuilder, authClientKey );

    private static final com.google.android.gms.common.api.a_2.g<h> signInClientKey =
            new com.google.android.gms.common.api.a_2.g<h>();
    private static final com.google.android.gms.common.api.a_2.a_3<h, GoogleSignInOptions> signInClientBuilder =
            new SignInClientFactory();

    public static final com.google.android.gms.common.api.a_2<GoogleSignInOptions> signInApi =
            new com.google.android.gms.common.api.a_2<GoogleSignInOptions>( "Auth.GOOGLE_SIGN_IN_API", signInClientBuilder, signInClientKey );

    /**
     * Service implementation for this API.
     */
    public static final ProxyService proxyApiImpl = new ProxyServiceImpl();

}
