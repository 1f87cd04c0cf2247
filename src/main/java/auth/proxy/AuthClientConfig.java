// Stand-in for the sign-in service (not rebuilt here): only the members this app's code uses.
package auth.proxy;

/**
 * Configuration of the auth client; its options are what AuthClientFactory hands to AuthClient.
 */
public final class AuthClientConfig {

    public static class ClientOptions {
    }
}
