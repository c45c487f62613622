/*
 * Drives the home screen's grid inside an AppHost sandbox. The test signs in with a hub, makes
 * three rooms and five devices, and reads each cell's labels. It drags a cell in the rooms view
 * and then in the devices view. Each new order must show in the grid, reach the SDK's room or
 * device list, and survive switching tabs back and forth.
 */
package com.solmeno.id.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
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

/** The home grid of rooms and of devices; a drag reorders either, and the order is kept. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * A new host for each test instance; it is closed after every test.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void roomsAndDevicesShowAndDragsKeepTheirNewOrder() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.room("Kitchen");
        host.room("Study");
        host.device("One", hall.getRoomId());
        // Only "One" is put in Hall; the other four go to room id 0, so Hall's count label reads
        // "1 device".
        for (String name : new String[] { "Two", "Three", "Four", "Five" }) host.device(name, 0);
        View tab = Fingers.homeTab(home);
        GridView grid = Fingers.homeGrid(home);
        List<String> rooms = Fingers.texts(host, grid, R.id.item_info1);
        // The grid also has one cell whose first label is empty, and it sorts first.
        assertEquals(List.of("", "Hall", "Kitchen", "Study"), sorted(rooms));
        assertEquals("1 device", second(grid, rooms.indexOf("Hall")));

        Fingers.drag(host, grid, 0, 2);
        // Models the drag on the first three labels: [a, b, c] moved from 0 to 2 becomes [b, c,
        // a].
        List<String> roomsMoved = moved(rooms.subList(0, 3), 0, 2);
        assertEquals(roomsMoved, Fingers.texts(host, grid, R.id.item_info1).subList(0, 3));
        // Polls, because the new order is saved after the drag. The lists must be equal, so the
        // SDK must hold exactly these three rooms in this order; the empty cell is not one of
        // them.
        host.waitFor("the room order saved", () -> roomsMoved.equals(roomNames()));

        // tv_right switches the grid to devices; settle lets it rebuild before the labels are
        // read.
        tab.findViewById(R.id.tv_right).performClick();
        host.settle();
        List<String> devices = Fingers.texts(host, grid, R.id.item_info1);
        assertEquals(List.of("", "Five", "Four", "One", "Three", "Two"), sorted(devices));
        // In the devices view the second label is the device's room, so One shows Hall.
        assertEquals("Hall", second(grid, devices.indexOf("One")));
        Fingers.drag(host, grid, 1, 4); // to the next row
        // For example [a, b, c, d, e] moved from 1 to 4 becomes [a, c, d, e, b].
        List<String> devicesMoved = moved(devices.subList(0, 5), 1, 4);
        assertEquals(devicesMoved, Fingers.texts(host, grid, R.id.item_info1).subList(0, 5));
        host.waitFor("the device order saved", () -> devicesMoved.equals(deviceNames()));

        // Switching to rooms and back to devices rebuilds the grid, so each order must come from
        // what was saved.
        tab.findViewById(R.id.tv_left).performClick();
        host.settle();
        assertEquals(roomsMoved, Fingers.texts(host, grid, R.id.item_info1).subList(0, 3));
        tab.findViewById(R.id.tv_right).performClick();
        host.settle();
        assertEquals(devicesMoved, Fingers.texts(host, grid, R.id.item_info1).subList(0, 5));
    }

    /** The list with the item at `from` taken out and put in at `to`. */
    private static List<String> moved(List<String> list, int from, int to) {
        // A copy, so that the caller's list, often a subList view, is left unchanged.
        List<String> out = new ArrayList<String>(list);
        // The remove runs first, so `to` indexes the shortened list. When `to` equals its new
        // size, the item goes on the end.
        out.add(to, out.remove(from));
        return out;
    }

    private static List<String> sorted(List<String> list) {
        List<String> out = new ArrayList<String>(list);
        Collections.sort(out);
        return out;
    }

    private static String second(GridView grid, int position) {
        // getChildAt counts visible children, so this matches an adapter position only while the
        // first cell is on screen.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_info2)).getText().toString();
    }

    private List<String> roomNames() {
        List<String> names = new ArrayList<String>();
        for (Room r : host.sdk().getRoomList()) names.add(r.getName());
        return names;
    }

    private List<String> deviceNames() {
        List<String> names = new ArrayList<String>();
        for (Device d : host.sdk().getDeviceList()) names.add(d.getName());
        return names;
    }
}
