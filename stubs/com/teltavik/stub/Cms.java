/*
 * Part of the server stand-in (see StubServer): the plain (not encrypted) news service under
 * /szgh_cms/service: banners and news for the home, province and city pages (paged by last_id),
 * favourites, complaints, the app's version history and its installation package, from data it
 * holds; and the update check, which answers from that history.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltavik.rtd.util.StringMd5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Cms {
    static final int PAGE = 5;

    static void register(StubServer server) {
        List<JSONObject> news = new ArrayList<>();
        String[] areas = {"home", "province", "city"};
        String[] names = {"工会", "省总工会", "市总工会"};
        for (int a = 0; a < areas.length; a++) {
            for (int i = 1; i <= 12; i++) {
                JSONObject item = Verify.item("id", String.valueOf(a * 100 + i), "title", names[a] + "新闻" + i);
                item.put("class_id", areas[a]);
                item.put("title_type", i % 3 == 0 ? "1" : "0");
                item.put("createtime", "2026-12-" + String.format("%02d", i));
                item.put("short_cut", server.url() + "/szgh_cms/img/news" + i + ".png");
                item.put("is_top", i == 12 ? "1" : "0");
                item.put("status", "1");
                item.put("redirect_url", server.url() + "/szgh_cms/views/news.html?id=" + item.getString("id"));
                item.put("zan_count", "0");
                news.add(item);
            }
            String area = areas[a];
            server.page("/szgh_cms/service/news/" + area + "_news.php", (fields, body, exchange) ->
                    newsPage(news, area, fields.get("last_id"), null).toJSONString());
            server.page("/szgh_cms/service/news/" + area + "_banner.php", (fields, body, exchange) -> {
                JSONArray banners = new JSONArray();
                JSONArray acts = new JSONArray();
                for (int i = 1; i <= 3; i++) {
                    JSONObject banner = Verify.item("id", String.valueOf(i), "pic_url", server.url() + "/szgh_cms/img/banner" + i + ".png");
                    banner.put("redirect_url", server.url() + "/szgh_cms/views/news.html?banner=" + i);
                    banner.put("pic_name", "活动" + i);
                    banner.put("status", "1");
                    banners.add(banner);
                    acts.add(Verify.item("id", String.valueOf(i), "pic_name", names[0] + "活动" + i));
                    acts.getJSONObject(i - 1).put("redirect_url", banner.getString("redirect_url"));
                    acts.getJSONObject(i - 1).put("pic_url", server.url() + "/szgh_cms/img/act" + i + ".png");
                }
                JSONObject reply = new JSONObject();
                reply.put("data", banners);
                reply.put("act", acts);
                return reply.toJSONString();
            });
        }

        Map<String, List<String>> favourites = new ConcurrentHashMap<>();
        server.page("/szgh_cms/service/news/add_fav.php", (fields, body, exchange) -> {
            String phone = server.tokens.get(String.valueOf(fields.get("token")));
            if (phone == null) {
                return status("1", "请先登录");
            }
            favourites.computeIfAbsent(phone, p -> new ArrayList<>()).add(fields.get("id"));
            return status("0", "");
        });
        server.page("/szgh_cms/service/news/my_fav.php", (fields, body, exchange) -> {
            String phone = server.tokens.get(String.valueOf(fields.get("token")));
            List<String> ids = phone == null ? new ArrayList<>() : favourites.getOrDefault(phone, new ArrayList<>());
            return newsPage(news, null, fields.get("last_id"), ids).toJSONString();
        });

        List<JSONObject> complaints = new ArrayList<>();
        server.page("/szgh_cms/service/gd_common/fwgd_info_submit.php", (fields, body, exchange) -> {
            JSONObject form = JSON.parseObject(fields.get("form_data"));
            if (server.tokens.get(String.valueOf(fields.get("token"))) == null) {
                return status("1", "请先登录");
            }
            if (form == null || form.getString("desc") == null || form.getString("desc").trim().isEmpty()) {
                return status("1", "投诉内容不能为空");
            }
            if (form.getString("msg_id") == null || form.getString("msg_id").isEmpty()) {
                return status("1", "投诉对象不存在");
            }
            if (form.getString("desc").length() > 200) {
                return status("1", "投诉内容不能超过200字");
            }
            form.put("service_code", fields.get("service_code"));
            form.put("city_code", fields.get("city_code"));
            synchronized (complaints) {
                complaints.add(form);
            }
            return status("0", "");
        });

        server.versions.add(new String[]{"0.6.8", "20261201", "修复已知问题", "68"});
        server.versions.add(new String[]{"0.6.7", "20261015", "新增地图搜索", "67"});
        server.page("/szgh_cms/service/app_version/app_version_list.php", (fields, body, exchange) -> {
            JSONArray versions = new JSONArray();
            for (String[] v : server.versions) {
                JSONObject item = Verify.item("version", v[0], "create_time", v[1]);
                item.put("content", v[2]);
                versions.add(item);
            }
            JSONObject reply = new JSONObject();
            reply.put("data", "0".equals(fields.get("app_type")) ? versions : new JSONArray());
            return reply.toJSONString();
        });
        // The app's installation package, for the update path (any bytes: the app checks their MD5).
        String apk = "PK lngh 0.6.8 " + String.join("", java.util.Collections.nCopies(4096, "apk"));
        server.page("/szgh_cms/app/lngh.apk", (fields, body, exchange) -> apk.getBytes("UTF-8"));
        // The update check (encrypted): the newest version held, if newer than the app's, with the package above.
        server.api("/lngh_app/app/check_update", call -> {
            String[] newest = server.versions.get(0);
            if (Integer.parseInt(newest[3]) <= call.payload.getIntValue("version_code")) {
                return StubServer.ok();
            }
            JSONObject reply = Verify.item("result", "1", "release_note", newest[2]);
            reply.put("url", server.url() + "/szgh_cms/app/lngh.apk");
            reply.put("apk_md5", StringMd5Util.md5Hex(apk));
            return reply;
        });
        server.page("/szgh_cms/img/", (fields, body, exchange) -> StubServer.png(exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF));
        server.page("/szgh_cms/views/news.html", (fields, body, exchange) -> "<html><body>新闻" + fields + "</body></html>");
        server.page("/lgh/views/12351_hotline/index.html", (fields, body, exchange) -> "<html><body>12351热线</body></html>");
        server.page("/lgh/views/workers_house/workers_searchO.html", (fields, body, exchange) -> "<html><body>职工之家</body></html>");
        // the bookstore, counselling and legal-aid pages, and the circle, points and favourites tabs' pages
        String[][] titled = {{"/lgh/views/staff_bookstore/index.html", "职工书屋"}, {"/lgh/views/psy_counseling/index.html", "心理咨询"},
                {"/lgh/views/legal_aid/index.html", "法律援助"}, {"/app/views/circle/circle.html", "工会圈子"},
                {"/app/views/points/pointsIndex.html", "积分"}, {"/app/views/circle/favourite.html", "圈子收藏"}};
        for (String[] page : titled) {
            server.page(page[0], (fields, body, exchange) -> "<html><head><title>" + page[1] + "</title></head><body>" + page[1] + "</body></html>");
        }
        server.page("/szgh_cms/views/service.html", (fields, body, exchange) -> "<html><body>服务</body></html>");
        server.page("/szgh_cms/views/license.html", (fields, body, exchange) -> "<html><body>用户协议</body></html>");
        server.page("/szgh_cms/views/privacy.html", (fields, body, exchange) -> "<html><body>隐私政策</body></html>");
    }

    /** News of one area (or with the given ids), newest first, the page after last_id (5 a page). */
    private static JSONObject newsPage(List<JSONObject> news, String area, String lastId, List<String> ids) {
        JSONArray top = new JSONArray();
        JSONArray page = new JSONArray();
        int last = lastId == null || lastId.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(lastId);
        for (int i = news.size() - 1; i >= 0; i--) {
            JSONObject item = news.get(i);
            boolean mine = ids == null ? item.getString("class_id").equals(area) : ids.contains(item.getString("id"));
            if (!mine) {
                continue;
            }
            if (ids == null && "1".equals(item.getString("is_top"))) {
                top.add(item);
            } else if (item.getIntValue("id") < last && page.size() < PAGE) {
                page.add(item);
            }
        }
        JSONObject reply = new JSONObject();
        if (last == Integer.MAX_VALUE) {
            // pinned news come with the first page only; later pages leave the pinned rows alone
            reply.put("top_news", top);
        }
        reply.put("data", page);
        return reply;
    }

    private static String status(String status, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply.toJSONString();
    }
}
