/*
 * Runs the SDK against one CloudServer shared by the whole class and a new HubServer for each
 * test, whose address the SDK finds in the gizwits.devices system property. Each test first
 * registers and logs in a new user, then binds the hub with bindHubInLocation or loadHub, and may
 * seed it with fillHub over a raw socket in the hub's own frame format. Every SDK callback is
 * observed through calls.await, which waits for the named callback whose arguments pass the given
 * test and gives back its argument array. Properties changed through setting are put back after
 * each test.
 */
package com.solmeno.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solmeno.data.Constants;
import com.solmeno.data.Constants.DataKey;
import com.solmeno.data.Constants.FrameKey;
import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.SdkCalls;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.hub.HubServer;

/**
 * A hub's data through DOOYAID2Sdk: the Gizwits stand-in relays the app's frames to the stand-in hub,
 * the cloud stand-in holds the user's location with the hub in it; and the LAN login (netty IDClient).
 * The hub starts empty: the app adds to it, or the test does as a second client before the app loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private static final String PASSWORD = "secret1";
    private static CloudServer cloud;
    /**
     * Counts the tests run so far; each test builds its MAC and e-mail from it, so it registers a
     * new user and a new hub in the cloud that outlives the tests.
     */
    private static int serial;

    /**
     * The value each changed property had before the test, null where it was unset; stopHub puts
     * them back.
     */
    private final Map<String, String> savedSettings = new HashMap<String, String>();
    private SdkCalls calls;
    private DOOYAID2Sdk sdk;
    private HubServer hub;
    private String mac;
    private String email;
    private User user;

    @Before
    public void startSdkCloudAndHub() throws Exception {
        if (cloud == null) cloud = CloudServer.start(10001); // the port the run settings point the cloud hosts at
        serial++;
        // With serial 1 this gives accf23a1b201; the two hex digits hold serials up to 255.
        mac = String.format("accf23a1b2%02x", serial);
        email = "hub" + serial + "@home.example";
        hub = HubServer.start(mac, 0);
        // The value has the form MAC@host:port, here the hub's MAC on the local port the hub
        // reports.
        setting("gizwits.devices", mac + "@127.0.0.1:" + hub.getPort());
        calls = new SdkCalls();
        sdk = calls.sdk;
        // Each SDK call waits for its callback before the next, since registering needs the SDK
        // ready and logging in needs the registered user.
        calls.await("sdkInitResult", a -> true);
        sdk.registerUserByEmail(email, PASSWORD);
        calls.await("didRegisterUser", a -> true);
        sdk.userLogin(email, PASSWORD);
        assertEquals(true, calls.await("didUserLogin", a -> true)[0]);
        user = sdk.getCurrentUser();
        assertNotNull(user.getUid());
    }

    @After
    public void stopHub() {
        hub.close();
        for (Map.Entry<String, String> e : savedSettings.entrySet()) {
            // A property that was unset before the test is cleared, because System.setProperty
            // refuses a null value.
            if (e.getValue() == null) System.clearProperty(e.getKey());
            else System.setProperty(e.getKey(), e.getValue());
        }
    }

    @AfterClass
    public static void stopCloud() {
        if (cloud != null) cloud.close();
        // Cleared so that a later class run in the same JVM starts a new server in its first
        // @Before.
        cloud = null;
    }

    private void setting(String key, String value) {
        // Only the first value is saved, so a key set twice in one test, as in the LAN login test,
        // still gets its value from before the test back.
        if (!savedSettings.containsKey(key)) savedSettings.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    /** The user's location with the hub in it (business cloud), then the hub bound and subscribed (Gizwits). */
    private long bindHubInLocation() {
        sdk.addCloudLocationByIconNumber(user.getUid(), "Home", 1);
        // Waits for the didAddLocation whose first argument is true.
        String lid = (String) calls.await("didAddLocation", a -> (Boolean) a[0])[2]; // the lid comes as the third argument
        sdk.addCloudHubToLocation(lid, mac, email, "Hub");
        Object[] added = calls.await("didAddCloudHubToLocation", a -> true);
        // The second argument is the failure message if the hub was not added.
        assertEquals(String.valueOf(added[1]), true, added[0]);
        sdk.requestCloudLocation(user.getUid());
        calls.await("didRequestLocation", a -> (Boolean) a[0]);
        sdk.bindHost(user.getUid(), user.getToken(), mac);
        // Waits for the hostFound of this test's MAC, and its host id is what the other helpers
        // filter by.
        HostBox box = (HostBox) calls.await("hostFound", a -> mac.equals(((HostBox) a[0]).getMacAddr()))[0];
        return box.getHostId();
    }

    /** Binds the hub in the location and waits for its lists. */
    private long loadHub() {
        long hostId = bindHubInLocation();
        calls.await("hostDataLoadFinish", a -> (Long) a[0] == hostId);
        return hostId;
    }

    /** Puts a room, two motors in it, a scene over both and a timer into the hub, as a second client on its port. */
    private void fillHub() throws IOException {
        // Connects as its own client, apart from the SDK, so the hub holds these entities whether
        // or not the app has loaded it.
        try (Socket link = new Socket("127.0.0.1", hub.getPort())) {
            byte[] room = {1, 0, 0, 0, 0x0A, 0x0B, 0x0C, 0x0D};
            request(link, FrameKey.ROOM_ADD_REQ, DataKey.ROOM_ID, room, DataKey.NAME, "Living room",
                    DataKey.PICTURE, 1);
            // Each device's address comes from the hub's reply to its add request, and the scene
            // and timer below name the devices by it.
            byte[] roller = request(link, FrameKey.DEVICE_ADD_REQ, DataKey.ROOM_ID, room, DataKey.NAME, "Roller");
            byte[] curtain = request(link, FrameKey.DEVICE_ADD_REQ, DataKey.ROOM_ID, room, DataKey.NAME, "Curtain");
            int down = Constants.MotoCmd.DOWN.getCmd();
            // A scene carries one DEVICE_ADDR_CHANNEL and DEVICE_CMD pair per device, here both
            // motors sent DOWN.
            request(link, FrameKey.SCENE_ADD_REQ, DataKey.SCENE_ID, new byte[] {2, 0, 0, 0, 0x0A, 0x0B, 0x0C, 0x0D},
                    DataKey.NAME, "All down", DataKey.PICTURE, 1, DataKey.DEVICE_ADDR_CHANNEL, roller,
                    DataKey.DEVICE_CMD, down, DataKey.DEVICE_ADDR_CHANNEL, curtain, DataKey.DEVICE_CMD, down);
            request(link, FrameKey.TIMER_ADD_REQ, DataKey.TIMER_ID, new byte[] {3, 0, 0, 0, 0x0A, 0x0B, 0x0C, 0x0D},
                    DataKey.NAME, "Morning", DataKey.PICTURE, 1, DataKey.TIMER_ONOFF_MARK, 1,
                    DataKey.TIMER_LOOP_MARK, new byte[] {0x1F, 0, 0, 0}, DataKey.HOUR, 7, DataKey.MINUTE, 30,
                    DataKey.TIMER_CMD_TYPE, 1, DataKey.DEVICE_ADDR_CHANNEL, roller, DataKey.DEVICE_CMD,
                    Constants.MotoCmd.UP.getCmd());
        }
    }

    /** Waits until the app has reported each entity fillHub put in: the app may handle the hub's lists in any order. */
    private void awaitFilledLists(long hostId) {
        // Every wait filters by host id; the loop waits for both devices by name, whichever comes
        // first.
        calls.await("roomCreated", a -> (Long) a[0] == hostId);
        for (String name : new String[] {"Roller", "Curtain"}) {
            calls.await("deviceCreated", a -> (Long) a[0] == hostId && name.equals(((Device) a[1]).getName()));
        }
        calls.await("sceneCreated", a -> (Long) a[0] == hostId);
        calls.await("timerCreated", a -> (Long) a[0] == hostId);
    }

    /**
     * Sends a request frame (start mark, length, key, frame no, reserved, fields of key, length
     * and value, end mark, checksum) with fields given as key, value (String, byte[] or a one-byte Integer);
     * reads the reply and gives its DEVICE_ADDR_CHANNEL, if any.
     */
    private static byte[] request(Socket link, FrameKey key, Object... fields) throws IOException {
        // The header and all fields must fit in these 512 bytes; every multi-byte number goes
        // little-endian.
        ByteBuffer frame = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        // The length is a zero placeholder at offset 12, which assumes the 12-byte start mark that
        // the 14-byte reply head below also expects; frame number 1 is followed by six zero
        // reserved bytes.
        frame.put(Frame.FRAME_START_BYTES).putShort((short) 0).putShort((short) key.getValue()).putShort((short) 1)
                .put(new byte[6]);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            // An Integer keeps only its low byte, so 300 would go out as 44.
            byte[] value = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8)
                    : v instanceof Integer ? new byte[] {((Integer) v).byteValue()} : (byte[]) v;
            // Each field is its key in two bytes, the value's length in two bytes, then the value.
            frame.putShort((short) ((DataKey) fields[i]).getValue()).putShort((short) value.length).put(value);
        }
        // The length counts every byte after the 14-byte head, the checksum not yet written
        // included; with no fields the position is 25 after the end mark and the length is 12:
        // key, frame number, reserved, end mark and checksum.
        frame.put((byte) 0xFF).putShort(12, (short) (frame.position() + 1 - 14));
        int sum = 0;
        // The checksum covers every byte from the key through the end mark, and only its low 8
        // bits are sent.
        for (int i = 14; i < frame.position(); i++) sum += frame.get(i) & 0xFF;
        frame.put((byte) sum);
        link.getOutputStream().write(frame.array(), 0, frame.position());

        DataInputStream in = new DataInputStream(link.getInputStream());
        byte[] head = new byte[14];
        in.readFully(head);
        // The reply's length sits at bytes 12 and 13 of its head, low byte first, and counts the
        // body read next.
        ByteBuffer reply = ByteBuffer.wrap(new byte[(head[12] & 0xFF) | (head[13] & 0xFF) << 8])
                .order(ByteOrder.LITTLE_ENDIAN);
        in.readFully(reply.array());
        reply.position(10); // past the key, frame no and reserved bytes
        // More than two bytes left means another field, since the body ends with the end mark and
        // the checksum.
        while (reply.remaining() > 2) {
            int fieldKey = reply.getShort() & 0xFFFF;
            byte[] value = new byte[reply.getShort() & 0xFFFF];
            reply.get(value);
            // The first DEVICE_ADDR_CHANNEL in the reply wins; a reply without one gives null.
            if (fieldKey == DataKey.DEVICE_ADDR_CHANNEL.getValue()) return value;
        }
        return null;
    }

    @Test
    public void aBoundSubscribedHubLoadsItsRoomsDevicesScenesAndTimers() throws Exception {
        // The hub is filled before the app binds it, so the lists come in with the first load.
        fillHub();
        long hostId = loadHub();
        awaitFilledLists(hostId);

        List<Room> rooms = sdk.getRoomList(hostId);
        assertEquals(1, rooms.size());
        assertEquals("Living room", rooms.get(0).getName());
        List<Device> devices = sdk.getDeviceList(hostId);
        assertEquals(2, devices.size());
        for (Device d : devices) {
            assertEquals(rooms.get(0).getRoomId(), d.getRoomId());
            // Devices added straight on the hub report position 0.
            assertEquals(0, d.getMotoStatusXcPercent());
        }
        List<Scene> scenes = sdk.getSceneList(hostId);
        assertEquals(1, scenes.size());
        assertEquals("All down", scenes.get(0).getName());
        // One command for each of the two motors.
        assertEquals(2, scenes.get(0).getSceneCmds().size());
        List<Timer> timers = sdk.getTimerList(hostId);
        assertEquals(1, timers.size());
        assertEquals("Morning", timers.get(0).getName());
        assertEquals(7, timers.get(0).getHour());
        assertEquals(30, timers.get(0).getMinute());
    }

    @Test
    public void aNewRoomEndsInRoomCreatedWithTheHubsRoom() throws Exception {
        long hostId = loadHub();
        Room room = new Room();
        room.setName("Kitchen");
        room.setPic((short) 3);
        room.setEntityMode(HostDataEntity.EntityMode.Create);

        sdk.breedDataEntity(hostId, room);

        // Waits for the roomCreated of this room by name; it holds the hub's copy, with the id the
        // hub gave it.
        Room created = (Room) calls.await("roomCreated", a -> "Kitchen".equals(((Room) a[1]).getName()))[1];
        assertEquals(hostId, created.getHostId());
        assertEquals(3, created.getPic());
        assertTrue(created.getRoomId() != 0);
        // One room, since each test's hub starts empty.
        assertEquals(1, sdk.getRoomList(hostId).size());
    }

    @Test
    public void deviceExecuteEndsInDeviceUpdatedWithTheNewPosition() throws Exception {
        long hostId = loadHub();
        Device device = new Device();
        device.setHostId(hostId);
        device.setName("Roller");
        device.setDeviceKind(Device.DeviceKind.TwoWay);
        device.setEntityMode(HostDataEntity.EntityMode.Create);
        sdk.breedDataEntity(hostId, device);
        Device roller = (Device) calls.await("deviceCreated", a -> (Long) a[0] == hostId)[1];

        sdk.deviceExecute(hostId, roller, true, false, 40, 0);
        // Waits for the update that reports position 40, and checks it is the same device.
        Device moved = (Device) calls.await("deviceUpdated", a -> ((Device) a[1]).getMotoStatusXcPercent() == 40)[1];
        assertEquals(roller.getDeviceId(), moved.getDeviceId());

        roller.setCmd(Constants.MotoCmd.DOWN);
        sdk.deviceExecute(hostId, roller);
        // DOWN ends in an update at position 100.
        calls.await("deviceUpdated", a -> ((Device) a[1]).getMotoStatusXcPercent() == 100);
    }

    @Test
    public void editingARoomTheHubLacksEndsInDidOperatorFailed() throws Exception {
        long hostId = loadHub();
        // An id the hub never gave out, so the Edit request names a room the hub lacks.
        Room stranger = new Room(new byte[] {9, 9, 9, 9, 9, 9, 9, 9});
        stranger.setName("Attic");
        stranger.setEntityMode(HostDataEntity.EntityMode.Edit);

        sdk.breedDataEntity(hostId, stranger);

        // The failure's first argument is the error code.
        assertEquals(Constants.Error.ROOM_NAME_NOT_EXIST, calls.await("didOperatorFailed", a -> true)[0]);
    }

    /** The hub can't be reached through the Gizwits cloud, so the app logs in to it over TCP on the LAN. */
    @Test
    public void theLanLoginLinksAuthenticatesAndLoadsTheLists() throws Exception {
        try (ServerSocket nothing = new ServerSocket(0)) {
            // The socket closes as the block ends, so the SDK's cloud link to this port finds
            // nothing listening and fails.
            setting("gizwits.devices", mac + "@127.0.0.1:" + nothing.getLocalPort());
        }
        long hostId = bindHubInLocation();
        // The failed subscription reports false and leaves the lists empty.
        assertEquals(false, calls.await("didSetDeviceSubscribe", a -> true)[0]);
        assertEquals(0, sdk.getRoomList(hostId).size());
        HostBox box = sdk.getHostBox(hostId);
        // The LAN login goes to the hub's real port, set on the host box.
        box.setTcpServicePort(hub.getPort());
        // The hub is filled only after the failed bind, so the lists can reach the app only
        // through the LAN login.
        fillHub();

        sdk.loginIdHost(box, email, PASSWORD);

        // The login result for this host has 0 as its second argument.
        assertEquals(0, calls.await("idHostLoginResult", a -> (Long) a[0] == hostId)[1]);
        awaitFilledLists(hostId);
        assertTrue(sdk.getHostBox(hostId).isLogined());
        assertEquals(1, sdk.getRoomList(hostId).size());
        assertEquals(2, sdk.getDeviceList(hostId).size());
        assertEquals(1, sdk.getSceneList(hostId).size());
        assertEquals(1, sdk.getTimerList(hostId).size());
    }
}
