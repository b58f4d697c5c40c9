/*
 * Part of the server stand-in (see StubServer): accounts and sessions under /lngh_app/user and
 * /lngh_app/sms. SMS codes are six digits, single use, and go to the server's outbox.
 */
package com.teltavik.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {
    static void register(StubServer server) {
        Map<String, String> codes = new ConcurrentHashMap<>();
        Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();

        server.api("/lngh_app/user/login", call -> {
            StubServer.User user = server.users.get(call.payload.getString("phone_number"));
            if (user == null || !user.pwMd5.equalsIgnoreCase(call.payload.getString("pw"))) {
                return StubServer.fail("手机号或密码错误");
            }
            return session(server, user);
        });
        server.api("/lngh_app/user/query_user_info", call -> {
            JSONObject reply = StubServer.ok();
            reply.put("user_name", call.user.userName);
            reply.put("org_name", call.user.orgName);
            reply.put("verify_state", call.user.verifyState);
            reply.put("tag", call.user.tag);
            reply.put("avatar", call.user.avatar);
            return reply;
        });
        server.api("/lngh_app/user/confirm_user_info", call -> {
            if (!"1".equals(call.user.verifyState)) {
                return StubServer.fail("无需确认");
            }
            call.user.verifyState = "0";
            return StubServer.ok();
        });
        server.api("/lngh_app/sms/send_sms", call -> {
            String phone = call.payload.getString("phone_number");
            String biz = call.payload.getString("biz_type");
            if (!"0".equals(biz) && !"1".equals(biz)) {
                return StubServer.fail("业务类型错误");
            }
            if ("0".equals(biz) == server.users.containsKey(phone)) {
                return StubServer.fail("0".equals(biz) ? "该手机号已注册" : "该手机号未注册");
            }
            return sendCode(server, codes, phone, biz);
        });
        server.api("/lngh_app/user/vf_account", call -> server.users.containsKey(call.payload.getString("phone_number"))
                ? StubServer.ok() : StubServer.fail("该手机号未注册"));
        server.api("/lngh_app/user/reset_pw", call -> {
            StubServer.User user = server.users.get(call.payload.getString("phone_number"));
            if (user == null || !takeCode(codes, user.phone, "1", call.payload.getString("v_code"))) {
                return StubServer.fail("验证码错误");
            }
            user.pwMd5 = call.payload.getString("pw");
            server.revokeTokens(user);
            return StubServer.ok();
        });
        server.api("/lngh_app/user/apply_register", call -> {
            String phone = call.payload.getString("phone_number");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return StubServer.fail("手机号码格式不正确");
            }
            if (server.users.containsKey(phone)) {
                return StubServer.fail("该手机号已注册");
            }
            return sendCode(server, codes, phone, "0");
        });
        server.api("/lngh_app/user/verify_register_sms_code", call -> {
            String phone = call.payload.getString("phone_number");
            if (!takeCode(codes, phone, "0", call.payload.getString("v_code"))) {
                return StubServer.fail("验证码错误");
            }
            verifiedPhones.add(phone);
            return StubServer.ok();
        });
        server.api("/lngh_app/user/submit_register", call -> {
            String phone = call.payload.getString("phone_number");
            if (server.users.containsKey(phone) || !verifiedPhones.remove(phone)) {
                return StubServer.fail("请先验证手机号");
            }
            StubServer.User user = server.addUser(phone, "");
            user.pwMd5 = call.payload.getString("pw");
            return session(server, user);
        });
        server.api("/lngh_app/user/register", call -> {
            String phone = call.payload.getString("phone_number");
            if (server.users.containsKey(phone) || !takeCode(codes, phone, "0", call.payload.getString("v_code"))) {
                return StubServer.fail("验证码错误");
            }
            StubServer.User user = server.addUser(phone, "");
            user.pwMd5 = call.payload.getString("pw");
            return session(server, user);
        });
        server.api("/lngh_app/user/change_pw", call -> {
            if (!call.user.pwMd5.equalsIgnoreCase(call.payload.getString("original_pw"))) {
                return StubServer.fail("原密码错误");
            }
            call.user.pwMd5 = call.payload.getString("new_pw");
            server.revokeTokens(call.user);
            return StubServer.ok();
        });
        server.api("/lngh_app/user/logout", call -> {
            server.tokens.remove(call.token);
            return StubServer.ok();
        });
    }

    /** A new token for the user, in the reply of log-in and registration. */
    static JSONObject session(StubServer server, StubServer.User user) {
        JSONObject reply = StubServer.ok();
        reply.put("token", server.issueToken(user));
        reply.put("alias", user.alias);
        reply.put("identification", user.identification);
        return reply;
    }

    private static JSONObject sendCode(StubServer server, Map<String, String> codes, String phone, String biz) {
        String code = server.code();
        codes.put(phone + "/" + biz, code);
        server.sms(phone, code);
        return StubServer.ok();
    }

    private static boolean takeCode(Map<String, String> codes, String phone, String biz, String code) {
        return code != null && codes.remove(phone + "/" + biz, code);
    }
}
