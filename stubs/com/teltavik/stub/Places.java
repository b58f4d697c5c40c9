/*
 * Part of the server stand-in (see StubServer): the union service places (workers' homes,
 * cultural palaces, sanatoriums, union offices: types 1 to 4) under /hymgr, as plain JSON. It
 * filters by type, facilities, name and city, sorts by distance from the caller, pages, and
 * counts uses, and searches and navigations per place.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Places {
    static final String[] LISTS = {"ldWorkerHomeList", "ldCulturalPalaceList", "ldSanatoriumList", "ldSociatyAddressList"};
    static final String[] APPS = {"ldWorkerHomeApp", "ldCulturalPalaceApp", "ldSanatoriumApp", "ldSociatyAddressApp"};
    static final String[] FACILITIES = {"isWc", "isPower", "isTv", "isWater", "isBox", "isIceBox", "isFan", "isTableChair",
            "isBook", "isBattery", "isLockers", "isWifi", "isMicrowave", "isToolCase"};

    /** Counters: "use", and "find:" or "navigation:" followed by the place's name. */
    final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        List<JSONObject> places = new ArrayList<>();
        String[][] seed = {
                {"1", "沈阳", "铁西职工之家", "41.7930", "123.3510"}, {"1", "沈阳", "和平职工之家", "41.7890", "123.4010"},
                {"2", "沈阳", "沈阳工人文化宫", "41.8060", "123.4330"}, {"3", "大连", "大连职工疗养院", "38.9140", "121.6150"},
                {"4", "沈阳", "沈阳市总工会", "41.7970", "123.4290"}, {"1", "大连", "中山职工之家", "38.9210", "121.6390"},
                {"1", "沈阳", "皇姑职工之家", "41.8220", "123.4100"}, {"4", "沈阳", "铁西区总工会", "41.7950", "123.3600"}};
        for (int i = 0; i < seed.length; i++) {
            JSONObject place = Verify.item("id", String.valueOf(i + 1), "type", seed[i][0]);
            place.put("city", seed[i][1]);
            place.put("name", seed[i][2]);
            place.put("latGd", seed[i][3]);
            place.put("lonGd", seed[i][4]);
            double[] bd = baidu(Double.parseDouble(seed[i][3]), Double.parseDouble(seed[i][4]));
            place.put("latBd", String.format(Locale.ROOT, "%.6f", bd[0]));
            place.put("lonBd", String.format(Locale.ROOT, "%.6f", bd[1]));
            place.put("space", String.valueOf(80 + 20 * i));
            place.put("linkPerson", "联系人" + (i + 1));
            place.put("address", seed[i][1] + "市" + seed[i][2] + "路" + (i + 1) + "号");
            place.put("phone", "02488" + String.format("%06d", i + 1));
            place.put("status", "1");
            place.put("workTimeStart", "08:30");
            place.put("workTimeEnd", "17:30");
            place.put("orgId", String.valueOf(2000 + i));
            for (int f = 0; f < FACILITIES.length; f++) {
                place.put(FACILITIES[f], (f + i) % 2 == 0 ? "1" : "0");
            }
            places.add(place);
        }
        Places counters = new Places();

        server.page("/hymgr/ldWorkerHomeApp/locationList", (fields, body, exchange) -> {
            JSONObject query = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (!validPoint(query.getString("latGd"), query.getString("lonGd"))) {
                return fail("坐标错误");
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject place : places) {
                if (matches(place, query)) {
                    JSONObject hit = new JSONObject(place);
                    hit.put("distance", distance(place, query.getString("latGd"), query.getString("lonGd")));
                    found.add(hit);
                }
            }
            found.sort((a, b) -> Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
            int size = Integer.parseInt(query.getString("pageSize"));
            int from = (Integer.parseInt(query.getString("pageNum")) - 1) * size;
            JSONObject data = new JSONObject();
            for (int i = from; i < found.size() && i - from < size; i++) {
                String list = LISTS[found.get(i).getIntValue("type") - 1];
                if (data.getJSONArray(list) == null) {
                    data.put(list, new JSONArray());
                }
                data.getJSONArray(list).add(found.get(i));
            }
            return success(data);
        });
        for (int t = 0; t < APPS.length; t++) {
            String type = String.valueOf(t + 1);
            server.page("/hymgr/" + APPS[t] + "/detail", (fields, body, exchange) -> {
                JSONObject query = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                for (JSONObject place : places) {
                    if (place.getString("type").equals(type) && place.getString("id").equals(query.getString("id"))) {
                        JSONObject hit = new JSONObject(place);
                        hit.put("distance", distance(place, query.getString("latGd"), query.getString("lonGd")));
                        return success(hit);
                    }
                }
                return fail("无此机构");
            });
        }
        server.page("/hymgr/ldWorkerHomeApp/findNum", (fields, body, exchange) -> counters.countPlace("find", places, body));
        server.page("/hymgr/ldWorkerHomeApp/useNum", (fields, body, exchange) -> counters.count("use"));
        server.page("/hymgr/ldWorkerHomeApp/navigationNum", (fields, body, exchange) -> counters.countPlace("navigation", places, body));
        server.places = counters.counts;
    }

    private String count(String name) {
        counts.computeIfAbsent(name, n -> new AtomicInteger()).incrementAndGet();
        return success(null);
    }

    /** Counts a search or navigation for the place named in the body ({name, city}: city or orgId). */
    private String countPlace(String kind, List<JSONObject> places, byte[] body) {
        JSONObject query = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        for (JSONObject place : places) {
            if (place.getString("name").equals(query.getString("name"))
                    && (place.getString("city").equals(query.getString("city")) || place.getString("orgId").equals(query.getString("city")))) {
                return count(kind + ":" + place.getString("name"));
            }
        }
        return fail("无此机构");
    }

    private static String fail(String msg) {
        JSONObject reply = Verify.item("success", "false", "result", "fail");
        reply.put("msg", msg);
        return reply.toJSONString();
    }

    private static String success(Object data) {
        JSONObject reply = Verify.item("success", "true", "result", "success");
        reply.put("data", data);
        return reply.toJSONString();
    }

    private static boolean matches(JSONObject place, JSONObject query) {
        String types = query.getString("type") == null ? "1,2,3,4" : query.getString("type");
        if (!("," + types + ",").contains("," + place.getString("type") + ",")) {
            return false;
        }
        for (String facility : FACILITIES) {
            if ("1".equals(query.getString(facility)) && !"1".equals(place.getString(facility))) {
                return false;
            }
        }
        return (query.getString("name") == null || place.getString("name").contains(query.getString("name")))
                && (query.getString("city") == null || query.getString("city").isEmpty() || place.getString("city").startsWith(query.getString("city")));
    }

    /** Whether the point is absent or a real latitude and longitude. */
    private static boolean validPoint(String lat, String lon) {
        try {
            return Math.abs(Double.parseDouble(lat)) <= 90 && Math.abs(Double.parseDouble(lon)) <= 180;
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** GCJ-02 to BD-09 (the Baidu map's coordinates): latitude, longitude. */
    private static double[] baidu(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000 / 180);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * Math.PI * 3000 / 180);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** Metres between the place and the given point, or "" without a point. */
    private static String distance(JSONObject place, String lat, String lon) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat));
            double la2 = Math.toRadians(place.getDoubleValue("latGd"));
            double dLon = Math.toRadians(place.getDoubleValue("lonGd") - Double.parseDouble(lon));
            double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
            return String.valueOf(Math.round(6371000 * 2 * Math.asin(Math.sqrt(a))));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
