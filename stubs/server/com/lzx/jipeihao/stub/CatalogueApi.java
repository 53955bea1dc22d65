/*
 * Part of the server stand-in (see StubServer): the product search, a Solr select over the goods
 * table.
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CatalogueApi {
    /** One term of q: field:*word* (the field contains word) or field:[... TO *] (the field has a value). */
    private static final Pattern TERM = Pattern.compile("(\\w+):(?:\\*([^*]*)\\*|\\[[^\\]]*\\])");

    static void register(final StubServer s) {
        final Store store = s.store;

        s.on("http://www.server.example:8100/solr/collection1/select", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject goods : store.table("goods"))
                if (matches(goods, r.param("q")))
                    found.add(goods);
            // sort: "price asc,sales desc"; the first key decides, the next breaks ties
            Comparator<JSONObject> order = null;
            for (String key : r.param("sort").split(",")) {
                String[] fieldDir = key.trim().split("\\s+");
                if (fieldDir.length < 2)
                    continue;
                Comparator<JSONObject> c = Comparator.comparingDouble(
                        g -> fieldDir[0].equals("price") ? price(g) : g.optDouble(fieldDir[0], 0));
                if (fieldDir[1].equals("desc"))
                    c = c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null)
                found.sort(order);
            int rows = r.has("rows") ? Integer.parseInt(r.param("rows")) : 10;
            int from = (r.has("start") ? Integer.parseInt(r.param("start")) : 0) * rows;
            JSONArray docs = new JSONArray();
            for (int i = from; i < Math.min(found.size(), from + rows); i++) {
                JSONObject g = found.get(i);
                docs.put(new JSONObject().put("itemid", g.getString("itemid")).put("title", g.getString("title"))
                        .put("brand", g.getString("brand")).put("minimum", g.getInt("minimum"))
                        .put("unit", g.getString("unit")).put("spec", g.getString("spec"))
                        .put("yield", g.getString("yield")).put("price", price(g)).put("thumb", g.getString("thumb")));
            }
            return new JSONObject().put("response", new JSONObject().put("numFound", found.size()).put("start", from)
                    .put("docs", docs));
        });
    }

    /** Any term of q may match. */
    private static boolean matches(JSONObject goods, String q) {
        Matcher m = TERM.matcher(q);
        while (m.find()) {
            String value = goods.optString(m.group(1));
            if (m.group(2) != null ? value.contains(m.group(2)) : !value.isEmpty())
                return true;
        }
        return false;
    }

    /** The price in the app's default area (200), or the first price. */
    static double price(JSONObject goods) {
        JSONArray prices = goods.optJSONArray("prices");
        for (int i = 0; i < prices.length(); i++)
            if (prices.optJSONObject(i).optString("areaId").equals("200"))
                return prices.optJSONObject(i).optDouble("price");
        return prices.optJSONObject(0).optDouble("price");
    }
}
