/*
 * Works on rooms through the home grid and the room screens, with a signed-in user and a test hub.
 * The home grid ends with an unnamed cell that opens an empty room detail screen. A tap on a
 * room's cell opens that room's screen, and the title's right button there reaches the same detail
 * screen. Names are given by queuing text with Dialogs.enter before the name row is clicked. The
 * assertions check both the screens and what the hub keeps, through the SDK's room and device
 * lists.
 */
package com.solmeno.id.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2ui.am.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room made, renamed and deleted on its screens; the hub keeps what they send, and refuses what it must. */
@RunWith(RobolectricTestRunner.class)
public class RoomDetailTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aNewRoomWithNameAndPictureShowsOnHome() {
        HomeActivity home = host.signInWithHub();
        // With no rooms yet, position 0 is the grid's only cell, the unnamed one, which opens the
        // detail screen for a new room.
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        EditRoomDetailActivity detail = host.await(EditRoomDetailActivity.class);
        assertEquals("New room", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

        Dialogs.enter("Hall");
        host.click(R.id.lay_name);
        host.click(R.id.lay_pic);
        // The picture grid's third cell, position 2, becomes the room's picture number 3, checked
        // below.
        Fingers.tap(host, (GridView) host.await(SelectPicACtivity.class).findViewById(R.id.gridView), 2);
        host.await(EditRoomDetailActivity.class);
        host.click(R.id.bt_titlebar_right);
        host.await(HomeActivity.class);

        assertEquals(3, host.roomNamed("Hall").getPic());
        GridView grid = Fingers.homeGrid(home);
        // The new room comes first and the unnamed new-room cell stays last.
        assertEquals(List.of("Hall", ""), Fingers.texts(host, grid, R.id.item_info1));
        ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.item_ico);
        // The image shown must be the drawable resource that BitmapUtils gives for picture 3.
        assertEquals(BitmapUtils.getRoomRes(home, (short) 3, true), shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /** The hub refuses a name another room has: the screen says so and stays, and nothing is added. */
    @Test
    public void aTakenNameIsRefused() {
        HomeActivity home = host.signInWithHub();
        host.room("Hall");
        // Hall sits at position 0, so position 1 is the new-room cell.
        Fingers.tap(host, Fingers.homeGrid(home), 1);
        host.await(EditRoomDetailActivity.class);
        Dialogs.enter("Hall");
        host.click(R.id.lay_name);
        Dialogs.Said said = host.clickForMessage(R.id.bt_titlebar_right);
        assertEquals(host.app.getString(R.string.error_room_name_is_exist), said.content);
        // After the message the screen is let to settle. It must still be the detail screen, with
        // the hub holding only the first Hall.
        host.settle();
        assertTrue(host.top() instanceof EditRoomDetailActivity);
        assertEquals(1, host.sdk().getRoomList(host.hostId).size());
    }

    /** Opens the first room of the home grid, then its edit screen with the title's Edit. */
    private EditRoomDetailActivity editRoomFromHome(HomeActivity home) {
        Fingers.tap(host, Fingers.homeGrid(home), 0);
        host.await(EditRoomActivity.class);
        host.click(R.id.bt_titlebar_right);
        return host.await(EditRoomDetailActivity.class);
    }

    /** A room renamed on its edit screen: the hub keeps the new name, the room's screen and home show it. */
    @Test
    public void aRenamedRoomShowsItsNewName() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.device("Blind", hall.getRoomId());
        EditRoomDetailActivity detail = editRoomFromHome(home);
        // The detail screen lists the room's device by name.
        assertEquals("Blind", text(detail.findViewById(R.id.lv_device), R.id.tv_name));

        Dialogs.enter("Lounge");
        host.click(R.id.lay_name);
        host.click(R.id.bt_titlebar_right);
        EditRoomActivity room = host.await(EditRoomActivity.class);
        assertEquals("Lounge", text(room.getWindow().getDecorView(), R.id.tv_titlebar_name));
        assertNull(host.roomNamed("Hall"));
        // The id is unchanged, so the hub renamed the room rather than making a new one.
        assertEquals(hall.getRoomId(), host.roomNamed("Lounge").getRoomId());

        host.click(R.id.bt_titlebar_left);
        assertEquals(List.of("Lounge", ""),
                Fingers.texts(host, Fingers.homeGrid(host.await(HomeActivity.class)), R.id.item_info1));
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /**
     * A room that still has devices is not deleted; its device is taken out by the row's swipe menu, and
     * then the room is deleted after the confirmation, which closes the room's screens.
     */
    @Test
    public void aRoomIsDeletedOnlyOnceEmpty() {
        HomeActivity home = host.signInWithHub();
        Room hall = host.room("Hall");
        host.device("Blind", hall.getRoomId());
        EditRoomDetailActivity detail = editRoomFromHome(home);

        Dialogs.Said said = host.clickForMessage(R.id.bt_delete);
        assertEquals(detail.getString(R.string.content_delete_room), said.content);
        assertTrue(said.content, said.content.contains("still has devices"));
        host.pass(1000);
        assertNotNull(host.roomNamed("Hall"));

        ListView devices = (ListView) detail.findViewById(R.id.lv_device);
        Fingers.swipeMenu(host, devices, "Blind", detail.getString(R.string.remove));
        // The device list is empty once only its footer views are left in the count.
        host.waitFor("the list without the device", () -> devices.getCount() == devices.getFooterViewsCount());
        // Taken out of the room, the device now has room id 0, the value the tests use for a
        // device in no room.
        assertEquals(0, host.deviceNamed("Blind").getRoomId());

        // Set up before the delete click, so the confirmation is answered yes and its text is
        // recorded.
        Dialogs.Said asked = Dialogs.pressing(R.id.bt_OK_return_yn);
        host.click(R.id.bt_delete);
        // With the room empty, the confirmation names the room instead of giving the
        // still-has-devices message.
        assertEquals(detail.getString(R.string.content_delete_room_0, "Hall"), asked.content);
        host.await(HomeActivity.class);
        assertNull(host.roomNamed("Hall"));
        // Only the unnamed new-room cell remains on home.
        assertEquals(List.of(""), Fingers.texts(host, Fingers.homeGrid(home), R.id.item_info1));
    }
}
