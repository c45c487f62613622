/*
 * Exercises the timer screens for a signed-in home with a hub and one shade. Device and scene
 * timers are made from the add sheet and from a scene's page, edited and deleted from the edit
 * list, and refused when incomplete or named twice. After each save the test finds the row in the
 * list, then reads the timer back with Home.timer to check hour, minute, repeat mask, kind and
 * target. The private helpers drive the time wheels, the add sheet and the repeat grid as a finger
 * would.
 */
package com.solmeno.id.timer;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ListView;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.scene.AddSceneActivity;
import com.solmeno.id.scene.Home;
import com.solmeno.id2ui.am.R;
import com.peldetia.meitu.wheelviewdemo.view.LoopView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timers made, edited and deleted on the timer screens; the hub's answer reaches the app. */
@RunWith(RobolectricTestRunner.class)
public class EditTimerTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Opens the time wheels of the timer screen (their text at 15 sp) and turns them to AM/PM, hour 1-12, minute. */
    private void time(boolean pm, int hour, int minute) {
        // The time row is tapped only while the wheels are hidden, so a second call on the same
        // screen does not tap it again.
        if (!host.top().findViewById(R.id.loopview1).isShown()) host.click(R.id.rLayout_time_setting);
        // Wheel 1 holds AM at index 0 and PM at 1. Wheel 2 lists hours 1 to 12, hence hour - 1, so
        // 7 goes to index 6. Wheel 3 is indexed by the minute itself.
        Fingers.wheelTo(host, (LoopView) host.top().findViewById(R.id.loopview1), pm ? 1 : 0, 15);
        Fingers.wheelTo(host, (LoopView) host.top().findViewById(R.id.loopview2), hour - 1, 15);
        Fingers.wheelTo(host, (LoopView) host.top().findViewById(R.id.loopview3), minute, 15);
    }

    /** Opens a new timer of the kind (R.string.addDeviceTimer or addSceneTimer) that the timer tab's sheet offers. */
    private EditTimerDetailActivity newTimer(int kind) {
        host.click(R.id.bt_add_timer);
        Fingers.sheet(host, host.app.getString(kind));
        return host.await(EditTimerDetailActivity.class);
    }

    /** Taps the day `day` (Sun, Mon, ...) of the repeat grid, switching it. */
    private void day(String day) {
        Fingers.tap(host, (AbsListView) host.top().findViewById(R.id.gridview_week), day);
    }

    @Test
    public void aDeviceTimerMadeOnTheScreensReachesTheHub() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        host.click(R.id.rb_timer);
        newTimer(R.string.addDeviceTimer);

        // The name is handed to Dialogs before the tap on the name row that brings up the dialog
        // taking it.
        Dialogs.enter("Wake");
        host.click(R.id.rLayout_timer_name);
        host.click(R.id.rLayout_scene_device_setting);
        ListView groups = (ListView) host.await(AddDeviceActivity.class).findViewById(R.id.elv_scene);
        // The device picker is grouped, and the all-devices group is opened so that the Shade row
        // can be tapped.
        Fingers.tap(host, groups, host.app.getString(R.string.allDevice));
        Fingers.tap(host, groups, "Shade");
        // The command sheet's Open row is stored as MotoCmd.UP, as the last assertion checks.
        Fingers.sheet(host, host.app.getString(R.string.open));
        host.await(EditTimerDetailActivity.class);
        // PM, 7, 45 is stored as 19:45, so the hour is kept in 24-hour form.
        time(true, 7, 45);
        // The asserted 0x1f means a new timer starts with all seven days set and each tap clears
        // one: 0x7f less Sun's 0x40 and Sat's 0x20 leaves Mon to Fri.
        day("Sun");
        day("Sat");
        host.click(R.id.bt_titlebar_right);

        host.await(HomeActivity.class);
        Fingers.position(host, (ListView) home.findViewById(R.id.lv_timer), "Wake");
        Timer wake = Home.timer(host, "Wake");
        assertEquals(19, wake.getHour());
        assertEquals(45, wake.getMinute());
        assertEquals(0x1f, wake.getTimerLoopMark()); // Mon..Fri
        assertEquals(Timer.TimerCmdType.SingleDevice, wake.getTimerCmdType());
        assertEquals(shade.getDeviceId(), wake.getSceneCmdList().get(0).getDeviceId());
        assertEquals(Constants.MotoCmd.UP.getCmd(), wake.getSceneCmdList().get(0).getCmd());
    }

    @Test
    public void aTimerEditedOnTheEditScreenKeepsItsNewTimeAndADeletedOneLeavesTheLists() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        // Made through the SDK at 19:45 on every day, mask 0x7f.
        Home.timer(host, "Wake", shade, Constants.MotoCmd.UP, 19, 45);
        host.click(R.id.rb_timer);
        host.click(R.id.tv_titlebar_right);
        ListView list = (ListView) host.await(EditTimerActivity.class).findViewById(R.id.lv_timer);

        Fingers.tap(host, list, "Wake");
        host.await(EditTimerDetailActivity.class);
        Dialogs.enter("Early");
        host.click(R.id.rLayout_timer_name);
        // AM, 6, 15 replaces 19:45 with 06:15, and tapping Sun clears its 0x40 bit from 0x7f.
        time(false, 6, 15);
        day("Sun");
        host.click(R.id.bt_titlebar_right);
        host.await(EditTimerActivity.class);
        Fingers.position(host, list, "Early");
        Timer early = Home.timer(host, "Early");
        assertEquals(6, early.getHour());
        assertEquals(15, early.getMinute());
        assertEquals(0x3f, early.getTimerLoopMark()); // all days but Sunday

        Fingers.tap(host, list, "Early");
        host.await(EditTimerDetailActivity.class);
        // The yes answer is handed to Dialogs before the delete tap raises the confirmation.
        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.bt_delete);
        host.await(EditTimerActivity.class);
        // The delete goes through the hub, so the SDK's list is polled until the name is gone.
        host.waitFor("the timer gone", () -> Home.timer(host, "Early") == null);
        host.click(R.id.bt_titlebar_right);
        host.await(HomeActivity.class);
        // The only timer was deleted, so the home timer tab must have no rows.
        assertEquals(0, Fingers.texts(host, (ListView) home.findViewById(R.id.lv_timer), R.id.tv_name).size());
    }

    @Test
    public void sceneTimersAreMadeFromTheTimerTabAndFromTheScenePage() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        // Night is made first so that the scene picker lists it, and its id is what both scene
        // timers must point to.
        Scene night = Home.scene(host, "Night", shade, Constants.MotoCmd.DOWN);
        host.click(R.id.rb_timer);
        newTimer(R.string.addSceneTimer);
        Dialogs.enter("Dusk");
        host.click(R.id.rLayout_timer_name);
        host.click(R.id.rLayout_scene_device_setting);
        Fingers.tap(host, (ListView) host.await(AddSceneActivity.class).findViewById(R.id.lv_scene), "Night");
        host.await(EditTimerDetailActivity.class);
        host.click(R.id.bt_titlebar_right);
        host.await(HomeActivity.class);
        Fingers.position(host, (ListView) home.findViewById(R.id.lv_timer), "Dusk");
        assertEquals(Timer.TimerCmdType.SingleScene, Home.timer(host, "Dusk").getTimerCmdType());
        assertEquals(night.getSceneId(), Home.timer(host, "Dusk").getSceneId());

        host.click(R.id.rb_scene);
        // The swipe menu's edit item opens the scene's detail page, whose timer list carries its
        // own add button.
        Fingers.swipeMenu(host, (ListView) home.findViewById(R.id.lv_scene), "Night", host.app.getString(R.string.edit));
        host.await(com.solmeno.id.scene.EditSceneDetailActivity.class).findViewById(R.id.lv_add_timer)
                .findViewById(R.id.bt_add).performClick();
        host.settle();
        host.await(EditTimerDetailActivity.class);
        Dialogs.enter("Dawn");
        host.click(R.id.rLayout_timer_name);
        host.click(R.id.bt_titlebar_right);
        host.await(com.solmeno.id.scene.EditSceneDetailActivity.class);
        Fingers.position(host, (ListView) host.top().findViewById(R.id.lv_add_timer), "Dawn");
        // Only the name was entered on this screen, so the scene comes from the page the timer was
        // started on.
        assertEquals(night.getSceneId(), Home.timer(host, "Dawn").getSceneId());
    }

    @Test
    public void doneRefusesATimerWithoutItsDeviceOrSceneOrWithATakenName() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0);
        Home.timer(host, "Wake", shade, Constants.MotoCmd.UP, 7, 0);
        host.click(R.id.rb_timer);
        newTimer(R.string.addDeviceTimer);
        // Done is pressed with no device chosen, and the screen refuses with a message instead of
        // saving.
        Dialogs.Said said = host.clickForMessage(R.id.bt_titlebar_right);
        assertEquals(host.app.getString(R.string.content_add_least_device), said.content);

        // Going back to the timer tab lets the sheet be opened again for the scene kind.
        host.back();
        newTimer(R.string.addSceneTimer);
        Dialogs.Said noScene = host.clickForMessage(R.id.bt_titlebar_right);
        assertEquals(host.app.getString(R.string.content_add_least_scene), noScene.content);

        // With Wake set and still no scene chosen, the answer is the taken-name message, so that
        // check is met before the scene check.
        Dialogs.enter("Wake");
        host.click(R.id.rLayout_timer_name);
        Dialogs.Said taken = host.clickForMessage(R.id.bt_titlebar_right);
        assertEquals(host.app.getString(R.string.error_timer_same_name), taken.content);
        // After 1000 ms have passed, a count of one shows that none of the refused timers reached
        // the hub.
        host.pass(1000);
        assertEquals(1, host.sdk().getTimerList().size());
    }

    @Test
    public void renamingTimersAtNoonAndAtMidnightKeepsTheirHours() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0);
        // 12:30 and 00:30 are where a 12-hour wheel must map 12 to PM 12 and 0 to AM 12.
        Home.timer(host, "Lunch", shade, Constants.MotoCmd.UP, 12, 30);
        Home.timer(host, "Night", shade, Constants.MotoCmd.DOWN, 0, 30);
        host.click(R.id.rb_timer);
        host.click(R.id.tv_titlebar_right);
        ListView list = (ListView) host.await(EditTimerActivity.class).findViewById(R.id.lv_timer);

        // Each timer is renamed without touching its time, so the screen must put the stored hour
        // on the wheels and save it unchanged.
        for (String[] rename : new String[][] { { "Lunch", "Noon" }, { "Night", "Midnight" } }) {
            Fingers.tap(host, list, rename[0]);
            host.await(EditTimerDetailActivity.class);
            Dialogs.enter(rename[1]);
            host.click(R.id.rLayout_timer_name);
            host.click(R.id.bt_titlebar_right);
            host.await(EditTimerActivity.class);
            Fingers.position(host, list, rename[1]);
        }
        assertEquals(12, Home.timer(host, "Noon").getHour());
        assertEquals(0, Home.timer(host, "Midnight").getHour());
    }
}
