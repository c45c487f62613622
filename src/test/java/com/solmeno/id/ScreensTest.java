/*
 * Starts each listed screen through the shared AppHost with the extras its caller would pass,
 * asserts that its window has a content frame, then finishes screens until home is on top again.
 * The single test signs in with a hub and creates a room and a device, so their ids and objects
 * can fill the intents. `extras` turns key/value pairs into an Intent, and `opens` launches one
 * screen and unwinds it. Each `opens` call returns to home (or an empty stack), so every screen
 * starts from the same stack.
 */
package com.solmeno.id;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.solmeno.data.Device;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.data.Timer;
import com.solmeno.id.control.CurtainHorizontal;
import com.solmeno.id.control.CurtainRoller;
import com.solmeno.id.control.CurtainRollerVerify;
import com.solmeno.id.control.CurtainVertical;
import com.solmeno.id.control.KaiHeCurtainLeft;
import com.solmeno.id.control.KaiHeCurtainRight;
import com.solmeno.id.control.KaiHeDoubleCurtain;
import com.solmeno.id.control.RollerShadeHorizontal;
import com.solmeno.id.control.RollerShadeVertical;
import com.solmeno.id.control.RomeBlind;
import com.solmeno.id.control.RomeBlindLightTuningVertical;
import com.solmeno.id.control.VenetainBindActivity;
import com.solmeno.id.control.VenetainBindRadianActivity;
import com.solmeno.id.control.VenetianBlindHorizontal;
import com.solmeno.id.control.VenetianBlindVertical;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.device.CreatDeviceActivity;
import com.solmeno.id.device.DeviceRoomActivity;
import com.solmeno.id.device.EditDeviceDetailActivity;
import com.solmeno.id.device.SetPositionActivity;
import com.solmeno.id.device.SetPositionAttentionActivity;
import com.solmeno.id.hub.AddNewHubActivity;
import com.solmeno.id.hub.CamptureMiddleActivity;
import com.solmeno.id.hub.SetHubActivity;
import com.solmeno.id.hub.SetHubTimeActivity;
import com.solmeno.id.hub.SoftapConnectWifiActivity;
import com.solmeno.id.hub.SoftapRecheckWifiActivity;
import com.solmeno.id.hub.SoftapResetWifiActivity;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.loginsign.ForgotPWActivity;
import com.solmeno.id.loginsign.ResetPWActivity;
import com.solmeno.id.room.EditRoomActivity;
import com.solmeno.id.room.EditRoomDetailActivity;
import com.solmeno.id.scene.AddSceneActivity;
import com.solmeno.id.scene.EditSceneActivity;
import com.solmeno.id.scene.EditSceneDetailActivity;
import com.solmeno.id.setting.PerSonalSetting;
import com.solmeno.id.timer.EditTimerActivity;
import com.solmeno.id.timer.EditTimerDetailActivity;
import com.solmeno.id.user.AddAdminUserActivity;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen opens, with all its resources, from the intent its caller passes. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs after each test, failing ones included, so a test's host never carries over to the
     * next.
     */
    @After
    public void close() {
        host.close();
    }

    /**
     * Takes alternating String keys and values. For example, extras("HOSTID", h, "DEVICEID", d)
     * gives two long extras. An odd count throws at pairs[i + 1], and a non-String key throws
     * ClassCastException.
     */
    private Intent extras(Object... pairs) {
        Intent intent = new Intent();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            // The instanceof chain picks the typed putExtra overload, so a boxed long stays a long
            // extra rather than becoming Serializable. Values such as Location, Room or Device
            // fall through to the Serializable cast, which throws if the class is not
            // Serializable.
            if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof String) intent.putExtra(key, (String) value);
            else intent.putExtra(key, (java.io.Serializable) value);
        }
        return intent;
    }

    /** Opens the screen; it must show its layout; then leaves it the way Back does. */
    private void opens(Class<? extends Activity> screen, Intent extras) {
        // A null `extras` starts the screen with an empty intent, for screens whose callers pass
        // nothing.
        Activity shown = host.start(screen, extras);
        // Checks only that the content frame exists, not what the layout shows.
        assertNotNull(screen.getSimpleName() + " shows nothing", shown.findViewById(android.R.id.content));
        // Finishes the top screen and settles before looking again, so screens the new one opened
        // are unwound too. It stops at HomeActivity, keeping the signed-in home for the next call.
        while (host.top() != null && !(host.top() instanceof HomeActivity)) {
            host.top().finish();
            host.settle();
        }
    }

    @Test
    public void everyScreenOpensFromItsCallersIntent() {
        // The hub id `h`, the device id `d`, the room and the current location come from this
        // setup and feed every intent below.
        host.signInWithHub();
        Room room = host.room("Hall");
        Device device = host.device("Shade", room.getRoomId());
        long h = host.hostId;
        long d = device.getDeviceId();
        Location location = host.sdk().getCurrentLocation();

        opens(ResetPWActivity.class, null);
        opens(PerSonalSetting.class, null);
        opens(SelectPicACtivity.class, extras("DEVICE", host.app.getString(R.string.roomPIc)));
        opens(AddAdminUserActivity.class, extras("HOSTID", h, "LOCATION_ID", location.getLocationId()));
        opens(AddNewLocationActivity.class, extras("CREAT_MODLE", true));
        opens(AddNewLocationActivity.class, extras("DEVICE_LOCATION", location));
        opens(AddNewHubActivity.class, extras("DEVICE_LOCATION", location));
        // The hub object is fetched from the SDK by `h`, so the screen gets the same hub that was
        // signed in with.
        opens(SetHubActivity.class, extras("EDIT_HUB", true, "DEVICE_LOCATION", location, "DEVICE_HUB", host.sdk().getHostBox(h)));
        opens(SetHubTimeActivity.class, extras("DEVICE_HUB", host.sdk().getHostBox(h)));
        opens(SoftapResetWifiActivity.class, extras("DEVICE_LOCATION", location, "WIFI_SSID", "home", "WIFI_PASSWORD", "pw"));
        opens(SoftapConnectWifiActivity.class, extras("DEVICE_LOCATION", location, "WIFI_SSID", "home", "WIFI_PASSWORD", "pw"));
        opens(SoftapRecheckWifiActivity.class, extras("DEVICE_LOCATION", location, "WIFI_SSID", "home"));
        opens(CamptureMiddleActivity.class, extras("DEVICE_LOCATION", location));
        opens(CreatDeviceActivity.class, extras("DEVICE_ROOM_ID", room.getRoomId()));
        opens(AddDeviceActivity.class, extras("ROOM", room));
        opens(AddDeviceActivity.class, extras("FAVORITE", true));
        opens(EditDeviceDetailActivity.class, extras("HOSTID", h, "DEVICEID", d));
        opens(DeviceRoomActivity.class, extras("DEVICE_ROOM_ID", room.getRoomId(), "HOSTID", h));
        opens(SetPositionAttentionActivity.class, extras("DEVICE", device));
        opens(SetPositionActivity.class, extras("DEVICE", device, "CUR_PAGE_INDEX", 1));
        opens(EditRoomActivity.class, extras("ROOM", room));
        opens(EditRoomDetailActivity.class, extras("ROOM", room));
        opens(EditRoomDetailActivity.class, null);
        opens(EditSceneActivity.class, null);
        opens(EditSceneDetailActivity.class, null);
        opens(AddSceneActivity.class, extras("FAVORITE", true));
        opens(EditTimerActivity.class, null);
        // Passes the enum's int value, since the extras helper stores only Long, Integer, Boolean,
        // String or Serializable values.
        opens(EditTimerDetailActivity.class, extras("TIMER_TYPE", Timer.TimerCmdType.SingleDevice.value()));
        // Every control screen is opened with the same HOSTID and DEVICEID pair, pointing at the
        // one device created above.
        Class<?>[] controls = {CurtainRoller.class, CurtainRollerVerify.class, CurtainVertical.class,
                CurtainHorizontal.class, VenetianBlindHorizontal.class, VenetianBlindVertical.class,
                RollerShadeHorizontal.class, RollerShadeVertical.class, RomeBlind.class, KaiHeCurtainLeft.class,
                KaiHeCurtainRight.class, KaiHeDoubleCurtain.class, RomeBlindLightTuningVertical.class,
                VenetainBindActivity.class, VenetainBindRadianActivity.class};
        for (Class<?> control : controls) {
            // asSubclass throws ClassCastException if an entry in the array is not an Activity.
            opens(control.asSubclass(Activity.class), extras("HOSTID", h, "DEVICEID", d));
        }
    }
}
