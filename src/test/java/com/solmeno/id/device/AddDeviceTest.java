package com.solmeno.id.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.room.EditRoomActivity;
import com.solmeno.id.room.Touches;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: existing devices added to a room, or to the favourites, on the add-device screen. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** J22: an existing device added to a room from the room's add tile; the hub moves it into the room. */
    @Test
    public void anExistingDeviceGoesIntoTheRoom() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.device("Blind", 0);
        Touches.tap(host, Touches.homeGrid(home), 0);
        EditRoomActivity room = host.await(EditRoomActivity.class);
        Touches.tap(host, (GridView) room.findViewById(R.id.grid_data), 0);
        Touches.choose(host, "Add existing devices");
        AddDeviceActivity add = host.await(AddDeviceActivity.class);

        View row = Touches.tapChild(host, (ExpandableListView) add.findViewById(R.id.elv_scene), 0, "Blind");
        host.waitFor("the device in the room", () -> host.deviceNamed("Blind").getRoomId() == hall.getRoomId());
        host.settle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_added).getVisibility());
        host.click(R.id.bt_titlebar_left);
        room = host.await(EditRoomActivity.class);
        assertEquals(List.of("Blind", ""), Touches.names((GridView) room.findViewById(R.id.grid_data)));
    }

    /** J22: a device that is in another room moves only when the user agrees to move it. */
    @Test
    public void aDeviceOfAnotherRoomMovesOnlyAfterYes() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        Room study = host.room("Study");
        host.device("Shade", study.getRoomId());
        List<String> rooms = Touches.names(Touches.homeGrid(home));
        Touches.tap(host, Touches.homeGrid(home), rooms.indexOf("Hall"));
        EditRoomActivity room = host.await(EditRoomActivity.class);
        Touches.tap(host, (GridView) room.findViewById(R.id.grid_data), 0);
        Touches.choose(host, "Add existing devices");
        ExpandableListView list = (ExpandableListView) host.await(AddDeviceActivity.class).findViewById(R.id.elv_scene);

        List<String> seen = new ArrayList<String>();
        Touches.answerNoting(R.id.bt_cancle_yn, seen);
        Touches.tapChild(host, list, 0, "Shade");
        host.pass(1000);
        assertEquals(List.of(room.getString(R.string.content_change_device_room)), seen);
        assertEquals(study.getRoomId(), host.deviceNamed("Shade").getRoomId());

        Touches.answerNoting(R.id.bt_OK_return_yn, seen);
        Touches.tapChild(host, list, 0, "Shade");
        host.waitFor("the device in the room", () -> host.deviceNamed("Shade").getRoomId() == hall.getRoomId());
        assertEquals(2, seen.size());
    }

    /** J22: on the favourites page (as the favourites tab opens it) a tap makes a device a favourite, a second tap undoes it. */
    @Test
    public void aTapTogglesTheFavourite() {
        host.signInWithHub();
        Device blind = host.device("Blind", 0);
        AddDeviceActivity add = host.start(AddDeviceActivity.class, new Intent().putExtra("FAVORITE", true));
        ExpandableListView list = (ExpandableListView) add.findViewById(R.id.elv_scene);

        View row = Touches.tapChild(host, list, 0, "Blind");
        host.waitFor("the favourite", () -> favourite(blind));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_status).getVisibility());
        Touches.tapChild(host, list, 0, "Blind");
        host.waitFor("no favourite", () -> !favourite(blind));
        assertEquals(View.GONE, row.findViewById(R.id.iv_status).getVisibility());
    }

    private boolean favourite(Device device) {
        return host.sdk().isFavorited(device.getHostId(), device.getDeviceId(), Favorite.FavoriteType.Device);
    }
}
