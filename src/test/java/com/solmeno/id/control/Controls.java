package com.solmeno.id.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.id.AppHost;
import com.solmeno.id.Fingers;
import com.solmeno.id.room.EditRoomDetailActivity;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;

/** Opens a device's control screen the way the app's lists do, and reads what the hub sent back. */
final class Controls {

    /** A phone's screen: the control screens' layouts need its height (Robolectric's default is 470dp). */
    static final String PHONE = "w411dp-h891dp";

    private Controls() {
    }

    /** As HomeFragment and FavoritesFragment open a device: the screen ID2Utils picks for its type. */
    static Activity open(AppHost host, Device device) {
        Class<?> screen = ID2Utils.getControlActivity(host.app, device.getDeviceType());
        host.start(screen.asSubclass(Activity.class),
                new Intent().putExtra("HOSTID", device.getHostId()).putExtra("DEVICEID", device.getDeviceId()));
        return host.top();
    }

    /**
     * As a room's device list opens a device: a tap on its row on the room's edit screen (which
     * EditRoomActivity opens with the room), and DeviceHelp picks the screen.
     */
    static Activity openFromRoom(AppHost host, Device device) {
        if (!(host.top() instanceof EditRoomDetailActivity)) {
            host.start(EditRoomDetailActivity.class,
                    new Intent().putExtra("ROOM", host.sdk().getRoom(device.getHostId(), device.getRoomId())));
        }
        Fingers.tap(host, (ListView) host.top().findViewById(R.id.lv_device), device.getName());
        return host.top();
    }

    /**
     * Lets the rest of the hub's answers to the last command reach the screen: the hub answers a command
     * and sends its status to every client, and the SDK may hand the two on a tick apart. A late one
     * would set the screen back after a step the test takes next.
     */
    static void lastAnswer(AppHost host) {
        long end = System.currentTimeMillis() + 1000;
        host.waitFor("the hub's last answer", () -> System.currentTimeMillis() > end);
    }

    /** The device as the app holds it, last changed by the hub's answers. */
    static Device atHub(AppHost host, Device device) {
        return host.sdk().getDevice(device.getHostId(), device.getDeviceId());
    }

    /** Waits until the hub has reported the device at `percent` (its status after a command). */
    static void hubReports(AppHost host, Device device, int percent) {
        host.waitFor("the hub to report " + device.getName() + " at " + percent + "%, not "
                + atHub(host, device).getMotoStatusXcPercent(),
                () -> atHub(host, device).getMotoStatusXcPercent() == percent);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
