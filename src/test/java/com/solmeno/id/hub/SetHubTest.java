/*
 * Tests a hub's settings screen and its admin users. Each test signs in with a hub, opens the
 * first location, then taps the hub's row to reach SetHubActivity. It acts through clicks, dialogs
 * and wheels, then checks the screen and the data. The hub is found by host.mac in three places:
 * the device cloud's device list, the SDK's host list for the location, and the location's box
 * list as the cloud last sent it. Extra accounts come from friend(), so that admins can be
 * granted, listed and removed.
 */
package com.solmeno.id.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.peldetia.meitu.wheelviewdemo.view.LoopView;
import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.user.AddAdminUserActivity;
import com.solmeno.json.data.YWYJsonMac;
import com.solmeno.id2ui.am.R;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A hub's settings (name, Wi-Fi, clock, delete) and its admin users. */
@RunWith(RobolectricTestRunner.class)
public class SetHubTest {

    /**
     * The password for every friend account.
     */
    private static final String FRIEND_PASSWORD = "secret2";
    /**
     * Static, so the count goes on across test instances and every friend email is new in one run:
     * friend1, friend2, and so on.
     */
    private static int friends;
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Always the SDK's first location; get(0) throws if the account has none.
     */
    private Location location() {
        return host.sdk().getLocationList().get(0);
    }

    /** Opens the location as the drawer does, then its hub's row. */
    private SetHubActivity openHub() {
        host.start(AddNewLocationActivity.class, new Intent().putExtra("DEVICE_LOCATION", location()));
        ListView hubs = (ListView) host.top().findViewById(R.id.lv_add_hub);
        // Row 0 is the hub; the list also holds a footer row.
        hubs.performItemClick(hubs.getAdapter().getView(0, null, hubs), 0, 0);
        // Lets the click start the settings screen before await looks for it.
        host.settle();
        return host.await(SetHubActivity.class);
    }

    /** The hub as the device cloud knows it: its custom info (alias = the Wi-Fi it is on, remark = its name). */
    private GizWifiDevice gizwits() {
        // Returns null when no cloud device has the host's MAC.
        for (GizWifiDevice d : GizWifiSDK.sharedInstance().getDeviceList()) {
            if (host.mac.equals(d.getMacAddress())) return d;
        }
        return null;
    }

    /** The hub as the app lists it in the location, or null. */
    private HostBox hub() {
        for (HostBox box : host.sdk().getHostList(location().getLocationId())) {
            if (host.mac.equals(box.getMacAddr())) return box;
        }
        return null;
    }

    private boolean hubListed() {
        return hub() != null;
    }

    /** The hub's name in the location as the cloud last sent it. */
    private String cloudRemark() {
        // Reads the location object as last fetched, so it changes only after the locations are
        // requested again.
        for (YWYJsonMac hub : location().getmBox()) {
            if (host.mac.equals(hub.getMac_name())) return hub.getMac_remark();
        }
        return null;
    }

    /** A second account, registered with the cloud. */
    private String friend() {
        // The pre-increment makes the first email friend1.
        String email = "friend" + (++friends) + "@home.example";
        host.signUpElsewhere(email, FRIEND_PASSWORD);
        return email;
    }

    @Test
    public void aHubIsRenamed() {
        host.signInWithHub();
        openHub();

        // The name is set up before the click that opens the name dialog. The label check below
        // shows the dialog received it.
        Dialogs.enter("Attic");
        host.click(R.id.rLayout_name);
        assertEquals("Attic", ((TextView) host.top().findViewById(R.id.tv_name)).getText().toString());
        host.click(R.id.bt_titlebar_right);

        AddNewLocationActivity shown = host.await(AddNewLocationActivity.class);
        // The device cloud's remark changes first. The location's cloud copy is fetched only after
        // that.
        host.waitFor("the name at the device cloud", () -> "Attic".equals(gizwits().getRemark()));
        host.sdk().requestCloudLocation(host.sdk().getCurrentUser().getUid()); // the locations as the cloud has them
        ListView hubs = (ListView) shown.findViewById(R.id.lv_add_hub);
        // Both the cloud box remark and the first row of the shown list must read Attic.
        host.waitFor("the new name in the cloud and on the location", () -> "Attic".equals(cloudRemark())
                && "Attic".equals(((HostBox) hubs.getItemAtPosition(0)).getName()));
    }

    @Test
    public void aHubIsMovedToAnotherWifi() {
        host.signInWithHub();
        // Set after sign-in and before the pairing pages, which show the current SSID, as the
        // tv_wifi_name check confirms.
        Wifi.connect(host, "Office");
        openHub();

        host.click(R.id.rLayout_change_wifi);
        host.await(AddNewHubActivity.class);
        host.click(R.id.bt_next);
        assertEquals("Office", ((TextView) host.top().findViewById(R.id.tv_wifi_name)).getText().toString());
        host.type(R.id.et_password, "office-pass");
        host.click(R.id.bt_next_wifi);
        host.click(R.id.bt_next);
        host.waitFor("the hub found", () -> host.top().findViewById(R.id.bt_next).isEnabled());
        host.click(R.id.bt_next);
        host.await(AddHubNameActivity.class);
        host.type(R.id.et_name, "Hub");
        host.click(R.id.bt_finish);

        host.await(AddNewLocationActivity.class);
        // The device cloud's alias holds the Wi-Fi name.
        host.waitFor("the hub on the office Wi-Fi", () -> "Office".equals(gizwits().getAlias()));
        assertTrue(hubListed());
        // The app's own HostBox alias updates later, so it gets a separate wait. hubListed() is
        // checked first so hub() is not null inside the lambda.
        host.waitFor("the app told of the hub's new Wi-Fi", () -> hubListed() && "Office".equals(hub().getAlias()));
        openHub();
        assertEquals("Office", ((TextView) host.top().findViewById(R.id.tv_wifi)).getText().toString());
    }

    private static LocalDateTime clock(byte[] t) {
        // The bytes are year after 2000, month, day, hour, minute and second: {24, 3, 5, 14, 30,
        // 0} gives 2024-03-05 14:30:00. An out-of-range field, such as month 0, throws
        // DateTimeException.
        return LocalDateTime.of(2000 + t[0], t[1], t[2], t[3], t[4], t[5]);
    }

    @Test
    public void theHubClockIsSet() {
        host.signInWithHub();
        SetHubActivity hub = openHub();
        TextView time = (TextView) hub.findViewById(R.id.tv_hub_time);
        // Waits until the hub's real time has loaded, not an empty label or one starting "00-00".
        host.waitFor("the hub's date shown", () -> time.getText().length() > 0 && !time.getText().toString().startsWith("00-00"));

        // Set up before the click so the yes/no dialog it raises is confirmed.
        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.rLayout_hub_time);
        SetHubTimeActivity screen = host.await(SetHubTimeActivity.class);
        // The starting time is read from the HostBox the screen was opened with.
        LocalDateTime shown = clock(((HostBox) screen.getIntent().getSerializableExtra("DEVICE_HUB")).getHostTime());
        Fingers.turn(host, (LoopView) screen.findViewById(R.id.lp_hour), 2, 16); // the wheels' text is 16 sp
        Fingers.turn(host, (LoopView) screen.findViewById(R.id.lp_min), 1, 16);
        host.click(R.id.tv_titlebar_right);

        host.await(SetHubActivity.class);
        // Hour and minute wrap with no carry into the date, like the wheels. From 23:59, (23+2)%24
        // = 1 and (59+1)%60 = 0, which gives 01:00 on the same day.
        LocalDateTime wanted = shown.withHour((shown.getHour() + 2) % 24).withMinute((shown.getMinute() + 1) % 60);
        // The seconds keep their shown value and the hub's clock runs on, so any result within two
        // minutes passes.
        host.waitFor("the hub's clock set", () -> Math.abs(Duration.between(wanted,
                clock(host.sdk().getHostBox(host.hostId).getHostTime())).getSeconds()) < 120);
    }

    @Test
    public void aHubIsDeletedWithThePassword() {
        host.signInWithHub();
        openHub();

        // The account's correct password, entered into the dialog the delete click opens.
        Dialogs.enter(AppHost.PASSWORD);
        host.click(R.id.bt_delete);

        AddNewLocationActivity shown = host.await(AddNewLocationActivity.class);
        host.waitFor("the hub gone from the location", () -> !hubListed());
        assertEquals(1, ((ListView) shown.findViewById(R.id.lv_add_hub)).getCount()); // the footer alone
        // Deleting also unbinds the hub at the device cloud.
        assertFalse(gizwits().isBind());
    }

    @Test
    public void deletingWithAWrongPasswordIsRefused() {
        host.signInWithHub();
        openHub();

        Dialogs.enter("wrong");
        Dialogs.Said said = host.clickForMessage(R.id.bt_delete);
        assertEquals(host.app.getString(R.string.content_password_error), said.content);
        host.await(SetHubActivity.class);
        // A refused delete leaves the hub in the location and the screen on SetHubActivity.
        assertTrue(hubListed());
    }

    @Test
    public void deletingIsRefusedWhileTheHubHasOtherUsers() {
        host.signInWithHub();
        String friend = friend();
        // The friend is made an admin directly through the SDK, not through the screen.
        host.sdk().addUserAdminPermissionWithAppIdAndProductKey(host.hostId, location().getLocationId(), friend, null, "");
        host.waitFor("the admin at the hub", () -> host.sdk().getUserList(host.hostId, friend) != null);
        openHub();
        // Two rows only after the admin has loaded; the delete is tried after that.
        host.waitFor("the admin listed", () -> ((ListView) host.top().findViewById(R.id.lv_add_user)).getCount() == 2);

        Dialogs.Said said = host.clickForMessage(R.id.bt_delete);
        assertEquals(host.app.getString(R.string.content_delete_all_user), said.content);
        // No password is set up: the click alone gives the message about other users, and the hub
        // stays.
        assertTrue(hubListed());
    }

    private ListView users() {
        return (ListView) host.top().findViewById(R.id.lv_add_user);
    }

    @Test
    public void anAdminIsInvitedByEmailAndDeleted() {
        host.signInWithHub();
        String friend = friend();
        openHub();

        host.click(R.id.bt_add);
        host.await(AddAdminUserActivity.class);
        host.type(R.id.et_email, friend);
        host.click(R.id.bt_done);

        host.await(SetHubActivity.class);
        host.waitFor("the admin listed", () -> users().getCount() == 2);
        // The new admin is the first row.
        assertEquals(friend, ((User) users().getItemAtPosition(0)).getName());
        assertNotNull(host.sdk().getUserList(host.hostId, friend));

        // Swipes the friend's row open and picks its Delete item.
        Fingers.swipeMenu(host, users(), friend, host.app.getString(R.string.delete));
        host.waitFor("the admin gone", () -> users().getCount() == 1);
        // Removing the row also removes the friend's permission at the hub.
        assertNull(host.sdk().getUserList(host.hostId, friend));
    }

    @Test
    public void anInviteeUnknownToTheCloudIsRefused() {
        host.signInWithHub();
        openHub();
        host.click(R.id.bt_add);
        host.await(AddAdminUserActivity.class);
        host.type(R.id.et_email, "nobody@home.example");

        Dialogs.Said said = host.clickForMessage(R.id.bt_done);
        // The refusal comes after the cloud replies, so the message is polled for rather than
        // asserted at once.
        host.waitFor("the refusal", () -> "no such user".equals(said.content));
        host.await(AddAdminUserActivity.class);
        // The unknown address gets no permission at the hub.
        assertNull(host.sdk().getUserList(host.hostId, "nobody@home.example"));
    }
}
