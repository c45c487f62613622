/*
 * Calls DOOYAID2Sdk as the app does and checks the callbacks it makes, against a local CloudServer
 * on port 10001 that is started before each test and closed after it. SdkCalls records every
 * callback, and await(name, n) gives the arguments of the nth call of that name, so a request
 * repeated in a test waits for a higher count each time. Sign-up and login come first, because the
 * location and hub calls take the uid they give.
 */
package com.solmeno.id2.cloud.giz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solmeno.data.Location;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.SdkCalls;
import com.solmeno.json.data.YWYJsonMac;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The business cloud, the version check and the login probe, through DOOYAID2Sdk with the stand-in cloud and Gizwits SDK. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private SdkCalls calls;
    private CloudServer cloud;
    private Application app;
    private DOOYAID2Sdk sdk;

    @Before
    public void startSdkAndCloud() throws Exception {
        cloud = CloudServer.start(10001);
        calls = new SdkCalls();
        app = calls.app;
        sdk = calls.sdk;
        // Every call below needs the SDK to have finished starting, so the first sdkInitResult is
        // awaited here.
        calls.await("sdkInitResult", 1);
    }

    @After
    public void stopCloud() {
        // The null check covers a start that threw before the field was set, since @After still
        // runs.
        if (cloud != null) cloud.close();
    }

    /** Signs up (Gizwits and cloud) and gives the new account's uid. */
    private String signUp(String email, String password) {
        sdk.registerUserByEmail(email, password);
        // Both registration callbacks must report success; the new uid is the second argument of
        // didRegisterUser.
        Object[] registered = calls.await("didRegisterUser", 1);
        assertEquals(true, registered[0]);
        assertEquals(true, calls.await("didRegistCloudUser", 1)[0]);
        return (String) registered[1];
    }

    private String signUpAndLogin(String email) {
        String uid = signUp(email, "secret1");
        sdk.userLogin(email, "secret1");
        assertEquals(true, calls.await("didUserLogin", 1)[0]);
        // Login itself loads everything once, which is why requestCloudAllFillsTheLocations waits
        // for the second didRequestCloudAll.
        calls.await("didRequestCloudAll", 1);
        return uid;
    }

    /**
     * count is the number of didRequestLocation callbacks expected so far, this one included; the
     * location is then read from the SDK's own copy.
     */
    private Location locationAfterRequest(String uid, String lid, int count) {
        sdk.requestCloudLocation(uid);
        assertEquals(true, calls.await("didRequestLocation", count)[0]);
        return sdk.getLocation(lid);
    }

    /** The probe is answered, Gizwits accepts the password, the cloud knows the uid and loads the user. */
    @Test
    public void onlineLoginChecksAndLoadsTheCloudUser() throws Exception {
        String uid = signUp("ada@home.example", "secret1");

        sdk.userLogin("ada@home.example", "secret1");

        Object[] login = calls.await("didUserLogin", 1);
        assertEquals(true, login[0]);
        assertEquals(0, login[1]); // Gizwits' success code, not the local login's -1
        assertEquals(true, calls.await("checkCloudUserResult", 1)[0]);
        assertEquals(true, calls.await("didRequestCloudAll", 1)[0]);
        // The probe succeeded, so the SDK took the online path and not the local login.
        assertFalse(DOOYAID2Sdk.isLocalLogin());
        assertEquals(uid, sdk.getCurrentUser().getUid());
        assertTrue(sdk.getCurrentUser().isLogined());
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        signUp("bob@home.example", "secret1");

        sdk.userLogin("bob@home.example", "wrong99");

        Object[] login = calls.await("didUserLogin", 1);
        assertEquals(false, login[0]);
        // After the failed login a current user is still there, marked as not logged in.
        assertFalse(sdk.getCurrentUser().isLogined());
    }

    /** A location renamed in the cloud shows its new name and icon once requestCloudAll has run. */
    @Test
    public void requestCloudAllFillsTheLocations() throws Exception {
        String uid = signUpAndLogin("cy@home.example");
        sdk.addCloudLocationByIconNumber(uid, "Home", 1);
        Object[] added = calls.await("didAddLocation", 1);
        assertEquals(true, added[0]);
        // The new location's id is the third argument of didAddLocation.
        String lid = (String) added[2];
        sdk.changeCloudLocationInfoByIconNumber(uid, lid, "Garden", 3);
        assertEquals(true, calls.await("didChangeLocationInfo", 1)[0]);
        // The cloud accepted the rename, but the SDK's copy keeps the old name until it reloads.
        assertEquals("Home", sdk.getLocation(lid).getName());

        sdk.requestCloudAll(uid);

        // Count 2, because the first call came from the login.
        assertEquals(true, calls.await("didRequestCloudAll", 2)[0]);
        Location loc = sdk.getLocation(lid);
        assertEquals("Garden", loc.getName());
        // The icon number 3 comes back in string form.
        assertEquals("3", loc.getLocation_icon());
        assertTrue(loc.isDefault()); // the account's first location
        assertEquals(1, sdk.getLocationList().size());
    }

    /** The picture goes up as a multipart upload and comes back under the picture prefix. */
    @Test
    public void addedLocationIsListedWithItsPicture() throws Exception {
        String uid = signUpAndLogin("dee@home.example");
        File picture = new File(app.getCacheDir(), "icon.jpeg");
        // The bytes are the JPEG start and end markers, FF D8 and FF D9, around four filler bytes,
        // and the download must return them unchanged.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);

        sdk.addCloudLocation(uid, "Beach house", picture.getPath());
        Object[] added = calls.await("didAddLocation", 1);
        assertEquals(true, added[0]);
        Location loc = locationAfterRequest(uid, (String) added[2], 1);

        assertEquals("Beach house", loc.getName());
        assertTrue(loc.getPic().endsWith(".jpeg"));
        // The picture path is relative and is fetched from the SDK's front URL.
        try (InputStream in = new URL(sdk.getFrontUrl() + loc.getPic()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** With the cloud gone, adding and reloading locations report failure, so the screen stops waiting. */
    @Test
    public void locationCallsFailWhileTheCloudIsDown() throws Exception {
        String uid = signUpAndLogin("gil@home.example");
        // With the server closed mid-test every request fails, yet the callbacks still come, with
        // false as the first argument.
        cloud.close();
        sdk.addCloudLocationByIconNumber(uid, "Cabin", 2);
        assertEquals(false, calls.await("didAddLocation", 1)[0]);
        sdk.requestCloudLocation(uid);
        assertEquals(false, calls.await("didRequestLocation", 1)[0]);
    }

    @Test
    public void hubsAreAddedRenamedAndDeletedInTheLocation() throws Exception {
        String uid = signUpAndLogin("eve@home.example");
        sdk.addCloudLocationByIconNumber(uid, "Flat", 2);
        String lid = (String) calls.await("didAddLocation", 1)[2];

        sdk.addCloudHubToLocationWithAppIdAndProductKey(lid, "accf23a1b2c3", "did-1", "eve@home.example", uid, "Hub");
        assertEquals(true, calls.await("didAddCloudHubToLocation", 1)[0]);
        // The remark is read back through a location reload rather than from the add callback.
        assertEquals("Hub", locationAfterRequest(uid, lid, 1).getmBox().get(0).getMac_remark());

        sdk.editCloudHubRemark("accf23a1b2c3", uid, "Hall", lid);
        assertEquals(true, calls.await("didEditCloudHubRemark", 1)[0]);
        // Each reload raises the didRequestLocation count: 2 here, 3 after the delete.
        assertEquals("Hall", locationAfterRequest(uid, lid, 2).getmBox().get(0).getMac_remark());

        sdk.delCloudHub("accf23a1b2c3", "eve@home.example", lid);
        assertEquals(true, calls.await("didDelCloudHub", 1)[0]);
        List<YWYJsonMac> hubs = locationAfterRequest(uid, lid, 3).getmBox();
        // After the delete the hub list may come back null or empty, and both count as no hubs.
        assertTrue(hubs == null || hubs.isEmpty());

        // Deleting it again: the cloud answers "empty mac", which SetHubActivity treats as already gone.
        sdk.delCloudHub("accf23a1b2c3", "eve@home.example", lid);
        Object[] again = calls.await("didDelCloudHub", 2);
        assertEquals(false, again[0]);
        // The failure text is the third argument of the callback.
        assertEquals("empty mac", again[2]);
    }

    @Test
    public void checkCloudUserKnowsOnlyRegisteredAddresses() throws Exception {
        signUp("fay@home.example", "secret1");

        // An unknown address is answered false; the known one is then count 2, as the first result
        // stays recorded.
        sdk.checkCloudUser("nobody@home.example");
        assertEquals(false, calls.await("checkCloudUserResult", 1)[0]);
        sdk.checkCloudUser("fay@home.example");
        assertEquals(true, calls.await("checkCloudUserResult", 2)[0]);
    }

    @Test
    public void versionCheckReportsTheServersNewestVersion() throws Exception {
        sdk.requestAppLatestVersion("placeholder-owner", "placeholder-product-line", "1");

        Object[] version = calls.await("didRequestAppLatestVersion", 1);
        assertEquals(true, version[0]);
        // The fourth argument carries the newest version the server reports, 31 here, for the
        // version 1 sent.
        assertEquals("31", version[3]);
    }
}
