package com.solmeno.id.hub;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solmeno.data.Constants;
import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.qrcode.QrCodeActivity;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

/**
 * A hub is added to a location by Wi-Fi pairing, by the manual (SoftAP) way, or by its QR code. Natively
 * drawn, so that the camera's picture of a QR code has real pixels (one graphics mode for all, one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddHubTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void wifi(String ssid) {
        Wifi.connect(host, ssid);
    }

    /** Signs in, makes a location in the cloud and opens it as the drawer does. */
    private Location openNewLocation() {
        host.signIn();
        String uid = host.sdk().getCurrentUser().getUid();
        // The SDK keeps locations in a static map, so an earlier test's location stays until the new
        // user's (empty) list has come from the cloud.
        host.waitFor("the new user's locations", () -> host.sdk().getLocationList().isEmpty());
        host.sdk().addCloudLocation(uid, "Flat", R.drawable.house_1);
        long[] asked = {0};
        host.waitFor("the location", () -> {
            if (System.currentTimeMillis() - asked[0] > 1000) { // until the cloud has stored it
                asked[0] = System.currentTimeMillis();
                host.sdk().requestCloudLocation(uid);
            }
            return !host.sdk().getLocationList().isEmpty();
        });
        host.pass(1000);
        Location flat = host.sdk().getLocationList().get(0);
        host.start(AddNewLocationActivity.class, new Intent().putExtra("DEVICE_LOCATION", flat));
        return flat;
    }

    /** The user leaves for the Wi-Fi settings, joins `ssid` there and comes back. */
    private void join(String ssid) {
        host.start(WifiSettings.class, null);
        wifi(ssid);
        host.back();
    }

    /** From the location's footer through the pairing pages, while AirLink reaches no hub: ends on the failure page. */
    private void airLinkFindsNoHub() {
        host.click(R.id.bt_add);
        host.await(AddNewHubActivity.class);
        host.click(R.id.bt_next);
        host.type(R.id.et_password, "wifi-pass");
        host.click(R.id.bt_next_wifi);
        String hubs = System.getProperty("gizwits.devices");
        System.setProperty("gizwits.devices", "");
        try {
            host.click(R.id.bt_next);
            host.waitFor("the pairing failed",
                    () -> host.top().findViewById(R.id.bt_manual_config).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("gizwits.devices", hubs);
        }
    }

    /** On the naming screen: names the hub and waits for the location screen to list it. */
    private HostBox nameHub(Location location, String name) {
        host.await(AddHubNameActivity.class);
        host.type(R.id.et_name, name);
        host.click(R.id.bt_finish);
        host.await(AddNewLocationActivity.class);
        host.waitFor("the hub in the location", () -> hubIn(location) != null && name.equals(hubIn(location).getName()));
        return hubIn(location);
    }

    /** The hub as the device cloud knows it: its custom info (alias = the Wi-Fi it is on, remark = its name). */
    private GizWifiDevice gizwits() {
        for (GizWifiDevice d : GizWifiSDK.sharedInstance().getDeviceList()) {
            if (host.mac.equals(d.getMacAddress())) return d;
        }
        return null;
    }

    private HostBox hubIn(Location location) {
        for (HostBox box : host.sdk().getHostList(location.getLocationId())) {
            if (host.mac.equals(box.getMacAddr())) return box;
        }
        return null;
    }

    @Test
    public void aHubPairedOverWifiIsNamedAndJoinsTheLocation() {
        wifi("Home");
        Location flat = openNewLocation();

        host.click(R.id.bt_add);
        host.await(AddNewHubActivity.class);
        host.click(R.id.bt_next);
        assertEquals("Home", ((TextView) host.top().findViewById(R.id.tv_wifi_name)).getText().toString());
        host.type(R.id.et_password, "wifi-pass");
        host.click(R.id.bt_next_wifi);
        host.click(R.id.bt_next);
        host.waitFor("the hub found", () -> host.top().findViewById(R.id.bt_next).isEnabled());
        host.click(R.id.bt_next);
        HostBox hub = nameHub(flat, "Living");

        ListView hubs = (ListView) host.top().findViewById(R.id.lv_add_hub);
        assertEquals("Living", ((HostBox) hubs.getItemAtPosition(0)).getName());
        assertEquals("Home", gizwits().getAlias());
        host.waitFor("the main permission at the hub", () -> host.sdk().getUserList(hub.getHostId(), host.email) != null);
        assertEquals(Constants.Role.INSTALLER, host.sdk().getUserList(hub.getHostId(), host.email).getUserRole());
    }

    @Test
    public void aHubAddedTheManualWayThroughItsOwnNetwork() {
        wifi("Home");
        Location flat = openNewLocation();
        airLinkFindsNoHub();

        host.click(R.id.bt_manual_config);
        host.await(SoftapResetWifiActivity.class);
        host.click(R.id.bt_next);
        host.await(SoftapConnectWifiActivity.class);
        String hubNetwork = "XPG-GAgent-" + host.mac.substring(8).toUpperCase(Locale.ROOT);
        join(hubNetwork);
        host.await(SoftapRecheckWifiActivity.class);
        assertEquals("Home", ((TextView) host.top().findViewById(R.id.tv_wifi_name)).getText().toString());
        host.type(R.id.et_password, "wifi-pass");
        host.click(R.id.bt_next);
        host.await(AddNewHubActivity.class);
        host.waitFor("the hub found", () -> host.top().findViewById(R.id.bt_next).isEnabled());
        join("Home");
        host.click(R.id.bt_next);

        nameHub(flat, "Study");
        assertEquals("Home", gizwits().getAlias());
    }

    @Test
    public void comingBackStillOnTheHomeNetworkSaysSo() {
        wifi("Home");
        openNewLocation();
        airLinkFindsNoHub();
        host.click(R.id.bt_manual_config);
        host.click(R.id.bt_next);
        host.await(SoftapConnectWifiActivity.class);

        Dialogs.Said said = Dialogs.pressing(R.id.bt_OK);
        join("Home");

        assertEquals(host.app.getString(R.string.content_softap_wifi_error), said.content);
        host.await(SoftapConnectWifiActivity.class);
    }

    /** What the camera sees: the QR code on the hub, which holds its MAC. */
    private Bitmap qrCodeOf(String text) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    @Test
    public void aHubAddedByScanningItsQrCode() throws WriterException {
        wifi("Home");
        Location flat = openNewLocation();
        airLinkFindsNoHub();

        host.click(R.id.bt_troubleshoot);
        host.await(CamptureMiddleActivity.class);
        host.cameraSees = qrCodeOf(host.mac);
        host.click(R.id.bt_scan);

        nameHub(flat, "Garage");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside.get(host.outside.size() - 1).getAction());
        assertEquals("Home", gizwits().getAlias());
    }

    @Test
    public void aPictureWithoutACodeAsksForAnother() throws WriterException {
        wifi("Home");
        Location flat = openNewLocation();
        airLinkFindsNoHub();
        host.click(R.id.bt_troubleshoot);
        host.click(R.id.bt_scan);

        QrCodeActivity scanner = host.await(QrCodeActivity.class);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.lay_scan_fail).getVisibility());
        host.cameraSees = qrCodeOf(host.mac);
        host.click(R.id.bt_scan);
        nameHub(flat, "Garage");
    }
}
