// Stand-in for the vendor's business cloud, app version server, upload check and login probe: one in-memory HTTP server.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests reach it directly (the Apache multipart calls, by the hosts file) or as an HTTP proxy (Volley, with an
 * absolute URI), so it dispatches on host and path. Setting: {@code cloud.version} (newest app version, default 31).
 */
public class CloudServer {
    static final List<String> PROBE_HOSTS = Arrays.asList("www.google.com", "www.baidu.com");
    static final String VERSION_HOST = "update.vendor.example";
    static final String UPLOAD_HOST = "203.0.113.10";

    static class User {
        String uid, email, pwd, nickname = "", face, appid;
        int memId;
    }

    static class Hub {
        int macId;
        String mac, remark, did;
        Set<String> subUsers = new LinkedHashSet<>();
    }

    static class Location {
        int id;
        String ownerUid, name, picture = "", icon = "", createTime;
        boolean isDefault;
        List<Hub> hubs = new ArrayList<>();
    }

    static class Part {
        String value, filename;
        byte[] data;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Users, locations and uploaded pictures are held only in these maps, so all of them are lost
     * when the process stops; a real account service keeps them.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Location> locations = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10001;
        start(port);
        System.out.println("stand-in cloud on port " + port);
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "";
                int colon = host.lastIndexOf(':');
                if (colon > 0) host = host.substring(0, colon);
            }
            String path = uri.getPath();
            byte[] body = readAll(ex.getRequestBody());
            // A probe of a bare host ("http://www.google.com", empty path) matches no context and gets the
            // HTTP server's own 404, which the login counts as an answer as well.
            if (PROBE_HOSTS.contains(host)) {
                // Any request for either probe host gets this fixed 200 page with no network
                // involved, unlike the real sites, which serve their own pages.
                reply(ex, 200, "text/html; charset=utf-8", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (host.equals(UPLOAD_HOST) && path.equals("/CheckNeedUpload")) {
                JSONObject r = new JSONObject();
                r.put("status", 0);
                r.put("needUpload", 0);
                replyJson(ex, r);
            } else if (host.equals(VERSION_HOST) && path.equals("/userCenter/commonService/recentVersion")) {
                replyJson(ex, recentVersion(form(ex, body)));
            } else if (path.contains("/Api/")) {
                String call = path.substring(path.indexOf("/Api/") + 5).toLowerCase();
                JSONObject r;
                synchronized (this) {
                    r = api(call, ex, body);
                }
                if (r == null) reply(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                else replyJson(ex, r);
            } else if (path.contains("/Uploads/") && "GET".equals(ex.getRequestMethod())) {
                byte[] pic;
                synchronized (this) {
                    pic = pictures.get(path.substring(path.indexOf("/Uploads/") + 1));
                }
                if (pic == null) reply(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", pic);
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject recentVersion(Map<String, String> p) {
        JSONObject r = new JSONObject();
        if (isEmpty(p.get("ownerCode")) || isEmpty(p.get("productLineCode")) || isEmpty(p.get("versionType"))) {
            r.put("retCode", "9999");
            r.put("retMsg", "missing parameter");
            return r;
        }
        String version = System.getProperty("cloud.version", "31");
        r.put("retCode", "0000");
        r.put("lastVersion", version);
        r.put("md5", "");
        r.put("url", "");
        r.put("versionType", Integer.parseInt(p.get("versionType")));
        r.put("description", "Version " + version);
        return r;
    }

    private JSONObject api(String call, HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        Map<String, Part> parts = type.startsWith("multipart/form-data") ? multipart(body, type) : new HashMap<>();
        Map<String, String> p = type.startsWith("multipart/form-data") ? values(parts) : form(ex, body);
        switch (call) {
            case "public/register": {
                if (isEmpty(p.get("uid")) || isEmpty(p.get("email"))) return fail("uid and email required");
                if (users.containsKey(p.get("uid"))) return fail("user already registered");
                if (userByEmail(p.get("email")) != null) return fail("email already registered");
                User u = new User();
                u.uid = p.get("uid");
                u.email = p.get("email");
                u.pwd = p.get("pwd");
                u.appid = p.get("appid");
                u.memId = nextId++;
                users.put(u.uid, u);
                return ok("register success");
            }
            case "public/check_uid":
                return users.containsKey(p.get("uid")) ? ok("registered") : fail("not registered");
            case "public/update_info": {
                User u = users.get(p.get("uid"));
                if (u == null) return fail("no such user");
                u.appid = p.get("appid");
                return ok("success");
            }
            case "public/update_mac_multi": {
                JSONObject j = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                JSONArray list = j.getJSONArray("mac_list");
                int n = 0;
                for (Location loc : locations.values()) {
                    if (!loc.ownerUid.equals(j.getString("uid"))) continue;
                    for (int i = 0; list != null && i < list.size(); i++) {
                        Hub h = hub(loc, list.getJSONObject(i).getString("name"));
                        if (h != null) {
                            h.did = list.getJSONObject(i).getString("did");
                            n++;
                        }
                    }
                }
                return ok(n + " updated");
            }
            case "member/mem_info": {
                User u = users.get(p.get("uid"));
                if (u == null) return fail("no such user");
                JSONObject info = new JSONObject();
                info.put("mem_id", String.valueOf(u.memId));
                info.put("mem_pwd", u.pwd);
                info.put("u_id", u.uid);
                info.put("email", u.email);
                info.put("nickname", u.nickname);
                info.put("face", u.face);
                info.put("pwd", u.pwd);
                info.put("location", locationsOf(u, "mac"));
                return ok(info);
            }
            case "member/save_nickname": {
                User u = users.get(p.get("uid"));
                if (u == null) return fail("no such user");
                u.nickname = p.get("nickname") == null ? "" : p.get("nickname");
                return ok("saved");
            }
            case "member/save_face": {
                User u = users.get(p.get("uid"));
                if (u == null) return fail("no such user");
                if (parts.get("file") == null) return fail("file required");
                u.face = savePicture("face", parts.get("file"));
                return ok("saved");
            }
            case "member/edit_pwd": {
                User u = users.get(p.get("uid"));
                JSONObject r = new JSONObject();
                r.put("status", "0");
                if (u == null) r.put("err", "no such user");
                else if (u.pwd == null || !u.pwd.equals(p.get("old_pwd"))) r.put("err", "old password is wrong");
                else if (isEmpty(p.get("new_pwd"))) r.put("err", "new password required");
                else {
                    u.pwd = p.get("new_pwd");
                    return ok("password changed");
                }
                return r;
            }
            case "member/add_location": {
                User u = users.get(p.get("uid"));
                if (u == null) return fail("no such user");
                if (isEmpty(p.get("name"))) return fail("name required");
                Location loc = new Location();
                loc.id = nextId++;
                loc.ownerUid = u.uid;
                loc.name = p.get("name");
                loc.isDefault = locationsOf(u, "mac").isEmpty();
                loc.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                if (parts.get("file") != null && parts.get("file").filename != null) {
                    loc.picture = savePicture("location", parts.get("file"));
                } else if (p.get("location_icon") != null) {
                    loc.icon = p.get("location_icon");
                }
                locations.put(String.valueOf(loc.id), loc);
                JSONObject r = ok("location added");
                r.put("lid", String.valueOf(loc.id));
                return r;
            }
            case "member/edit_location": {
                Location loc = ownLocation(p);
                if (loc == null) return fail("no such location");
                if (!isEmpty(p.get("name"))) loc.name = p.get("name");
                if (parts.get("file") != null && parts.get("file").filename != null) {
                    loc.picture = savePicture("location", parts.get("file"));
                    loc.icon = "";
                } else if (p.get("location_icon") != null) {
                    loc.icon = p.get("location_icon");
                    loc.picture = "";
                }
                return ok("location changed");
            }
            case "member/del_location": {
                Location loc = ownLocation(p);
                if (loc == null) return fail("no such location");
                locations.remove(String.valueOf(loc.id));
                return ok("location deleted");
            }
            case "member/get_location": {
                User u = users.get(p.get("uid"));
                if (u == null) return fail("no such user");
                return ok(locationsOf(u, "mac_arr"));
            }
            case "member/add_mac": {
                Location loc = locations.get(p.get("lid"));
                if (loc == null) return fail("no such location");
                if (isEmpty(p.get("mac"))) return fail("mac required");
                User owner = users.get(loc.ownerUid);
                boolean byOwner = owner.email.equals(p.get("email"));
                if (!byOwner && userByEmail(p.get("email")) == null) return fail("no such user");
                Hub h = hub(loc, p.get("mac"));
                if (h == null) {
                    h = new Hub();
                    h.macId = nextId++;
                    h.mac = p.get("mac");
                    loc.hubs.add(h);
                }
                if (p.get("remark") != null) h.remark = p.get("remark");
                if (p.get("did") != null) h.did = p.get("did");
                if (!byOwner) h.subUsers.add(p.get("email"));
                return ok("hub added");
            }
            case "member/edit_remark": {
                Location loc = ownLocation(p);
                if (loc == null) return fail("no such location");
                Hub h = hub(loc, p.get("mac"));
                if (h == null) return fail("empty mac");
                h.remark = p.get("remark");
                return ok("remark changed");
            }
            case "member/del_mac": {
                Location loc = locations.get(p.get("lid"));
                if (loc == null) return fail("no such location");
                Hub h = hub(loc, p.get("mac"));
                String email = p.get("email");
                if (h == null) return fail("empty mac");
                if (users.get(loc.ownerUid).email.equals(email)) loc.hubs.remove(h);
                else if (!h.subUsers.remove(email)) return fail("empty mac");
                return ok("hub deleted");
            }
            case "subuser/auth": {
                User u = userByEmail(p.get("email"));
                if (u == null) return fail("no such user");
                JSONObject r = new JSONObject();
                r.put("status", "1");
                r.put("password", u.pwd);
                return r;
            }
            case "subuser/get_info": {
                JSONArray info = new JSONArray();
                for (String email : (p.get("emails") == null ? "" : p.get("emails")).split(",")) {
                    User u = userByEmail(email);
                    if (u == null) continue;
                    JSONObject o = new JSONObject();
                    o.put("face", u.face);
                    o.put("nickname", u.nickname);
                    o.put("mem_email", u.email);
                    info.add(o);
                }
                return info.isEmpty() ? fail("no such user") : ok(info);
            }
            default:
                return null;
        }
    }

    /** The user's own locations, then those shared with the user through a hub (listing only the shared hubs). */
    private JSONArray locationsOf(User u, String hubsKey) {
        JSONArray a = new JSONArray();
        for (Location loc : locations.values()) {
            boolean own = loc.ownerUid.equals(u.uid);
            JSONArray macs = new JSONArray();
            for (Hub h : loc.hubs) {
                if (!own && !h.subUsers.contains(u.email)) continue;
                JSONObject m = new JSONObject();
                m.put("mac_id", String.valueOf(h.macId));
                m.put("mac_name", h.mac);
                m.put("mac_remark", h.remark);
                macs.add(m);
            }
            if (!own && macs.isEmpty()) continue;
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(loc.id));
            o.put("default", own && loc.isDefault ? "1" : "0");
            o.put("location_name", loc.name);
            o.put("location_picture", loc.picture);
            o.put("create_time", loc.createTime);
            o.put("location_icon", loc.icon);
            o.put(hubsKey, macs);
            a.add(o);
        }
        return a;
    }

    private Location ownLocation(Map<String, String> p) {
        Location loc = locations.get(p.get("lid"));
        return loc != null && loc.ownerUid.equals(p.get("uid")) ? loc : null;
    }

    private static Hub hub(Location loc, String mac) {
        for (Hub h : loc.hubs) if (h.mac.equalsIgnoreCase(mac)) return h;
        return null;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private String savePicture(String kind, Part file) {
        String name = file.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
        String path = "Uploads/" + kind + "/" + (nextId++) + ext;
        pictures.put(path, file.data);
        return path;
    }

    private static JSONObject ok(Object info) {
        JSONObject r = new JSONObject();
        r.put("status", "1");
        r.put("info", info);
        return r;
    }

    private static JSONObject fail(String reason) {
        JSONObject r = new JSONObject();
        r.put("status", "0");
        r.put("info", reason);
        return r;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String all = (q == null ? "" : q) + "&" + new String(body, StandardCharsets.ISO_8859_1);
        for (String kv : all.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, String> values(Map<String, Part> parts) {
        Map<String, String> m = new HashMap<>();
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (e.getValue().filename == null) m.put(e.getKey(), e.getValue().value);
        }
        return m;
    }

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null) return parts;
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = null;
            Charset cs = StandardCharsets.UTF_8;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:") && param(line, "charset") != null) {
                    cs = Charset.forName(param(line, "charset"));
                }
            }
            part.value = new String(part.data, cs);
            if (name != null) parts.put(name, part);
            pos = next + 2;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String s : header.split(";")) {
            s = s.trim();
            if (s.toLowerCase().startsWith(key + "=")) {
                String v = s.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void replyJson(HttpExchange ex, JSONObject json) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
