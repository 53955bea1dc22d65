/*
 * Part of the server stand-in (see StubServer): group-buy platters (期货拼盘), following them
 * (the follower gets an SMS) and the platter orders with their states (0 awaiting the deposit,
 * 1 produced, 2 deposit paid, 3 paid, 4 received, 5 cancelled).
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PlatterApi {
    static final String PLAN = HomeApi.APP + "platterplan/";
    static final String ORDER = HomeApi.APP + "jphPlatterOrder/";

    static void register(final StubServer s) {
        final Store store = s.store;

        // overDate: the milliseconds left until the platter's end time, below 0 once it is over
        s.on(PLAN + "getjphplatterplaninfolist.do", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject platter : store.where("platters", "status", r.param("status")))
                list.put(plan(platter));
            return new JSONObject().put("returnCode", 1).put("returnObject", list.length() == 0 ? JSONObject.NULL : list);
        });

        s.on(PLAN + "gz.do", r -> {
            JSONObject platter = store.find("platters", "platterPlanID", r.param("platterPlanNo"));
            if (platter == null)
                return StubServer.fail("拼盘不存在");
            if (following(store, r) == null)
                store.table("follows").add(new JSONObject().put("memberName", r.param("memberName"))
                        .put("platterPlanNo", r.param("platterPlanNo")));
            AccountApi.sms(store, r.param("phone"), "您已关注期货拼盘" + platter.getString("platterPlanNo") + "（"
                    + platter.getString("productName") + "），本批商品动态将以短信通知您。", "吉配号");
            return new JSONObject().put("returnCode", 1);
        });

        s.on(PLAN + "cancelgz.do", r -> {
            store.table("follows").remove(following(store, r));
            return new JSONObject().put("returnCode", 1);
        });

        s.on(PLAN + "getuserjphplatterplanlist.do", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject follow : store.where("follows", "memberName", r.param("memberName")))
                list.put(plan(store.find("platters", "platterPlanID", follow.getString("platterPlanNo"))));
            return new JSONObject().put("returnCode", 1).put("returnObject", list);
        });

        // key: the PlatterCommit; the order keeps its fields and awaits its deposit (paymentAmount)
        s.on(ORDER + "addPlatterOrder.do", r -> {
            JSONObject order = r.json("key");
            JSONObject platter = store.find("platters", "platterPlanID", order.optString("platterPlanID"));
            if (platter == null)
                return StubServer.fail("拼盘不存在");
            int id = store.nextId();
            order.put("orderID", id).put("orderSN", "PO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
                    .put("platterID", platter.getInt("platterPlanID")).put("platterNo", platter.getString("platterPlanNo"))
                    .put("pice", order.getDouble("price")).put("subscription", order.getDouble("paymentAmount"))
                    .put("paymentAmount", 0.0).put("status", 0).put("createDate", now());
            store.table("platterOrders").add(order);
            return StubServer.ok().put("orderSN", order.getString("orderSN"));
        });

        s.on(ORDER + "getPlatterOrder.do", r -> {
            JSONObject json = r.json("json");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : store.where("platterOrders", "buyer", json.optString("buyer")))
                if ((json.optString("orderState").isEmpty() || order.optString("status").equals(json.optString("orderState")))
                        && (json.optString("seller").isEmpty() || order.optString("seller").equals(json.optString("seller"))))
                    rows.add(order);
            int sign = "desc".equals(json.optString("directionSort")) ? -1 : 1;
            rows.sort((a, b) -> sign * Integer.compare(a.optInt("orderID"), b.optInt("orderID")));
            int size = json.optInt("pageSize", 10), from = (json.optInt("pageNum", 1) - 1) * size;
            return StubServer.ok().put("rsList", StubServer.array(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
        });

        s.on(ORDER + "cancelPlatterOrder.do", r -> {
            JSONObject order = store.find("platterOrders", "orderID", r.json("key").optString("orderId"));
            if (order == null || order.getInt("status") != 0)
                return StubServer.fail("订单不能取消");
            order.put("status", 5);
            return StubServer.ok();
        });

        s.on("http://www.server.example/member/trade_platter.php", r -> {
            JSONObject order = store.find("platterOrders", "orderID", r.param("itemid"));
            if (order == null || !order.getString("buyer").equals(r.param("username")) || order.getInt("status") != 1
                    || !"update".equals(r.param("action")) || !"app_receive_goods".equals(r.param("step")))
                return new JSONObject().put("flag", 0).put("msg", "订单状态不能确认收货");
            order.put("status", 4);
            return new JSONObject().put("flag", 1).put("msg", "已确认收货");
        });
    }

    /** A platter as the app reads it (PlatterModel), with the milliseconds left until its end time. */
    private static JSONObject plan(JSONObject platter) throws Exception {
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(platter.getString("endDate")).getTime();
        return new JSONObject(platter.toString()).put("overDate", end - System.currentTimeMillis());
    }

    private static JSONObject following(Store store, StubServer.Request r) {
        for (JSONObject follow : store.where("follows", "memberName", r.param("memberName")))
            if (follow.optString("platterPlanNo").equals(r.param("platterPlanNo")))
                return follow;
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
