/*
 * Drives the screens that have buttons and no position bar, each test with its own AppHost signed
 * in to the hub. Devices are opened through Controls as the home list or a room list opens them,
 * and buttons are clicked until Controls.hubReports sees the matching percent. One test renames
 * devices through the SDK, as another phone would, and waits for each open screen's title to
 * follow. Another takes CurtainRollerVerify on to the device details and, for a second device, to
 * deletion.
 */
package com.solmeno.id.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.solmeno.data.Constants.DeviceType;
import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.id.AppHost;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.device.EditDeviceDetailActivity;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screens with buttons and no position: CurtainRoller (every type the router does not list),
 * its try-it form CurtainRollerVerify, and the two screens a room opens that show only the name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Controls.PHONE)
public class CurtainRollerTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Runs after each test, passed or failed, so every test's host is closed.
        host.close();
    }

    @Test
    public void aRollerGoesDownUpAndStops() {
        host.signInWithHub();
        Device roller = host.device("Roller", 0, DeviceType.ELECTRIC_ROLLER);
        assertTrue(Controls.open(host, roller) instanceof CurtainRoller);

        host.click(R.id.down);
        Controls.hubReports(host, roller, 100);
        host.click(R.id.up);
        Controls.hubReports(host, roller, 0);
        // Stop has no percent to wait for; the down after it shows that the screen still sends and
        // the hub reaches 100 again.
        host.click(R.id.stop);
        host.click(R.id.down);
        Controls.hubReports(host, roller, 100);
    }

    /** Another phone renames the device; the hub's answer reaches the open screen. */
    private void renamedElsewhere(Device device, String name) {
        // Edits a clone, so the app's own Device changes only through the hub's answer.
        Device edit = Controls.atHub(host, device).clone();
        edit.setName(name);
        edit.setEntityMode(HostDataEntity.EntityMode.Edit);
        host.sdk().breedDataEntity(device.getHostId(), edit);
        // Reads the title bar of whichever screen is on top, so this waits for that screen to
        // redraw the new name.
        host.waitFor("the title " + name, () -> name.equals(Controls.text(host.top(), R.id.tv_titlebar_name)));
    }

    @Test
    public void screensWithoutAPositionFollowTheDevicesName() {
        host.signInWithHub();
        Device roller = host.device("Roller", 0, DeviceType.ELECTRIC_ROLLER);
        // Opener and Daylight sit in the Hall because openFromRoom opens the edit screen of the
        // device's room.
        long hall = host.room("Hall").getRoomId();
        Device opener = host.device("Opener", hall, DeviceType.ELECTRIC_WINDOW_OPENER_X);
        Device daylight = host.device("Daylight", hall, DeviceType.ELECTRIC_DAY_LIGHT_BLIND_X);

        Controls.open(host, roller);
        renamedElsewhere(roller, "Kitchen roller");
        // After this back the room screen is not on top, so openFromRoom starts it for the Hall.
        host.back();
        assertTrue(Controls.openFromRoom(host, opener) instanceof RollerShadeHorizontal);
        renamedElsewhere(opener, "Skylight");
        // This back lands on the Hall's edit screen again, and openFromRoom taps the next row
        // there without starting it anew.
        host.back();
        assertTrue(Controls.openFromRoom(host, daylight) instanceof RomeBlindLightTuningVertical);
        renamedElsewhere(daylight, "Study blind");
    }

    @Test
    public void theTryItScreenGoesOnToTheDetailsOrDeletesTheDevice() {
        host.signInWithHub();
        Device kept = host.device("Kept", 0, DeviceType.ELECTRIC_ROLLER);
        Device dropped = host.device("Dropped", 0, DeviceType.ELECTRIC_ROLLER);

        CurtainRollerVerify.start(host.top(), host.hostId, kept.getDeviceId());
        host.settle();
        Activity tryIt = host.await(CurtainRollerVerify.class);
        // Back on the try-it screen leaves it on top, as the next assertion checks.
        host.back();
        assertEquals(tryIt, host.top());
        host.click(R.id.down);
        Controls.hubReports(host, kept, 100);
        // Next finishes the try-it screen, as isDestroyed checks, and opens the details with their
        // delete button hidden.
        host.click(R.id.bt_next);
        EditDeviceDetailActivity details = host.await(EditDeviceDetailActivity.class);
        assertEquals(View.GONE, details.findViewById(R.id.bt_delete).getVisibility());
        assertTrue(tryIt.isDestroyed());
        // Back from the details reaches Home, because the try-it screen is gone.
        host.back();
        host.await(HomeActivity.class);

        CurtainRollerVerify.start(host.top(), host.hostId, dropped.getDeviceId());
        host.settle();
        host.await(CurtainRollerVerify.class);
        // Delete on the try-it screen removes only Dropped; Kept keeps its id.
        host.click(R.id.bt_delete);
        host.await(HomeActivity.class);
        assertNull(host.deviceNamed("Dropped"));
        assertEquals(kept.getDeviceId(), host.deviceNamed("Kept").getDeviceId());
    }
}
