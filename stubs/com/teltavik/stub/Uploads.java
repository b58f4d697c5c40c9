/*
 * Part of the server stand-in (see StubServer): uploads under /mobile_app/upload/<kind> (the raw
 * file as the body, the session token's bytes as hex in the Connect-Type header; the reply is the
 * app's envelope keyed by that hex text), the uploaded files under /mobile_app/file/<md5>, and
 * the avatar change that names an upload.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSONObject;
import com.teltavik.rtd.util.Crypto;
import com.teltavik.rtd.util.StringMd5Util;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Uploads {
    static void register(StubServer server) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        Map<String, String> owners = new ConcurrentHashMap<>();

        server.page("/mobile_app/upload/", (fields, body, exchange) -> {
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
