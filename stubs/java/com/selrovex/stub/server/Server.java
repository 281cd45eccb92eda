/*
 * Stand-in for the app's backend server, which cannot be had here. A plain JDK HTTP/1.1 server on 127.0.0.1 that
 * answers, from the state it keeps (accounts by phone, SMS codes per phone and key, gesture hashes, sessions, stored
 * uploads; an SMS code is texted to stdout and sms(phone), never put in the answer) and the data it ships (data.json:
 * version/config, companies, share info, home pages), all the app sends:
 *  - the JSON transport of BaseJsonRequest: POST .../API/JavaService/JavaSendData/ with
 *    {"QD":"<Base64 of the ParamBean JSON>","RT":"1","JM":true} (StringUtil.getQD is the identity); it dispatches on
 *    AM[0].M and answers {"R":[{"V":"<rows>"}]}, rows {"PN":..,"PT":"","PV":"<JSON text>"} in the positions the
 *    callers read, or {"N":..} for a method it does not know;
 *  - the evidence-video upload .../FileOperate/SaveEvidenceVideo (multipart; answers {"Result","Msg"}), downloads of
 *    any URL with filename= (uploads and files/ beside this class), the update package it advertises and the
 *    pictures its data names (plain colour PNGs made from the name).
 * The app keeps its own URLs and reaches it through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so requests come with absolute-form targets for any host and are routed by path; the config
 * answer points APISiteUrl/MobileSiteUrl back at the host the request named.
 * It sits on ServerSocket, not com.sun.net.httpserver: that one sends header names as "Set-cookie", and the app takes
 * the session id only from a header named exactly "Set-Cookie".
 * Start: java -cp target/classes com.selrovex.stub.server.Server [port]   (0 or none = any free port)
 */
package com.selrovex.stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class Server {
    private static final String API = "OnLineServiceMS_BLL.APPAPIBLL.";
    private static final String JSON = "application/json; charset=utf-8";

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Object> data;
    private final Path files;
    private final Map<String, Map<String, Object>> users = new HashMap<>(); // by phone
    private final Map<String, String> gestures = new HashMap<>();           // phone -> MD5 of the pattern
    private final Map<String, String> smsCodes = new HashMap<>();           // phone/key -> code
    private final Map<String, List<String>> sms = new HashMap<>();          // phone -> the codes texted to it
    private final Set<String> sessions = new HashSet<>();
    private final Random random = new Random();
    private int lastUserId = 10000;

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on 127.0.0.1:" + server.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        Thread.currentThread().join();
    }

    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        Thread accept = new Thread(server::accept, "stub-server-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private Server(int port) throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("data.json")) {
            data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), UTF_8));
        }
        files = Files.createTempDirectory("stub-server-files");
        files.toFile().deleteOnExit(); // when nothing was uploaded
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** The codes texted to a phone, oldest first: what its owner reads on it (the SendSmsPwd answer carries none). */
    public List<String> sms(String phone) {
        synchronized (sms) {
            return new ArrayList<>(sms.getOrDefault(phone, new ArrayList<>()));
        }
    }

    /** The version/config answer (LouyTemplateCode, Version, UpdateType...); change it between requests. */
    public Map<String, Object> versionInfo() {
        return (Map<String, Object>) data.get("VersionInfo");
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException closed) {
                // stop() closed the socket
            }
        }
    }

    private void serve(Socket client) {
        try (client; InputStream in = new BufferedInputStream(client.getInputStream());
             OutputStream out = client.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            if (request.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = URI.create(request[1]);
            String origin = uri.getScheme() != null ? uri.getScheme() + "://" + uri.getRawAuthority()
                    : "http://" + headers.getOrDefault("host", "127.0.0.1:" + port());
            Reply reply = route(uri, origin, headers, body);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status)
                    .append(reply.status == 200 ? " OK" : " Not Found")
                    .append("\r\nContent-Type: ").append(reply.type)
                    .append("\r\nContent-Length: ").append(reply.body.length).append("\r\n");
            if (reply.cookie != null) head.append("Set-Cookie: JSESSIONID=").append(reply.cookie).append("; Path=/\r\n");
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(ISO_8859_1));
            if (!"HEAD".equals(request[0])) out.write(reply.body);
        } catch (IOException | RuntimeException e) {
            System.err.println("stub server: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(ISO_8859_1);
    }

    private Reply route(URI uri, String origin, Map<String, String> headers, byte[] body) throws IOException {
        String path = uri.getPath();
        String query = uri.getRawQuery();
        Reply reply;
        if (path.endsWith("/JavaService/JavaSendData/")) {
            reply = json(rpc(body, origin));
        } else if (path.endsWith("/FileOperate/SaveEvidenceVideo")) {
            reply = json(upload(headers.getOrDefault("content-type", ""), body));
        } else if (query != null && query.contains("filename=")) {
            return download(URLDecoder.decode(query.substring(query.lastIndexOf("filename=") + 9).split("&")[0], UTF_8));
        } else if (path.endsWith((String) versionInfo().get("UpdateLink"))) {
            return new Reply(200, "application/vnd.android.package-archive",
                    "update package of the backend stand-in\n".getBytes(UTF_8));
        } else if (path.endsWith(".png")) {
            return new Reply(200, "image/png", png(path));
        } else {
            return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
        }
        reply.cookie = newSession(headers.get("cookie"));
        return reply;
    }

    private static Reply json(Object value) {
        return new Reply(200, JSON, Json.write(value).getBytes(UTF_8));
    }

    /** A new session id, or null when the request carries one this server gave out. */
    private synchronized String newSession(String cookie) {
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.contains(kv[1])) return null;
        }
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase(Locale.ROOT);
        sessions.add(id);
        return id;
    }

    // ---- JSON transport ----

    private synchronized Map<String, Object> rpc(byte[] body, String origin) {
        String method;
        List<Object> rows;
        try {
            Map<String, Object> request = (Map<String, Object>) Json.parse(new String(body, UTF_8));
            String param = new String(Base64.getMimeDecoder().decode((String) request.get("QD")), UTF_8);
            Map<String, Object> am = ((List<Map<String, Object>>) ((Map<String, Object>) Json.parse(param)).get("AM")).get(0);
            Map<String, String> p = new HashMap<>();
            for (Map<String, Object> pv : (List<Map<String, Object>>) am.get("P")) {
                p.put((String) pv.get("PN"), (String) pv.get("PV"));
            }
            method = (String) am.get("M");
            rows = method.startsWith(API) ? call(method.substring(API.length()), p, origin) : null;
        } catch (RuntimeException e) {
            return Map.of("N", "请求格式错误：" + e.getMessage());
        }
        if (rows == null) return Map.of("N", "未知的方法：" + method);
        List<Map<String, Object>> v = new ArrayList<>();
        for (int i = 0; i < rows.size(); i += 2) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("PN", rows.get(i));
            row.put("PT", "");
            row.put("PV", Json.write(rows.get(i + 1)));
            v.add(row);
        }
        return Map.of("R", List.of(Map.of("V", Json.write(v))));
    }

    /** The PN/PV pairs one method answers, in the order its callers read them; null for an unknown method. */
    private List<Object> call(String method, Map<String, String> p, String origin) {
        String phone = p.get("phone");
        Map<String, Object> user = phone == null ? null : users.get(phone);
        switch (method) {
            case "GetLatestAPPVersionInfo": {
                Map<String, Object> info = new LinkedHashMap<>(versionInfo());
                info.put("APISiteUrl", origin + info.get("APISiteUrl"));
                info.put("MobileSiteUrl", origin + info.get("MobileSiteUrl"));
                info.put("CompanyInfoList", data.get("CompanyInfoList"));
                return rows("VersionInfo", info, "Msg", "");
            }
            case "GetCompanyInfoList":
                return rows("CompanyInfoList", data.get("CompanyInfoList"), "Msg", "");
            case "GetHomePageInfo":
                return homePage(p.get("louyTemplateCode"), p.get("companyId"));
            case "GetAPPShareInfo": {
                Map<String, Object> share = new LinkedHashMap<>((Map<String, Object>) data.get("APPShare"));
                share.put("Url", origin + versionInfo().get("APISiteUrl") + versionInfo().get("UpdateLink"));
                return rows("APPShare", share, "Msg", "");
            }
            case "SendSmsPwd": {
                if (phone == null || !phone.matches("1\\d{10}")) return rows("Result", false, "Code", "", "Msg", "手机号码格式不正确！");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone + "/" + p.get("key"), code);
                // the code goes out by SMS only, as a gateway sends it; the answer keeps its row, empty
                synchronized (sms) {
                    sms.computeIfAbsent(phone, k -> new ArrayList<>()).add(code);
                }
                System.out.println("SMS to " + phone + ": " + code);
                return rows("Result", true, "Code", "", "Msg", "验证码已发送");
            }
            case "Login": {
                String way = p.get("APPLoginWay");
                if ("0".equals(way)) {
                    if (!smsCodeMatches(phone, "4", p.get("smsPwd"))) return rows("UserInfo", null, "Msg", "短信验证码错误！");
                    if (user == null) {
                        user = new LinkedHashMap<>();
                        user.put("UserID", String.valueOf(++lastUserId));
                        user.put("Phone", phone);
                        user.put("RealName", "");
                        user.put("RealNameAuthStatus", 0);
                        user.put("APPKey", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
                        user.put("CanGestureLogin", 0);
                        users.put(phone, user);
                    }
                } else if (user == null) {
                    return rows("UserInfo", null, "Msg", "该账号不存在！");
                } else if ("1".equals(way) && !gestureMatches(phone, p.get("gesturePwd"))) {
                    return rows("UserInfo", null, "Msg", "手势密码错误！");
                }
                return rows("UserInfo", user, "Msg", "登录成功");
            }
            case "GetAPPLoginConfig":
                return rows("UserInfo", user, "Msg", user == null ? "该账号不存在！" : "");
            case "CheckSmsPwd": {
                boolean ok = smsCodeMatches(phone, p.get("key"), p.get("pwd"));
                return rows("Result", ok, "Msg", ok ? "验证成功" : "短信验证码错误！");
            }
            case "DeleteAccount": {
                if (user == null) return rows("Result", false, "Msg", "该账号不存在！");
                if (!smsCodeMatches(phone, "6", p.get("smsPwd"))) return rows("Result", false, "Msg", "短信验证码错误！");
                users.remove(phone);
                gestures.remove(phone);
                return rows("Result", true, "Msg", "注销成功");
            }
            case "CheckGesturePwd": {
                boolean ok = gestureMatches(phone, p.get("gesturePwd"));
                return rows("Result", ok, "Msg", ok ? "验证成功" : "手势密码错误！");
            }
            case "SaveGesturePwd": {
                if (user == null) return rows("Result", false, "Msg", "该账号不存在！");
                String hash = p.getOrDefault("gesturePwd", "");
                if (hash.isEmpty()) {
                    gestures.remove(phone);
                } else {
                    gestures.put(phone, hash);
                }
                user.put("CanGestureLogin", hash.isEmpty() ? 0 : 1);
                return rows("Result", true, "Msg", hash.isEmpty() ? "手势登录已关闭" : "手势密码已保存");
            }
            default:
                return null;
        }
    }

    private static List<Object> rows(Object... nameValue) {
        return Arrays.asList(nameValue);
    }

    /** A code is good once: the one last sent to this phone for this key. */
    private boolean smsCodeMatches(String phone, String key, String code) {
        boolean ok = code != null && code.equals(smsCodes.get(phone + "/" + key));
        if (ok) smsCodes.remove(phone + "/" + key);
        return ok;
    }

    private boolean gestureMatches(String phone, String hash) {
        return gestures.containsKey(phone) && gestures.get(phone).equals(hash);
    }

    /** HomePageInfo of one template for one company ("" = the first); the three lists copy the sections data.json names. */
    private List<Object> homePage(String template, String companyId) {
        Map<String, Object> page = (Map<String, Object>) ((Map<String, Object>) data.get("HomePage"))
                .get(template == null || template.isEmpty() ? versionInfo().get("LouyTemplateCode") : template);
        Map<String, Object> company = null;
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("CompanyInfoList")) {
            if (company == null && (companyId == null || companyId.isEmpty()) || c.get("CompanyID").equals(companyId)) company = c;
        }
        if (page == null || company == null) return rows("HomePageInfo", null, "Msg", page == null ? "未找到该首页模板！" : "未找到该单位！");
        List<Map<String, Object>> index = (List<Map<String, Object>>) Json.parse(Json.write(page.get("APPIndex_List"))
                .replace("{CompanyName}", (String) company.get("CompanyName"))
                .replace("{CompanyShortName}", (String) company.get("CompanyShortName")));
        Map<String, Object> info = new LinkedHashMap<>();
        for (String list : new String[]{"Main_List", "Helper_List", "Article_List"}) {
            info.put(list, new ArrayList<>());
            for (Map<String, Object> section : index) {
                if (section.get("Type").equals(page.get(list))) info.put(list, section.get("APPIndexLink_List"));
            }
        }
        info.put("APPIndex_List", index);
        return rows("HomePageInfo", info, "Msg", "");
    }

    // ---- files ----

    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) parts.put(m.group(1), part.substring(split + 4, part.length() - 2));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (parts.get("video") == null) {
            result.put("Result", false);
            result.put("Msg", "未收到视频文件！");
            return result;
        }
        String order = parts.getOrDefault("onlyOrderId", "video" + System.currentTimeMillis());
        Files.write(files.resolve(order.replaceAll("[^\\w-]", "_") + ".mp4"), parts.get("video").getBytes(ISO_8859_1));
        result.put("Result", true);
        result.put("Msg", "上传成功");
        return result;
    }

    private Reply download(String name) throws IOException {
        byte[] bytes = null;
        if (!name.contains("/") && !name.contains("\\") && !name.contains("..") && !name.isEmpty()) {
            Path stored = files.resolve(name);
            if (Files.isRegularFile(stored)) {
                bytes = Files.readAllBytes(stored);
            } else {
                try (InputStream in = Server.class.getResourceAsStream("files/" + name)) {
                    if (in != null) bytes = in.readAllBytes();
                }
            }
        }
        return bytes == null ? new Reply(404, "text/plain; charset=utf-8", ("no file " + name).getBytes(UTF_8))
                : new Reply(200, "application/octet-stream", bytes);
    }

    /** A 96x64 PNG of one light colour that follows from the name. */
    private static byte[] png(String name) throws IOException {
        int w = 96, h = 64, rgb = name.hashCode() | 0x808080;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
