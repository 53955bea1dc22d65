/*
 * Part of the server stand-in (see StubServer): its state in memory, as tables of JSON rows,
 * each seeded from stubs/server/seed/<table>.json when first used.
 */
package com.lzx.jipeihao.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private static final File SEED = new File(System.getProperty("stub.seed", "stubs/server/seed"));
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int lastId = 5000;

    /** The rows of a table; a table without a seed file starts empty. */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            File file = new File(SEED, name + ".json");
            if (file.exists()) {
                try {
                    JSONArray seed = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    for (int i = 0; i < seed.length(); i++)
                        rows.add(seed.getJSONObject(i));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("bad seed " + file, e);
                }
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows whose field, read as text, equals value. */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table))
            if (row.optString(field).equals(String.valueOf(value)))
                found.add(row);
        return found;
    }

    /** The first row whose field equals value, or null. */
    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A new id, above every seeded one. */
    public int nextId() {
        return ++lastId;
    }

    /** The account whose username or mobile is account, or null. */
    public JSONObject user(String account) {
        JSONObject user = find("users", "username", account);
        return user != null ? user : find("users", "mobile", account);
    }
}
