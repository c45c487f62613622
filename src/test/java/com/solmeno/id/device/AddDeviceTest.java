/*
 * Tests the add-device screen against a simulated hub, using an AppHost that each test signs in,
 * fills with rooms and devices, and closes afterwards. Two tests open the screen from a room's add
 * tile. They check that tapping a device under the all-devices group moves it into that room, and
 * that a device already in another room moves only after a confirming dialog. The third test opens
 * the screen with the FAVORITE extra and checks that taps toggle the device's favourite state in
 * the SDK. Checks read both the SDK's data and the rows on screen, and wait wherever the screen
 * lags behind the data.
 */
package com.solmeno.id.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.room.EditRoomActivity;
import com.solmeno.id2ui.am.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Existing devices added to a room, or to the favourites, on the add-device screen. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Each test gets its own host, because JUnit builds a new instance of the class for every test
     * method.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs after every test, whether it passed or failed, so each host is closed.
     */
    @After
    public void close() {
        host.close();
    }

    /** An existing device added to a room from the room's add tile; the hub moves it into the room. */
    @Test
    public void anExistingDeviceGoesIntoTheRoom() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        // Room id 0 leaves the device outside Hall, so it is offered as one that can be added.
        host.device("Blind", 0);
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        EditRoomActivity room = host.await(EditRoomActivity.class);
        // The room has no devices yet, so the first cell of its grid is the add tile, which opens
        // the sheet of add choices.
        Fingers.tap(host, (GridView) room.findViewById(R.id.grid_data), 0);
        Fingers.sheet(host, "Add existing devices");
        AddDeviceActivity add = host.await(AddDeviceActivity.class);

        ExpandableListView list = (ExpandableListView) add.findViewById(R.id.elv_scene);
        // Device rows sit under the all-devices group, so that group is tapped open before the
        // device itself.
        Fingers.tap(host, list, add.getString(R.string.allDevice));
        Fingers.tap(host, list, "Blind");
        host.waitFor("the device in the room", () -> host.deviceNamed("Blind").getRoomId() == hall.getRoomId());
        // The SDK's data changes a moment before its broadcast reaches the screen.
        host.waitFor("the device marked as added",
                () -> Fingers.row(host, list, "Blind").findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
        host.click(R.id.bt_titlebar_left);
        room = host.await(EditRoomActivity.class);
        // The empty label belongs to the add tile, which follows the room's devices.
        assertEquals(List.of("Blind", ""),
                Fingers.texts(host, (GridView) room.findViewById(R.id.grid_data), R.id.item_info1));
    }

    /** A device that is in another room moves only when the user agrees to move it. */
    @Test
    public void aDeviceOfAnotherRoomMovesOnlyAfterYes() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        Room study = host.room("Study");
        host.device("Shade", study.getRoomId());
        // Rooms are picked by name, because this test does not fix their order on the home grid.
        List<String> rooms = Fingers.texts(host, Fingers.homeGrid(home), R.id.item_info1);
        Fingers.tap(host, Fingers.homeGrid(home), rooms.indexOf("Hall"));
        EditRoomActivity room = host.await(EditRoomActivity.class);
        Fingers.tap(host, (GridView) room.findViewById(R.id.grid_data), 0);
        Fingers.sheet(host, "Add existing devices");
        ExpandableListView list = (ExpandableListView) host.await(AddDeviceActivity.class).findViewById(R.id.elv_scene);

        // The next yes/no dialog is answered with its cancel button, and what it said is kept for
        // the check below.
        Dialogs.Said no = Dialogs.pressing(R.id.bt_cancle_yn);
        Fingers.tap(host, list, room.getString(R.string.allDevice));
        Fingers.tap(host, list, "Shade");
        // A second of simulated time gives any move the chance to reach the SDK before the room is
        // checked.
        host.pass(1000);
        assertEquals(room.getString(R.string.content_change_device_room), no.content);
        assertEquals(study.getRoomId(), host.deviceNamed("Shade").getRoomId());

        // The same tap, now answered with OK, moves the device; the non-null content shows that a
        // dialog was really answered.
        Dialogs.Said yes = Dialogs.pressing(R.id.bt_OK_return_yn);
        Fingers.tap(host, list, "Shade");
        host.waitFor("the device in the room", () -> host.deviceNamed("Shade").getRoomId() == hall.getRoomId());
        assertNotNull(yes.content);
    }

    /** On the favourites page (as the favourites tab opens it) a tap makes a device a favourite, a second tap undoes it. */
    @Test
    public void aTapTogglesTheFavourite() {
        host.signInWithHub();
        Device blind = host.device("Blind", 0);
        // The FAVORITE extra switches the screen to favourites mode, where a tap toggles the
        // favourite instead of changing the room.
        AddDeviceActivity add = host.start(AddDeviceActivity.class, new Intent().putExtra("FAVORITE", true));
        ExpandableListView list = (ExpandableListView) add.findViewById(R.id.elv_scene);

        Fingers.tap(host, list, add.getString(R.string.allDevice));
        Fingers.tap(host, list, "Blind");
        host.waitFor("the favourite", () -> favourite(blind));
        // The same row view is checked again after the second tap, so the list has to update its
        // status icon to GONE.
        View row = Fingers.row(host, list, "Blind");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_status).getVisibility());
        Fingers.tap(host, list, "Blind");
        host.waitFor("no favourite", () -> !favourite(blind));
        assertEquals(View.GONE, row.findViewById(R.id.iv_status).getVisibility());
    }

    /**
     * Asks the SDK rather than the screen whether the device is a favourite of the Device type on
     * its hub.
     */
    private boolean favourite(Device device) {
        return host.sdk().isFavorited(device.getHostId(), device.getDeviceId(), Favorite.FavoriteType.Device);
    }
}
