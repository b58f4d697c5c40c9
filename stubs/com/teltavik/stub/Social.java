/*
 * Part of the server stand-in (see StubServer): my messages, the union circle (posts with the
 * uploaded pictures or video they name, new-post check, share links) and QR log-in requests.
 * Another client asks for a QR log-in at /lngh_app/qrcode/new, which answers the text its QR
 * code shows.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltavik.rtd.lngh.activity.SendCircleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Social {
    static void register(StubServer server) {
        List<JSONObject> posts = server.posts;
        Map<String, String> qrLogins = new ConcurrentHashMap<>();

        server.api("/lngh_app/message/query_personal_message", call -> {
            List<JSONObject> mine = server.messages.getOrDefault(call.user.phone, new ArrayList<>());
            String start = call.payload.getString("start_id");
            JSONArray page = new JSONArray();
            synchronized (server) {
                for (int i = mine.size() - 1; i >= 0 && page.size() < 10; i--) {
                    if (start == null || start.isEmpty() || mine.get(i).getIntValue("id") < Integer.parseInt(start)) {
                        page.add(mine.get(i));
                    }
                }
            }
            JSONObject reply = StubServer.ok();
            reply.put("msg_list", page);
            return reply;
        });
        server.api("/lngh_app/send_circle/send", call -> {
            JSONObject post = new JSONObject(call.payload);
            post.remove("token");
            // A post of pictures or a video names files uploaded before.
            List<String> media = new ArrayList<>();
            if (SendCircleActivity.TYPE_IMAGE.equals(post.getString("type"))) {
                for (Object image : JSON.parseArray(post.getString("content"))) {
                    media.add(((JSONObject) image).getString("img_md5"));
                }
            } else if (SendCircleActivity.TYPE_VIDEO.equals(post.getString("type"))) {
                JSONObject video = JSON.parseObject(post.getString("content"));
                media.add(video.getString("video_md5"));
                media.add(video.getString("thumbnail"));
            }
            if (!server.files.keySet().containsAll(media)) {
                return StubServer.fail("文件不存在");
            }
            post.put("phone", call.user.phone);
            synchronized (posts) {
                post.put("m_id", String.valueOf(posts.size() + 1));
                posts.add(post);
            }
            return StubServer.ok();
        });
        server.api("/lngh_app/circle/has_update", call -> {
            int seen = parse(call.payload.getString("m_id"));
            synchronized (posts) {
                return posts.size() > seen ? StubServer.ok() : StubServer.fail("none");
            }
        });
        server.api("/lngh_app/circle/share_msg", call -> {
            int id = parse(call.payload.getString("m_id"));
            synchronized (posts) {
                if (id < 1 || id > posts.size()) {
                    return StubServer.fail("动态不存在");
                }
            }
            JSONObject reply = StubServer.ok();
            reply.put("share_url", server.url() + "/lngh_app/circle/share_page?m_id=" + id);
            return reply;
        });
        server.page("/lngh_app/circle/share_page", (fields, body, exchange) -> {
            int id = parse(fields.get("m_id"));
            synchronized (posts) {
                String text = id < 1 || id > posts.size() ? "动态不存在" : posts.get(id - 1).getString("msg_text");
                return "<html><body><p>" + text + "</p></body></html>";
            }
        });
        server.page("/lngh_app/qrcode/new", (fields, body, exchange) -> {
            String id = server.code() + server.code();
            qrLogins.put(id, "");
            JSONObject qr = new JSONObject();
            qr.put("type", "login");
            qr.put("clientIdentification", id);
            return qr.toJSONString();
        });
        server.api("/lngh_app/qrcode/authorize", call -> {
            String id = String.valueOf(call.payload.getString("clientIdentifier"));
            if (!qrLogins.replace(id, "", call.user.phone)) {
                return StubServer.fail("二维码已失效");
            }
            JSONObject reply = StubServer.ok();
            reply.put("result", "Success");
            return reply;
        });
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
