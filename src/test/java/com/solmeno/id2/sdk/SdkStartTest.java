package com.solmeno.id2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solmeno.data.User;
import com.solmeno.id2.utils.ID2SdkUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting the SDK, signing up and the offline sign-in, each through DOOYAID2Sdk as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** The run settings a test changed, with the values they had. */
    private final Map<String, String> savedSettings = new HashMap<String, String>();
    private SdkCalls calls;
    private Application app;
    private DOOYAID2Sdk sdk;

    @Before
    public void startSdk() {
        calls = new SdkCalls();
        app = calls.app;
        sdk = calls.sdk;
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

    @Test
    public void initBindsDataServiceAndReportsSuccess() throws Exception {
        assertEquals(true, calls.await("sdkInitResult", 1)[0]);
        assertTrue(sdk.isStarted());
    }

    @Test
    public void signUpByEmailSucceedsOnceAndATakenAddressFails() throws Exception {
        calls.await("sdkInitResult", 1);
        String email = "signup" + System.nanoTime() + "@home.example"; // accounts live as long as the process

        sdk.registerUserByEmail(email, "secret1");
        Object[] first = calls.await("didRegisterUser", 1);
        assertEquals(true, first[0]);
        assertNotNull(first[1]);

        sdk.registerUserByEmail(email, "other22");
        Object[] second = calls.await("didRegisterUser", 2);
        assertEquals(false, second[0]);
        assertEquals("USERNAME UNAVALIABLE", second[2]); // the text SignUpActivity answers with "address taken"
    }

    /** No cloud answers the connectivity probe, so the stored user signs in locally. */
    @Test
    public void withNoCloudReachableUserLoginFallsBackToTheStoredUser() throws Exception {
        calls.await("sdkInitResult", 1);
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

        Object[] login = calls.await("didUserLogin", 1);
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
