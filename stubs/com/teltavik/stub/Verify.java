/*
 * Part of the server stand-in (see StubServer): member verification and assisted verification
 * under /lngh_app/user_verify and /lngh_app/help_verify. A record's state: "0" nothing passed,
 * "1" pending, "2" refused, "3" name and ID passed (a member of the company must vouch),
 * "4" verified. A submission naming a known company is verified at once.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Verify {
    static final String[][] COMPANIES = {{"1001", "华辽机械厂"}, {"1002", "滨海港务公司"}, {"1003", "鞍北钢铁公司"},
            {"1004", "抚东化工公司"}, {"1005", "辽电供电公司"}};
    static final String[][] CAREERS = {{"1", "工人"}, {"2", "技术人员"}, {"3", "管理人员"}, {"4", "服务人员"}};

    static void register(StubServer server) {
        Map<String, JSONObject> records = new ConcurrentHashMap<>();
        List<JSONObject> helps = new ArrayList<>();

        server.api("/lngh_app/user_verify/query_company", call -> {
            String word = call.payload.getString("key_word") == null ? "" : call.payload.getString("key_word");
            JSONArray list = new JSONArray();
            for (String[] company : COMPANIES) {
                if (company[1].contains(word) && list.size() < 20) {
                    list.add(item("org_id", company[0], "name", company[1]));
                }
            }
            JSONObject reply = StubServer.ok();
            reply.put("company_list", list);
            return reply;
        });
        server.api("/lngh_app/user_verify/query_career", call -> {
            JSONArray list = new JSONArray();
            for (String[] career : CAREERS) {
                list.add(item("career_id", career[0], "name", career[1]));
            }
            JSONObject reply = StubServer.ok();
            reply.put("career_list", list);
            return reply;
        });
        server.api("/lngh_app/user_verify/query_verify_info", call -> {
            JSONObject reply = StubServer.ok();
            JSONObject record = records.get(call.user.phone);
            if (record == null) {
                reply.put("state", "0");
            } else {
                reply.putAll(record);
                String id = record.getString("id_number");
                reply.put("id_number_mask", id.substring(0, 3) + "*" + id.substring(id.length() - 4));
                reply.remove("id_number");
            }
            return reply;
        });
        server.api("/lngh_app/user_verify/submit_verify", call -> {
            JSONObject p = call.payload;
            String id = p.getString("id_number");
            String career = careerName(p.getString("career_id"));
            if (empty(p.getString("user_name")) || id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]") || career == null
                    || empty(p.getString("org_name")) || empty(p.getString("city_code")) || empty(p.getString("address"))) {
                return StubServer.fail("认证信息不完整");
            }
            JSONObject record = item("user_name", p.getString("user_name"), "id_number", id);
            record.put("career_id", p.getString("career_id"));
            record.put("career_name", career);
            record.put("city_code", p.getString("city_code"));
            record.put("address", p.getString("address"));
            record.put("org_name", p.getString("org_name"));
            record.put("submit_time", StubServer.now());
            String orgId = orgId(p.getString("org_name"));
            record.put("org_id", orgId == null ? "" : orgId);
            records.put(call.user.phone, record);
            call.user.userName = p.getString("user_name");
            if (orgId != null) {
                verified(server, call.user, record, p.getString("org_name"));
            } else {
                record.put("state", "3");
            }
            return StubServer.ok();
        });
        server.api("/lngh_app/help_verify/submit", call -> {
            JSONObject record = records.get(call.user.phone);
            StubServer.User helper = server.users.get(String.valueOf(call.payload.getString("phone_number")));
            String company = call.payload.getString("company_name");
            if (record == null || !("3".equals(record.getString("state")) || "4".equals(record.getString("state")))) {
                return StubServer.fail("请先完成实名认证");
            }
            if (helper == null || helper == call.user || !"0".equals(helper.verifyState) || !helper.orgName.equals(company)
                    || !helper.userName.equals(call.payload.getString("name"))) {
                return StubServer.fail("协助人信息不符");
            }
            JSONObject help = item("applicant", call.user.phone, "helper", helper.phone);
            synchronized (helps) {
                help.put("id", String.valueOf(helps.size() + 1));
                helps.add(help);
            }
            help.put("company_name", company);
            help.put("v_code", server.code());
            help.put("status", "pending");
            help.put("time_line", StubServer.now());
            server.sms(call.user.phone, help.getString("v_code"));
            return StubServer.ok();
        });
        server.api("/lngh_app/help_verify/is_submitted", call -> {
            synchronized (helps) {
                for (int i = helps.size() - 1; i >= 0; i--) {
                    JSONObject help = helps.get(i);
                    if (help.getString("applicant").equals(call.user.phone) && "pending".equals(help.getString("status"))) {
                        JSONObject reply = StubServer.ok();
                        reply.put("id", help.getString("id"));
                        reply.put("helper_name", server.users.get(help.getString("helper")).userName);
                        return reply;
                    }
                }
            }
            return StubServer.fail("无协助认证申请");
        });
        server.api("/lngh_app/help_verify/submit_list", call -> {
            JSONArray list = new JSONArray();
            int passed = 0;
            synchronized (helps) {
                for (JSONObject help : helps) {
                    if (!help.getString("helper").equals(call.user.phone)) {
                        continue;
                    }
                    if ("passed".equals(help.getString("status"))) {
                        passed++;
                    } else if ("pending".equals(help.getString("status"))) {
                        StubServer.User applicant = server.users.get(help.getString("applicant"));
                        JSONObject row = item("id", help.getString("id"), "name", applicant.userName);
                        row.put("phone_number", applicant.phone);
                        row.put("time_line", help.getString("time_line"));
                        list.add(row);
                    }
                }
            }
            JSONObject reply = StubServer.ok();
            reply.put("success_count", String.valueOf(passed));
            reply.put("apply_helper_list", list);
            return reply;
        });
        server.api("/lngh_app/help_verify/help_submit", call -> {
            JSONObject help = null;
            synchronized (helps) {
                for (JSONObject h : helps) {
                    if (h.getString("id").equals(call.payload.getString("help_verify_id"))) {
                        help = h;
                    }
                }
            }
            if (help == null || !help.getString("helper").equals(call.user.phone) || !"pending".equals(help.getString("status"))) {
                return StubServer.fail("申请不存在");
            }
            if (!help.getString("v_code").equals(call.payload.getString("v_code"))) {
                return StubServer.fail("验证码错误");
            }
            StubServer.User applicant = server.users.get(help.getString("applicant"));
            JSONObject record = records.get(applicant.phone);
            if ("0".equals(call.payload.getString("state"))) {
                help.put("status", "passed");
                verified(server, applicant, record, help.getString("company_name"));
            } else {
                help.put("status", "refused");
                // A refused transfer leaves a verified member as they were.
                if (!"4".equals(record.getString("state"))) {
                    record.put("state", "2");
                    server.addMessage(applicant.phone, "会员认证", "您的会员认证未通过");
                }
            }
            return StubServer.ok();
        });
    }

    private static void verified(StubServer server, StubServer.User user, JSONObject record, String company) {
        record.put("state", "4");
        record.put("org_name", company);
        user.orgName = company;
        user.verifyState = "0";
        server.addMessage(user.phone, "会员认证", "认证成功");
    }

    private static String orgId(String name) {
        for (String[] company : COMPANIES) {
            if (company[1].equals(name)) {
                return company[0];
            }
        }
        return null;
    }

    private static String careerName(String id) {
        for (String[] career : CAREERS) {
            if (career[0].equals(id)) {
                return career[1];
            }
        }
        return null;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    static JSONObject item(String k1, String v1, String k2, String v2) {
        JSONObject item = new JSONObject();
        item.put(k1, v1);
        item.put(k2, v2);
        return item;
    }
}
