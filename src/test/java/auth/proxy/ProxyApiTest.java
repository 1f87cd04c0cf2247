package auth.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.h;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.internal.d;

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
        a_2<?>[] apis = {ProxyApi.api, ProxyApi.authApi, ProxyApi.signInApi};
        String[] names = {"Auth.PROXY_API", "Auth.CREDENTIALS_API", "Auth.GOOGLE_SIGN_IN_API"};
        String[] keys = {"clientKey", "authClientKey", "signInClientKey"};
        Class<?>[] factories = {ProxyClientFactory.class, AuthClientFactory.class, SignInClientFactory.class};
        Class<?>[] clients = {ProxyClient.class, AuthClient.class, h.class};
        Object[] options = {new ProxyOptions(), new AuthClientConfig.ClientOptions(), new GoogleSignInOptions()};
        Context context = RuntimeEnvironment.getApplication();
        d settings = new d();
        f.a_2 connected = new f.a_2() { };
        f.b_2 failed = new f.b_2() { };
        for (int i = 0; i < apis.length; i++) {
            assertEquals(names[i], ReflectionHelpers.getField(apis[i], "name"));
            assertSame(ReflectionHelpers.getStaticField(ProxyApi.class, keys[i]),
                    ReflectionHelpers.getField(apis[i], "key"));
            a_2.a_3<?, ?> factory = ReflectionHelpers.getField(apis[i], "builder");
            assertSame(factories[i], factory.getClass());

            a_2.f client = factory.a(context, Looper.getMainLooper(), settings, options[i], connected, failed);
            assertSame(clients[i], client.getClass());
            Object[] given = {context, Looper.getMainLooper(), settings, options[i], connected, failed};
            String[] fields = {"context", "looper", "clientSettings", "options", "connectedListener",
                    "connectionFailedListener"};
            for (int j = 0; j < fields.length; j++) {
                assertSame(given[j], ReflectionHelpers.getField(client, fields[j]));
            }
            assertNull(ReflectionHelpers.getField(
                    factory.a(context, Looper.getMainLooper(), settings, null, connected, failed), "options"));
            Object other = options[(i + 1) % options.length];
            assertThrows(ClassCastException.class,
                    () -> factory.a(context, Looper.getMainLooper(), settings, other, connected, failed));
        }
    }
}
