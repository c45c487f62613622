/*
 * Drives the Scene tab of a signed-in home with a hub. Two one-command scenes for the same shade
 * are made through the SDK, one is run from its row, and the order is changed by dragging, first
 * in the tab and then in the edit screen. Each order is checked only after the list has been left
 * and shown again.
 */
package com.solmeno.id.scene;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.id.AppHost;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id2ui.am.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Scene tab lists the hub's scenes, runs one, and the edit screen reorders them for good. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void theSceneTabListsRunsAndReordersScenesAndSoDoesTheEditScreen() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        Home.scene(host, "Morning", shade, Constants.MotoCmd.UP);
        Home.scene(host, "Evening", shade, Constants.MotoCmd.DOWN);

        host.click(R.id.rb_scene);
        ListView tab = (ListView) home.findViewById(R.id.lv_scene);
        // Scenes reach the tab only after the hub answers, so the row count is polled rather than
        // read once.
        host.waitFor("both scenes listed", () -> Fingers.texts(host, tab, R.id.tv_name).size() == 2);
        Fingers.row(host, tab, "Evening").findViewById(R.id.iv_go).performClick();
        // Evening sends DOWN, and the test takes byte 1 of the shade's command bytes reaching 100
        // as the shade closed.
        host.waitFor("the shade closed by the scene", () -> host.deviceNamed("Shade").getCmdByte()[1] == 100);

        List<String> before = Fingers.texts(host, tab, R.id.tv_name);
        // With only two rows, the order after one drag is the two names swapped.
        List<String> swapped = Arrays.asList(before.get(1), before.get(0));
        Fingers.drag(host, tab, 0, 1); // the first onto the second
        // Going to the home tab and back rebuilds the scene tab, so the wait checks the kept order
        // and not just what the drag left on screen.
        host.click(R.id.rb_home);
        host.click(R.id.rb_scene);
        host.waitFor("the tab's new order kept", () -> swapped.equals(Fingers.texts(host, tab, R.id.tv_name)));

        host.click(R.id.tv_titlebar_right);
        EditSceneActivity edit = host.await(EditSceneActivity.class);
        // A second drag of row 0 onto row 1 undoes the tab's swap, so after Done the tab must show
        // the first order again.
        Fingers.drag(host, (ListView) edit.findViewById(R.id.lv_scene), 0, 1);
        host.click(R.id.bt_titlebar_right);
        host.await(HomeActivity.class);
        assertEquals(before, Fingers.texts(host, tab, R.id.tv_name));

        host.click(R.id.tv_titlebar_right);
        edit = host.await(EditSceneActivity.class);
        assertEquals(before, Fingers.texts(host, (ListView) edit.findViewById(R.id.lv_scene), R.id.tv_name));
    }
}
