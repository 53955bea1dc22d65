/*
 * Part of the server stand-in (see StubServer): changes to the cart, the addresses, making orders
 * from the order page, and the user's coupons.
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class CartOrderApi {
    static final String COUPON = "http://www.server.example:8082/play/couponnumber/";
    static final String[] ADDRESS_FIELDS = {"mobile", "province", "city", "county", "provinceName", "cityName",
            "countyName", "address", "postcode"};

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on(HomeApi.APP + "dzCartTable/updateCart.do", r -> {
            JSONObject p = r.json("paramJson");
            if (p.optString("flag").equals("2")) {
                List<String> ids = Arrays.asList(p.optString("carId").split(","));
                store.table("carts").removeIf(cart -> ids.contains(cart.optString("cartId")));
                return StubServer.ok();
            }
            JSONObject cart = store.find("carts", "cartId", p.optString("carId"));
            if (cart == null)
                return StubServer.fail("购物车中没有该商品");
            cart.put("buycount", Integer.parseInt(p.optString("updateNum")));
            return StubServer.ok();
        });

        s.on(HomeApi.APP + "appInterface/addressInfo.do", r ->
                StubServer.ok().put("addresList", StubServer.array(store.where("addresses", "username", r.json("key").optString("username")))));

        s.on(HomeApi.APP + "appInterface/updateAddress.do", r -> {
            JSONObject key = r.json("key");
            JSONObject address = store.find("addresses", "itemid", key.optString("itemid"));
            if (key.optString("itemid").isEmpty()) {
                address = new JSONObject().put("itemid", String.valueOf(store.nextId())).put("username", key.optString("username"));
                store.table("addresses").add(address);
            } else if (address == null)
                return StubServer.fail("地址不存在");
            boolean isDefault = key.optString("isBuy").equals("1");
            if (isDefault)
                for (JSONObject other : store.where("addresses", "username", address.getString("username")))
                    other.put("isBuy", "0");
            for (String field : ADDRESS_FIELDS)
                address.put(field, key.optString(field));
            address.put("consignee", key.optString("truename")).put("isBuy", isDefault ? "1" : "0");
            return StubServer.ok();
        });

        s.on(HomeApi.APP + "appInterface/deleteAddress.do", r -> {
            JSONObject address = store.find("addresses", "itemid", r.json("key").optString("itemid"));
            if (address == null)
                return StubServer.fail("地址不存在");
            store.table("addresses").remove(address);
            return StubServer.ok();
        });

        // 每个元素是一个卖家的订单，待付款；买到的商品从买家的购物车里去掉
        s.on(HomeApi.APP + "jphOrderApp/getOrderInfo.do", r -> {
            JSONArray orders = new JSONArray(r.param("json"));
            String orderSN = "";
            Date now = new Date();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                String buyer = o.optString("buyer"), seller = o.optString("seller");
                JSONObject shop = store.find("shops", "username", seller);
                JSONObject address = store.find("addresses", "itemid", o.optString("addressId"));
                JSONArray goodList = new JSONArray();
                JSONArray items = o.getJSONArray("goodsList");
                for (int j = 0; j < items.length(); j++) {
                    String itemid = items.getJSONObject(j).optString("itemid");
                    JSONObject goods = store.find("goods", "itemid", itemid);
                    double price = goods.getJSONArray("prices").getJSONObject(0).getDouble("price");
                    for (JSONObject cart : new ArrayList<>(store.where("carts", "userAccount", buyer)))
                        if (cart.optString("goodsInfoId").equals(itemid) && cart.optString("supplierId").equals(seller)) {
                            price = cart.getDouble("price");
                            store.table("carts").remove(cart);
                        }
                    goodList.put(new JSONObject().put("goodsId", itemid).put("title", goods.getString("title"))
                            .put("thumb", goods.getString("thumb")).put("price", price).put("spec", goods.getString("spec"))
                            .put("number", items.getJSONObject(j).getInt("number")));
                }
                String orderId = String.valueOf(store.nextId());
                orderSN = new SimpleDateFormat("yyyyMMddHHmm").format(now) + orderId;
                store.table("orders").add(new JSONObject().put("orderId", orderId).put("orderSN", orderSN)
                        .put("buyer", buyer).put("seller", seller).put("company", shop == null ? seller : shop.getString("company"))
                        .put("orderStauts", 1).put("errorTime", "").put("addTime", new SimpleDateFormat("yyyy-MM-dd").format(now))
                        .put("addTimehms", new SimpleDateFormat("HH:mm:ss").format(now)).put("addressId", o.optString("addressId"))
                        .put("consignee", address == null ? "" : address.getString("consignee"))
                        .put("mobile", address == null ? "" : address.getString("mobile"))
                        .put("address", address == null ? "" : address.getString("provinceName") + address.getString("cityName")
                                + address.getString("countyName") + address.getString("address"))
                        .put("goodsAmount", o.optString("goodsAmount")).put("orderAmount", o.optString("orderAmount"))
                        .put("shippingFee", o.optString("shippingFee")).put("merchantDiscount", o.optString("merchantDiscount"))
                        .put("postScript", o.optString("postscript")).put("receive", o.optString("receive"))
                        .put("commentType", 1).put("goodList", goodList));
            }
            return StubServer.ok().put("orderId", orderSN);
        });

        s.on(COUPON + "getJ.do", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : store.where("coupons", "username", r.param("username")))
                if (c.optString("useflag").equals(r.param("useflag")) && !c.optString("used").equals("1")
                        && (!r.has("planRange") || c.optString("planRange").equals(r.param("planRange"))))
                    list.put(new JSONObject().put("no", c.get("no")).put("password", c.get("password"))
                            .put("useGradeStr", c.get("useGradeStr")).put("useEndTime", c.get("useEndTime"))
                            .put("amount", c.get("amount")).put("activityId", c.get("activityId")).put("relationId", c.get("relationId")));
            return StubServer.ok().put("returnObject", list);
        });

        s.on(COUPON + "useRedCouponCan.do", r -> StubServer.ok().put("errorMessage", couponError(store, new JSONObject(r.param("orderInfo")))));

        s.on(COUPON + "useRedCoupon.do", r -> {
            JSONObject info = new JSONObject(r.param("orderInfo"));
            String error = couponError(store, info);
            if (error.isEmpty()) {
                JSONArray beans = info.getJSONArray("SnBeans");
                for (int i = 0; i < beans.length(); i++)
                    store.find("coupons", "no", beans.getJSONObject(i).optString("no")).put("used", "1").put("orderNo", info.optString("orderNo"));
            }
            return StubServer.ok().put("errorMessage", error);
        });
    }

    /** Why the coupons of orderInfo cannot be used for its amount, or "". */
    static String couponError(Store store, JSONObject info) throws Exception {
        JSONArray beans = info.getJSONArray("SnBeans");
        for (int i = 0; i < beans.length(); i++) {
            JSONObject c = store.find("coupons", "no", beans.getJSONObject(i).optString("no"));
            if (c == null || !c.optString("password").equals(beans.getJSONObject(i).optString("password")))
                return "优惠券不存在";
            if (c.optString("used").equals("1"))
                return "优惠券已使用";
            if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("useEndTime")).before(new Date()))
                return "优惠券已过期";
            if (info.optDouble("amt", 0) < c.optDouble("threshold", 0))
                return "订单金额未满" + c.optInt("threshold") + "元";
        }
        return "";
    }
}
