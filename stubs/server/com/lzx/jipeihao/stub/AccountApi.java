/*
 * Part of the server stand-in (see StubServer): the account — register, SMS codes (the SMS
 * stand-in records each message in table sms and prints it), passwords, member information,
 * binding a new phone number, feedback, the SMS records of a number and the coupon that
 * registering grants (paiJ).
 */
package com.lzx.jipeihao.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

class AccountApi {
    static final int PAGE_SIZE = 10;
    private static final Random RANDOM = new Random();

    static void register(final StubServer s) {
        final Store store = s.store;
        final String app = HomeApi.APP + "appInterface/";

        s.on(app + "getSmsCode.do", r -> {
            JSONObject key = r.json("key");
            String tel = key.optString("tel");
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            String purpose;
            switch (key.optString("templateId")) {
                case "1000001": purpose = "注册"; break;
                case "1000029": purpose = "找回密码"; break;
                case "1000030": purpose = "绑定手机"; break;
                default: return StubServer.fail("短信模板不存在");
            }
            sms(store, tel, "您正在" + purpose + "，验证码为" + code + "，请勿告诉他人", "吉配号")
                    .put("code", code).put("templateId", key.optString("templateId"));
            return StubServer.ok();
        });

        s.on(app + "checkCode.do", r -> {
            JSONObject key = r.json("key");
            if (!codeMatches(store, key.optString("tel"), key.optString("checkCode")))
                return StubServer.fail("验证码错误");
            return StubServer.ok();
        });

        s.on(app + "checkUserExists.do", r -> store.user(r.json("key").optString("tel")) == null
                ? StubServer.ok() : StubServer.fail("该手机号已注册"));

        s.on(app + "register.do", r -> {
            JSONObject key = r.json("key");
            String tel = key.optString("tel");
            if (store.user(tel) != null || store.user(key.optString("userAccount")) != null)
                return StubServer.fail("该手机号已注册");
            if (!codeMatches(store, tel, key.optString("checkCode")))
                return StubServer.fail("验证码错误");
            int id = store.nextId();
            JSONObject user = new JSONObject().put("userid", String.valueOf(id))
                    .put("username", key.optString("userAccount")).put("password", key.optString("userPwd"))
                    .put("mobile", tel).put("token", "tk-" + id).put("gender", "1");
            store.table("users").add(user);
            return StubServer.ok().put("returnObj", HomeApi.account(user));
        });

        s.on(app + "updatePWD.do", r -> {
            JSONObject key = r.json("key");
            JSONObject user = store.user(key.optString("userAccount"));
            if (user == null)
                return StubServer.fail("账户不存在");
            user.put("password", key.optString("newUserPwd"));
            return StubServer.ok();
        });

        s.on(app + "updatePWDbyOld.do", r -> {
            JSONObject key = r.json("key");
            JSONObject user = store.user(key.optString("userAccount"));
            if (user == null || !user.optString("password").equals(key.optString("userPwd")))
                return StubServer.fail("旧密码错误");
            user.put("password", key.optString("newUserPwd"));
            return StubServer.ok();
        });

        s.on(app + "updateMemberInfo.do", r -> {
            JSONObject key = r.json("key");
            JSONObject user = store.user(key.optString("userAccount"));
            if (user == null)
                return StubServer.fail("账户不存在");
            for (String field : new String[]{"qq", "email", "truename", "gender"})
                if (key.has(field))
                    user.put(field, key.optString(field));
            return StubServer.ok();
        });

        s.on(app + "checkTel.do", r -> {
            String tel = r.json("key").optString("tel");
            if (store.find("blacklist", "mobile", tel) != null)
                return StubServer.fail("该号码已被列入黑名单");
            if (store.user(tel) != null)
                return StubServer.fail("该号码已绑定其他账户");
            return StubServer.ok();
        });

        s.on(app + "bindingTEL.do", r -> {
            JSONObject key = r.json("key");
            JSONObject user = store.user(key.optString("username"));
            if (user == null)
                return StubServer.fail("账户不存在");
            if (!codeMatches(store, key.optString("newtel"), key.optString("code")))
                return StubServer.fail("验证码错误");
            user.put("mobile", key.optString("newtel"));
            return StubServer.ok();
        });

        s.on(app + "addFeedbackSuggestion.do", r -> {
            JSONObject key = r.json("key");
            store.table("feedback").add(new JSONObject().put("id", store.nextId())
                    .put("userid", key.optString("userid")).put("username", key.optString("username"))
                    .put("descs", key.optString("descs")).put("createUser", key.optString("createUser"))
                    .put("createTime", now()));
            return StubServer.ok();
        });

        s.on("http://www.server.example:8081/sms/smsrecord/getSmsList.do", r -> {
            JSONObject key = r.json("key");
            List<JSONObject> rows = store.where("sms", "mobile", key.optString("mobile"));
            Collections.reverse(rows);
            rows.sort((a, b) -> b.optString("sendTime").compareTo(a.optString("sendTime")));
            int from = Math.max(0, (key.optInt("pageNum", 1) - 1) * PAGE_SIZE);
            List<JSONObject> page = new ArrayList<>();
            for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
                JSONObject row = rows.get(i);
                page.add(new JSONObject().put("supplierName", row.optString("supplierName"))
                        .put("sendTime", row.optString("sendTime")).put("SMScontent", row.optString("SMScontent")));
            }
            return StubServer.ok().put("smsList", StubServer.array(page)).put("totalSize", rows.size());
        });

        s.on("http://www.server.example:8082/play/couponnumber/paiJ.do", r -> {
            JSONObject activity = store.find("couponActivities", "activityId", r.param("activityId"));
            if (activity == null || r.param("username").isEmpty())
                return StubServer.fail("活动不存在");
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, activity.getInt("validDays"));
            store.table("coupons").add(new JSONObject().put("no", "J" + store.nextId())
                    .put("password", String.valueOf(100000 + RANDOM.nextInt(900000)))
                    .put("username", r.param("username")).put("useflag", 1)
                    .put("planRange", activity.getInt("planRange")).put("useGradeStr", activity.getString("useGradeStr"))
                    .put("useEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()))
                    .put("amount", activity.getDouble("amount")).put("activityId", activity.getString("activityId"))
                    .put("relationId", activity.optString("relationId")).put("used", false)
                    .put("threshold", activity.getDouble("threshold")));
            return StubServer.ok();
        });
    }

    /** The SMS stand-in: records a message to mobile in table sms and prints it. */
    static JSONObject sms(Store store, String mobile, String content, String supplierName) throws Exception {
        JSONObject row = new JSONObject().put("mobile", mobile).put("SMScontent", content)
                .put("sendTime", now()).put("supplierName", supplierName);
        store.table("sms").add(row);
        System.out.println("[SMS to " + mobile + "] " + content);
        return row;
    }

    /** Whether code is the last code sent to tel. */
    private static boolean codeMatches(Store store, String tel, String code) {
        List<JSONObject> sent = store.where("sms", "mobile", tel);
        for (int i = sent.size() - 1; i >= 0; i--)
            if (!sent.get(i).optString("code").isEmpty())
                return sent.get(i).optString("code").equals(code);
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
