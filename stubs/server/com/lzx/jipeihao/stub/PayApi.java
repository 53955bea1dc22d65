/*
 * Part of the server stand-in (see StubServer): the payment service at www.server.example/member/ —
 * bound bank cards (table banks), the pay request (a billing stand-in: it checks the card and the
 * pay password but never pays) and the UnionPay outcome report (table payReports).
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class PayApi {
    static final String PAY = "http://www.server.example/member/";

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on(PAY + "mbind.php", r -> {
            if (store.user(r.param("username")) == null)
                return answer(0, "用户不存在");
            if (r.param("bank").isEmpty())
                return answer(0, "请选择开户银行");
            if (!r.param("cardNo").matches("\\d{12,19}"))
                return answer(0, "银行卡号有误");
            JSONObject card = new JSONObject().put("id", store.nextId()).put("username", r.param("username"));
            for (String field : new String[]{"certType", "certId", "bank", "cardNo", "usrName", "mobile", "paypwd"})
                card.put(field, r.param(field));
            store.table("banks").add(card);
            return answer(1, "绑定成功");
        });

        // bank: 一位前缀，后接HttpBase.getBankId的银行编号
        s.on(PAY + "mgetBank.php", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject card : store.where("banks", "username", r.param("username")))
                list.put(new JSONObject().put("id", card.getInt("id")).put("bank", "0" + card.getString("bank"))
                        .put("cardNo", card.getString("cardNo")));
            return list;
        });

        // 计费替身：只核对银行卡与支付密码，从不扣款
        s.on(PAY + "mpay.php", r -> {
            JSONObject card = store.find("banks", "id", r.param("BindId"));
            if (card == null || !card.getString("username").equals(r.param("username")))
                return answer(0, "银行卡不存在");
            if (!card.getString("paypwd").equals(r.param("paypwd")))
                return answer(0, "支付密码错误");
            return answer(0, "订单" + r.param("orderSN") + "未支付：支付服务替身不扣款");
        });

        s.on(PAY + "mcpPay.php", r -> {
            JSONObject report = new JSONObject();
            for (String field : new String[]{"orderSN", "platter", "Status", "payamount", "username"})
                report.put(field, r.param(field));
            store.table("payReports").add(report);
            return answer(1, "已记录");
        });
    }

    static JSONObject answer(int flag, String msg) throws Exception {
        return new JSONObject().put("flag", flag).put("msg", msg);
    }
}
