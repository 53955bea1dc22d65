/*
 * Part of the server stand-in (see StubServer): the buyer's orders (list, details, state changes)
 * and the reviews of an order's goods.
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class OrderApi {

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on(HomeApi.APP + "jphOrderApp/getOrderMap.do", r -> {
            JSONObject json = r.json("json");
            String state = json.optString("orderState");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject order : store.table("orders"))
                if ((json.optString("buyer").isEmpty() || json.optString("buyer").equals(order.optString("buyer")))
                        && (json.optString("seller").isEmpty() || json.optString("seller").equals(order.optString("seller")))
                        && (state.isEmpty() || state.equals(order.optString("orderStauts"))))
                    found.add(order);
            boolean desc = "desc".equals(json.optString("directionSort"));
            found.sort((a, b) -> Long.compare(a.optLong("orderId"), b.optLong("orderId")) * (desc ? -1 : 1));
            int size = json.optInt("pageSize", 10), from = (Math.max(json.optInt("pageNum", 1), 1) - 1) * size;
            JSONArray rsList = new JSONArray();
            for (int i = from; i < Math.min(from + size, found.size()); i++)
                rsList.put(answer(found.get(i)));
            return StubServer.ok().put("total", found.size()).put("rsList", rsList);
        });

        s.on(HomeApi.APP + "jphOrderApp/getOrderDetails.do", r -> {
            JSONObject order = store.find("orders", "orderId", r.json("json").optString("orderId"));
            if (order == null)
                return StubServer.fail("订单不存在");
            JSONObject shop = store.find("shops", "username", order.optString("seller"));
            return StubServer.ok().put("bean", answer(order).put("orderId", order.getLong("orderId"))
                    .put("supplierTel", shop == null ? "" : shop.optString("mobile")));
        });

        s.on(HomeApi.APP + "jphOrderApp/updateOrderState.do", r -> {
            JSONObject json = r.json("json");
            JSONObject order = store.find("orders", "orderId", json.optString("orderId"));
            if (order == null)
                return StubServer.fail("订单不存在");
            order.put("orderStauts", json.getInt("orderState")).put("errorTime", json.optString("errorTime"));
            return StubServer.ok();
        });

        // The comment names no order: it is the buyer's order from that seller that is open for
        // review (commentType 1) and holds every goods commented on; it is then reviewed (0).
        s.on(HomeApi.APP + "jphComment/addComm.do", r -> {
            JSONArray list = r.json("paramJson").getJSONArray("commentList");
            if (list.length() == 0)
                return StubServer.fail("请填写您的评论");
            JSONObject first = list.getJSONObject(0), reviewed = null;
            for (JSONObject order : store.where("orders", "buyer", first.optString("buyer"))) {
                boolean holds = order.optInt("orderStauts") == 4 && order.optInt("commentType") == 1
                        && order.optString("seller").equals(first.optString("seller"));
                for (int i = 0; holds && i < list.length(); i++)
                    holds = goodsIds(order).contains(list.getJSONObject(i).optString("mallid"));
                if (holds)
                    reviewed = order;
            }
            if (reviewed == null)
                return StubServer.fail("没有待评价的订单");
            reviewed.put("commentType", 0);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                store.table("comments").add(new JSONObject().put("mallid", c.optString("mallid"))
                        .put("buyer", c.optString("buyer")).put("sellerComment", c.optString("buyerComment"))
                        .put("commTimeStr", now).put("sellerStar", c.optInt("buyerStar")));
            }
            return StubServer.ok();
        });
    }

    private static List<String> goodsIds(JSONObject order) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray goods = order.optJSONArray("goodList");
        for (int i = 0; goods != null && i < goods.length(); i++)
            ids.add(goods.getJSONObject(i).optString("goodsId"));
        return ids;
    }

    /** An order as the list and the details give it. */
    private static JSONObject answer(JSONObject order) throws Exception {
        JSONObject o = new JSONObject(order.toString());
        int number = 0;
        JSONArray goods = o.getJSONArray("goodList");
        for (int i = 0; i < goods.length(); i++)
            number += goods.getJSONObject(i).optInt("number");
        return o.put("goodsTotalNumber", number);
    }
}
