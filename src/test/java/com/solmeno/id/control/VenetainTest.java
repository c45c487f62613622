package com.solmeno.id.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solmeno.curtain.controls.AmSemiCircleSeekBar;
import com.solmeno.curtain.controls.AmSemiRadianSeekBar;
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
 * The venetian blind screens: VenetainBindActivity (a shade and a dial for the slat angle) and
 * VenetainBindRadianActivity (one arc for the slats, labelled in degrees).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Controls.PHONE)
public class VenetainTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Another phone, a scene or the room's buttons move the device. */
    private void movedElsewhere(Device device, boolean angleToo, int percent, int angle) {
        host.sdk().deviceExecute(device.getHostId(), Controls.atHub(host, device),
                Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(
                        true, angleToo, (short) percent, (short) angle)));
        Controls.hubReports(host, device, percent);
    }

    private String label() {
        return Controls.text(host.top(), R.id.percentTv);
    }

    /** Waits until the screen has the hub's answer (its battery shows) and its label is `text`. */
    private void shows(String text) {
        host.waitFor("the label " + text + ", not " + label(),
                () -> host.top().findViewById(R.id.battery_ico).getVisibility() == View.VISIBLE && text.equals(label()));
    }

    @Test
    public void aBlindWithADialSendsItsPositionAndSlatAngle() {
        host.signInWithHub();
        Device blind = host.device("Blind", 0, DeviceType.ELECTRIC_CLOTHESHORSE_X);
        assertEquals(VenetainBindActivity.class, Controls.open(host, blind).getClass());
        AmSemiCircleSeekBar dial = host.top().findViewById(R.id.semiseekbar);
        shows("0%");

        movedElsewhere(blind, true, 30, 120);
        shows("30%");
        assertEquals(120, (int) dial.getProgress());

        host.click(R.id.down);
        Controls.hubReports(host, blind, 100);
        shows("100%");
        Controls.lastAnswer(host);
        host.click(R.id.plus);
        assertEquals("99%", label());
        host.pass(2100);
        Controls.hubReports(host, blind, 99);
        shows("99%");

        Touch.drag(host, dial, -30, 0);
        int angle = (int) dial.getProgress();
        assertTrue("dial at " + angle, angle > 60 && angle < 120);
        host.waitFor("the hub's angle " + angle, () -> Controls.atHub(host, blind).getMotoStatusAngle() == angle);
        host.waitFor("the dial at the hub's angle", () -> (int) dial.getProgress() == angle);
        shows("99%");
    }

    /** The arc's label: the slats' angle in degrees, -90 to 90. */
    private int degrees() {
        return Integer.parseInt(label().replace(host.app.getString(R.string.percent_sign_1), ""));
    }

    /** Waits until the hub has answered and the label shows within a degree of `expected`. */
    private void showsAbout(int expected) {
        host.waitFor("the label near " + expected + "°, not " + label(), () ->
                host.top().findViewById(R.id.battery_ico).getVisibility() == View.VISIBLE
                        && Math.abs(degrees() - expected) <= 1);
    }

    @Test
    public void theArcSendsWhatItShowsAndFollowsTheHub() {
        host.signInWithHub();
        Device slats = host.device("Slats", 0, DeviceType.ELECTRIC_DIMMING_VENETIAN_BLIND_X);
        assertEquals(VenetainBindRadianActivity.class, Controls.open(host, slats).getClass());
        AmSemiRadianSeekBar arc = host.top().findViewById(R.id.semiseekbar);
        showsAbout(90);

        host.click(R.id.down);
        Controls.hubReports(host, slats, 25);
        showsAbout(45);
        host.click(R.id.up);
        Controls.hubReports(host, slats, 0);
        showsAbout(90);

        Controls.lastAnswer(host);
        host.click(R.id.minus);
        assertEquals(85, degrees());
        host.pass(2100);
        host.waitFor("the hub to move", () -> Controls.atHub(host, slats).getMotoStatusXcPercent() != 0);
        showsAbout(85);

        Touch finger = Touch.down(host, arc).move(0, 60);
        int dragged = degrees();
        finger.up();
        assertTrue("dragged to " + dragged, dragged < 70);
        host.waitFor("the hub to move", () -> Controls.atHub(host, slats).getMotoStatusXcPercent() > 10);
        showsAbout(dragged);

        // The favourite (50% until it is moved) sits outside the arc, by its leftmost point.
        Touch.down(host, arc, 0, arc.getWidth() / 4).up();
        Controls.hubReports(host, slats, 50);
        showsAbout(0);

        movedElsewhere(slats, false, 75, 0);
        showsAbout(-45);

        // A long press held still leaves the favourite by the finger; one that a parent takes
        // away moves nothing, also once the long-press time is over.
        Touch held = Touch.down(host, arc, 0, arc.getWidth() / 4);
        host.pass(1000);
        held.up();
        assertEquals(50, host.sdk().getDeviceFavoriteXCPercent(host.hostId, slats), 5);
        float favourite = arc.getFavProgress();
        Touch.down(host, arc, 0, arc.getWidth() / 4).cancel();
        host.pass(1000);
        assertEquals(favourite, arc.getFavProgress(), 0);
    }
}
