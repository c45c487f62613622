package com.solmeno.id.room;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.GridView;

import com.solmeno.data.Device;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's screen sets all its devices at once, keeps a custom percent and reorders its devices; the hub moves them. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** A room's screen opens, closes or sets all its devices to a percent; the hub moves them. */
    @Test
    public void openCloseAndCustomPercentMoveTheRoomsDevices() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.device("Left", hall.getRoomId());
        host.device("Right", hall.getRoomId());
        host.device("Elsewhere", 0);
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        EditRoomActivity room = host.await(EditRoomActivity.class);

        host.click(R.id.bt_all_off);
        host.waitFor("the room closed", () -> percent("Left") == 100 && percent("Right") == 100);
        host.click(R.id.bt_all_on);
        host.waitFor("the room open", () -> percent("Left") == 0 && percent("Right") == 0);
        Dialogs.enter("30");
        room.findViewById(R.id.bt_all_custom).performLongClick();
        host.click(R.id.bt_all_custom);
        host.waitFor("the room at 30%", () -> percent("Left") == 30 && percent("Right") == 30);
        assertEquals(0, percent("Elsewhere"));
    }

    /** The device's position as the hub last reported it, from the app's list. */
    private int percent(String device) {
        return host.deviceNamed(device).getMotoStatusXcPercent();
    }

    /**
     * The percent that a long press on the room's custom button sets is clamped to 0..100, a cancel keeps
     * the last one, and the room keeps it when it opens again.
     */
    @Test
    public void theRoomKeepsItsCustomPercent() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.device("Left", hall.getRoomId());
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        EditRoomActivity room = host.await(EditRoomActivity.class);
        assertEquals("50% for all", customButton().getText().toString());

        Dialogs.enter("150");
        room.findViewById(R.id.bt_all_custom).performLongClick();
        host.settle();
        assertEquals("100% for all", customButton().getText().toString());
        Dialogs.answer(R.id.bt_cancle);
        room.findViewById(R.id.bt_all_custom).performLongClick();
        host.settle();
        host.click(R.id.bt_titlebar_left);
        host.await(HomeActivity.class);

        Fingers.tap(host, Fingers.homeGrid(home), 0);
        host.await(EditRoomActivity.class);
        assertEquals("100% for all", customButton().getText().toString());
        host.click(R.id.bt_all_custom);
        host.waitFor("the room at 100%", () -> host.deviceNamed("Left").getMotoStatusXcPercent() == 100);
    }

    private Button customButton() {
        return (Button) host.top().findViewById(R.id.bt_all_custom);
    }

    /** A drag in the room's grid reorders its devices; the order is saved and shown when the room opens again. */
    @Test
    public void aDragReordersTheRoomsDevices() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.device("A", hall.getRoomId());
        host.device("B", hall.getRoomId());
        host.device("C", hall.getRoomId());
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        EditRoomActivity room = host.await(EditRoomActivity.class);
        GridView grid = (GridView) room.findViewById(R.id.grid_data);
        List<String> shown = Fingers.texts(host, grid, R.id.item_info1);
        assertEquals(List.of("", "A", "B", "C"), sorted(shown));

        Fingers.drag(host, grid, 0, 2);
        List<String> moved = new ArrayList<String>(shown.subList(0, 3));
        moved.add(2, moved.remove(0));
        assertEquals(moved, Fingers.texts(host, grid, R.id.item_info1).subList(0, 3));
        host.waitFor("the order saved", () -> moved.equals(namesInRoom(hall)));
        host.click(R.id.bt_titlebar_left);
        host.await(HomeActivity.class);
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        room = host.await(EditRoomActivity.class);
        assertEquals(moved, Fingers.texts(host, (GridView) room.findViewById(R.id.grid_data), R.id.item_info1)
                .subList(0, 3));
    }

    private static List<String> sorted(List<String> list) {
        List<String> out = new ArrayList<String>(list);
        Collections.sort(out);
        return out;
    }

    private List<String> namesInRoom(Room room) {
        List<String> names = new ArrayList<String>();
        for (Device d : host.sdk().getDeviceList(-1L, room.getRoomId())) names.add(d.getName());
        return names;
    }
}
