package com.solmeno.id2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.solmeno.data.User;
import com.solmeno.id2.utils.ID2SdkUtils;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting the SDK, signing up and the offline sign-in, each through DOOYAID2Sdk as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** The run settings a test changed, with the values they had. */
    private final Map<String, String> savedSettings = new HashMap<String, String>();
    /** Every callback the SDK made, in order: the method name, then its arguments. */
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    private Application app;
    private DOOYAID2Sdk sdk;

    @Before
    public void startSdk() {
        // Robolectric creates and binds the real service only when asked; a user grants the phone permission.
        setting("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DOOYAID2Sdk.init(app);
        sdk = DOOYAID2Sdk.getSharedInstance();
        sdk.setSdkCallback((DOOYAID2Sdk.DOOYAID2SdkInterface) Proxy.newProxyInstance(
                DOOYAID2Sdk.DOOYAID2SdkInterface.class.getClassLoader(),
                new Class<?>[] {DOOYAID2Sdk.DOOYAID2SdkInterface.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callback";
                    }
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
    }

    @After
    public void restoreSettings() {
        for (Map.Entry<String, String> e : savedSettings.entrySet()) {
            if (e.getValue() == null) System.clearProperty(e.getKey());
            else System.setProperty(e.getKey(), e.getValue());
        }
    }

    private void setting(String key, String value) {
        if (!savedSettings.containsKey(key)) savedSettings.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    /** Runs the main looper (and its clock) until the callback `name` has come `count` times; gives its arguments. */
    private Object[] await(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int seen = 0;
            synchronized (calls) {
                for (Object[] call : calls) {
                    if (call[0].equals(name) && ++seen == count) {
                        Object[] args = new Object[call.length - 1];
                        System.arraycopy(call, 1, args, 0, args.length);
                        return args;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("no " + name + " (#" + count + ") in " + calls.size() + " callbacks");
        return null;
    }

    @Test
    public void initBindsDataServiceAndReportsSuccess() throws Exception {
        assertEquals(true, await("sdkInitResult", 1)[0]);
        assertTrue(sdk.isStarted());
    }

    @Test
    public void signUpByEmailSucceedsOnceAndATakenAddressFails() throws Exception {
        await("sdkInitResult", 1);
        String email = "signup" + System.nanoTime() + "@home.example"; // accounts live as long as the process

        sdk.registerUserByEmail(email, "secret1");
        Object[] first = await("didRegisterUser", 1);
        assertEquals(true, first[0]);
        assertNotNull(first[1]);

        sdk.registerUserByEmail(email, "other22");
        Object[] second = await("didRegisterUser", 2);
        assertEquals(false, second[0]);
        assertEquals("USERNAME UNAVALIABLE", second[2]); // the text SignUpActivity answers with "address taken"
    }

    /** J4: no cloud answers the connectivity probe, so the stored user signs in locally. */
    @Test
    public void withNoCloudReachableUserLoginFallsBackToTheStoredUser() throws Exception {
        await("sdkInitResult", 1);
        User stored = new User("grace@home.example");
        stored.setUid("uid-grace");
        stored.setToken("token-grace");
        stored.setNickName("Grace");
        ID2SdkUtils.saveUserInfo(app, stored);
        // The probe goes through a proxy that nothing serves: no HTTP answer at all.
        try (ServerSocket closed = new ServerSocket(0)) {
            setting("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        setting("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());

        sdk.userLogin("grace@home.example", "secret1");

        Object[] login = await("didUserLogin", 1);
        assertEquals(true, login[0]);
        assertEquals(-1, login[1]);
        assertEquals("The local login", login[2]);
        assertTrue(DOOYAID2Sdk.isLocalLogin());
        User current = sdk.getCurrentUser();
        assertEquals("grace@home.example", current.getName());
        assertEquals("uid-grace", current.getUid());
        assertEquals("token-grace", current.getToken());
        assertEquals("Grace", current.getNickName());
    }
}
