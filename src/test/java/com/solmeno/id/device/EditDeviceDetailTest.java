/*
 * Tests the device details screen against a simulated hub: editing the name, picture and room;
 * setting the open limit, the bottom and top limits and the favourite position through
 * SetPositionActivity; adding and deleting a timer; and deleting the device. Most tests open the
 * details the way the app does, from the device's control screen, after the hub has reported the
 * battery. After each edit the tests check the hub side through the SDK rather than only the
 * screen. A limit point is confirmed by asking the hub for the point status and waiting for a
 * flag. A favourite position is confirmed by moving the shade away and running the favourite
 * command, then checking where the shade ends up. Small helpers tap adapter rows and find untagged
 * buttons by their text.
 */
package com.solmeno.id.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.data.Constants;
import com.solmeno.data.Constants.DeviceType;
import com.solmeno.data.Device;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.control.CurtainRoller;
import com.solmeno.id.control.Touch;
import com.solmeno.id.timer.EditTimerDetailActivity;
import com.solmeno.id.utils.BatteryUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A device's details (name, picture, room, limit positions, timers) and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceDetailTest {

    /**
     * A fresh host for every test method, closed after it.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter instead of being taken
     * from the laid-out list; the position is also passed as the row id.
     */
    private static void tapRow(Activity screen, int listId, int position) {
        AdapterView<?> list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Opens the device's control screen as the home grid does, then its details with the title's Edit. The
     * hub has told the battery first: a control screen left below the details asks after 6 s otherwise.
     */
    private EditDeviceDetailActivity detailsFromControl(Device device) {
        // The device info request is what brings the battery status; each wait re-reads the device
        // from the SDK by its id.
        host.sdk().requestDeviceInfo(host.hostId, device);
        host.waitFor("the battery of " + device.getName(), () -> BatteryUtils.getBatteryStatus(
                host.sdk().getDevice(host.hostId, device.getDeviceId())) != Device.BatteryStatus.Unknow);
        // The control screen class depends on the device type, as ID2Utils maps it, and it is
        // started with the same HOSTID and DEVICEID extras the home grid uses.
        Class<?> control = ID2Utils.getControlActivity(host.app, device.getDeviceType());
        host.start(control.asSubclass(Activity.class),
                new Intent().putExtra("HOSTID", host.hostId).putExtra("DEVICEID", device.getDeviceId()));
        // On the control screen, the title's right-hand button is Edit.
        host.click(R.id.tv_titlebar_right);
        return host.await(EditDeviceDetailActivity.class);
    }

    /** Asks the hub which limit points the motor has, as the pairing screens do, until the top one is set. */
    private Device points(Device device) {
        // By default, waits for the top limit only.
        return points(device, "the hub's top limit", Device::isSettingUpPointPrecent);
    }

    /**
     * Fetches the device from the SDK, asks the hub for its point status, waits until the given
     * predicate holds for that object, and returns it for further checks.
     */
    private Device points(Device device, String what, Predicate<Device> set) {
        Device d = host.sdk().getDevice(host.hostId, device.getDeviceId());
        host.sdk().requestDevicePointStatus(host.hostId, d);
        host.waitFor(what, () -> set.test(d));
        return d;
    }

    @Test
    public void nameIconAndRoomEditedFromTheControlScreenReachTheHub() {
        host.signInWithHub();
        Room hall = host.room("Hall");
        Room bedroom = host.room("Bedroom");
        Device shade = host.device("Shade", hall.getRoomId());
        detailsFromControl(shade);

        // Sets up the answer for the next dialog that has a name field: it types the new name and
        // presses OK. The answer has to be registered before the name row is clicked.
        Dialogs.answer(d -> d.findViewById(R.id.et_name) != null, d -> {
            ((EditText) d.findViewById(R.id.et_name)).setText("Kitchen blind");
            d.findViewById(R.id.bt_OK_return).performClick();
        });
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        SelectPicACtivity pictures = host.await(SelectPicACtivity.class);
        // Picture number 5 is read from the grid's adapter before the tap, so it can be compared
        // with the device's picture at the end.
        short picture = (Short) ((AdapterView<?>) pictures.findViewById(R.id.gridView)).getAdapter().getItem(5);
        tapRow(pictures, R.id.gridView, 5);
        host.settle();
        host.click(R.id.rLayout_room);
        DeviceRoomActivity rooms = host.await(DeviceRoomActivity.class);
        AdapterView<?> roomList = rooms.findViewById(R.id.lv_room);
        // The order of the room list is not fixed, so Bedroom's row is found by scanning the
        // adapter's Room items by name.
        int row = 0;
        while (!"Bedroom".equals(((Room) roomList.getAdapter().getItem(row)).getName())) row++;
        tapRow(rooms, R.id.lv_room, row);
        host.settle();
        host.await(EditDeviceDetailActivity.class);
        // Saving with the title's right-hand button brings back a control screen titled with the
        // new name.
        host.click(R.id.bt_titlebar_right);

        host.waitFor("the control screen reopened for the renamed device", () -> host.top() instanceof CurtainRoller
                && "Kitchen blind".equals(((TextView) host.top().findViewById(R.id.tv_titlebar_name)).getText().toString()));
        Device edited = host.deviceNamed("Kitchen blind");
        assertEquals(bedroom.getRoomId(), edited.getRoomId());
        assertEquals(picture, edited.getPicNo());
    }

    @Test
    public void theOpenLimitIsSetAgainAfterAYesAndTheFavouritePositionIsSetFromTheDetails() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0, DeviceType.ELECTRIC_ROLLER_X);
        EditDeviceDetailActivity details = detailsFromControl(shade);
        // A roller device shows the limit position section.
        assertEquals(View.VISIBLE, details.findViewById(R.id.lay_position).getVisibility());

        // The first confirmation is declined, so clicking the close position must leave the
        // details on top.
        Dialogs.answer(R.id.bt_cancle_yn);
        host.click(R.id.rLayout_close_position);
        assertEquals(details, host.top());

        // The shade is first driven fully down, so that reaching 0% after the drag shows the motor
        // ran all the way up.
        host.sdk().deviceExecute(host.hostId, shade, Constants.MotoCmd.DOWN);
        host.waitFor("the shade down", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 100);
        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.rLayout_open_position);
        host.await(SetPositionActivity.class);
        // Dragging the seek bar 120 px along x drives the motor, and the wait holds until the
        // shade reports 0%.
        Touch.drag(host, host.top().findViewById(R.id.amseekbar), 120, 0);
        host.waitFor("the motor to run up", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 0);
        host.click(R.id.bt_set);
        host.await(EditDeviceDetailActivity.class);

        // After Set, the hub must report the top limit as set and the bottom limit as not set.
        Device atHub = points(shade);
        assertTrue(atHub.isSettingUpPointPrecent());
        assertFalse(atHub.isSettingDownPointPrecent());

        host.sdk().deviceExecute(host.hostId, shade, Constants.MotoCmd.DOWN);
        host.waitFor("the shade down", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 100);
        // The favourite position is set at 99%, one step above the bottom, from a shade that is
        // fully down.
        host.click(R.id.rLayout_perferred_position);
        host.await(SetPositionActivity.class);
        assertEquals(host.app.getString(R.string.perferred_position),
                ((TextView) host.top().findViewById(R.id.tv_titlebar_name)).getText().toString());
        host.click(R.id.up);
        host.waitFor("one step up", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 99);
        host.click(R.id.bt_set);
        host.await(EditDeviceDetailActivity.class);
        points(shade, "the hub's favourite point", Device::isSettingThirdPercent);
        // Driving down again and then running the favourite command returns the shade to 99% only
        // if the hub stored that point.
        host.sdk().deviceExecute(host.hostId, shade, Constants.MotoCmd.DOWN);
        host.waitFor("the shade down", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 100);
        host.sdk().deviceExecute(host.hostId, shade, Constants.MotoCmd.RUN_THIRD_POINTER);
        host.waitFor("the shade at its favourite", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 99);
    }

    @Test
    public void theLimitWizardSetsBothPointsThenOpensTheNewDevicesDetails() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0, DeviceType.ELECTRIC_ROLLER_X);
        // The wizard is started directly with the Device passed in the DEVICE extra, as for a
        // newly paired device.
        host.start(SetPositionAttentionActivity.class, new Intent().putExtra("DEVICE", shade));
        host.click(R.id.bt_start);
        host.await(SetPositionActivity.class);
        // The direction is reversed before the first Set; after that, one step down to 1% and a
        // second Set reach the step3_3 label, and a third Set finishes the wizard.
        host.click(R.id.ib_reverse);
        host.click(R.id.bt_set);
        host.click(R.id.down);
        host.waitFor("one step down", () -> host.deviceNamed("Shade").getMotoStatusXcPercent() == 1);
        host.click(R.id.bt_set);
        host.waitFor("the bottom step", () -> ((TextView) host.top().findViewById(R.id.tv_step)).getText()
                .toString().equals(host.app.getString(R.string.step3_3)));
        host.click(R.id.bt_set);

        EditDeviceDetailActivity details = host.await(EditDeviceDetailActivity.class);
        // The details screen reached from the wizard hides its delete button.
        assertEquals(View.GONE, details.findViewById(R.id.bt_delete).getVisibility());
        Device atHub = points(shade);
        assertTrue(atHub.isSettingUpPointPrecent());
        assertTrue(atHub.isSettingDownPointPrecent());
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, or null if there is
     * none; it reaches dialog and menu buttons that have no usable id.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTimerIsAddedAndDeletedOnTheDevicePageThenTheDeviceIsDeleted() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0, DeviceType.ELECTRIC_ROLLER_X);
        EditDeviceDetailActivity details = detailsFromControl(shade);

        // The add button on the details page opens the timer editor for this device.
        details.findViewById(R.id.bt_add).performClick();
        host.settle();
        host.await(EditTimerDetailActivity.class);
        // Saving straight away raises a dialog, which is answered with OK, and the SDK must not
        // gain a timer.
        Dialogs.answer(R.id.bt_OK);
        host.click(R.id.bt_titlebar_right);
        assertTrue(host.sdk().getTimerList(host.hostId).isEmpty());
        host.click(R.id.rLayout_scene_device_setting);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The device-setting row opens a sheet, and its close item is chosen by its text.
        withText(sheet.getWindow().getDecorView(), host.app.getString(R.string.close)).performClick();
        host.settle();
        host.click(R.id.bt_titlebar_right);
        host.await(EditDeviceDetailActivity.class);
        ListView timers = details.findViewById(R.id.lv_add_timer);
        // The adapter counts a footer as well, so 2 means exactly one timer row.
        host.waitFor("the timer listed", () -> timers.getAdapter().getCount() == 2); // the timer and the footer
        assertEquals(1, host.sdk().getTimerList(host.hostId).size());

        ((DragSortListView) timers).smoothOpenMenu(0);
        host.settle();
        Dialogs.answer(R.id.bt_OK_return_yn);
        withText(timers, host.app.getString(R.string.delete)).performClick();
        host.waitFor("the timer deleted", () -> host.sdk().getTimerList(host.hostId).isEmpty());
        // A count of 1 means only the footer is left.
        host.waitFor("the timer gone from the page", () -> timers.getAdapter().getCount() == 1);

        // Deleting the device is tried first with a cancelled dialog, which keeps it, and then
        // with OK, which removes it and returns to the home screen.
        Dialogs.answer(R.id.bt_cancle_yn);
        host.click(R.id.bt_delete);
        assertNotNull(host.deviceNamed("Shade"));
        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.bt_delete);
        host.await(HomeActivity.class);
        assertNull(host.deviceNamed("Shade"));
    }
}
