/*
 * Tests the control screens with a plain position bar that a room's device list opens, and the bar
 * views on their own. Screens are reached with Controls.openFromRoom and driven by button clicks
 * or by a Touch drag on the amseekbar. Each step is checked against the percent the hub reports
 * through Controls.hubReports, or against the SDK's favourites. The bar test builds each view in
 * code with the app as its Context, then measures it, lays it out and draws it by hand, reading
 * what Touch.drawn records on a canvas. Each test has its own AppHost, closed after it.
 */
package com.solmeno.id.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.solmeno.curtain.controls.AmSeekBar;
import com.solmeno.curtain.controls.AmSemiCircleSeekBar;
import com.solmeno.curtain.controls.AmSemiRadianSeekBar;
import com.solmeno.curtain.controls.BaseView;
import com.solmeno.curtain.controls.Blind;
import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Constants.DeviceType;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.Room;
import com.solmeno.id.AppHost;
import com.solmeno.id.room.EditRoomDetailActivity;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screens with a plain position bar that a room's device list opens (DeviceHelp):
 * CurtainVertical, CurtainHorizontal and VenetianBlindHorizontal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Controls.PHONE)
public class CurtainTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Runs after each test, passed or failed, so every test's host is closed.
        host.close();
    }

    @Test
    public void aCurtainOpenedFromItsRoomGoesDownUpAndStops() {
        host.signInWithHub();
        Room hall = host.room("Hall");
        Device curtain = host.device("Curtain", hall.getRoomId(), DeviceType.ELECTRIC_CURTAIN);
        assertTrue(Controls.openFromRoom(host, curtain) instanceof CurtainVertical);

        host.click(R.id.down);
        Controls.hubReports(host, curtain, 100);
        host.click(R.id.up);
        Controls.hubReports(host, curtain, 0);
        host.click(R.id.stop);
        host.click(R.id.down);
        Controls.hubReports(host, curtain, 100);

        // The favourite button toggles: the first click adds the device to the SDK's favourites
        // and the second removes it.
        host.click(R.id.favorite);
        assertTrue(host.sdk().isFavorited(host.hostId, curtain.getDeviceId(), Favorite.FavoriteType.Device));
        host.click(R.id.favorite);
        assertFalse(host.sdk().isFavorited(host.hostId, curtain.getDeviceId(), Favorite.FavoriteType.Device));
    }

    @Test
    public void aDeviceTypeWithNoControlScreenLeavesTheRoomListOpen() {
        host.signInWithHub();
        // ELECTRIC_ROLLER_OUTDOOR gets no screen from the room's list, so the tap leaves the
        // room's edit screen on top.
        Device outdoor = host.device("Outdoor", host.room("Hall").getRoomId(), DeviceType.ELECTRIC_ROLLER_OUTDOOR);
        assertTrue(Controls.openFromRoom(host, outdoor) instanceof EditRoomDetailActivity);
    }

    /** The bars also work when made in code or with a default style, and measure to plain sizes that fit their parent. */
    @Test
    public void theBarsWorkWhenMadeInCodeOrWithAStyle() {
        Context c = host.app;
        AmSemiCircleSeekBar dial = new AmSemiCircleSeekBar(c);
        CurtainSeekBar painted = new CurtainSeekBar(c);
        // Only this CurtainSeekBar has a curtain drawable and progress, so both of its drawing
        // paths, with and without a curtain, are measured and drawn.
        painted.setCurtainDrawable(new ColorDrawable(Color.GRAY));
        painted.setProgress(50);
        Blind blind = new Blind(c);
        // An AT_MOST 40 spec checks that each bar keeps within a small parent.
        int wrap = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        int small = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.AT_MOST);
        for (View bar : new View[] {new AmSeekBar(c), new AmSeekBar(c, null, 0), dial, new AmSemiCircleSeekBar(c, null, 0),
                new AmSemiRadianSeekBar(c, null, 0), painted, new CurtainSeekBar(c, null, 0), blind, new Blind(c, null, 0)}) {
            bar.measure(small, small);
            assertTrue(bar + " fits a small parent", bar.getMeasuredWidth() <= 40 && bar.getMeasuredHeight() <= 40);
            bar.measure(wrap, wrap);
            // getMeasuredWidthAndState equals getMeasuredWidth only when no
            // MEASURED_STATE_TOO_SMALL bit is set, so the bar measured to a size that fits 1000
            // px.
            assertEquals(bar.getMeasuredWidth(), bar.getMeasuredWidthAndState());
            assertEquals(bar.getMeasuredHeight(), bar.getMeasuredHeightAndState());
            // Laying out at the measured size gives Touch.drawn a bitmap of that size to draw
            // into.
            bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
            Touch.drawn(bar);
        }
        assertTrue(blind.getMeasuredHeight() > 0);
        // The dial's first arc sweeps a half circle, 180 degrees.
        assertEquals(180f, Touch.drawn(dial).getDrawnArc(0).sweepAngle, 0f);
        dial.setOritention(BaseView.Oritention.Horizontal);
        // Turned horizontal, the dial's first arc starts at 0 degrees.
        assertEquals(0f, Touch.drawn(dial).getDrawnArc(0).startAngle, 0f);
        dial.setProgressDimen(20);
        // The progress dimension becomes the first arc's stroke width, here 20 px.
        assertEquals(20f, Touch.drawn(dial).getDrawnArc(0).paint.getStrokeWidth(), 0f);

        // A vertical bar centres its track between its paddings, and keeps its thumb on it.
        AmSeekBar upright = new AmSeekBar(c);
        upright.setOritention(BaseView.Oritention.Vertical);
        upright.setPadding(40, 0, 0, 0);
        // The content spans x = 40 to 200 after the 40 px left padding, so the track's centre
        // should be at (40 + 200) / 2 = 120.
        upright.layout(0, 0, 200, 400);
        float track = Touch.drawn(upright).getDrawnRoundRect(0).rect.centerX();
        assertEquals(120f, track, 1f);
        assertEquals(track, upright.getThumbDrawable().getBounds().exactCenterX(), 1f);
    }

    /** The bar's bubble shows a percent while it is dragged; on release the hub goes there. */
    private int dragBar(float dx, float dy) {
        AmSeekBar bar = host.top().findViewById(R.id.amseekbar);
        Touch finger = Touch.down(host, bar).move(dx, dy);
        // The bubble is read after the move and before the lift, while it is still shown.
        String shown = Touch.drawnText(bar);
        finger.up();
        assertTrue("bubble shows " + shown, shown.matches("\\d+%"));
        return Integer.parseInt(shown.replace("%", ""));
    }

    @Test
    public void aDraggedBarSendsThePercentItShowsAndOpensThereAgain() {
        host.signInWithHub();
        long hall = host.room("Hall").getRoomId();
        Device[] devices = {
                host.device("Curtain", hall, DeviceType.ELECTRIC_CURTAIN),
                host.device("Opener", hall, DeviceType.ELECTRIC_WINDOW_OPENER),
                host.device("Pleated", hall, DeviceType.ELECTRIC_PLEATED_BLIND)};
        // Indexed with devices, so screens[i] is the screen that devices[i] should open.
        Class<?>[] screens = {CurtainVertical.class, CurtainHorizontal.class, VenetianBlindHorizontal.class};
        for (int i = 0; i < devices.length; i++) {
            Device device = devices[i];
            Activity screen = Controls.openFromRoom(host, device);
            assertEquals(screens[i], screen.getClass());
            boolean vertical = screen instanceof CurtainVertical;
            // CurtainVertical is dragged 60 px down, and the other two screens 60 px across.
            int sent = vertical ? dragBar(0, 60) : dragBar(60, 0);
            // A percent strictly between 0 and 100 shows that the drag stopped part-way rather
            // than at an end.
            assertTrue(device.getName() + " at " + sent, sent > 0 && sent < 100);
            Controls.hubReports(host, device, sent);
            host.back();

            Controls.openFromRoom(host, device);
            // A move of zero only shows the bubble at the reopened bar's position, which must be
            // the percent sent before, so the screen opens where the hub is.
            assertEquals(device.getName(), sent, dragBar(0, 0));
            host.back();
        }
    }
}
