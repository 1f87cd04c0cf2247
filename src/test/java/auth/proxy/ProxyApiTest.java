/*
 * For each of the three Api objects in ProxyApi, checks zad() against a name string and zab()
 * against a static field of ProxyApi. It also checks the factory class returned by zaa(). Each
 * factory must then build its own client type, hand the context, looper and settings through, and
 * keep the options object. Passing another API's options must throw ClassCastException.
 */
package auth.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import auth.internal.client.AuthClient;
import auth.internal.proxy.ProxyClient;

@RunWith(RobolectricTestRunner.class)
public class ProxyApiTest {
    @Test
    public void eachApiHasItsKeyAndFactoryWhichBuildsItsClientFromItsOptions() {
        // These six arrays run in parallel: index i describes the same API in each of them.
        Api<?>[] apis = {ProxyApi.api, ProxyApi.authApi, ProxyApi.signInApi};
        String[] names = {"Auth.PROXY_API", "Auth.CREDENTIALS_API", "Auth.GOOGLE_SIGN_IN_API"};
        String[] keys = {"clientKey", "authClientKey", "signInClientKey"};
        Class<?>[] factories = {ProxyClientFactory.class, AuthClientFactory.class, SignInClientFactory.class};
        Class<?>[] clients = {ProxyClient.class, AuthClient.class, zbe.class};
        Object[] options = {new ProxyOptions(), new AuthClientConfig.ClientOptions(), GoogleSignInOptions.DEFAULT_SIGN_IN};
        Context context = RuntimeEnvironment.getApplication();
        Looper looper = Looper.getMainLooper();
        // The settings use only the app's package name and this test's class name, with empty
        // collections everywhere else.
        ClientSettings settings = new ClientSettings(null, Collections.emptySet(), Collections.emptyMap(), 0, null,
                context.getPackageName(), ProxyApiTest.class.getName(), null);
        GoogleApiClient.ConnectionCallbacks connected = new GoogleApiClient.ConnectionCallbacks() {
            @Override public void onConnected(Bundle hint) { }
            @Override public void onConnectionSuspended(int cause) { }
        };
        GoogleApiClient.OnConnectionFailedListener failed = result -> { };
        for (int i = 0; i < apis.length; i++) {
            assertEquals(names[i], apis[i].zad());
            // The key is compared by identity with the static field of that name, read through
            // reflection.
            assertSame(ReflectionHelpers.getStaticField(ProxyApi.class, keys[i]), apis[i].zab());
            Api.AbstractClientBuilder factory = apis[i].zaa();
            assertSame(factories[i], factory.getClass());

            // The same settings, callbacks and looper are used for all three factories; only the
            // options differ.
            GmsClient<?> client = (GmsClient<?>) factory.buildClient(context, looper, settings, options[i], connected, failed);
            assertSame(clients[i], client.getClass());
            assertSame(context, client.getContext());
            assertSame(looper, client.getLooper());
            // getClientSettings is called through reflection, and it must return the very settings
            // object passed in.
            assertSame(settings, ReflectionHelpers.callInstanceMethod(client, "getClientSettings"));
            Object withNull = factory.buildClient(context, looper, settings, null, connected, failed);
            if (i < 2) { // zbe keeps a rebuilt copy of the options (a default one for null)
                // For the first two clients, the options instance is stored as is, and a null
                // stays null.
                assertSame(options[i], ReflectionHelpers.getField(client, "options"));
                assertNull(ReflectionHelpers.getField(withNull, "options"));
            }
            // The index (i+1)%3 picks the next API's options, wrapping from 2 back to 0, so every
            // factory gets an options type that is not its own.
            Object other = options[(i + 1) % options.length];
            assertThrows(ClassCastException.class, () -> factory.buildClient(context, looper, settings, other, connected, failed));
        }
    }
}
