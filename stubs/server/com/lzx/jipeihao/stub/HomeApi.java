/*
 * Part of the server stand-in (see StubServer): what the start and the main screen ask for —
 * home list, login, the account's information, the cart list and the newest app version.
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class HomeApi {
    static final String APP = "http://www.server.example:8090/DZLbdapp/";

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on(APP + "jphIndex/getList.do", r -> StubServer.ok().put("apphomeListOne", StubServer.array(store.table("home"))));

        s.on(APP + "appInterface/login.do", r -> {
            JSONObject key = r.json("key");
            JSONObject user = store.user(key.optString("userAccount"));
            if (user == null || !user.optString("password").equals(key.optString("userPwd")))
                return StubServer.fail("账号或密码错误");
            return StubServer.ok().put("returnObj", account(user));
        });

        s.on(APP + "appInterface/getUserInfo.do", r -> {
            JSONObject key = r.json("key");
            JSONObject user = store.user(key.optString("userAccount"));
            if (user == null || !user.optString("password").equals(key.optString("userPwd")))
                return StubServer.fail("账号或密码错误");
            int[] counts = new int[5];
            for (JSONObject order : store.where("orders", "buyer", user.getString("username"))) {
                int state = order.getInt("orderStauts");
                if (state >= 1 && state <= 3 || state == 4 && order.optInt("commentType") == 1)
                    counts[state]++;
            }
            return StubServer.ok().put("username", user.getString("username")).put("truename", user.optString("truename"))
                    .put("gender", user.optString("gender")).put("email", user.optString("email"))
                    .put("Mobile", user.getString("mobile")).put("qq", user.optString("qq"))
                    .put("waitPayCount", counts[1]).put("waitDeliverCount", counts[2]).put("sinceCount", counts[3])
                    .put("waitEvaluateCount", counts[4])
                    .put("franchise", user.opt("franchise")).put("areaNumber", user.optInt("areaNumber"));
        });

        s.on(APP + "dzCartTable/getCartList.do", r -> {
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject cart : store.where("carts", "userAccount", r.json("paramJson").optString("userAccount"))) {
                String supplierId = cart.getString("supplierId");
                JSONObject group = groups.get(supplierId);
                if (group == null) {
                    JSONObject shop = store.find("shops", "username", supplierId);
                    group = new JSONObject().put("supplierId", supplierId)
                            .put("sellerName", shop == null ? supplierId : shop.getString("company"))
                            .put("cartList", new JSONArray());
                    groups.put(supplierId, group);
                }
                JSONObject goods = store.find("goods", "itemid", cart.getString("goodsInfoId"));
                group.getJSONArray("cartList").put(new JSONObject()
                        .put("cartId", cart.getString("cartId"))
                        .put("goodsName", goods.getString("title"))
                        .put("goodId", goods.getString("itemid"))
                        .put("spec", goods.getString("spec"))
                        .put("thumb", goods.getString("thumb"))
                        .put("address", cart.getString("address"))
                        .put("buyNum", cart.getInt("buycount"))
                        .put("minimum", goods.getInt("minimum"))
                        .put("goodsPrice", cart.getDouble("price"))
                        .put("priceList", goods.getJSONArray("prices")));
            }
            return StubServer.ok().put("carts", StubServer.array(groups.values()));
        });

        s.on(APP + "version/getVersion.do", r -> {
            JSONObject newest = store.table("versions").get(0);
            return StubServer.ok().put("versionCode", newest.getInt("versionCode"))
                    .put("versionName", newest.getString("versionName")).put("url", newest.getString("url"));
        });
    }

    /** What login and register hand back for an account. */
    static JSONObject account(JSONObject user) throws Exception {
        return new JSONObject().put("userid", user.getString("userid")).put("username", user.getString("username"))
                .put("mobile", user.getString("mobile")).put("token", user.getString("token"));
    }
}
