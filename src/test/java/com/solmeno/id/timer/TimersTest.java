package com.solmeno.id.timer;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Timer;
import com.solmeno.id.AppHost;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.scene.Home;
import com.solmeno.id2ui.am.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Timer tab lists the hub's timers, and its switch turns a timer off and on at the hub. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void theTimerTabListsTimersAndSwitchesOneOffAndOn() {
        HomeActivity home = host.signInWithHub();
        Device shade = host.device("Shade", 0);
        Home.timer(host, "Wake", shade, Constants.MotoCmd.UP, 7, 30);
        Home.timer(host, "Sleep", shade, Constants.MotoCmd.DOWN, 22, 0);

        host.click(R.id.rb_timer);
        ListView tab = (ListView) home.findViewById(R.id.lv_timer);
        host.waitFor("both timers listed",
                () -> Fingers.texts(host, tab, R.id.tv_name).containsAll(Arrays.asList("Wake", "Sleep")));

        int wake = Fingers.position(host, tab, "Wake");
        Fingers.row(host, tab, "Wake").findViewById(R.id.tg_state).performClick();
        // The tab's row reads the timer it holds when it is tapped, so the tab must have the hub's answer first.
        host.waitFor("the timer off at the hub and in the tab", () -> !Home.timer(host, "Wake").isOn()
                && !((Timer) tab.getItemAtPosition(wake)).isOn());
        assertTrue(Home.timer(host, "Sleep").isOn());
        Fingers.row(host, tab, "Wake").findViewById(R.id.tg_state).performClick();
        host.waitFor("the timer on again", () -> Home.timer(host, "Wake").isOn());
    }
}
