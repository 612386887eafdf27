// Stand-in for the app's backend servers and its analytics collector (JDK HttpServer on ports 80 and 443; see stubs/hosts).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend servers (user centre, community, loan, upload, file and image hosts) and the
 * analytics collector. Listens on 127.0.0.1:80, and on 443 (TLS) for the API; stubs/hosts maps the host names here.
 * Content comes from stubs/seed.json (read from the working directory); accounts, codes, sessions and records live in
 * memory.
 */
public final class BackendServer {
    private static final int MAX_UPLOAD = 2 * 1024 * 1024;
    private static BackendServer instance;

    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> seedImages = new HashSet<>();
    private final Map<String, String> apkMd5 = new HashMap<>();
    private int nextAccountId = 10001;
    private int nextUpload = 1;

    private BackendServer() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        collectImages(seed);
        for (JsonElement v : seed.getAsJsonArray("appVersions")) {
            String url = v.getAsJsonObject().get("downloadUrl").getAsString();
            byte[] apk = buildApk(v.getAsJsonObject());
            files.put(key(URI.create(url)), apk);
            apkMd5.put(url, md5(apk));
        }
    }

    private static final String RUNNING = "stubserver.running";

    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            // Each Robolectric sandbox (e.g. one with native graphics) loads its own copy of this class: the copy
            // that starts last stops the one holding port 80.
            Object running = System.getProperties().get(RUNNING);
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            System.setProperty("java.awt.headless", "true");
            BackendServer server = new BackendServer();
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    server.handle(ex);
                }
            };
            HttpServer http = HttpServer.create(new InetSocketAddress(address(), 80), 0);
            http.createContext("/", handler);
            SdkServer.register(http);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            // The API answers on 443 with the key the JVM's javax.net.ssl.keyStore names (pom's argLine).
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            instance = server;
            System.getProperties().put(RUNNING, (Runnable) () -> {
                http.stop(0);
                https.stop(0);
                instance = null;
            });
        }
        return instance;
    }

    /** Where the hosts setting (-Djdk.net.hosts.file=stubs/hosts) points the app's host names: 127.0.0.1. */
    private static InetAddress address() throws IOException {
        return InetAddress.getByName("usercenter.service.example");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on " + address().getHostAddress() + ":80 and :443");
        Thread.currentThread().join();
    }

    // ---- accessors for tests ----

    public synchronized String smsCode(String phone, String codeType) {
        return smsCodes.get(phone + "|" + codeType);
    }

    /** The account holding this phone number, as stored (accountId, phoneNum, token, nickName, gender ...). */
    public synchronized JsonObject accountByPhone(String phone) {
        for (JsonObject a : accounts.values()) {
            if (phone.equals(str(a, "phoneNum"))) {
                return a.deepCopy();
            }
        }
        return null;
    }

    public synchronized JsonObject account(String accountId) {
        JsonObject a = accounts.get(accountId);
        return a == null ? null : a.deepCopy();
    }

    /** Bodies received by saveActiveUser, saveProductDownloadUserInfo or sharePost (the name is the path's end). */
    public synchronized List<JsonObject> records(String endpoint) {
        List<JsonObject> list = records.get(endpoint);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    /** Analytics events received at /sa, decoded. */
    public synchronized List<JsonObject> analyticsEvents() {
        return new ArrayList<>(events);
    }

    /** Bytes served at a url (an uploaded picture or an APK), or null. */
    public synchronized byte[] file(String url) {
        return files.get(key(URI.create(url)));
    }

    public synchronized void setAndroidParams(String channel, String review, String version) {
        JsonObject p = new JsonObject();
        p.addProperty("review", review);
        p.addProperty("version", version);
        seed.getAsJsonObject("androidParams").add(channel, p);
    }

    // ---- HTTP ----

    private static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] bytes = file(ex);
                String type = bytes == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                send(ex, bytes == null ? 404 : 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : type == null ? "application/octet-stream" : type, bytes == null ? new byte[0] : bytes);
            } else if (path.startsWith("/sa")) {
                receiveEvents(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.equals("/communityCenter/upload/image")) {
                if (body.length > MAX_UPLOAD) {
                    send(ex, 413, "text/plain", new byte[0]);
                } else {
                    json(ex, upload(ex, body));
                }
            } else if (!(ex instanceof HttpsExchange)) {
                // The API carries credentials and the session: it answers over TLS only.
                send(ex, 403, "text/plain", "HTTPS required".getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject in = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                json(ex, api(path, in, cookieToken(ex)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject api(String path, JsonObject in, String cookie) {
        JsonObject out = new JsonObject();
        try {
            out.add("data", route(path.substring(path.lastIndexOf('/') + 1), path, in, cookie));
            out.addProperty("returnCode", "200");
            out.addProperty("errorMsg", "");
        } catch (Fail f) {
            out.addProperty("data", "");
            out.addProperty("returnCode", f.code);
            out.addProperty("errorMsg", f.getMessage());
        }
        return out;
    }

    private JsonElement route(String name, String path, JsonObject in, String cookie) throws Fail {
        switch (path) {
            case "/userCenter/account/getSmsCode": {
                String phone = phone(in);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone + "|" + str(in, "codeType"), code);
                System.out.println("SMS code for " + phone + " (" + str(in, "codeType") + "): " + code);
                return empty();
            }
            case "/userCenter/account/checkVerifyCode":
                checkCode(phone(in), str(in, "codeType"), str(in, "verifyCode"), false);
                verifiedPhones.add(str(in, "phoneNum"));
                return empty();
            case "/userCenter/account/checkPhoneNum": {
                if (str(in, "phoneNum").isEmpty() && str(in, "vxOpenId").isEmpty() && str(in, "qqOpenId").isEmpty()) {
                    throw new Fail("4001", "请输入手机号");
                }
                JsonObject r = new JsonObject();
                r.addProperty("onlyType", find(in) != null ? "1" : "0");
                return r;
            }
            case "/userCenter/account/register":
                return register(in);
            case "/userCenter/account/login": {
                JsonObject a = find(in);
                if (a == null) {
                    throw new Fail("4004", "账号不存在");
                }
                if (!str(in, "phoneNum").isEmpty() && !verifiedPhones.remove(str(in, "phoneNum"))) {
                    throw new Fail("4002", "请先验证手机号");
                }
                return signIn(a);
            }
            case "/userCenter/account/bindVXorQQ":
                return bind(session(in, cookie), in);
            case "/userCenter/account/logout": {
                JsonObject a = byToken(cookie != null ? cookie : str(in, "token"));
                if (a == null) {
                    throw new Fail("5001", "登录已失效，请重新登录");
                }
                a.addProperty("token", "");
                return empty();
            }
            case "/communityCenter/userCommunity/personalCommunityHome": {
                session(in, cookie);
                JsonObject a = accounts.get(str(in, "accountId"));
                if (a == null) {
                    throw new Fail("4004", "用户不存在");
                }
                return pick(a, "accountId", "nickName", "userAvatar", "gender", "phoneNum", "avatarAuditStatus");
            }
            case "/communityCenter/userCommunity/saveNickname": {
                JsonObject a = session(in, cookie);
                if (str(in, "nickName").isEmpty() && str(in, "userAvatar").isEmpty()) {
                    throw new Fail("4001", "昵称和头像不能都为空");
                }
                if (!str(in, "nickName").isEmpty()) {
                    a.addProperty("nickName", str(in, "nickName"));
                }
                if (!str(in, "userAvatar").isEmpty()) {
                    a.addProperty("userAvatar", str(in, "userAvatar"));
                    a.addProperty("avatarAuditStatus", "1");
                }
                return empty();
            }
            case "/communityCenter/userCommunity/saveGender": {
                JsonObject a = session(in, cookie);
                if (!str(in, "gender").matches("[012]")) {
                    throw new Fail("4001", "性别不正确");
                }
                a.addProperty("gender", str(in, "gender"));
                return empty();
            }
            case "/loanCenter/homePage/queryBottomIcon": {
                JsonElement icons = seed.getAsJsonObject("bottomIcons").get(str(in, "appType"));
                return icons == null ? new JsonArray() : icons.deepCopy();
            }
            case "/loanCenter/productloan/productType":
                return product(str(in, "productId")).deepCopy();
            case "/userCenter/appVersion/query":
                return latestVersion(str(in, "appType"), str(in, "versionType"));
            case "/userCenter/app/param/android": {
                JsonElement p = seed.getAsJsonObject("androidParams").get(str(in, "channel"));
                return p == null ? empty() : p.deepCopy();
            }
            case "/communityCenter/articlePostloan/queryCommunityRecommendArticle":
                return articles(in);
            case "/communityCenter/articlePostloan/articlePostDetail": {
                JsonObject post = post(str(in, "articlePostId"));
                post.addProperty("readNum", post.get("readNum").getAsInt() + 1);
                JsonObject d = post.deepCopy();
                d.addProperty("nickname", str(post, "nickName"));
                d.addProperty("articleAccountId", str(post, "accountId"));
                JsonArray likedBy = post.has("likedBy") ? post.getAsJsonArray("likedBy") : new JsonArray();
                d.addProperty("isPraise", likedBy.contains(new JsonPrimitive(str(in, "accountId"))) ? 1 : 0);
                return d;
            }
            case "/communityCenter/articlePostloan/sharePost":
                post(str(in, "articlePostId"));
                return record(name, in);
            case "/loanCenter/homePage/saveProductDownloadUserInfo":
                if (!str(in, "productId").isEmpty()) { // a web page's download names no product
                    product(str(in, "productId"));
                }
                return record(name, in);
            case "/loanCenter/homePage/saveActiveUser":
                return record(name, in);
            default:
                throw new Fail("404", "接口不存在: " + path);
        }
    }

    // ---- accounts ----

    private JsonElement register(JsonObject in) throws Fail {
        String phone = str(in, "phoneNum");
        if (phone.isEmpty() && str(in, "vxOpenId").isEmpty() && str(in, "qqOpenId").isEmpty()) {
            throw new Fail("4001", "请输入手机号");
        }
        if (find(in) != null) {
            throw new Fail("4003", "账号已存在");
        }
        if (!phone.isEmpty()) {
            checkCode(phone(in), "2", str(in, "verifyCode"), true);
            verifiedPhones.remove(phone);
        }
        JsonObject a = new JsonObject();
        String id = String.valueOf(nextAccountId++);
        a.addProperty("accountId", id);
        a.addProperty("phoneNum", phone);
        a.addProperty("nickName", "用户" + (phone.isEmpty() ? id : phone.substring(phone.length() - 4)));
        a.addProperty("userAvatar", "");
        a.addProperty("gender", "0");
        a.addProperty("avatarAuditStatus", "0");
        a.addProperty("appChannelName", str(in, "channel"));
        a.addProperty("source", str(in, "source"));
        a.addProperty("vxOpenId", str(in, "vxOpenId"));
        a.addProperty("qqOpenId", str(in, "qqOpenId"));
        a.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        accounts.put(id, a);
        return signIn(a);
    }

    /** Binds a checked phone to the signed-in (phone-less) account; a phone that has an account takes its open ids. */
    private JsonElement bind(JsonObject a, JsonObject in) throws Fail {
        String phone = phone(in);
        checkCode(phone, str(in, "codeType"), str(in, "verifyCode"), true);
        JsonObject owner = null;
        for (JsonObject o : accounts.values()) {
            if (phone.equals(str(o, "phoneNum"))) {
                owner = o;
            }
        }
        if (owner != null && owner != a) {
            for (String k : new String[]{"vxOpenId", "qqOpenId"}) {
                if (!str(a, k).isEmpty()) {
                    owner.addProperty(k, str(a, k));
                }
            }
            accounts.remove(str(a, "accountId"));
        } else {
            a.addProperty("phoneNum", phone);
            owner = a;
        }
        for (String k : new String[]{"vxOpenId", "qqOpenId"}) {
            if (!str(in, k).isEmpty()) {
                owner.addProperty(k, str(in, k));
            }
        }
        verifiedPhones.add(phone);
        return empty();
    }

    private JsonObject signIn(JsonObject a) {
        a.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return pick(a, "accountId", "phoneNum", "nickName", "token", "appChannelName", "userAvatar", "createTime");
    }

    /** The account of the session cookie; without one, the body's accountId. Stale or unknown: 5001. */
    private JsonObject session(JsonObject in, String cookie) throws Fail {
        JsonObject a = cookie != null ? byToken(cookie) : accounts.get(str(in, "accountId"));
        if (a == null) {
            throw new Fail("5001", "登录已失效，请重新登录");
        }
        return a;
    }

    private JsonObject byToken(String token) {
        for (JsonObject a : accounts.values()) {
            if (!token.isEmpty() && token.equals(str(a, "token"))) {
                return a;
            }
        }
        return null;
    }

    /** The account with this phone, else with this WeChat or QQ open id. */
    private JsonObject find(JsonObject in) {
        for (String k : new String[]{"phoneNum", "vxOpenId", "qqOpenId"}) {
            for (JsonObject a : accounts.values()) {
                if (!str(in, k).isEmpty() && str(in, k).equals(str(a, k))) {
                    return a;
                }
            }
        }
        return null;
    }

    private void checkCode(String phone, String type, String code, boolean use) throws Fail {
        String k = phone + "|" + type;
        if (code.isEmpty() || !code.equals(smsCodes.get(k))) {
            throw new Fail("4002", "验证码错误");
        }
        if (use) {
            smsCodes.remove(k);
        }
    }

    private static String phone(JsonObject in) throws Fail {
        String phone = str(in, "phoneNum");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("4001", "手机号码格式不正确");
        }
        return phone;
    }

    // ---- content and records ----

    private JsonObject product(String id) throws Fail {
        JsonElement p = seed.getAsJsonObject("products").get(id);
        if (p == null) {
            throw new Fail("4004", "产品不存在");
        }
        return p.getAsJsonObject();
    }

    private JsonObject post(String id) throws Fail {
        for (JsonElement p : seed.getAsJsonArray("posts")) {
            if (id.equals(str(p.getAsJsonObject(), "articlePostId"))) {
                return p.getAsJsonObject();
            }
        }
        throw new Fail("4004", "帖子不存在");
    }

    private JsonElement articles(JsonObject in) throws Fail {
        int page;
        int size;
        try {
            page = Math.max(1, Integer.parseInt(str(in, "currentPage")));
            size = Math.max(1, Integer.parseInt(str(in, "pageSize")));
        } catch (NumberFormatException e) {
            throw new Fail("4001", "分页参数不正确");
        }
        JsonArray posts = seed.getAsJsonArray("posts");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
            list.add(posts.get(i).deepCopy());
        }
        JsonObject r = new JsonObject();
        r.addProperty("currentPage", String.valueOf(page));
        r.addProperty("totalPage", String.valueOf((posts.size() + size - 1) / size));
        r.add("list", list);
        return r;
    }

    private JsonElement latestVersion(String appType, String versionType) {
        JsonObject best = null;
        for (JsonElement e : seed.getAsJsonArray("appVersions")) {
            JsonObject v = e.getAsJsonObject();
            if (appType.equals(str(v, "appType")) && versionType.equals(str(v, "versionType"))
                    && (best == null || v.get("code").getAsInt() > best.get("code").getAsInt())) {
                best = v;
            }
        }
        if (best == null) {
            return empty();
        }
        JsonObject r = best.deepCopy();
        r.addProperty("md5", apkMd5.get(str(best, "downloadUrl")));
        return r;
    }

    private JsonElement record(String name, JsonObject in) {
        List<JsonObject> list = records.get(name);
        if (list == null) {
            list = new ArrayList<>();
            records.put(name, list);
        }
        list.add(in);
        return empty();
    }

    private synchronized void receiveEvents(String form) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        String data = f.containsKey("data_list") ? f.get("data_list") : f.get("data");
        if (data == null) {
            return;
        }
        byte[] raw = Base64.getMimeDecoder().decode(data);
        if ("1".equals(f.get("gzip"))) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        if (e.isJsonArray()) {
            for (JsonElement one : e.getAsJsonArray()) {
                events.add(one.getAsJsonObject());
            }
        } else {
            events.add(e.getAsJsonObject());
        }
    }

    // ---- files: uploads, APKs, seed images ----

    private synchronized JsonObject upload(HttpExchange ex, byte[] body) {
        JsonObject out = new JsonObject();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        String fileName = "";
        if (ct != null && ct.contains("boundary=")) {
            byte[] sep = ("--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int head = at + sep.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int next = indexOf(body, sep, head);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
                if (headers.contains("name=\"file\"")) {
                    file = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    int fn = headers.indexOf("filename=\"");
                    fileName = fn < 0 ? "" : headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                }
                at = next;
            }
        }
        if (file == null || file.length == 0) {
            out.addProperty("data", "");
            out.addProperty("returnCode", "4001");
            out.addProperty("errorMsg", "没有收到图片");
            return out;
        }
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String url = "http://communitycenter.dev.example/communityCenter/upload/files/" + (nextUpload++) + ext;
        files.put(key(URI.create(url)), file);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        out.add("data", data);
        out.addProperty("returnCode", "200");
        out.addProperty("errorMsg", "");
        return out;
    }

    private synchronized byte[] file(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String k = (host == null ? "" : host.replaceAll(":\\d+$", "")) + ex.getRequestURI().getPath();
        if (files.containsKey(k)) {
            return files.get(k);
        }
        if (!seedImages.contains(k)) {
            return null;
        }
        // A small solid square, its colour taken from the picture's name.
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(k.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        files.put(k, out.toByteArray());
        return out.toByteArray();
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                collectImages(m.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement one : e.getAsJsonArray()) {
                collectImages(one);
            }
        } else if (e.isJsonPrimitive()) {
            for (String url : e.getAsString().split(",")) {
                if (url.matches("https?://.+\\.(png|jpg|jpeg|gif|webp)")) {
                    seedImages.add(key(URI.create(url)));
                }
            }
        }
    }

    /** A zip named as an APK, holding the version it stands for. */
    private static byte[] buildApk(JsonObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("version.json");
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    // ---- helpers ----

    private static String key(URI uri) {
        return uri.getHost() + uri.getPath();
    }

    private static String cookieToken(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    if (c.trim().startsWith("SESSIONID=")) {
                        return c.trim().substring(10);
                    }
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject a, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            r.addProperty(k, str(a, k));
        }
        return r;
    }

    private static JsonElement empty() {
        return new JsonPrimitive("");
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
