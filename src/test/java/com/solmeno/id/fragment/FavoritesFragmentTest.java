/*
 * Tests the Favorites tab of HomeActivity against a simulated hub. Devices and scenes are added
 * through their pickers and then opened or run from the tab's grid. Favourites are reordered by
 * dragging and deleted in delete mode, and each change must survive leaving and reopening the tab.
 * The grid is looked up afresh on the top screen at every call, because screens change between
 * steps. Its add cell, which has an empty name, is left out of the names that are compared. The
 * pickers are reached by tapping the add cell, whose index equals the number of named cells before
 * it. The scenes side is selected with the right-hand tab first.
 */
package com.solmeno.id.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.control.CurtainRoller;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.scene.AddSceneActivity;
import com.solmeno.id.scene.Home;
import com.solmeno.id2ui.am.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourite devices and scenes on the Favorites tab: added, opened, run after confirming, deleted, reordered. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    /**
     * A fresh host for every test method, closed after it.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private AbsListView grid() {
        return (AbsListView) host.top().findViewById(R.id.grid_data);
    }

    /** The names on the grid's cells, the add cell (no name) left out. */
    private List<String> shown() {
        List<String> names = Fingers.texts(host, grid(), R.id.item_info1);
        // remove drops only the first empty name, which is enough for the single add cell.
        names.remove("");
        return names;
    }

    /** From the Favorites tab's add cell, picks these devices on the device picker, then comes back. */
    private void addDevices(String... names) {
        // The add cell follows the named cells, so its index is their count.
        Fingers.tap(host, grid(), shown().size());
        ListView groups = (ListView) host.await(AddDeviceActivity.class).findViewById(R.id.elv_scene);
        Fingers.tap(host, groups, host.app.getString(R.string.allDevice));
        // Each tap on a device in the picker makes it a favourite; going back with the title's
        // left button returns to HomeActivity.
        for (String name : names) Fingers.tap(host, groups, name);
        host.click(R.id.bt_titlebar_left);
        host.await(HomeActivity.class);
    }

    /** The same on the scenes side (the right tab): picks these scenes on the scene picker, then comes back. */
    private void addScenes(String... names) {
        // Switching to the right-hand tab makes the grid, and so the add cell, belong to the
        // scenes.
        host.click(R.id.tv_right);
        Fingers.tap(host, grid(), shown().size());
        ListView scenes = (ListView) host.await(AddSceneActivity.class).findViewById(R.id.lv_scene);
        for (String name : names) Fingers.tap(host, scenes, name);
        host.click(R.id.bt_titlebar_left);
        host.await(HomeActivity.class);
    }

    @Test
    public void favouriteDevicesOpenTheirControlAndFavouriteScenesRunOnlyWhenConfirmed() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0);
        // The Night scene drives the shade down, which later shows whether the scene actually ran.
        Home.scene(host, "Night", shade, Constants.MotoCmd.DOWN);
        host.click(R.id.rb_favorites);

        addDevices("Shade");
        host.waitFor("the favourite device shown", () -> shown().equals(Arrays.asList("Shade")));
        Fingers.tap(host, grid(), 0);
        CurtainRoller control = host.await(CurtainRoller.class);
        // The control screen must be opened for this device, as its DEVICEID extra shows.
        assertEquals(shade.getDeviceId(), control.getIntent().getLongExtra("DEVICEID", 0));
        host.back();
        host.await(HomeActivity.class);

        addScenes("Night");
        host.waitFor("the favourite scene shown", () -> shown().equals(Arrays.asList("Night")));

        // Cancelling the run dialog must leave the shade's command byte at 0 even after 2 s;
        // confirming it must bring the byte to 100.
        Dialogs.answer(R.id.bt_cancle_yn);
        Fingers.tap(host, grid(), 0);
        host.pass(2000);
        assertEquals(0, host.deviceNamed("Shade").getCmdByte()[1]);
        Dialogs.answer(R.id.bt_OK_return_yn);
        Fingers.tap(host, grid(), 0);
        host.waitFor("the shade closed by the scene", () -> host.deviceNamed("Shade").getCmdByte()[1] == 100);
    }

    @Test
    public void favouritesAreReorderedForGoodAndDeletedInDeleteMode() {
        host.signInWithHub();
        for (String name : new String[] { "Shade", "Blind", "Drape" }) host.device(name, 0);
        host.click(R.id.rb_favorites);
        addDevices("Shade", "Blind", "Drape");
        host.waitFor("three favourites shown", () -> shown().size() == 3);

        List<String> before = shown();
        // Dragging cell 0 onto cell 1 swaps the first two favourites and leaves the third in
        // place.
        Fingers.drag(host, grid(), 0, 1); // the first onto the second
        List<String> after = Arrays.asList(before.get(1), before.get(0), before.get(2));
        assertEquals(after, shown());
        // Switching tabs away and back rebuilds the grid, so the same order shows that the reorder
        // was saved.
        host.click(R.id.rb_home);
        host.click(R.id.rb_favorites);
        assertEquals(after, shown());

        // The title's right-hand button enters delete mode, the first favourite's delete icon is
        // pressed, and a second press of the button leaves the mode.
        host.click(R.id.tv_titlebar_right);
        Fingers.row(host, grid(), after.get(0)).findViewById(R.id.iv_delete).performClick();
        host.settle();
        host.click(R.id.tv_titlebar_right);
        host.waitFor("the favourite gone", () -> host.sdk().getFavoriteList().size() == 2);
        assertEquals(after.subList(1, 3), shown());
        host.click(R.id.rb_home);
        host.click(R.id.rb_favorites);
        assertEquals(after.subList(1, 3), shown());
        // The deleted device's id must not appear among the favourite ids the SDK still holds.
        for (Favorite<?> f : host.sdk().getFavoriteList()) {
            assertTrue(!f.getFavoriteId().equals(host.deviceNamed(after.get(0)).getDeviceId()));
        }

        Home.scene(host, "Morning", host.deviceNamed("Shade"), Constants.MotoCmd.UP);
        Home.scene(host, "Night", host.deviceNamed("Shade"), Constants.MotoCmd.DOWN);
        addScenes("Morning", "Night");
        host.waitFor("two favourite scenes shown", () -> shown().size() == 2);
        List<String> scenesBefore = shown();
        // The same swap on the scenes side with two scenes, which must also survive a tab switch.
        Fingers.drag(host, grid(), 0, 1);
        List<String> scenesAfter = Arrays.asList(scenesBefore.get(1), scenesBefore.get(0));
        assertEquals(scenesAfter, shown());
        host.click(R.id.rb_home);
        host.click(R.id.rb_favorites);
        assertEquals(scenesAfter, shown());
    }
}
