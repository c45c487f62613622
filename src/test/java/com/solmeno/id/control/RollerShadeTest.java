/*
 * Tests shade screens that show a percent text above a CurtainSeekBar shade, checking each step
 * with showsHub against what the hub reports. The stop, up and down buttons, drags made with
 * Touch, the step buttons and the favourite icon each send a command. The test then waits for
 * Controls.hubReports and for the screen to show the same value. One test also moves each device
 * of the family through the SDK, as another phone would, and checks that the screen follows. Each
 * test has its own AppHost, closed after it.
 */
package com.solmeno.id.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;

import com.solmeno.curtain.controls.BaseView;
import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Constants;
import com.solmeno.data.Constants.DeviceType;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.id.AppHost;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shade screens built on RollerShadeBase: RollerShadeVertical, RomeBlind, VenetianBlindVertical
 * and the KaiHe curtains. Each shows the percent the hub reports, above its shade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Controls.PHONE)
public class RollerShadeTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Runs after each test, passed or failed, so every test's host is closed.
        host.close();
    }

    /**
     * Waits until the screen shows what the hub reported for the device (its battery, once the hub has
     * answered the screen's request, and its percent), and gives the percent.
     */
    private int showsHub(Device device) {
        // All four must hold on the same check: for a hub at 40 the battery icon shows, 40 is not
        // negative, the text reads "40%" and the shade's thumb sits at 40.
        host.waitFor("the screen to show the hub's percent", () -> {
            int atHub = Controls.atHub(host, device).getMotoStatusXcPercent();
            return host.top().findViewById(R.id.battery_ico).getVisibility() == View.VISIBLE
                    && atHub >= 0 && (atHub + "%").equals(Controls.text(host.top(), R.id.percentTv))
                    && shade().getThumbBarprogress() == atHub;
        });
        // The hub's percent is read again after the wait and returned, so the caller can compare
        // it with what it sent.
        return Controls.atHub(host, device).getMotoStatusXcPercent();
    }

    /**
     * Looked up on the top screen at each call, so after back and a new open it gives the new
     * screen's shade.
     */
    private CurtainSeekBar shade() {
        return host.top().findViewById(R.id.curtainSeekbar);
    }

    @Test
    public void aShadeGoesDownUpAndStops() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0, DeviceType.ELECTRIC_ROLLER_X);
        assertEquals(RollerShadeVertical.class, Controls.open(host, shade).getClass());
        // The assertion expects a new device to be reported at 0.
        assertEquals(0, showsHub(shade));

        host.click(R.id.down);
        Controls.hubReports(host, shade, 100);
        assertEquals(100, showsHub(shade));
        host.click(R.id.up);
        Controls.hubReports(host, shade, 0);
        assertEquals(0, showsHub(shade));
        // Stop is sent at 0, and the screen and hub must both stay at 0.
        host.click(R.id.stop);
        assertEquals(0, showsHub(shade));
    }

    @Test
    public void aDraggedShadeAndTheStepButtonsSendWhatTheScreenShows() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0, DeviceType.ELECTRIC_ROLLER_X);
        Controls.open(host, shade);
        showsHub(shade);

        Touch.drag(host, shade(), 0, 80);
        String shown = Controls.text(host.top(), R.id.percentTv);
        // A 0% reading would mean the 80 px drag moved nothing.
        assertNotEquals("0%", shown);
        Controls.hubReports(host, shade, Integer.parseInt(shown.replace("%", "")));
        int dragged = showsHub(shade);

        // Waits out the drag's late answers first, so none of them overwrites the text the minus
        // sets.
        Controls.lastAnswer(host);
        host.click(R.id.minus);
        // Minus raises the shown percent by one at once, before the hub answers: a drag to 37
        // shows "38%".
        assertEquals((dragged + 1) + "%", Controls.text(host.top(), R.id.percentTv));
        // The hub is waited for only after 2.1 s of host time have passed since the step.
        host.pass(2100);
        Controls.hubReports(host, shade, dragged + 1);
        assertEquals(dragged + 1, showsHub(shade));
        Controls.lastAnswer(host);
        host.click(R.id.plus);
        // Plus takes the shown percent back down by one, to the dragged value.
        assertEquals(dragged + "%", Controls.text(host.top(), R.id.percentTv));
        host.pass(2100);
        Controls.hubReports(host, shade, dragged);
        assertEquals(dragged, showsHub(shade));
    }

    @Test
    public void theFavouriteIsMovedByALongPressAndDrivesTheShadeOnATap() {
        host.signInWithHub();
        Device shade = host.device("Shade", 0, DeviceType.ELECTRIC_ROLLER_X);
        Controls.open(host, shade);
        showsHub(shade);
        View favourite = host.top().findViewById(R.id.favorite_ico);

        Touch press = Touch.press(host, favourite);
        // Held for 700 ms, so the press is a long press and the move that follows shifts the
        // favourite instead of driving the shade.
        host.pass(700);
        press.move(0, 60).up();
        int saved = host.sdk().getDeviceFavoriteXCPercent(host.hostId, shade);
        assertNotEquals(50, saved);
        // The hub still reports 0, so moving the favourite sent nothing to the device.
        assertEquals(0, Controls.atHub(host, shade).getMotoStatusXcPercent());

        // A plain tap with no hold sends the shade to the saved favourite percent.
        Touch.press(host, favourite).up();
        Controls.hubReports(host, shade, saved);
        assertEquals(saved, showsHub(shade));
    }

    @Test
    public void everyShadeOfTheFamilyFollowsTheHubAndSendsItsButtons() {
        host.signInWithHub();
        Device[] devices = {
                host.device("Double", 0, DeviceType.ELECTRIC_CURTAIN_X),
                host.device("Right", 0, DeviceType.ELECTRIC_WINDOW_OPENER_X),
                host.device("Left", 0, DeviceType.ELECTRIC_VERTICAL_BLIND_X),
                host.device("Roman", 0, DeviceType.ELECTRIC_ROMAN_BLIND_X),
                host.device("Slats", host.room("Hall").getRoomId(), DeviceType.ELECTRIC_AL_BLIND)};
        Class<?>[] screens = {KaiHeDoubleCurtain.class, KaiHeCurtainRight.class, KaiHeCurtainLeft.class,
                RomeBlind.class, VenetianBlindVertical.class};
        for (int i = 0; i < devices.length; i++) {
            Device device = devices[i];
            // The first four devices sit in room 0 and open as the home list does, while Slats in
            // the Hall opens from its room.
            Activity screen = i < 4 ? Controls.open(host, device) : Controls.openFromRoom(host, device);
            assertEquals(screens[i], screen.getClass());
            showsHub(device);

            // Another phone (or a scene, or the room's buttons) moves the device to 40%.
            host.sdk().deviceExecute(device.getHostId(), Controls.atHub(host, device),
                    Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(
                            DataUtils.getPercentRunningLightDimmerData(true, false, (short) 40, (short) 0)));
            Controls.hubReports(host, device, 40);
            assertEquals(40, showsHub(device));

            host.click(R.id.down);
            // Down sends the shade to an end; either 0 or 100 is accepted, since % 100 == 0 holds
            // for both.
            host.waitFor(device.getName() + " moved", () -> Controls.atHub(host, device).getMotoStatusXcPercent() % 100 == 0);
            int moved = showsHub(device);

            // The finger drags the shade along its track, the other way if it does not give.
            boolean across = shade().getOrientation() == BaseView.Oritention.Horizontal;
            Touch finger = Touch.down(host, shade()).move(across ? 50 : 0, across ? 0 : 50);
            // If 50 px left the text unchanged, the shade was already at that end; moving back 100
            // px gives a net 50 px the other way.
            if (Controls.text(screen, R.id.percentTv).equals(moved + "%")) finger.move(across ? -100 : 0, across ? 0 : -100);
            String shown = Controls.text(screen, R.id.percentTv);
            finger.up();
            // The text must differ from the end the shade was at, so the drag moved it.
            assertNotEquals(device.getName(), moved + "%", shown);
            Controls.hubReports(host, device, Integer.parseInt(shown.replace("%", "")));
            showsHub(device);
            // Back leaves this device's screen before the next device is opened.
            host.back();
        }
    }
}
