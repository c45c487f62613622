/*
 * Makes, edits and deletes scenes on the scene screens with a signed-in user and a test hub. Each
 * test then checks both the scene tab and the scene the SDK lists. Devices are added to a scene
 * through the device picker, where the all-devices group is opened and a command is chosen on a
 * sheet. The close command is saved as MotoCmd.DOWN and open as MotoCmd.UP. Scenes a test needs
 * beforehand are made directly with Home.scene.
 */
package com.solmeno.id.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Scene;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scene is made, edited and deleted on the scene screens, and the hub's answer reaches the app. */
@RunWith(RobolectricTestRunner.class)
public class EditSceneTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Returns the scene with that name through Home.scene, or null when none has it, which the
     * deletion checks rely on.
     */
    private Scene named(String name) {
        return Home.scene(host, name);
    }

    /** On the device picker of a scene: the device's row, then the sheet's command. */
    private void pick(String device, int command) {
        // The all-devices group is opened first so the device's row can be tapped.
        ListView groups = (ListView) host.await(AddDeviceActivity.class).findViewById(R.id.elv_scene);
        Fingers.tap(host, groups, host.app.getString(R.string.allDevice));
        Fingers.tap(host, groups, device);
        Fingers.sheet(host, host.app.getString(command));
    }

    @Test
    public void aSceneMadeOnTheScreensIsListedAsTheHubKeepsIt() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        host.click(R.id.rb_scene);

        host.click(R.id.bt_add_scene);
        host.await(EditSceneDetailActivity.class);
        Dialogs.enter("Night");
        host.click(R.id.lay_name);
        host.click(R.id.lay_pic);
        // Picture position 2 becomes the scene's picture number 3.
        Fingers.tap(host, (AbsListView) host.await(SelectPicACtivity.class).findViewById(R.id.gridView), 2);
        host.await(EditSceneDetailActivity.class);
        host.click(R.id.bt_add);
        pick("Shade", R.string.close);
        // This first right title-bar click leaves the device picker for the detail screen; the
        // second one, after the await, saves the scene.
        host.click(R.id.bt_titlebar_right);
        host.await(EditSceneDetailActivity.class);
        host.click(R.id.bt_titlebar_right);

        host.await(HomeActivity.class);
        ListView tab = (ListView) home.findViewById(R.id.lv_scene);
        Fingers.position(host, tab, "Night");
        Scene night = named("Night");
        assertEquals(3, night.getPicNo());
        assertEquals(1, night.getSceneCmds().size());
        assertEquals(shade.getDeviceId(), night.getSceneCmds().get(0).getDeviceId());
        // Close was chosen on the sheet, and the hub keeps it as DOWN.
        assertEquals(Constants.MotoCmd.DOWN.getCmd(), night.getSceneCmds().get(0).getCmd());
    }

    @Test
    public void aSceneEditedFromTheTabReachesTheHubAndADeletedOneLeavesTheLists() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        Home.scene(host, "Night", shade, Constants.MotoCmd.DOWN);
        host.click(R.id.rb_scene);
        ListView tab = (ListView) home.findViewById(R.id.lv_scene);

        // The tab's rows have a swipe menu whose edit item opens the scene's detail screen.
        Fingers.swipeMenu(host, tab, "Night", host.app.getString(R.string.edit));
        host.await(EditSceneDetailActivity.class);
        Dialogs.enter("Late");
        host.click(R.id.lay_name);
        // Tapping the device already in the scene brings the sheet again, and open replaces close.
        Fingers.tap(host, (ListView) host.top().findViewById(R.id.lv_device), "Shade");
        Fingers.sheet(host, host.app.getString(R.string.open));
        host.click(R.id.bt_titlebar_right);
        host.await(HomeActivity.class);
        Fingers.position(host, tab, "Late");
        // One command, now UP, is kept under the new name, and the old name is no longer known.
        assertEquals(Constants.MotoCmd.UP.getCmd(), named("Late").getSceneCmds().get(0).getCmd());
        assertNull(named("Night"));

        // The right title-bar text opens the scene list screen, where the scene is opened for
        // deletion.
        host.click(R.id.tv_titlebar_right);
        Fingers.tap(host, (ListView) host.await(EditSceneActivity.class).findViewById(R.id.lv_scene), "Late");
        host.await(EditSceneDetailActivity.class);
        // The yes answer is queued before the delete click, so the confirmation it brings is
        // accepted.
        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.bt_delete);
        host.await(EditSceneActivity.class);
        host.waitFor("the scene gone", () -> named("Late") == null);
        assertTrue(Fingers.texts(host, (ListView) host.top().findViewById(R.id.lv_scene), R.id.tv_name).isEmpty());
    }

    @Test
    public void doneRefusesASceneWithATakenNameOrWithoutCommands() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0);
        Home.scene(host, "Night", shade, Constants.MotoCmd.DOWN);
        host.click(R.id.rb_scene);
        host.click(R.id.bt_add_scene);
        EditSceneDetailActivity screen = host.await(EditSceneDetailActivity.class);
        Dialogs.enter("Night");
        host.click(R.id.lay_name);

        // The first save has a taken name but no command, and the no-command message is the one
        // that comes.
        Dialogs.Said said = host.clickForMessage(R.id.bt_titlebar_right);
        assertEquals(host.app.getString(R.string.content_add_least_scene), said.content);

        host.click(R.id.bt_add);
        pick("Shade", R.string.open);
        host.click(R.id.bt_titlebar_right);
        host.await(EditSceneDetailActivity.class);
        Dialogs.Said again = host.clickForMessage(R.id.bt_titlebar_right);
        assertEquals(host.app.getString(R.string.error_scene_same_name), again.content);

        // After a pause the same screen instance is still on top, and the hub still has one scene.
        // Night's command is still DOWN, not the open command just picked.
        host.pass(1000);
        assertTrue(host.top() == screen);
        assertEquals(1, host.sdk().getSceneList().size());
        assertEquals(Constants.MotoCmd.DOWN.getCmd(), named("Night").getSceneCmds().get(0).getCmd());
    }
}
