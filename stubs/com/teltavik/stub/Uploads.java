/*
 * Part of the server stand-in (see StubServer): uploads under /mobile_app/upload/<kind> (the raw
 * file as the body, the session token's bytes as hex in the Connect-Type header; the reply is the
 * app's envelope keyed by that hex text), the uploaded files under /mobile_app/file/<md5>, and
 * the avatar change that names an upload; and the documents and videos web pages hand over for
 * download under /mobile_app/doc/<name>, served whole or from a byte offset (Range: bytes=N-).
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSONObject;
import com.teltavik.rtd.util.Crypto;
import com.teltavik.rtd.util.StringMd5Util;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Uploads {
    /** The upload kinds the app sends (ImageUploader). */
    private static final List<String> KINDS = Arrays.asList("avatar", "circle_img", "circle_video_thumbnail", "circle_video", "web_img");

    /** The documents and videos the server holds for download. */
    private static final Map<String, byte[]> DOCS = new HashMap<>();

    static {
        for (String name : new String[]{"notice.docx", "rules.pdf", "budget.xls", "slides.ppt", "intro.mp4"}) {
            StringBuilder text = new StringBuilder();
            for (int line = 1; text.length() < 40000; line++) {
                text.append(name).append(" line ").append(line).append('\n');
            }
            DOCS.put(name, text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void register(StubServer server) {
        Map<String, byte[]> files = server.files;
        Map<String, String> owners = new ConcurrentHashMap<>();

        server.page("/mobile_app/upload/", (fields, body, exchange) -> {
            String path = exchange.getRequestURI().getPath();
            if (!KINDS.contains(path.substring(path.lastIndexOf('/') + 1))) {
                throw new IllegalArgumentException("no such upload kind");
            }
            String hex = String.valueOf(exchange.getRequestHeaders().getFirst("Connect-Type"));
            String token = null;
            for (String t : server.tokens.keySet()) {
                if (Crypto.bytesToHex(Base64.getDecoder().decode(t)).equalsIgnoreCase(hex)) {
                    token = t;
                }
            }
            JSONObject out = new JSONObject();
            out.put("et", "2");
            out.put("st", StubServer.now());
            if (token == null) {
                return StubServer.seal(StubServer.error(out, "E101", "登录已失效，请重新登录"));
            }
            if (body.length == 0) {
                return StubServer.seal(StubServer.error(out, "E300", "文件为空"));
            }
            String md5 = Crypto.bytesToHex(MessageDigest.getInstance("MD5").digest(body)).toLowerCase();
            String sign = exchange.getRequestHeaders().getFirst("Pic-Sign");
            if (sign != null && !sign.equalsIgnoreCase(md5)) {
                return StubServer.seal(StubServer.error(out, "E300", "文件校验失败"));
            }
            files.put(md5, body);
            owners.put(md5, server.tokens.get(token));
            JSONObject payload = StubServer.ok();
            payload.put("pic_md5", md5);
            byte[] key = Crypto.hexToBytes(StringMd5Util.md5Hex(hex.toUpperCase() + "lngh"));
            return StubServer.reply(out, key, payload);
        });
        server.page("/mobile_app/file/", (fields, body, exchange) -> {
            String path = exchange.getRequestURI().getPath();
            byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
            if (file == null) {
                throw new IllegalArgumentException("no such file");
            }
            return file;
        });
        server.page("/mobile_app/doc/", (fields, body, exchange) -> {
            String path = exchange.getRequestURI().getPath();
            byte[] doc = DOCS.get(path.substring(path.lastIndexOf('/') + 1));
            if (doc == null) {
                throw new IllegalArgumentException("no such file");
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null || !range.matches("bytes=\\d+-")) {
                return doc;
            }
            int from = Math.min(doc.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            // The rest of the file with status 206, sent here (StubServer sends nothing more).
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (doc.length - 1) + "/" + doc.length);
            exchange.sendResponseHeaders(206, doc.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(doc, from, doc.length - from);
            }
            return "";
        });
        server.api("/lngh_app/user/change_avatar", call -> {
            String md5 = String.valueOf(call.payload.getString("pic_md5")).toLowerCase();
            if (!call.user.phone.equals(owners.get(md5))) {
                return StubServer.fail("图片不存在");
            }
            call.user.avatar = server.url() + "/mobile_app/file/" + md5;
            JSONObject reply = StubServer.ok();
            reply.put("avatar", call.user.avatar);
            return reply;
        });
    }
}
