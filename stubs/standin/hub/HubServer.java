// Stand-in hub: a TCP server on loopback that speaks the hub frame protocol and keeps rooms, devices, scenes, timers and users in memory.
package standin.hub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One hub with its MAC. Each connection (the Gizwits stand-in's, one per app-side device, or the
 * LAN client's) gets the answers to its requests; device status frames go to every connection.
 * The hub starts empty; a new device is "paired" at once.
 * An empty user table accepts any login as installer.
 */
public class HubServer {

    private static final Logger LOG = Logger.getLogger("standin.hub");

    // Frame keys (the codes of the app's Constants.FrameKey).
    static final int LINK_REQ = 0x0001, USER_UPLOAD_REQ = 0x0003, AUTH_REQ = 0x0005, USER_LIST_REQ = 0x0007,
            USER_DEL_REQ = 0x0009, OPTERROR_REQ = 0x000B, HOSTTIME_GET_REQ = 0x000C, HOSTTIME_EDIT_REQ = 0x000E,
            READ_HUB_INFO_REQ = 0x0015, ALL_DATA_REQ = 0x00F0, ROOM_LIST_REQ = 0x0100, ROOM_ADD_REQ = 0x0102,
            ROOM_EDIT_REQ = 0x0104, ROOM_DEL_REQ = 0x0106, ROOM_EXECUTE_REQ = 0x0108, DEVICE_LIST_REQ = 0x0120,
            DEVICE_EXECUTE_REQ = 0x0122, DEVICE_STATUS_RSP = 0x0123, DEVICE_EDIT_REQ = 0x0124, DEVICE_ADD_REQ = 0x0126,
            DEVICE_DEL_REQ = 0x0128, DEVICE_PARA_REQ = 0x012A, SCENE_EXECUTE_REQ = 0x0130, SCENE_LIST_REQ = 0x0132,
            SCENE_DATA_REQ = 0x0134, SCENE_ADD_REQ = 0x0136, SCENE_EDIT_REQ = 0x0138, SCENE_DEL_REQ = 0x013A,
            TIMER_LIST_REQ = 0x0140, TIMER_ADD_REQ = 0x0142, TIMER_EDIT_REQ = 0x0144, TIMER_DEL_REQ = 0x0146,
            TIMER_ONOFF_EDIT_REQ = 0x0148, USER_ADD_REQ = 0x0152, USER_EDIT_REQ = 0x0154,
            MULTI_DEVICE_EXECUTE_REQ = 0x0170, MULTI_DEVICE_STATUS_RSP = 0x0171;

    // Data keys (the codes of the app's Constants.DataKey).
    static final int HOST_VERSION = 0x0001, AUTH_RESULT = 0x0005, ERROR_CODE = 0x0006, TIME = 0x000C,
            DELAY_TIME = 0x000D, NAME = 0x000E, PICTURE = 0x000F, NUMBER = 0x0010, USER_NAME = 0x0012,
            USER_PASSWD = 0x0013, USER_ROLE = 0x0014, ADDR = 0x0101, DEVICE_TYPE = 0x0102, DEVICE_CMD = 0x0103,
            DEVICE_CMD_DATA = 0x0104, DEVICE_KIND = 0x0105, DEVICE_SECRET_KEY = 0x0106, DEVICE_CHANNEL = 0x0109,
            ROOM_ID = 0x0200, SCENE_ID = 0x0210, SCENE_CMD_NUMBER = 0x0213, TIMER_ID = 0x0220,
            TIMER_ONOFF_MARK = 0x0221, TIMER_LOOP_MARK = 0x0222, HOUR = 0x023B, MINUTE = 0x023C,
            TIMER_CMD_TYPE = 0x023D, INNER_PARA_BYTES_COUNT = 0x0241, PARA_START_ADDR = 0x0242,
            INNER_PARA_DATA = 0x0243, SCENE_ATTR = 0x0251, HUB_CHECK_CODE = 0x0252, MCU_SOFTWARE_VERSION = 0x0253,
            WIFI_SOFTWARE_VERSION = 0x0254, WIFI_HARDWARE_VERSION = 0x0255, WIFI_MAC_ADDR = 0x0256, WIFI_IP = 0x0257,
            TDBU_PART = 0x0276, TDBU_ID = 0x0277, ERROR = 0x0300;

    // Hub errors (Constants.Error).
    static final int E_HOST_TIME_EDIT = 0x02, E_ROOM_NAME_EXIST = 0x05, E_ROOM_NOT_EXIST = 0x06, E_DEVICE_NOT_EXIST = 0x09,
            E_SCENE_NOT_EXIST = 0x0D, E_TIMER_NOT_EXIST = 0x12, E_USER_ADD = 0x14, E_USER_NOT_EXIST = 0x15;

    // Motor commands (Constants.MotoCmd) and room commands (Constants.RoomCmd).
    static final int UP = 0x10, STOP = 0x11, DOWN = 0x12, POINTER_UP = 0x14, POINTER_DOWN = 0x15,
            RUN_THIRD_POINTER = 0x16, PERCENT = 0x17, ANGLE = 0x18, PERCENT_ANGLE = 0x19, POINTER_UP_SET = 0x21,
            POINTER_DOWN_SET = 0x22, POINTER_UP_EDIT = 0x23, POINTER_DOWN_EDIT = 0x24, THIRD_POINTER_SET = 0x25,
            THIRD_POINTER_DEL = 0x26, OPEN_ALL = 0x01, CLOSE_ALL = 0x02;

    static final String MCU_VERSION = "26";
    static final int TYPE_ROLLER = 0x0202;

    static final class Room {
        byte[] id;
        String name;
        int pic;
    }

    static final class Device {
        byte[] addr;
        byte[] roomId = new byte[8];
        int pic, type, kind, secretKey = 0xff, tdbuPart;
        byte[] tdbuId = new byte[8];
        String name = "";
        int percent, angle, thirdPoint;
        boolean upPointSet, downPointSet, thirdPointSet;
        int statusCmd;
        byte[] statusData = new byte[0];

        int channel() {
            return (addr[4] & 0xff) | (addr[5] & 0xff) << 8;
        }

        boolean isMotor() {
            return (type & 0xff00) != 0x0100 && type != 0x0260;
        }
    }

    static final class Cmd {
        byte[] addr;
        int cmd, delay;
        byte[] data = new byte[0];
    }

    static final class Scene {
        byte[] id;
        int attr, pic, checkCode;
        String name;
        List<Cmd> cmds = new ArrayList<>();
    }

    static final class Timer {
        byte[] id;
        String name;
        int pic, on, hour, minute, cmdType;
        long loop;
        byte[] time = new byte[6];
        byte[] sceneId = new byte[8];
        List<Cmd> cmds = new ArrayList<>();
    }

    static final class User {
        String name, pwd;
        int role;
        List<byte[]> roomIds = new ArrayList<>();
    }

    /** A request that names what the hub lacks: answered with ERROR. */
    private static final class Lack extends Exception {
        final int error;

        Lack(int error) {
            super(null, null, false, false);
            this.error = error;
        }
    }

    private final class Client {
        final Socket socket;
        final OutputStream out;
        volatile boolean linked;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(HubFrame f) {
            try {
                out.write(f.encode());
                out.flush();
            } catch (IOException e) {
                close(this);
            }
        }
    }

    private final String mac;
    private final int crc;
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hub-ticker");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean closed;

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Scene> scenes = new LinkedHashMap<>();
    private final Map<String, Timer> timers = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private Duration clockOffset = Duration.ZERO;
    private int nextAddress = 0x00A1B203;
    /** The type of the motor that the next pairing finds, as a motor tells its hub. */
    private volatile int pairingType = TYPE_ROLLER;

    private HubServer(String mac, int port) throws IOException {
        this.mac = mac;
        this.crc = crc16Modbus(mac.getBytes(StandardCharsets.UTF_8));
        this.server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Starts a hub with this MAC on this loopback port (0 = any free port). */
    public static HubServer start(String mac, int port) throws IOException {
        HubServer hub = new HubServer(mac, port);
        Thread t = new Thread(hub::acceptLoop, "hub-" + mac);
        t.setDaemon(true);
        t.start();
        // A LAN client drops the link after 70 s without a frame, so linked clients get the time.
        hub.ticker.scheduleAtFixedRate(hub::tick, 60, 60, TimeUnit.SECONDS);
        return hub;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Puts a motor of this device type (Constants.DeviceType's code) in pairing mode for the next DEVICE_ADD. */
    public void motorToPair(int deviceType) {
        pairingType = deviceType;
    }

    public void close() {
        closed = true;
        ticker.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            close(c);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: HubServer <mac> <port>");
            System.exit(2);
        }
        HubServer hub = start(args[0], Integer.parseInt(args[1]));
        System.out.println("hub " + args[0] + " listening on " + hub.getPort());
        Thread.currentThread().join();
    }

    /** CRC-16/MODBUS: init 0xFFFF, reflected polynomial 0xA001. */
    static int crc16Modbus(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Client c = new Client(s);
                clients.add(c);
                Thread t = new Thread(() -> readLoop(c), "hub-client-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    LOG.log(Level.WARNING, "accept", e);
                }
            }
        }
    }

    private void readLoop(Client c) {
        try {
            InputStream in = c.socket.getInputStream();
            HubFrame req;
            while ((req = HubFrame.read(in)) != null) {
                handle(c, req);
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            close(c);
        }
    }

    private void close(Client c) {
        clients.remove(c);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    private void tick() {
        for (Client c : clients) {
            if (c.linked) {
                c.send(new HubFrame.Builder().bytes(TIME, now()).frame(HOSTTIME_GET_REQ + 1, 0));
            }
        }
    }

    private void broadcast(HubFrame f) {
        for (Client c : clients) {
            c.send(f);
        }
    }

    // ---- requests ----

    private void handle(Client c, HubFrame req) {
        int no = req.frameNo;
        List<HubFrame> replies = new ArrayList<>();
        HubFrame status = null;
        synchronized (this) {
            try {
                switch (req.key) {
                case LINK_REQ:
                    c.linked = true;
                    replies.add(new HubFrame.Builder().str(HOST_VERSION, MCU_VERSION).frame(LINK_REQ + 1, no));
                    break;
                case AUTH_REQ:
                    replies.add(auth(req).frame(AUTH_REQ + 1, no));
                    break;
                case READ_HUB_INFO_REQ:
                    replies.add(new HubFrame.Builder().str(MCU_SOFTWARE_VERSION, MCU_VERSION)
                            .str(WIFI_HARDWARE_VERSION, "1.0").str(WIFI_SOFTWARE_VERSION, "1.0.0")
                            .str(WIFI_MAC_ADDR, mac).str(WIFI_IP, c.socket.getLocalAddress().getHostAddress())
                            .frame(READ_HUB_INFO_REQ + 1, no));
                    break;
                case HOSTTIME_GET_REQ:
                    replies.add(new HubFrame.Builder().bytes(TIME, now()).frame(HOSTTIME_GET_REQ + 1, no));
                    break;
                case HOSTTIME_EDIT_REQ:
                    setTime(req.get(TIME));
                    replies.add(new HubFrame.Builder().bytes(TIME, now()).frame(HOSTTIME_EDIT_REQ + 1, no));
                    break;
                case USER_LIST_REQ:
                    replies.add(userList().frame(USER_LIST_REQ + 1, no));
                    break;
                case USER_UPLOAD_REQ:
                    replies.add(userUpload(req).frame(USER_UPLOAD_REQ + 1, no));
                    break;
                case USER_ADD_REQ:
                case USER_EDIT_REQ:
                    replies.add(userPut(req).frame(req.key + 1, no));
                    break;
                case USER_DEL_REQ:
                    replies.add(userDel(req).frame(USER_DEL_REQ + 1, no));
                    break;
                case ALL_DATA_REQ:
                    replies.add(roomList().frame(ROOM_LIST_REQ + 1, no));
                    replies.add(deviceList().frame(DEVICE_LIST_REQ + 1, no));
                    replies.add(sceneList().frame(SCENE_LIST_REQ + 1, no));
                    replies.add(timerList().frame(TIMER_LIST_REQ + 1, no));
                    break;
                case ROOM_LIST_REQ:
                    replies.add(roomList().frame(ROOM_LIST_REQ + 1, no));
                    break;
                case DEVICE_LIST_REQ:
                    replies.add(deviceList().frame(DEVICE_LIST_REQ + 1, no));
                    break;
                case SCENE_LIST_REQ:
                    replies.add(sceneList().frame(SCENE_LIST_REQ + 1, no));
                    break;
                case TIMER_LIST_REQ:
                    replies.add(timerList().frame(TIMER_LIST_REQ + 1, no));
                    break;
                case ROOM_ADD_REQ:
                case ROOM_EDIT_REQ:
                    replies.add(roomPut(req).frame(req.key + 1, no));
                    break;
                case ROOM_DEL_REQ:
                    replies.add(roomDel(req).frame(ROOM_DEL_REQ + 1, no));
                    break;
                case ROOM_EXECUTE_REQ:
                    status = roomExecute(req, no);
                    break;
                case DEVICE_ADD_REQ:
                case DEVICE_EDIT_REQ:
                    replies.add(devicePut(req).frame(req.key + 1, no));
                    break;
                case DEVICE_DEL_REQ:
                    replies.add(deviceDel(req).frame(DEVICE_DEL_REQ + 1, no));
                    break;
                case DEVICE_EXECUTE_REQ: {
                    Device d = device(req.get(ADDR));
                    execute(d, (int) num(req.get(DEVICE_CMD)), data(req.get(DEVICE_CMD_DATA)));
                    HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, 1);
                    deviceRecord(b, d);
                    status = b.frame(DEVICE_STATUS_RSP, no);
                    break;
                }
                case MULTI_DEVICE_EXECUTE_REQ:
                    status = multiExecute(req, no);
                    break;
                case DEVICE_PARA_REQ:
                    replies.add(devicePara(req).frame(DEVICE_PARA_REQ + 1, no));
                    break;
                case SCENE_ADD_REQ:
                case SCENE_EDIT_REQ:
                    replies.add(scenePut(req).frame(req.key + 1, no));
                    break;
                case SCENE_DATA_REQ: {
                    HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, 1);
                    sceneRecord(b, scene(req.get(SCENE_ID)));
                    replies.add(b.frame(SCENE_DATA_REQ + 1, no));
                    break;
                }
                case SCENE_DEL_REQ: {
                    Scene s = scene(req.get(SCENE_ID));
                    scenes.remove(hex(s.id));
                    replies.add(new HubFrame.Builder().bytes(SCENE_ID, s.id).frame(SCENE_DEL_REQ + 1, no));
                    break;
                }
                case SCENE_EXECUTE_REQ: {
                    Scene s = scene(req.get(SCENE_ID));
                    replies.add(new HubFrame.Builder().bytes(SCENE_ID, s.id).frame(SCENE_EXECUTE_REQ + 1, no));
                    status = runCmds(s.cmds, no);
                    break;
                }
                case TIMER_ADD_REQ:
                case TIMER_EDIT_REQ:
                    replies.add(timerPut(req).frame(req.key + 1, no));
                    break;
                case TIMER_DEL_REQ: {
                    Timer t = timer(req.get(TIMER_ID));
                    timers.remove(hex(t.id));
                    replies.add(new HubFrame.Builder().bytes(TIMER_ID, t.id).frame(TIMER_DEL_REQ + 1, no));
                    break;
                }
                case TIMER_ONOFF_EDIT_REQ: {
                    Timer t = timer(req.get(TIMER_ID));
                    t.on = (int) num(req.get(TIMER_ONOFF_MARK));
                    replies.add(new HubFrame.Builder().bytes(TIMER_ID, t.id).u8(TIMER_ONOFF_MARK, t.on)
                            .frame(TIMER_ONOFF_EDIT_REQ + 1, no));
                    break;
                }
                default:
                    LOG.fine(() -> String.format("%s: unhandled key 0x%04X", mac, req.key));
                    break;
                }
            } catch (Lack lack) {
                replies.add(errorReply(req, lack.error, no));
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, String.format("%s: bad request 0x%04X", mac, req.key), e);
            }
        }
        for (HubFrame f : replies) {
            c.send(f);
        }
        if (status != null) {
            broadcast(status);
        }
    }

    /**
     * The answer to a request that names what the hub lacks: ROOM_EXECUTE has no response key and
     * gets OPTERROR_REQ; the others get their response with ERROR and the id they named.
     */
    private HubFrame errorReply(HubFrame req, int error, int no) {
        if (req.key == ROOM_EXECUTE_REQ) {
            return new HubFrame.Builder().u8(ERROR_CODE, error).frame(OPTERROR_REQ, no);
        }
        HubFrame.Builder b = new HubFrame.Builder().u16(ERROR, error);
        for (int key : new int[] { ROOM_ID, ADDR, SCENE_ID, TIMER_ID, USER_NAME, NAME }) {
            HubFrame.Field f = req.get(key);
            if (f != null) {
                b.bytes(key, f.value);
                break;
            }
        }
        int rsp = req.key == DEVICE_EXECUTE_REQ ? DEVICE_STATUS_RSP
                : req.key == MULTI_DEVICE_EXECUTE_REQ ? MULTI_DEVICE_STATUS_RSP : req.key + 1;
        return b.frame(rsp, no);
    }

    // ---- users ----

    private HubFrame.Builder auth(HubFrame req) {
        HubFrame.Field n = req.get(USER_NAME) != null ? req.get(USER_NAME) : req.get(NAME);
        String name = n == null ? "" : n.str();
        String pwd = req.get(USER_PASSWD) == null ? "" : req.get(USER_PASSWD).str();
        int result;
        int role = 0;
        User u = users.get(name);
        if (users.isEmpty()) {
            result = 0;
            role = 1;
        } else if (u == null) {
            result = 2;
        } else if (!u.pwd.equals(pwd)) {
            result = 1;
        } else {
            result = 0;
            role = u.role;
        }
        return new HubFrame.Builder().u8(AUTH_RESULT, result).u8(USER_ROLE, role);
    }

    private HubFrame.Builder userList() {
        return list(users, HubServer::userRecord);
    }

    private static void userRecord(HubFrame.Builder b, User u) {
        b.str(USER_NAME, u.name).str(USER_PASSWD, u.pwd).u8(USER_ROLE, u.role);
        for (byte[] r : u.roomIds) {
            b.bytes(ROOM_ID, r);
        }
    }

    /** USER_UPLOAD carries the hub's whole user set: {USER_NAME, USER_PASSWD, USER_ROLE} each. */
    private HubFrame.Builder userUpload(HubFrame req) {
        List<User> uploaded = new ArrayList<>();
        User u = null;
        for (HubFrame.Field f : req.fields) {
            if (f.key == USER_NAME) {
                u = new User();
                u.name = f.str();
                u.pwd = "";
                uploaded.add(u);
            } else if (f.key == USER_PASSWD && u != null) {
                u.pwd = f.str();
            } else if (f.key == USER_ROLE && u != null) {
                u.role = (int) f.num();
            }
        }
        users.clear();
        for (User x : uploaded) {
            users.put(x.name, x);
        }
        return new HubFrame.Builder().u8(NUMBER, uploaded.size());
    }

    private HubFrame.Builder userPut(HubFrame req) throws Lack {
        String name = str(req.get(NAME));
        User u = users.get(name);
        if (req.key == USER_ADD_REQ && u != null) {
            throw new Lack(E_USER_ADD);
        }
        if (req.key == USER_EDIT_REQ && u == null) {
            throw new Lack(E_USER_NOT_EXIST);
        }
        List<byte[]> roomIds = new ArrayList<>();
        for (HubFrame.Field r : req.all(ROOM_ID)) {
            room(r);
            roomIds.add(r.value);
        }
        if (u == null) {
            u = new User();
            u.name = name;
            users.put(name, u);
        }
        u.pwd = str(req.get(USER_PASSWD));
        u.role = (int) num(req.get(USER_ROLE));
        u.roomIds = roomIds;
        HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, 1);
        userRecord(b, u);
        return b;
    }

    private HubFrame.Builder userDel(HubFrame req) throws Lack {
        HubFrame.Field n = req.get(USER_NAME) != null ? req.get(USER_NAME) : req.get(NAME);
        String name = str(n);
        if (users.remove(name) == null) {
            throw new Lack(E_USER_NOT_EXIST);
        }
        return new HubFrame.Builder().str(USER_NAME, name);
    }

    // ---- time ----

    private byte[] now() {
        LocalDateTime t = LocalDateTime.now().plus(clockOffset);
        return new byte[] { (byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
                (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond() };
    }

    private void setTime(HubFrame.Field time) throws Lack {
        try {
            byte[] v = time.value;
            LocalDateTime t = LocalDateTime.of(2000 + (v[0] & 0xff), v[1], v[2], v[3], v[4], v[5]);
            clockOffset = Duration.between(LocalDateTime.now(), t);
        } catch (RuntimeException e) {
            throw new Lack(E_HOST_TIME_EDIT);
        }
    }

    /** The entry of `map` that `key` names; without one, the hub answers `error`. */
    private static <T> T find(Map<String, T> map, HubFrame.Field key, int error) throws Lack {
        T found = key == null ? null : map.get(hex(key.value));
        if (found == null) {
            throw new Lack(error);
        }
        return found;
    }

    /** A list answer: the number of entries, then each one's record. */
    private static <T> HubFrame.Builder list(Map<String, T> map, BiConsumer<HubFrame.Builder, T> record) {
        HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, map.size());
        for (T entry : map.values()) {
            record.accept(b, entry);
        }
        return b;
    }

    // ---- rooms ----

    private Room room(HubFrame.Field id) throws Lack {
        return find(rooms, id, E_ROOM_NOT_EXIST);
    }

    private HubFrame.Builder roomList() {
        return list(rooms, (b, r) -> b.bytes(ROOM_ID, r.id).str(NAME, r.name).u8(PICTURE, r.pic));
    }

    private HubFrame.Builder roomPut(HubFrame req) throws Lack {
        HubFrame.Field id = req.get(ROOM_ID);
        Room r;
        if (req.key == ROOM_EDIT_REQ) {
            r = room(id);
        } else {
            if (id == null) {
                throw new Lack(E_ROOM_NOT_EXIST);
            }
            r = rooms.get(hex(id.value));
        }
        String name = str(req.get(NAME));
        for (Room other : rooms.values()) {
            if (other != r && other.name.equals(name)) {
                throw new Lack(E_ROOM_NAME_EXIST);
            }
        }
        if (r == null) {
            r = new Room();
            r.id = id.value;
            rooms.put(hex(r.id), r);
        }
        r.name = name;
        r.pic = (int) num(req.get(PICTURE));
        return new HubFrame.Builder().u8(NUMBER, 1).bytes(ROOM_ID, r.id).str(NAME, r.name).u8(PICTURE, r.pic);
    }

    private HubFrame.Builder roomDel(HubFrame req) throws Lack {
        Room r = room(req.get(ROOM_ID));
        rooms.remove(hex(r.id));
        return new HubFrame.Builder().bytes(ROOM_ID, r.id);
    }

    /** Runs the room command on each device of the room: open all = up, close all = down. */
    private HubFrame roomExecute(HubFrame req, int no) throws Lack {
        Room r = room(req.get(ROOM_ID));
        int cmd = (int) num(req.get(DEVICE_CMD));
        byte[] data = data(req.get(DEVICE_CMD_DATA));
        List<Cmd> cmds = new ArrayList<>();
        for (Device d : devices.values()) {
            if (Arrays.equals(d.roomId, r.id)) {
                Cmd c = new Cmd();
                c.addr = d.addr;
                c.cmd = d.isMotor() && cmd == OPEN_ALL ? UP : d.isMotor() && cmd == CLOSE_ALL ? DOWN : cmd;
                c.data = data;
                cmds.add(c);
            }
        }
        return runCmds(cmds, no);
    }

    // ---- devices ----

    private Device device(HubFrame.Field addr) throws Lack {
        return find(devices, addr, E_DEVICE_NOT_EXIST);
    }

    private HubFrame.Builder deviceList() {
        return list(devices, HubServer::deviceRecord);
    }

    private static void deviceRecord(HubFrame.Builder b, Device d) {
        b.bytes(ADDR, d.addr).bytes(ROOM_ID, d.roomId).u8(PICTURE, d.pic).u16(DEVICE_TYPE, d.type)
                .u8(DEVICE_CMD, d.statusCmd).bytes(DEVICE_CMD_DATA, d.statusData).u8(TDBU_PART, d.tdbuPart)
                .bytes(TDBU_ID, d.tdbuId).str(NAME, d.name).u8(DEVICE_CHANNEL, d.channel());
    }

    /** DEVICE_ADD pairs a new device (new address, channel 1); DEVICE_EDIT changes a known one. */
    private HubFrame.Builder devicePut(HubFrame req) throws Lack {
        HubFrame.Field roomId = req.get(ROOM_ID);
        if (roomId != null && num(roomId) != 0) {
            room(roomId);
        }
        Device d;
        if (req.key == DEVICE_EDIT_REQ) {
            d = device(req.get(ADDR));
        } else {
            d = newDevice(nextAddress++, pairingType);
            d.kind = (int) num(req.get(DEVICE_KIND));
            if (req.get(DEVICE_SECRET_KEY) != null) {
                d.secretKey = (int) num(req.get(DEVICE_SECRET_KEY));
            }
        }
        if (roomId != null) {
            d.roomId = roomId.value;
        }
        if (req.get(PICTURE) != null) {
            d.pic = (int) num(req.get(PICTURE));
        }
        if (req.get(NAME) != null) {
            d.name = str(req.get(NAME));
        }
        if (req.get(TDBU_ID) != null) {
            d.tdbuId = req.get(TDBU_ID).value;
        }
        if (req.get(TDBU_PART) != null) {
            d.tdbuPart = (int) num(req.get(TDBU_PART));
        }
        HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, 1);
        deviceRecord(b, d);
        return b;
    }

    private Device newDevice(int address, int type) {
        Device d = new Device();
        d.addr = new byte[] { (byte) (address >> 24), (byte) (address >> 16), (byte) (address >> 8), (byte) address,
                1, 0 };
        d.type = type;
        d.pic = 4;
        setStatus(d);
        devices.put(hex(d.addr), d);
        return d;
    }

    private HubFrame.Builder deviceDel(HubFrame req) throws Lack {
        Device d = device(req.get(ADDR));
        devices.remove(hex(d.addr));
        return new HubFrame.Builder().bytes(ADDR, d.addr);
    }

    /** A command changes the device: motors move (at once) or set their points; others keep the command. */
    private void execute(Device d, int cmd, byte[] data) {
        if (!d.isMotor()) {
            d.statusCmd = cmd;
            d.statusData = data;
            return;
        }
        switch (cmd) {
        case UP:
            d.percent = 0;
            break;
        case DOWN:
            d.percent = 100;
            break;
        case POINTER_UP:
            d.percent = Math.max(0, d.percent - 1);
            break;
        case POINTER_DOWN:
            d.percent = Math.min(100, d.percent + 1);
            break;
        case RUN_THIRD_POINTER:
            if (d.thirdPointSet) {
                d.percent = d.thirdPoint;
            }
            break;
        case PERCENT:
            if (data.length > 0) {
                d.percent = Math.min(100, data[0] & 0xff);
            }
            break;
        case ANGLE:
            if (data.length > 0) {
                d.angle = Math.min(180, data[0] & 0xff);
            }
            break;
        case PERCENT_ANGLE:
            if (data.length > 1 && (data[0] & 1) != 0) {
                d.percent = Math.min(100, data[1] & 0xff);
            }
            if (data.length > 2 && (data[0] & 2) != 0) {
                d.angle = Math.min(180, data[2] & 0xff);
            }
            break;
        case POINTER_UP_SET:
            d.upPointSet = true;
            break;
        case POINTER_DOWN_SET:
            d.downPointSet = true;
            break;
        case POINTER_UP_EDIT:
            d.upPointSet = false;
            break;
        case POINTER_DOWN_EDIT:
            d.downPointSet = false;
            break;
        case THIRD_POINTER_SET:
            d.thirdPoint = d.percent;
            d.thirdPointSet = true;
            break;
        case THIRD_POINTER_DEL:
            d.thirdPointSet = false;
            break;
        default:
            // STOP and the settings commands leave the position as it is.
            break;
        }
        setStatus(d);
    }

    /** A motor's status is the percent-and-angle command with both flags: {3, percent, angle}. */
    private static void setStatus(Device d) {
        if (d.isMotor()) {
            d.statusCmd = PERCENT_ANGLE;
            d.statusData = new byte[] { 3, (byte) d.percent, (byte) d.angle };
        }
    }

    /** MULTI_DEVICE_EXECUTE: NUMBER, then {ADDR, DEVICE_CMD[, DEVICE_CMD_DATA]} per device. */
    private HubFrame multiExecute(HubFrame req, int no) throws Lack {
        List<Cmd> cmds = cmdList(req);
        for (Cmd c : cmds) {
            device(new HubFrame.Field(ADDR, c.addr));
        }
        return runCmds(cmds, no);
    }

    /** Runs the commands and returns one MULTI_DEVICE_STATUS_RSP with the devices they changed. */
    private HubFrame runCmds(List<Cmd> cmds, int no) {
        Map<String, Device> changed = new LinkedHashMap<>();
        for (Cmd c : cmds) {
            Device d = devices.get(hex(c.addr));
            if (d != null) {
                execute(d, c.cmd, c.data);
                changed.put(hex(d.addr), d);
            }
        }
        if (changed.isEmpty()) {
            return null;
        }
        HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, changed.size());
        for (Device d : changed.values()) {
            deviceRecord(b, d);
        }
        return b.frame(MULTI_DEVICE_STATUS_RSP, no);
    }

    /**
     * The device's parameter bytes: [2..3] status word (bit 11 up limit, bit 10 down limit), [4]
     * percent, [5] angle, [8..9] battery volts (12.0), [32] points set (bit 7 up, 6 down, 5 third).
     */
    private HubFrame.Builder devicePara(HubFrame req) throws Lack {
        Device d = device(req.get(ADDR));
        byte[] info = new byte[33];
        int word = (d.upPointSet ? 1 << 11 : 0) | (d.downPointSet ? 1 << 10 : 0);
        info[2] = (byte) word;
        info[3] = (byte) (word >> 8);
        info[4] = (byte) d.percent;
        info[5] = (byte) d.angle;
        info[8] = 12;
        info[32] = (byte) ((d.upPointSet ? 0x80 : 0) | (d.downPointSet ? 0x40 : 0) | (d.thirdPointSet ? 0x20 : 0));
        int start = Math.min((int) num(req.get(PARA_START_ADDR)), info.length);
        int count = Math.min((int) num(req.get(INNER_PARA_BYTES_COUNT)), info.length - start);
        return new HubFrame.Builder().bytes(ADDR, d.addr).u8(PARA_START_ADDR, start)
                .u8(INNER_PARA_BYTES_COUNT, count).bytes(INNER_PARA_DATA, Arrays.copyOfRange(info, start, start + count));
    }

    // ---- scenes ----

    private Scene scene(HubFrame.Field id) throws Lack {
        return find(scenes, id, E_SCENE_NOT_EXIST);
    }

    private HubFrame.Builder sceneList() {
        return list(scenes, HubServer::sceneRecord);
    }

    private static void sceneRecord(HubFrame.Builder b, Scene s) {
        b.bytes(SCENE_ID, s.id).u8(SCENE_ATTR, s.attr).str(NAME, s.name).u8(PICTURE, s.pic)
                .u16(HUB_CHECK_CODE, s.checkCode).u8(SCENE_CMD_NUMBER, s.cmds.size());
        for (Cmd c : s.cmds) {
            b.bytes(ADDR, c.addr).u8(DEVICE_CMD, c.cmd).bytes(DEVICE_CMD_DATA, c.data).u16(DELAY_TIME, c.delay);
        }
    }

    /**
     * SCENE_ADD / SCENE_EDIT: SCENE_ID, NAME, PICTURE, HUB_CHECK_CODE (one per hub in multi-host
     * mode: this hub's own is kept), SCENE_CMD_NUMBER, then the commands, each on a device held here.
     */
    private HubFrame.Builder scenePut(HubFrame req) throws Lack {
        Scene s;
        if (req.key == SCENE_EDIT_REQ) {
            s = scene(req.get(SCENE_ID));
        } else {
            if (req.get(SCENE_ID) == null) {
                throw new Lack(E_SCENE_NOT_EXIST);
            }
            s = new Scene();
            s.id = req.get(SCENE_ID).value;
        }
        List<Cmd> cmds = cmdList(req);
        for (Cmd c : cmds) {
            device(new HubFrame.Field(ADDR, c.addr));
        }
        int check = crc;
        List<HubFrame.Field> codes = req.all(HUB_CHECK_CODE);
        if (!codes.isEmpty()) {
            check = (int) codes.get(0).num();
            for (HubFrame.Field f : codes) {
                if (f.num() == crc) {
                    check = crc;
                }
            }
        }
        s.checkCode = check;
        s.name = str(req.get(NAME));
        s.pic = (int) num(req.get(PICTURE));
        s.cmds = cmds;
        scenes.put(hex(s.id), s);
        HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, 1);
        sceneRecord(b, s);
        return b;
    }

    /** The commands of a request, in order: each DEVICE_ADDR_CHANNEL starts one. */
    private static List<Cmd> cmdList(HubFrame req) {
        List<Cmd> cmds = new ArrayList<>();
        Cmd c = null;
        for (HubFrame.Field f : req.fields) {
            if (f.key == ADDR) {
                c = new Cmd();
                c.addr = f.value;
                cmds.add(c);
            } else if (c != null && f.key == DEVICE_CMD) {
                c.cmd = (int) f.num();
            } else if (c != null && f.key == DEVICE_CMD_DATA) {
                c.data = f.value;
            } else if (c != null && f.key == DELAY_TIME) {
                c.delay = (int) f.num();
            }
        }
        return cmds;
    }

    // ---- timers ----

    private Timer timer(HubFrame.Field id) throws Lack {
        return find(timers, id, E_TIMER_NOT_EXIST);
    }

    private HubFrame.Builder timerList() {
        return list(timers, HubServer::timerRecord);
    }

    /** A device timer carries its first command only: the app reads one per timer. */
    private static void timerRecord(HubFrame.Builder b, Timer t) {
        b.bytes(TIMER_ID, t.id).str(NAME, t.name).u8(PICTURE, t.pic).u8(TIMER_ONOFF_MARK, t.on)
                .u8(TIMER_CMD_TYPE, t.cmdType).bytes(TIME, t.time).u8(HOUR, t.hour).u8(MINUTE, t.minute)
                .u32(TIMER_LOOP_MARK, t.loop);
        if (t.cmdType == 0) {
            b.bytes(SCENE_ID, t.sceneId);
        } else if (!t.cmds.isEmpty()) {
            Cmd c = t.cmds.get(0);
            b.bytes(ADDR, c.addr).u8(DEVICE_CMD, c.cmd).bytes(DEVICE_CMD_DATA, c.data);
        }
    }

    /**
     * TIMER_ADD / TIMER_EDIT: TIMER_ID, NAME, PICTURE, TIMER_ONOFF_MARK, TIMER_LOOP_MARK, [TIME],
     * HOUR, MINUTE, TIMER_CMD_TYPE, then SCENE_ID (0, scene timer) or commands (1, device timer).
     */
    private HubFrame.Builder timerPut(HubFrame req) throws Lack {
        Timer t;
        if (req.key == TIMER_EDIT_REQ) {
            t = timer(req.get(TIMER_ID));
        } else {
            if (req.get(TIMER_ID) == null) {
                throw new Lack(E_TIMER_NOT_EXIST);
            }
            t = new Timer();
            t.id = req.get(TIMER_ID).value;
        }
        int cmdType = (int) num(req.get(TIMER_CMD_TYPE));
        List<Cmd> cmds = cmdList(req);
        if (cmdType == 0) {
            // The app sends a scene timer to every hub, also those that hold no part of the scene.
            t.sceneId = data(req.get(SCENE_ID));
        } else {
            for (Cmd c : cmds) {
                device(new HubFrame.Field(ADDR, c.addr));
            }
        }
        t.cmdType = cmdType;
        t.cmds = cmds;
        t.name = str(req.get(NAME));
        t.pic = (int) num(req.get(PICTURE));
        t.on = (int) num(req.get(TIMER_ONOFF_MARK));
        t.loop = num(req.get(TIMER_LOOP_MARK));
        if (req.get(TIME) != null && req.get(TIME).value.length == 6) {
            t.time = req.get(TIME).value;
        }
        t.hour = (int) num(req.get(HOUR));
        t.minute = (int) num(req.get(MINUTE));
        timers.put(hex(t.id), t);
        HubFrame.Builder b = new HubFrame.Builder().u8(NUMBER, 1);
        timerRecord(b, t);
        return b;
    }

    // ---- helpers ----

    private static long num(HubFrame.Field f) {
        return f == null ? 0 : f.num();
    }

    private static byte[] data(HubFrame.Field f) {
        return f == null ? new byte[0] : f.value;
    }

    private static String str(HubFrame.Field f) {
        return f == null ? "" : f.str();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
