/*
 * Signs in on the sign-in screen in four ways: online on a phone whose files and databases were
 * wiped, with a wrong or empty password, with the demo login, and with the cloud and hub out of
 * reach. The online and offline tests first sign in with a hub and add a room, plus a scene for
 * the offline test. They then sign out through the settings, so the sign-in screen is reached as a
 * user reaches it. The offline test changes the JVM-wide http.proxyPort property, which the field
 * and close() restore for the tests that follow.
 */
package com.solmeno.id.loginsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmeno.data.Constants;
import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Dialogs.Said;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.scene.Home;
import com.solmeno.id.setting.PerSonalSetting;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in on the sign-in screen, online and with the cloud out of reach; its errors; the demo account. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final AppHost host = new AppHost();
    /**
     * Read when the test object is made, before any test can change it.
     */
    private final String proxyPort = System.getProperty("http.proxyPort");

    @After
    public void close() {
        // A property that was not set before is cleared rather than set, so the closed port from
        // the offline test does not reach later tests in the same JVM.
        if (proxyPort == null) System.clearProperty("http.proxyPort");
        else System.setProperty("http.proxyPort", proxyPort);
        host.close();
    }

    private void openSignIn() {
        host.launch();
        host.pass(3100);
        host.await(SignInActivity.class);
    }

    /** Signs out in the personal settings, as the user does; ends on sign-in. */
    private void signOut() {
        host.click(R.id.rLayout_person_setting);
        host.await(PerSonalSetting.class);
        // The yes answer is set before the sign-out click, so the confirmation that click brings
        // gets answered.
        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.bt_sign_out);
        host.await(SignInActivity.class);
    }

    /**
     * Finds the hub whose MAC equals the test hub's among the hubs the SDK lists for a location.
     * It returns null when none matches, which the wait below treats as not there yet.
     */
    private HostBox hub(String locationId) {
        for (HostBox box : host.sdk().getHostList(locationId)) {
            if (host.mac.equals(box.getMacAddr())) return box;
        }
        return null;
    }

    @Test
    public void onlineSignInBringsTheUserItsLocationAndItsHubWithItsData() {
        host.signInWithHub();
        host.room("Kitchen");
        String uid = host.sdk().getCurrentUser().getUid();
        signOut();
        host.pass(1000);
        // A phone with none of the user's data: all of it must come from the clouds and the hub.
        for (String file : host.app.fileList()) host.app.deleteFile(file);
        for (String db : host.app.databaseList()) host.app.deleteDatabase(db);

        host.type(R.id.et_email, host.email);
        host.type(R.id.et_password, AppHost.PASSWORD);
        host.click(R.id.bt_signIn);
        host.await(HomeActivity.class);

        // Passes only when a location exists, its first location lists the test hub in Control
        // status, and the Kitchen room is known.
        host.waitFor("the location, and its hub under control with its rooms", () -> {
            if (host.sdk().getLocationList().isEmpty()) return false;
            HostBox box = hub(host.sdk().getLocationList().get(0).getLocationId());
            return box != null && box.getHostStatus() == HostBox.HostStatus.Control && host.roomNamed("Kitchen") != null;
        });
        // False here, unlike the offline test, where the same kind of sign-in ends as a local
        // login.
        assertFalse(DOOYAID2Sdk.isLocalLogin());
        assertEquals(uid, host.sdk().getCurrentUser().getUid());
        Location home = host.sdk().getLocationList().get(0);
        assertEquals("Home", home.getName());
        assertEquals(host.hostId, hub(home.getLocationId()).getHostId());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheErrorAndSignsNobodyIn() {
        Accounts.signedUp(host, "cat@home.example", "secret1");
        openSignIn();

        host.type(R.id.et_email, "cat@home.example");
        host.type(R.id.et_password, "secret9");
        Said wrong = host.clickForMessage(R.id.bt_signIn);
        // Both the error title and a message containing "wrong" are expected, and no user may be
        // left signed in.
        assertEquals(host.app.getString(R.string.title_error), wrong.title);
        assertTrue(wrong.content, wrong.content.contains("wrong"));
        assertTrue(host.top() instanceof SignInActivity);
        assertFalse(host.sdk().getCurrentUser().isLogined());

        // Only the password field is emptied; the address typed above stays.
        host.type(R.id.et_password, "");
        Said empty = host.clickForMessage(R.id.bt_signIn);
        assertEquals(host.app.getString(R.string.isEmpty), empty.content);
        assertTrue(empty.content, empty.content.contains("empty"));
        assertTrue(host.top() instanceof SignInActivity);
    }

    @Test
    public void theDemoAccountOpensHomeWithNoServerLogin() {
        openSignIn();
        host.type(R.id.et_email, "Demo");
        host.type(R.id.et_password, "130130");
        host.click(R.id.bt_signIn);
        host.await(HomeActivity.class);

        // restoreLoginedUserInfo fills the three slots of the array. The first slot holds the
        // stored name, which is lowercase "demo" here although "Demo" was typed.
        String[] stored = new String[3];
        UserUtils.restoreLoginedUserInfo(host.app, stored);
        assertEquals("demo", stored[0]);
        User user = host.sdk().getCurrentUser();
        // The demo sign-in leaves the SDK with no signed-in user, and the user may even be null.
        assertTrue(user == null || !user.isLogined());
    }

    /** The login probe gets no HTTP answer and the hub is gone, so the stored user signs in with cached data. */
    @Test
    public void withTheCloudOutOfReachSignInUsesTheStoredUserAndCachedData() {
        host.signInWithHub();
        host.room("Kitchen");
        Home.scene(host, "Night", host.device("Shade", 0), Constants.MotoCmd.DOWN);
        User before = host.sdk().getCurrentUser();
        String uid = before.getUid();
        String token = before.getToken();
        signOut();
        host.hub.close();
        // Port 0 gives a free loopback port, and the socket closes when the try block ends. That
        // leaves http.proxyPort pointing at a port with nothing listening, so HTTP requests
        // through the proxy get no answer.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        host.click(R.id.bt_signIn); // the stored login is filled in
        host.await(HomeActivity.class);

        host.waitFor("the cached location, room and scene", () -> !host.sdk().getLocationList().isEmpty()
                && host.roomNamed("Kitchen") != null && Home.scene(host, "Night") != null);
        // The scene's first command is still DOWN, as it was saved before the sign-out, so it came
        // from the cached data.
        assertEquals(Constants.MotoCmd.DOWN.getCmd(), Home.scene(host, "Night").getSceneCmds().get(0).getCmdObj().getCmd());
        assertTrue(DOOYAID2Sdk.isLocalLogin());
        User user = host.sdk().getCurrentUser();
        assertEquals(host.email, user.getName());
        assertEquals(uid, user.getUid());
        // The same uid and token as before the sign-out show that the stored user was reused.
        assertEquals(token, user.getToken());
        assertEquals("Home", host.sdk().getLocationList().get(0).getName());
    }
}
