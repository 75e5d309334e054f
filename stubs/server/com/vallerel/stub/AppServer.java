package com.vallerel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hyphenate.chat.EMCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (the one behind ApiClient.BASE_URL), which cannot be had here.
 * A plain HTTP server on 127.0.0.1 that keeps users, devices (toys), share requests, shortcut slots
 * and uploaded files in memory, answers every api/ path the app calls with the JSON its models parse
 * (IsSuccess, ErrorMessage, Data ...), and sends the IM messages its answers imply through the IM
 * stand-in (EMCloud). Uploaded files are served back at GET files/<name>.
 */
public class AppServer {
    /** 系统管理员: the built-in account the contacts tree shows. */
    public static final String ADMIN_ACCOUNT = "10000000000";
    public static final int ADMIN_ID = 10000;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] SLOTS = {"Father", "Mom", "A", "B", "C", "D"};
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService pool;

    // state
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUserId = 1, nextDeviceId = 1, nextShareId = 1, nextFileId = 1;

    static class User {
        int id, sex, voiceTime = 100;
        String account, pwd, encryptoPwd, name, image, voice, createTime;
    }

    static class Device {
        int id, adminId;          // adminId 0: nobody has bound it
        String number, name, cover, voice;
        final Set<Integer> members = new LinkedHashSet<>();   // users it was given to
        final String[] keys = new String[6];                  // shortcut slots
    }

    static class Share {
        int id, fromId, toId, manage;
        List<Integer> deviceIds;
        String createTime;
    }

    /** A parsed request: text fields and uploaded file parts. */
    static class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> fileData = new HashMap<>();

        String p(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }
    }

    /** Not started yet: call start() or start(port). */
    public AppServer() {
        nextUserId = ADMIN_ID;
        newUser(ADMIN_ACCOUNT, "admin123", "系统管理员");
        nextUserId = 1;   // registered users count from 1
    }

    /** Started on 127.0.0.1 at the given port (0 picks a free one). */
    public AppServer(int port) {
        this();
        start(port);
    }

    public AppServer start() {
        return start(0);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one); does nothing when running. */
    public synchronized AppServer start(int port) {
        if (server != null) return this;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        for (User u : users.values()) ensureIm(u);
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(6));
                }
                reply(ex, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data);
                return;
            }
            Req r = parse(ex);
            Object answer;
            synchronized (this) {
                Map<Integer, String> before = contactLists();
                answer = route(path, r);
                Map<Integer, String> after = contactLists();
                for (User u : users.values()) {
                    if (!after.get(u.id).equals(before.get(u.id))) cmd(u, "uploaduserlist");
                }
            }
            reply(ex, answer == null ? 404 : 200, JSON, json(answer == null ? fail("接口不存在") : answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, JSON, json(fail("服务器错误")));
        } finally {
            ex.close();
        }
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Req r) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, gap, start);
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, Math.min(headEnd + 4, end), end);
                Matcher n = NAME.matcher(head);
                if (n.find()) {
                    Matcher f = FILENAME.matcher(head);
                    if (f.find()) {
                        if (data.length > 0) {
                            r.fileNames.put(n.group(1), f.group(1));
                            r.fileData.put(n.group(1), data);
                        }
                    } else {
                        r.fields.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Keeps an uploaded file part, returns its URL, or null when the part was not sent. */
    private String keepFile(Req r, String field) {
        byte[] data = r.fileData.get(field);
        if (data == null) return null;
        String orig = r.fileNames.get(field);
        int dot = orig.lastIndexOf('.');
        String ext = dot < 0 ? "" : orig.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        String name = field.toLowerCase() + (nextFileId++) + ext;
        files.put(name, data);
        return getBaseUrl() + "files/" + name;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(String msg) {
        return m("IsSuccess", true, "ErrorMessage", msg);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return m("IsSuccess", true, "ErrorMessage", msg, "Data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return m("IsSuccess", false, "ErrorMessage", msg);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---------------------------------------------------------------- state helpers

    private User newUser(String account, String pwd, String name) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.pwd = pwd;
        u.name = name;
        u.encryptoPwd = "im" + Integer.toHexString((account + "#" + u.id).hashCode());
        u.createTime = now();
        users.put(u.id, u);
        return u;
    }

    /** The server keeps each user's IM account in step with its EncryptoPWD. */
    private void ensureIm(User u) {
        if (!EMCloud.hasAccount(u.account)) EMCloud.registerAccount(u.account, u.encryptoPwd);
    }

    private User user(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) return u;
        }
        return null;
    }

    private User userById(String id) {
        return users.get(parseInt(id));
    }

    private Device device(String number) {
        for (Device d : devices.values()) {
            if (d.number.equals(number)) return d;
        }
        return null;
    }

    private List<Device> administered(int userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.adminId == userId) list.add(d);
        }
        return list;
    }

    private boolean inDevice(Device d, int userId) {
        return d.adminId != 0 && (d.adminId == userId || d.members.contains(userId));
    }

    private void cmd(User to, String action) {
        if (to != null) EMCloud.sendCmd(ADMIN_ACCOUNT, to.account, action, null);
    }

    private static Map<String, Object> member(User u) {
        return m("ID", u.id, "Name", u.name, "Image", u.image, "Account", u.account, "Voice", u.voice);
    }

    /** A toy as an entry of a contact list (OthersDevice, a toy's friend toys). */
    private static Map<String, Object> toyEntry(Device d) {
        return m("ID", d.id, "Name", d.name, "Image", d.cover, "Account", d.number, "Voice", d.voice);
    }

    private Map<String, Object> deviceMap(Device d) {
        return m("ID", d.id, "Name", d.name, "Cover", d.cover, "Number", d.number,
                "UserID", d.adminId, "VoiceName", d.voice);
    }

    // ---------------------------------------------------------------- api

    private Object route(String path, Req r) {
        switch (path) {
            case "api/Login": return login(r);
            case "api/Register": return register(r);
            case "api/UserRestPassword": return restPassword(r);
            case "api/UpdatePassword": return updatePassword(r);
            case "api/EditUserInfo": return editUserInfo(r);
            case "api/ContactUserList":
            case "api/ContactList": return contactUserList(r);
            case "api/MyDeviceList": return myDeviceList(r);
            case "api/GetUserInfo1": return getUserInfo(r, false);
            case "api/GetUserInfo": return getUserInfo(r, true);
            case "api/SponsorNewFriendMagess1": return sponsor(r, false);
            case "api/SponsorNewFriendMagess": return sponsor(r, true);
            case "api/NewFriendMagessList": return newFriendList(r);
            case "api/DeviceAddUser1": return deviceAddUser(r, null);
            case "api/DeviceAddUser": return deviceAddUser(r, r.p("DeviceIDs"));
            case "api/SendTextMsg": return sendTextMsg(r);
            case "api/DelUser": return delUser(r);
            case "api/BingDevice": return bindDevice(r);
            case "api/GetDivice": return getDevice(r);
            case "api/EditDevice": return editDevice(r);
            case "api/UnboundMyDevice": return unbind(r);
            case "api/GetShortcutKeys": return getShortcutKeys(r);
            case "api/SetShortcutKeys": return setShortcutKeys(r);
            case "api/UploadSendCmdMsgGetMultimedia": return toyCmd(r, "getmultimedia");
            case "api/UploadSendCmdMsgContacts": return toyCmd(r, "uploadcontacts");
            case "api/UploadSendCmdMsgShortcut": return toyCmd(r, "uploadshortcut");
            case "api/UploadSendCmdMsgHardwareApk": return toyCmd(r, "uploadhardwareapk");
            case "api/CutVoiceTime": return cutVoiceTime(r);
            default: return null;
        }
    }

    private Object login(Req r) {
        User u = user(r.p("UserName"));
        if (u == null) return fail("账号不存在");
        if (!u.pwd.equals(r.p("Pwd"))) return fail("密码错误");
        ensureIm(u);
        return ok("登录成功", m("Account", u.account, "PWD", u.pwd, "EncryptoPWD", u.encryptoPwd, "Name", u.name,
                "Image", u.image, "Sex", u.sex, "Phone", u.account, "Devices", null,
                "IsDeviceAdmin", !administered(u.id).isEmpty(), "Audit", 0, "Voice", u.voice, "Source", null,
                "ID", u.id, "VoiceTime", u.voiceTime, "CreateTime", u.createTime));
    }

    private Object register(Req r) {
        String account = r.p("phoneCode"), pwd = r.p("Password");
        if (account.length() != 11) return fail("手机号码格式不正确");
        if (pwd.isEmpty()) return fail("密码不能为空");
        if (!pwd.equals(r.p("ConfirmPassword"))) return fail("两次密码不一致");
        if (r.p("Name").isEmpty()) return fail("昵称不能为空");
        if (user(account) != null) return fail("账号已被注册");
        User u = newUser(account, pwd, r.p("Name"));
        u.image = keepFile(r, "Image");
        u.voice = keepFile(r, "Voice");
        EMCloud.registerAccount(u.account, u.encryptoPwd);
        return ok("注册成功");
    }

    private Object restPassword(Req r) {
        User u = user(r.p("username"));
        if (u == null) return fail("账号不存在");
        if (r.p("newpassword").isEmpty()) return fail("密码不能为空");
        u.encryptoPwd = r.p("newpassword");
        if (!EMCloud.resetPassword(u.account, u.encryptoPwd)) {
            EMCloud.registerAccount(u.account, u.encryptoPwd);
        }
        return ok("重置成功");
    }

    private Object updatePassword(Req r) {
        User u = user(r.p("username"));
        if (u == null) return fail("账号不存在");
        if (!u.pwd.equals(r.p("oldpassword"))) return fail("原密码错误");
        if (r.p("newpassword").isEmpty()) return fail("新密码不能为空");
        if (!r.p("newpassword").equals(r.p("confirmpassword"))) return fail("两次密码不一致");
        u.pwd = r.p("newpassword");
        return ok("修改成功");
    }

    private Object editUserInfo(Req r) {
        User u = userById(r.p("userID"));
        if (u == null) return fail("用户不存在");
        if (r.p("name").isEmpty()) return fail("昵称不能为空");
        u.name = r.p("name");
        String image = keepFile(r, "Image"), voice = keepFile(r, "Voice");
        if (image != null) u.image = image;
        if (voice != null) u.voice = voice;
        return ok("修改成功");
    }

    private Object contactUserList(Req r) {
        User me = userById(r.p("userid"));
        return me == null ? fail("用户不存在") : contacts(me);
    }

    /** Each user's contact list as JSON: "uploaduserlist" goes to those an answer changes. */
    private Map<Integer, String> contactLists() {
        Map<Integer, String> lists = new HashMap<>();
        for (User u : users.values()) lists.put(u.id, gson.toJson(contacts(u)));
        return lists;
    }

    private Map<String, Object> contacts(User me) {
        List<Object> data = new ArrayList<>();
        Set<Integer> mates = new LinkedHashSet<>();   // the people I share a toy with
        for (Device d : devices.values()) {
            if (!inDevice(d, me.id)) continue;
            List<Object> others = new ArrayList<>();
            Set<Integer> ids = new LinkedHashSet<>();
            ids.add(d.adminId);
            ids.addAll(d.members);
            ids.remove(me.id);
            for (int id : ids) {
                User u = users.get(id);
                if (u != null) {
                    others.add(member(u));
                    mates.add(id);
                }
            }
            List<Object> friendToys = new ArrayList<>();   // the other bound toys whose admin is one of its people
            for (Device x : devices.values()) {
                if (x != d && x.adminId != 0 && inDevice(d, x.adminId)) friendToys.add(toyEntry(x));
            }
            Map<String, Object> item = deviceMap(d);
            item.put("IsAdminDevice", d.adminId == me.id ? 1 : 0);
            item.put("Device", friendToys);
            item.put("Users", others);
            data.add(item);
        }
        List<Object> othersDevice = new ArrayList<>();
        for (Device d : devices.values()) {
            if (mates.contains(d.adminId) && !inDevice(d, me.id)) {
                othersDevice.add(toyEntry(d));
            }
        }
        Map<String, Object> reply = ok("获取成功", data);
        reply.put("OthersDevice", othersDevice);
        return reply;
    }

    private Object myDeviceList(Req r) {
        User me = userById(r.p("userid"));
        if (me == null) return fail("用户不存在");
        List<Object> data = new ArrayList<>();
        for (Device d : administered(me.id)) {
            data.add(deviceMap(d));
        }
        return ok("获取成功", data);
    }

    private Object getUserInfo(Req r, boolean orDevice) {
        User u = user(r.p("Account"));
        if (u != null) return ok("获取成功", m("Account", u.account, "Name", u.name, "Image", u.image));
        Device d = orDevice ? device(r.p("Account")) : null;
        if (d != null) return ok("获取成功", m("Account", d.number, "Name", d.name, "Image", d.cover));
        return fail("账号不存在");
    }

    private Object sponsor(Req r, boolean oneDevice) {
        User from = userById(r.p("fromUserId"));
        if (from == null) return fail("用户不存在");
        User to = user(r.p("toUserAccount"));
        if (to == null) return fail("账号不存在");
        if (to.id == from.id) return fail("不能向自己发送共享请求");
        List<Integer> ids = new ArrayList<>();
        for (Device d : administered(from.id)) {
            if (!oneDevice || String.valueOf(d.id).equals(r.p("diviceId"))) ids.add(d.id);
        }
        if (ids.isEmpty()) return fail("您还没有绑定玩具");
        Share s = new Share();
        s.id = nextShareId++;
        s.fromId = from.id;
        s.toId = to.id;
        s.deviceIds = ids;
        s.createTime = now();
        shares.add(s);
        EMCloud.sendCmd(from.account, to.account, "newfriendmagess", null);
        return ok("共享请求已发送");
    }

    private Object newFriendList(Req r) {
        User me = userById(r.p("userid"));
        if (me == null) return fail("用户不存在");
        List<Object> data = new ArrayList<>();
        for (Share s : shares) {
            if (s.toId != me.id) continue;
            User from = users.get(s.fromId);
            List<String> names = new ArrayList<>();
            for (int id : s.deviceIds) {
                Device d = devices.get(id);
                if (d != null) names.add(d.name);
            }
            data.add(m("Id", s.id, "Manage", s.manage, "DeviceName", String.join("、", names),
                    "FromUserName", from.account, "FromUserImage", from.image, "CreateTime", s.createTime));
        }
        Collections.reverse(data);   // newest first
        return ok("获取成功", data);
    }

    /** The receiver joins the sender's toys (all of the request's, or those in DeviceIDs "1,2,"). */
    private Object deviceAddUser(Req r, String deviceIds) {
        Share s = null;
        for (Share x : shares) {
            if (String.valueOf(x.id).equals(r.p("NewFriendMagessID"))) s = x;
        }
        if (s == null) return fail("共享请求不存在");
        if (s.manage == 1) return fail("该请求已处理");
        List<Integer> ids = new ArrayList<>(s.deviceIds);
        if (deviceIds != null) {
            ids.clear();
            for (String id : deviceIds.split(",")) ids.add(parseInt(id));
        }
        for (int id : ids) {
            Device d = devices.get(id);
            if (d == null || d.adminId == 0) continue;
            if (d.adminId == s.fromId) {
                d.members.add(s.toId);
            } else if (d.adminId == s.toId) {
                d.members.add(s.fromId);
            }
        }
        s.manage = 1;
        return ok("添加成功");
    }

    private Object sendTextMsg(Req r) {
        User to = user(r.p("touser"));
        if (to == null) return fail("账号不存在");
        Map<String, String> ext = new HashMap<>();
        ext.put("text", r.fields.get("text") == null ? "" : r.fields.get("text"));
        EMCloud.sendCmd(ADMIN_ACCOUNT, to.account, "msgtext", ext);
        return ok("发送成功");
    }

    /**
     * Account leaves the device numbered diviceId. Under the 我的好友 root diviceId is the requesting
     * user's ID and Account an others' device (or a user): the requester and that entry's admin stop
     * sharing each other's toys.
     */
    private Object delUser(Req r) {
        String account = r.p("Account"), dev = r.p("diviceId");
        Device d = device(dev);
        if (d != null) {
            User u = user(account);
            if (u == null) return fail(device(account) != null ? "不能删除玩具" : "账号不存在");
            if (u.id == d.adminId) return fail("不能删除玩具管理员");
            if (!d.members.remove(u.id)) return fail("该好友不在此玩具中");
            return ok("删除成功");
        }
        User me = userById(dev);
        if (me == null) return fail("设备不存在");
        Device od = device(account);
        User other = od != null ? users.get(od.adminId) : user(account);
        if (other == null || other.id == me.id) return fail("账号不存在");
        for (Device x : administered(other.id)) x.members.remove(me.id);
        for (Device x : administered(me.id)) x.members.remove(other.id);
        return ok("删除成功");
    }

    private Object bindDevice(Req r) {
        User u = userById(r.p("userid"));
        if (u == null) return fail("用户不存在");
        String number = r.p("number");
        if (number.isEmpty()) return fail("设备编号不能为空");
        if (r.p("name").isEmpty()) return fail("昵称不能为空");
        Device d = device(number);
        if (d != null && d.adminId != 0) return fail("该设备已被绑定");
        if (d == null) {
            d = new Device();
            d.id = nextDeviceId++;
            d.number = number;
            devices.put(d.id, d);
        }
        d.adminId = u.id;
        d.name = r.p("name");
        d.members.clear();
        String cover = keepFile(r, "Image"), voice = keepFile(r, "Voice");
        if (cover != null) d.cover = cover;
        if (voice != null) d.voice = voice;
        EMCloud.registerAccount(number, "toy" + number);
        return ok("绑定成功");
    }

    private Object getDevice(Req r) {
        Device d = device(r.p("number"));
        if (d == null) return fail("设备不存在");
        return ok("获取成功", m("Number", d.number, "Name", d.name, "Cover", d.cover, "VoiceName", d.voice));
    }

    private Object editDevice(Req r) {
        Device d = device(r.p("number"));
        if (d == null) return fail("设备不存在");
        if (r.p("name").isEmpty()) return fail("昵称不能为空");
        d.name = r.p("name");
        String cover = keepFile(r, "Image"), voice = keepFile(r, "Voice");
        if (cover != null) d.cover = cover;
        if (voice != null) d.voice = voice;
        return ok("修改成功");
    }

    private Object unbind(Req r) {
        Device d = devices.get(parseInt(r.p("DeviceId")));
        if (d == null || d.adminId == 0) return fail("设备不存在");
        d.adminId = 0;
        d.members.clear();
        return ok("解绑成功");
    }

    private Object getShortcutKeys(Req r) {
        Device d = device(r.p("number"));
        if (d == null) return fail("设备不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < SLOTS.length; i++) data.put(SLOTS[i], d.keys[i]);
        return ok("获取成功", data);
    }

    private Object setShortcutKeys(Req r) {
        Device d = device(r.p("number"));
        if (d == null) return fail("设备不存在");
        int k = parseInt(r.p("k"));
        if (k < 0 || k >= SLOTS.length) return fail("快捷键参数错误");
        d.keys[k] = r.p("Account").isEmpty() ? null : r.p("Account");
        return ok("设置成功");
    }

    /** An IM cmd to each toy the user administers. */
    private Object toyCmd(Req r, String action) {
        User u = userById(r.p("Userid"));
        if (u == null) return fail("用户不存在");
        List<Device> mine = administered(u.id);
        if (mine.isEmpty()) return fail("您还没有绑定玩具");
        for (Device d : mine) EMCloud.sendCmd(u.account, d.number, action, null);
        return ok("发送成功");
    }

    /** The phone user (whichever of toUser/fromUser is a user, not a toy) loses voiceTime minutes. */
    private Object cutVoiceTime(Req r) {
        User u = user(r.p("fromUser"));
        if (u == null) u = user(r.p("toUser"));
        if (u == null) return fail("用户不存在");
        u.voiceTime = Math.max(0, u.voiceTime - Math.max(0, parseInt(r.p("voiceTime"))));
        return ok("扣除成功");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
