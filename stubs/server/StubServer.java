// Stand-in for the app's HTTP API and room server, which cannot be had here: on 127.0.0.1 it
// issues SMS and picture codes, signs users up and in, stores their details in memory, lists their
// rooms and banners from data.txt, checks room joins, answers the version check and the download.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The server stand-in: every answer is computed from the request and the state kept in memory.
 * Run alone with {@code java stubs/server/StubServer.java [port]} from the repository root, or
 * from tests with {@link #start(int)}.
 */
public class StubServer implements HttpHandler {

    private static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    private static final int MAX_WRONG_TRIES = 3;
    private static final int FAILURES_BEFORE_PICTURE = 3;
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern BANNER = Pattern.compile("/banner/(\\d+)\\.png");
    /** Seven-segment digits: the lit segments a-g (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle). */
    private static final String[] DIGIT_SEGMENTS = {
            "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    private static StubServer instance;

    static class User {
        int id;
        String phone, password, name, sex, birth, token;
    }

    static class Room {
        String serial, name, teacher, kind, password, bookedBy, companyId;
        int type;
        long start, end;
        boolean autoClassBegin, notLeaveAfterClass;
    }

    static class SmsCode {
        String value;
        long issuedAt;
        int wrongTries;
        boolean voided;
    }

    /** A refused code check: the answer's code and text. */
    static class Refusal {
        final int code;
        final String text;

        Refusal(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    private final long startedAt = System.currentTimeMillis();
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<Color> banners = new ArrayList<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Integer> loginFailures = new HashMap<>();
    private int nextUserId = 10001;
    private String captcha;

    private final HttpServer server;

    private StubServer(int port, String dataFile) throws IOException {
        this.port = port;
        load(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on the port, or returns the one already running in this JVM. */
    public static synchronized StubServer start(int port) {
        if (instance == null) {
            try {
                instance = new StubServer(port, System.getProperty("stub.data", "stubs/server/data.txt"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /** Stops the running server; the next start makes a new one from the data file. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "80"));
        start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + port);
    }

    /** The last SMS code delivered to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        SmsCode code = smsCodes.get(phone);
        return code == null ? null : code.value;
    }

    /** The last picture code delivered, or null. */
    public synchronized String lastCaptcha() {
        return captcha;
    }

    // ---------------------------------------------------------------- data file

    private void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            switch (f[0]) {
                case "user":
                    User user = newUser(f[1], f[2]);
                    user.name = dash(f[3]);
                    user.sex = dash(f[4]);
                    user.birth = dash(f[5]);
                    break;
                case "room":
                    Room room = new Room();
                    room.serial = f[1];
                    room.name = f[2];
                    room.teacher = f[3];
                    room.type = Integer.parseInt(f[4]);
                    room.kind = f[5];
                    room.start = startedAt + Long.parseLong(f[6]) * 60000L;
                    room.end = room.start + Long.parseLong(f[7]) * 60000L;
                    room.password = dash(f[8]);
                    room.bookedBy = dash(f[9]);
                    room.companyId = f[10];
                    room.autoClassBegin = Boolean.parseBoolean(f[11]);
                    room.notLeaveAfterClass = Boolean.parseBoolean(f[12]);
                    rooms.add(room);
                    break;
                case "banner":
                    banners.add(Color.decode(f[1]));
                    break;
                default:
                    throw new IOException("Unknown line in " + dataFile + ": " + line);
            }
        }
    }

    private static String dash(String field) {
        return "-".equals(field) ? "" : field;
    }

    private User newUser(String phone, String password) {
        User user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        user.password = password;
        user.name = "";
        user.sex = "";
        user.birth = "";
        user.token = newToken();
        usersByPhone.put(phone, user);
        usersById.put(String.valueOf(user.id), user);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), p);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port;
            }
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                route(ex, path, p, body, host);
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, reply(400, "请求格式不正确", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p, byte[] body, String host) throws IOException {
        switch (path) {
            case "/api/idencode":
                sendJson(ex, idenCode(p));
                break;
            case "/api/register":
                sendJson(ex, posted(ex) ? register(p) : reply(405, "请用POST提交", "请用POST提交"));
                break;
            case "/api/login":
                sendJson(ex, login(p));
                break;
            case "/api/login/captcha":
                send(ex, 200, "image/jpeg", captchaImage());
                break;
            case "/api/retrieve":
                sendJson(ex, posted(ex) ? retrieve(p) : reply(405, "请用POST提交", "请用POST提交"));
                break;
            case "/api/user/update":
                sendJson(ex, updateUser(parseFlatJson(new String(body, StandardCharsets.UTF_8))));
                break;
            case "/api/user/info":
                sendJson(ex, userInfo(p));
                break;
            case "/api/room/coming":
                sendJson(ex, comingRooms(p, host));
                break;
            case "/api/room/list":
                sendJson(ex, roomList(p));
                break;
            case "/room/check":
                sendJson(ex, checkRoom(p));
                break;
            case "/room/version":
                sendJson(ex, version(p));
                break;
            case "/room/download":
                send(ex, 200, "application/vnd.android.package-archive", appPackage());
                break;
            default:
                Matcher m = BANNER.matcher(path);
                if (m.matches() && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= banners.size()) {
                    send(ex, 200, "image/png", bannerImage(banners.get(Integer.parseInt(m.group(1)) - 1)));
                } else {
                    send(ex, 404, "application/json; charset=UTF-8",
                            toJson(reply(404, "没有这个地址", path)).getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    /** Sign-up and password reset are taken as a POST only, so their password and SMS code travel in the body. */
    private static boolean posted(HttpExchange ex) {
        return "POST".equals(ex.getRequestMethod());
    }

    private static void sendJson(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void decodeForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    // ---------------------------------------------------------------- codes

    private Map<String, Object> idenCode(Map<String, String> p) {
        String phone = param(p, "cellphone");
        if (!PHONE.matcher(phone).matches()) {
            return reply(400, "手机号格式不正确", "手机号格式不正确");
        }
        SmsCode code = new SmsCode();
        code.value = String.valueOf(1000 + random.nextInt(9000));
        code.issuedAt = System.currentTimeMillis();
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code.value);
        return reply(200, "获取成功", obj("exist", String.valueOf(usersByPhone.containsKey(phone)), "code", code.value));
    }

    /** Checks an SMS code; null when it is right. A right code stays valid until it expires or a new one is issued. */
    private Refusal checkSmsCode(String phone, String given) {
        SmsCode code = smsCodes.get(phone);
        if (given.isEmpty()) {
            return new Refusal(400, "请输入验证码");
        }
        if (code == null || code.voided) {
            return new Refusal(400, "请先获取验证码");
        }
        if (System.currentTimeMillis() - code.issuedAt > CODE_LIFE_MS) {
            return new Refusal(50012, "验证码已过期，请重新获取");
        }
        if (!code.value.equals(given)) {
            code.wrongTries++;
            if (code.wrongTries >= MAX_WRONG_TRIES) {
                code.voided = true;
                return new Refusal(50011, "验证码错误多次，请重新获取");
            }
            return new Refusal(400, "验证码错误");
        }
        return null;
    }

    private byte[] captchaImage() throws IOException {
        captcha = String.valueOf(1000 + random.nextInt(9000));
        System.out.println("CAPTCHA: " + captcha);
        int len = 12;
        int t = 4;
        BufferedImage image = new BufferedImage(124, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0xC8CDD6));
        for (int i = 0; i < 40; i++) {
            g.fillRect(random.nextInt(image.getWidth()), random.nextInt(image.getHeight()), 2, 2);
        }
        for (int i = 0; i < captcha.length(); i++) {
            int x = 10 + i * 28 + random.nextInt(4);
            int y = 4 + random.nextInt(5);
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            for (char s : DIGIT_SEGMENTS[captcha.charAt(i) - '0'].toCharArray()) {
                switch (s) {
                    case 'a': g.fillRect(x + t, y, len, t); break;
                    case 'b': g.fillRect(x + t + len, y + t, t, len); break;
                    case 'c': g.fillRect(x + t + len, y + 2 * t + len, t, len); break;
                    case 'd': g.fillRect(x + t, y + 2 * t + 2 * len, len, t); break;
                    case 'e': g.fillRect(x, y + 2 * t + len, t, len); break;
                    case 'f': g.fillRect(x, y + t, t, len); break;
                    default: g.fillRect(x + t, y + t + len, len, t); break;
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> register(Map<String, String> p) {
        String phone = param(p, "cellphone");
        if (!PHONE.matcher(phone).matches()) {
            return reply(400, "手机号格式不正确", "手机号格式不正确");
        }
        if (usersByPhone.containsKey(phone)) {
            return reply(400, "该手机号已注册", "该手机号已注册");
        }
        Refusal refusal = checkSmsCode(phone, param(p, "idenCode"));
        if (refusal != null) {
            return reply(refusal.code, refusal.text, refusal.text);
        }
        User user = newUser(phone, param(p, "password"));
        user.name = param(p, "userName");
        user.birth = param(p, "birth");
        return reply(200, "注册成功", String.valueOf(user.id));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String phone = param(p, "cellphone");
        String idenCode = param(p, "idenCode");
        User user = usersByPhone.get(phone);
        int failures = loginFailures.getOrDefault(phone, 0);
        if (!idenCode.isEmpty()) {
            if (user == null) {
                return reply(400, "该手机号未注册", obj("count", failures));
            }
            Refusal refusal = checkSmsCode(phone, idenCode);
            if (refusal != null) {
                return reply(refusal.code, refusal.text, obj("count", failures));
            }
        } else {
            String password = param(p, "password");
            String text = null;
            if (failures >= FAILURES_BEFORE_PICTURE && (captcha == null || !captcha.equals(param(p, "code")))) {
                text = "图片验证码错误";
            } else if (user == null) {
                text = "该手机号未注册";
            } else if (password.isEmpty() || !password.equals(user.password)) {
                text = "账号或密码错误";
            }
            if (text != null) {
                loginFailures.put(phone, failures + 1);
                return reply(400, text, obj("count", failures + 1));
            }
        }
        loginFailures.remove(phone);
        user.token = newToken();
        return reply(200, "登录成功", userJson(user));
    }

    private Map<String, Object> retrieve(Map<String, String> p) {
        String phone = param(p, "cellphone");
        User user = usersByPhone.get(phone);
        if (user == null) {
            return reply(400, "该手机号未注册", "");
        }
        String password = param(p, "password");
        if (password.isEmpty()) {
            return reply(400, "请输入新密码", "");
        }
        Refusal refusal = checkSmsCode(phone, param(p, "idenCode"));
        if (refusal != null) {
            return reply(refusal.code, refusal.text, "");
        }
        user.password = password;
        return reply(200, "修改成功", "");
    }

    private Map<String, Object> updateUser(Map<String, String> json) {
        User user = usersById.get(String.valueOf(json.get("userId")));
        if (user == null) {
            return reply(422, "用户不存在", "");
        }
        if (json.get("userName") != null) {
            user.name = json.get("userName");
        }
        if (json.get("birth") != null) {
            user.birth = json.get("birth");
        }
        if (json.get("sex") != null) {
            user.sex = json.get("sex");
        }
        return reply(200, "修改成功", "");
    }

    /** Found by userId alone: after a sign-up by SMS code the app holds no login token yet. */
    private Map<String, Object> userInfo(Map<String, String> p) {
        User user = usersById.get(param(p, "userId"));
        if (user == null) {
            return reply(401, "请重新登录", null);
        }
        return reply(200, "成功", userJson(user));
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "studentNo", "S" + u.id, "loginToken", u.token, "count", 0,
                "cellphone", u.phone, "userName", u.name, "sex", u.sex, "age", age(u.birth),
                "birth", u.birth, "imgUrl", "");
    }

    private static String age(String birth) {
        if (!birth.matches("\\d{6}")) {
            return "";
        }
        return String.valueOf(Year.now().getValue() - Integer.parseInt(birth.substring(0, 4)));
    }

    // ---------------------------------------------------------------- rooms

    private List<Room> roomsOf(String phone) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms) {
            if (!phone.isEmpty() && phone.equals(room.bookedBy)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparingLong(r -> r.start));
        return list;
    }

    private Map<String, Object> comingRooms(Map<String, String> p, String host) {
        long now = System.currentTimeMillis();
        List<Object> coming = new ArrayList<>();
        for (Room room : roomsOf(param(p, "cellphone"))) {
            if (room.end > now) {
                coming.add(roomJson(room));
            }
        }
        List<Object> bannerList = new ArrayList<>();
        for (int n = 1; n <= banners.size(); n++) {
            bannerList.add(obj("imgUrl", "http://" + host + "/banner/" + n + ".png"));
        }
        return reply(200, "成功", obj("testList", coming, "bannerList", bannerList));
    }

    private Map<String, Object> roomList(Map<String, String> p) {
        List<Object> testList = new ArrayList<>();
        List<Object> formalList = new ArrayList<>();
        for (Room room : roomsOf(param(p, "cellphone"))) {
            ("test".equals(room.kind) ? testList : formalList).add(roomJson(room));
        }
        return reply(200, "成功", obj("testList", testList, "formalList", formalList));
    }

    private static Map<String, Object> roomJson(Room r) {
        return obj("roomThirdId", r.serial, "roomName", r.name, "teacherName", r.teacher,
                "roomType", r.type, "startTime", r.start, "endTime", r.end);
    }

    private Map<String, Object> checkRoom(Map<String, String> p) {
        Room room = null;
        for (Room r : rooms) {
            if (r.serial.equals(param(p, "serial"))) {
                room = r;
            }
        }
        if (room == null) {
            return obj("result", 4007);
        }
        String password = param(p, "password");
        if (!room.password.isEmpty() && password.isEmpty()) {
            return obj("result", 4110);
        }
        if (!room.password.isEmpty() && !room.password.equals(password)) {
            return obj("result", 4008);
        }
        return obj("result", 0, "room", obj("serial", room.serial, "roomname", room.name, "roomtype", room.type,
                "companyid", room.companyId, "endtime", room.end / 1000,
                "autoClassBegin", room.autoClassBegin, "notLeaveAfterClass", room.notLeaveAfterClass));
    }

    // ---------------------------------------------------------------- version and download

    private static Map<String, Object> version(Map<String, String> p) {
        String newest = System.getProperty("stub.version.newest", "1.0.0");
        String oldest = System.getProperty("stub.version.oldest", "1.0.0");
        String asked = param(p, "version");
        int result;
        if (compareVersions(asked, newest) >= 0) {
            result = 0;
        } else if (compareVersions(asked, oldest) < 0) {
            result = 1;
        } else {
            result = 2;
        }
        return obj("result", result, "newest", newest);
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static byte[] appPackage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Package built by the stub server; newest version "
                    + System.getProperty("stub.version.newest", "1.0.0") + ".\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] bannerImage(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(690, 280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON

    private static Map<String, Object> reply(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof String) {
            quote(sb, (String) value);
        } else if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                quote(sb, (String) e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append(value);
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /** Parses a flat JSON object; every value is returned as text (null for JSON null). */
    static Map<String, String> parseFlatJson(String s) {
        Map<String, String> map = new HashMap<>();
        int[] at = {skipSpace(s, 0)};
        expect(s, at, '{');
        if (peek(s, at) == '}') {
            return map;
        }
        while (true) {
            String key = readString(s, at);
            expect(s, at, ':');
            String value;
            if (peek(s, at) == '"') {
                value = readString(s, at);
            } else {
                int end = at[0];
                while (end < s.length() && ",} \t\r\n".indexOf(s.charAt(end)) < 0) {
                    end++;
                }
                value = s.substring(at[0], end);
                if (value.isEmpty()) {
                    throw new IllegalArgumentException("JSON value missing at " + at[0]);
                }
                value = "null".equals(value) ? null : value;
                at[0] = end;
            }
            map.put(key, value);
            char next = peek(s, at);
            at[0]++;
            if (next == '}') {
                return map;
            }
            if (next != ',') {
                throw new IllegalArgumentException("JSON ',' or '}' expected at " + (at[0] - 1));
            }
        }
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static char peek(String s, int[] at) {
        at[0] = skipSpace(s, at[0]);
        if (at[0] >= s.length()) {
            throw new IllegalArgumentException("JSON ends too early");
        }
        return s.charAt(at[0]);
    }

    private static void expect(String s, int[] at, char c) {
        if (peek(s, at) != c) {
            throw new IllegalArgumentException("JSON '" + c + "' expected at " + at[0]);
        }
        at[0]++;
    }

    private static String readString(String s, int[] at) {
        expect(s, at, '"');
        StringBuilder sb = new StringBuilder();
        int i = at[0];
        while (true) {
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON string not closed");
            }
            char c = s.charAt(i++);
            if (c == '"') {
                break;
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(i++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                    break;
                default: sb.append(e); break;
            }
        }
        at[0] = i;
        return sb.toString();
    }
}
