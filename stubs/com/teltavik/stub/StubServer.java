/*
 * Stand-in for the app's server (not to be had here): a small working replacement on 127.0.0.1.
 * It speaks the app's encrypted envelope (MsgHandler's format, through the app's own Crypto) on
 * /lngh_app/** and plain HTTP elsewhere, and keeps its state in memory. Each area of the app has
 * its own file of endpoints, registered in the constructor. SMS codes are not sent anywhere: they
 * go to the outbox, which tests and the start command read.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.util.Crypto;
import com.teltavik.rtd.util.StringMd5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** An encrypted endpoint: the request's payload in, the reply's payload out. */
    public interface Api {
        JSONObject handle(Call call) throws Exception;
    }

    /** A plain endpoint: the query and form fields in, the body (text or bytes) out. */
    public interface Page {
        Object handle(Map<String, String> fields, byte[] body, HttpExchange exchange) throws Exception;
    }

    public static class Call {
        public JSONObject payload;
        /** The signed-in user, for requests sent with the token. */
        public User user;
        public String token;
    }

    public static class User {
        public String phone;
        public String pwMd5;
        public String alias;
        public String identification;
        public String userName = "";
        public String orgName = "";
        /** "0" verified, "1" awaiting confirmation, "2" new. */
        public String verifyState = "2";
        public String tag = "";
        public String avatar = "";
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Tokens ended by a password change or reset. */
    public final Map<String, String> revoked = new ConcurrentHashMap<>();
    /** Each user's messages (my messages), newest last. */
    public final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    private int lastMessageId;
    /** Messages that would be SMS: phone, then text. */
    public final List<String[]> outbox = new ArrayList<>();
    /** Uploaded files by their md5. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The union circle's posts, oldest first, with the pictures or video they name. */
    public final List<JSONObject> posts = new ArrayList<>();

    /** The place service's counters (find, use, navigation). */
    public Map<String, java.util.concurrent.atomic.AtomicInteger> places;
    /** The app's versions, newest first: name, date, note, version code. */
    public final List<String[]> versions = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // requests are answered side by side, as a real server would
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        Accounts.register(this);
        Verify.register(this);
        Social.register(this);
        Cms.register(this);
        Uploads.register(this);
        Places.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** A small solid-colour PNG, for the pictures the server's data names. */
    public static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public User addUser(String phone, String password) {
        User user = new User();
        user.phone = phone;
        user.pwMd5 = StringMd5Util.md5Hex(password);
        user.alias = phone;
        user.identification = String.valueOf(users.size() + 1);
        users.put(phone, user);
        return user;
    }

    public String issueToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = Base64.getEncoder().encodeToString(bytes);
        tokens.put(token, user.phone);
        return token;
    }

    /** Ends every session of the user; later use of one answers E102. */
    public void revokeTokens(User user) {
        tokens.entrySet().removeIf(entry -> {
            if (entry.getValue().equals(user.phone)) {
                revoked.put(entry.getKey(), user.phone);
                return true;
            }
            return false;
        });
    }

    public synchronized void addMessage(String phone, String title, String body) {
        JSONObject message = new JSONObject();
        message.put("id", String.valueOf(++lastMessageId));
        message.put("title", title);
        message.put("body", body);
        message.put("date_line", now());
        message.put("extra", "");
        messages.computeIfAbsent(phone, p -> new ArrayList<>()).add(message);
    }

    public String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public synchronized void sms(String phone, String text) {
        outbox.add(new String[]{phone, text});
        System.out.println("SMS to " + phone + ": " + text);
    }

    /** The newest SMS sent to the phone, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phone)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    public static JSONObject ok() {
        JSONObject reply = new JSONObject();
        reply.put("result", "0");
        reply.put("msg", "");
        return reply;
    }

    public static JSONObject fail(String msg) {
        JSONObject reply = new JSONObject();
        reply.put("result", "1");
        reply.put("msg", msg);
        return reply;
    }

    public static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Object reply;
        int status = 200;
        Page page = pages.get(path);
        if (page == null && path.lastIndexOf('/') > 0) {
            page = pages.get(path.substring(0, path.lastIndexOf('/') + 1));
        }
        try {
            if (apis.containsKey(path)) {
                reply = envelope(apis.get(path), new String(body, StandardCharsets.UTF_8).trim());
            } else if (page != null) {
                Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                reply = page.handle(fields, body, exchange);
            } else {
                status = 404;
                reply = "not found";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            reply = String.valueOf(e.getMessage());
        }
        if (exchange.getResponseCode() != -1) {
            return; // the page has sent its own reply
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Decodes MsgHandler's request envelope, runs the endpoint and encodes its reply the same way. */
    private String envelope(Api api, String text) throws Exception {
        byte[] all = Base64.getDecoder().decode(text);
        if (all.length < 32) {
            throw new IllegalArgumentException("short envelope");
        }
        byte[] cipher = new byte[all.length - 16];
        byte[] md5 = new byte[16];
        System.arraycopy(all, 0, cipher, 0, cipher.length);
        System.arraycopy(all, cipher.length, md5, 0, 16);
        String envJson = Crypto.decrypt(MsgHandler.secretKey, cipher);
        if (!StringMd5Util.md5Hex(envJson).equalsIgnoreCase(Crypto.bytesToHex(md5))) {
            throw new IllegalArgumentException("envelope MD5 does not match");
        }
        JSONObject env = JSON.parseObject(envJson);
        JSONObject out = new JSONObject();
        out.put("et", env.getString("et"));
        out.put("st", now());
        out.put("di", env.getString("di"));
        Call call = new Call();
        byte[] key;
        if ("2".equals(env.getString("et"))) {
            call.token = env.getString("tk");
            call.user = call.token == null ? null : users.get(tokens.getOrDefault(call.token, ""));
            if (call.token != null && revoked.containsKey(call.token)) {
                return seal(error(out, "E102", "密码已修改，请重新登录"));
            }
            if (call.user == null) {
                return seal(error(out, "E101", "登录已失效，请重新登录"));
            }
            key = Crypto.hexToBytes(StringMd5Util.md5Hex(call.token + "lngh"));
        } else {
            key = Crypto.hexToBytes(StringMd5Util.md5Hex(env.getString("di") + "lngh"));
        }
        String payload;
        try {
            payload = Crypto.decrypt(key, Base64.getDecoder().decode(env.getString("rd")));
        } catch (Exception e) {
            return seal(error(out, "E300", "请求格式错误"));
        }
        if (!StringMd5Util.md5Hex(payload).equalsIgnoreCase(env.getString("sig"))) {
            return seal(error(out, "E300", "请求格式错误"));
        }
        call.payload = JSON.parseObject(payload);
        return reply(out, key, api.handle(call));
    }

    /** A success envelope whose payload is encrypted with the key. */
    static String reply(JSONObject out, byte[] key, JSONObject payload) {
        String result = payload.toJSONString();
        out.put("cd", "0");
        out.put("msg", "");
        out.put("rd", Base64.getEncoder().encodeToString(Crypto.encrypt(key, result.getBytes(StandardCharsets.UTF_8), true, true)));
        out.put("sig", StringMd5Util.md5Hex(result));
        return seal(out);
    }

    static JSONObject error(JSONObject out, String code, String msg) {
        out.put("cd", code);
        out.put("msg", msg);
        return out;
    }

    static String seal(JSONObject env) {
        byte[] json = env.toJSONString().getBytes(StandardCharsets.UTF_8);
        byte[] cipher = Crypto.encrypt(MsgHandler.secretKey, json, true, true);
        byte[] md5 = Crypto.hexToBytes(StringMd5Util.md5Hex(env.toJSONString()));
        byte[] all = new byte[cipher.length + 16];
        System.arraycopy(cipher, 0, all, 0, cipher.length);
        System.arraycopy(md5, 0, all, cipher.length, 16);
        return Base64.getEncoder().encodeToString(all);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
