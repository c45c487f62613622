/*
 * Starts the app at its launcher screen in two ways. With nothing stored it ends on sign-in once 3
 * s have passed. With a stored login it ends on home, where the SDK logs the user in by itself.
 */
package com.solmeno.id.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeno.id.AppHost;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.loginsign.SignInActivity;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen asks for its permissions, starts the SDK, and after 3 s opens sign-in or home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aFirstStartEndsOnSignIn() {
        assertTrue(host.launch() instanceof Welcome);
        // At 2900 ms the launcher is still showing, and 200 ms more passes the 3 s mark.
        host.pass(2900);
        assertTrue(host.top() instanceof Welcome);
        host.pass(200);
        host.await(SignInActivity.class);
        assertTrue(DOOYAID2Sdk.getSharedInstance().isStarted());
    }

    @Test
    public void aStartWithAStoredLoginEndsOnHomeLoggedIn() {
        // The SDK is started and the account made beforehand, so that the stored details name a
        // user the cloud knows.
        DOOYAID2Sdk.init(host.app);
        host.waitFor("the SDK bound", () -> DOOYAID2Sdk.getSharedInstance().isStarted());
        host.signUpElsewhere("auto@home.example", "secret1");
        UserUtils.storeLoginedUserInfo(host.app, "auto@home.example", "secret1", "token");
        // A stored status of false is what sends the next start to home instead of sign-in.
        UserUtils.storeLoginedStatus(host.app, false);

        host.launch();
        HomeActivity home = host.await(HomeActivity.class);

        // Home is opened with IS_AUTO set, and the uid arriving afterwards shows that the login it
        // asks for ran.
        assertTrue(home.getIntent().getBooleanExtra("IS_AUTO", false));
        host.waitFor("the login", () -> DOOYAID2Sdk.getSharedInstance().getCurrentUser() != null
                && DOOYAID2Sdk.getSharedInstance().getCurrentUser().getUid() != null);
        assertEquals("auto@home.example", DOOYAID2Sdk.getSharedInstance().getCurrentUser().getName());
    }
}
