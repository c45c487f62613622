/*
 * Tests the pairing wizard on CreatDeviceActivity by clicking through its steps against a
 * simulated hub, and checks the step label, title and views along the way. The successful path
 * starts from the add cell on the home grid. It pairs the device, tries it on the verify screen,
 * names it on the details screen, and expects the home grid to show only the new name. The refused
 * path starts from a room that is then deleted through the SDK, so the hub rejects the pairing. It
 * checks the error message, the failed view after the countdown, that Try again returns to step 3,
 * and that the device list stays empty.
 */
package com.solmeno.id.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.control.CurtainRollerVerify;
import com.solmeno.id.room.EditRoomActivity;
import com.solmeno.id2ui.am.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new device paired to the hub, tried and named; a pairing the hub refuses. */
@RunWith(RobolectricTestRunner.class)
public class CreatDeviceTest {

    /**
     * A fresh host for every test method, closed after it.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** A new device paired to the hub from the home grid's add cell, tried, then named. */
    @Test
    public void aPairedDeviceIsTriedAndNamed() {
        HomeActivity home = host.signInWithHub();
        // The right-hand tab of the home title switches the grid to the side whose first cell
        // opens the pairing screen.
        Fingers.homeTab(home).findViewById(R.id.tv_right).performClick();
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        CreatDeviceActivity pair = host.await(CreatDeviceActivity.class);
        // With a single hub signed in, the first row of the hub list is that hub, and it arrives
        // already selected.
        View hubRow = hubList(pair).getChildAt(0);
        assertEquals("Hub", text(hubRow, R.id.tv_hub_name));
        assertEquals(View.VISIBLE, hubRow.findViewById(R.id.iv_hub_select).getVisibility());

        host.click(R.id.bt_next); // the power is on
        host.click(R.id.bt_next);
        // The step label is read from the whole window, because the two Next clicks have replaced
        // the centre views.
        assertEquals("Step 3 of 5", text(pair.getWindow().getDecorView(), R.id.tv_step));
        host.click(R.id.bt_left); // the motor has a remote
        host.click(R.id.bt_next); // pair
        // Pairing completes asynchronously; the Try it button becoming visible marks the paired
        // view.
        host.waitFor("the paired view", () -> pair.findViewById(R.id.bt_try_it).getVisibility() == View.VISIBLE);
        assertEquals("Paired", text(pair.getWindow().getDecorView(), R.id.tv_titlebar_name));

        host.click(R.id.bt_try_it);
        host.await(CurtainRollerVerify.class);
        host.click(R.id.down);
        // The hub gives the paired device the name "New device", and pressing down drives it to
        // 100%.
        host.waitFor("the new device down", () -> host.deviceNamed("New device").getMotoStatusXcPercent() == 100);
        host.click(R.id.bt_next);
        host.await(EditDeviceDetailActivity.class);
        // The name for the next text dialog is set up first, so that clicking the name row opens
        // that dialog and fills it in.
        Dialogs.enter("Kitchen blind");
        host.click(R.id.rLayout_name);
        host.click(R.id.bt_titlebar_right);

        host.await(HomeActivity.class);
        // The old name being gone shows that the rename changed the device rather than adding a
        // second one.
        assertNull(host.deviceNamed("New device"));
        assertEquals(List.of("Kitchen blind", ""), Fingers.texts(host, Fingers.homeGrid(home), R.id.item_info1));
    }

    /**
     * The hub list has no id of its own, so it is taken as the first ListView among lay_center's
     * direct children; the test fails if there is none.
     */
    private static ListView hubList(CreatDeviceActivity pair) {
        ViewGroup centre = (ViewGroup) pair.findViewById(R.id.lay_center);
        for (int i = 0; i < centre.getChildCount(); i++) {
            if (centre.getChildAt(i) instanceof ListView) return (ListView) centre.getChildAt(i);
        }
        throw new AssertionError("no hub list");
    }

    /**
     * Reads a TextView's text under any view; the test passes the window's decor view to reach ids
     * anywhere on the screen.
     */
    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /**
     * A pairing that the hub refuses (the room it was started from was deleted meanwhile on another
     * phone) shows the error, then the failed view once the countdown ends; Next does nothing in between, and
     * Try again goes back to step 3. No device is added.
     */
    @Test
    public void aRefusedPairingEndsInTheFailedView() {
        HomeActivity home = host.signInWithHub();
        host.room("Attic");
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        host.await(EditRoomActivity.class);
        Fingers.tap(host, (GridView) host.top().findViewById(R.id.grid_data), 0);
        Fingers.sheet(host, "Add a new device");
        CreatDeviceActivity pair = host.await(CreatDeviceActivity.class);
        Room attic = host.roomNamed("Attic");
        // The room is marked for deletion and sent through the SDK, as another phone would do,
        // while the pairing screen still refers to it.
        attic.setEntityMode(HostDataEntity.EntityMode.Del);
        host.sdk().breedDataEntity(-1L, attic);
        // Waiting until the room is gone ensures the pairing request goes out after the deletion.
        host.waitFor("the room gone", () -> host.roomNamed("Attic") == null);

        host.click(R.id.bt_next);
        host.click(R.id.bt_next);
        host.click(R.id.bt_left);
        // The fourth click sends the pairing request, and the message dialog it raises is
        // captured.
        Dialogs.Said said = host.clickForMessage(R.id.bt_next);
        assertEquals("The operation failed. Try again.", said.content);
        // A Next during the countdown must leave the pairing screen on top.
        host.click(R.id.bt_next);
        assertTrue(host.top() instanceof CreatDeviceActivity);

        // 21.5 s of simulated time lets the countdown run out, after which the title and the Next
        // button switch to the failed view's texts.
        host.pass(21500);
        assertEquals("Pairing failed", text(pair, R.id.tv_titlebar_name));
        assertEquals("Try again", text(pair, R.id.bt_next));
        host.click(R.id.bt_next);
        assertEquals("Step 3 of 5", text(pair, R.id.tv_step));
        assertEquals(View.VISIBLE, pair.findViewById(R.id.lay_button).getVisibility());
        // The refused pairing must leave the SDK's device list empty.
        assertTrue(host.sdk().getDeviceList().isEmpty());
    }

    /**
     * The same text reading, but looked up through the screen's own findViewById.
     */
    private static String text(CreatDeviceActivity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
