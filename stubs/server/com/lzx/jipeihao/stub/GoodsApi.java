/*
 * Part of the server stand-in (see StubServer): goods — cuisine articles, goods detail, adding to
 * the cart, favourites, a seller's shop and its goods, and goods comments.
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GoodsApi {
    static final String APP = HomeApi.APP;

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on(APP + "jphArticle21/getCuisineMap.do", r -> {
            JSONObject json = r.json("json");
            List<JSONObject> rows = store.table("cuisines");
            int size = json.optInt("pageSize", 10);
            int from = Math.min(Math.max(json.optInt("pageNum", 1) - 1, 0) * size, rows.size());
            return StubServer.ok().put("total", rows.size())
                    .put("rsList", StubServer.array(rows.subList(from, Math.min(from + size, rows.size()))));
        });

        s.on(APP + "jphMall/getMallDetail.do", r -> {
            JSONObject json = r.json("paramJson");
            JSONObject goods = store.find("goods", "itemid", json.optString("goodsId"));
            if (goods == null)
                return StubServer.fail("商品不存在");
            JSONObject shop = shop(store, goods.getString("username"));
            // the asked area's price first, then the others
            JSONArray all = goods.getJSONArray("prices"), prices = new JSONArray();
            for (int pass = 0; pass < 2; pass++)
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).optString("areaId").equals(json.optString("areaid")) == (pass == 0))
                        prices.put(all.getJSONObject(i));
            return StubServer.ok().put("goods", new JSONObject()
                    .put("company", shop.optString("company")).put("mobile", shop.optString("mobile"))
                    .put("thumb", goods.getString("thumb")).put("title", goods.getString("title"))
                    .put("spec", goods.optString("spec")).put("brand", goods.optString("brand"))
                    .put("yield", goods.optString("yield")).put("content", goods.optString("content"))
                    .put("minimum", goods.getInt("minimum")).put("amount", goods.optString("amount"))
                    .put("username", goods.getString("username")).put("unitName", goods.optString("unit")))
                    .put("priceList", prices)
                    .put("favor", favourite(store, json.optString("username"), goods.getString("itemid")) == null ? 0 : 1);
        });

        s.on(APP + "dzCartTable/addCart.do", r -> {
            JSONObject json = r.json("paramJson");
            if (store.find("goods", "itemid", json.optString("goodsInfoId")) == null)
                return StubServer.fail("商品不存在");
            for (JSONObject cart : store.where("carts", "userAccount", json.optString("userAccount")))
                if (cart.optString("goodsInfoId").equals(json.optString("goodsInfoId"))
                        && cart.optString("address").equals(json.optString("address"))) {
                    cart.put("buycount", cart.getInt("buycount") + json.getInt("buycount"));
                    return StubServer.ok();
                }
            store.table("carts").add(new JSONObject().put("cartId", String.valueOf(store.nextId()))
                    .put("userAccount", json.optString("userAccount")).put("supplierId", json.optString("supplierId"))
                    .put("goodsInfoId", json.optString("goodsInfoId")).put("buycount", json.getInt("buycount"))
                    .put("price", json.getDouble("price")).put("address", json.optString("address")));
            return StubServer.ok();
        });

        s.on(APP + "appInterface/addFavoriteGoods.do", r -> {
            JSONObject key = r.json("key");
            JSONObject row = favourite(store, key.optString("username"), key.optString("itemid"));
            if (row != null)
                store.table("favourites").remove(row);
            else
                store.table("favourites").add(new JSONObject().put("username", key.optString("username")).put("itemid", key.optString("itemid")));
            return StubServer.ok();
        });

        s.on(APP + "appInterface/getFavoriteGoodsInfo.do", r -> {
            JSONObject user = store.user(r.json("key").optString("username"));
            JSONArray list = new JSONArray();
            for (JSONObject row : store.where("favourites", "username", user == null ? "" : user.getString("username")))
                list.put(listed(store.find("goods", "itemid", row.getString("itemid")), user.optString("franchise"), "unit"));
            return list.length() == 0 ? StubServer.fail("暂无收藏商品") : StubServer.ok().put("listFavoriteGoods", list);
        });

        s.on(APP + "appInterface/getShoppingInfo.do", r -> {
            JSONObject shop = store.find("shops", "username", r.json("key").optString("username"));
            if (shop == null)
                return StubServer.fail("店铺不存在");
            return StubServer.ok().put("company", new JSONObject().put("company", shop.getString("company"))
                    .put("thumb", shop.getString("thumb")).put("mobile", shop.optString("mobile")));
        });

        // a shop's goods: newest first, the recommended ones (hot, promoted or best-selling), all
        String[] tabs = {"getNewShoppingGoods", "getEliteShoppingGoods", "getAllShoppingGoods"};
        for (int t = 0; t < tabs.length; t++) {
            final int tab = t;
            s.on(APP + "appInterface/" + tabs[t] + ".do", r -> {
                List<JSONObject> goods = new ArrayList<>(store.where("goods", "username", r.json("key").optString("username")));
                if (tab == 0)
                    goods.sort((a, b) -> Long.compare(b.optLong("itemid"), a.optLong("itemid")));
                JSONArray list = new JSONArray();
                for (JSONObject g : goods)
                    if (tab != 1 || "1".equals(g.optString("hotsale")) || "1".equals(g.optString("promotion")) || "1".equals(g.optString("blast")))
                        list.put(listed(g, "", "unitname"));
                return StubServer.ok().put("shopping", list);
            });
        }

        s.on(APP + "jphComment/getCommList.do", r -> {
            List<JSONObject> rows = store.where("comments", "mallid", r.json("paramJson").optString("mallid"));
            return StubServer.ok().put("total", rows.size()).put("commList", StubServer.array(rows));
        });
    }

    static JSONObject shop(Store store, String seller) {
        JSONObject shop = store.find("shops", "username", seller);
        return shop == null ? new JSONObject() : shop;
    }

    static JSONObject favourite(Store store, String username, String itemid) {
        for (JSONObject row : store.where("favourites", "username", username))
            if (row.optString("itemid").equals(itemid))
                return row;
        return null;
    }

    /** A goods row of a list, priced in the area (or at its first price when it has none there). */
    static JSONObject listed(JSONObject goods, String areaId, String unitKey) throws Exception {
        JSONArray prices = goods.getJSONArray("prices");
        double price = prices.getJSONObject(0).getDouble("price");
        for (int i = 0; i < prices.length(); i++)
            if (prices.getJSONObject(i).optString("areaId").equals(areaId))
                price = prices.getJSONObject(i).getDouble("price");
        return new JSONObject().put("itemid", goods.getString("itemid")).put("title", goods.getString("title"))
                .put("spec", goods.optString("spec")).put("yield", goods.optString("yield")).put("price", price)
                .put(unitKey, goods.optString("unit")).put("thumb", goods.getString("thumb"));
    }
}
