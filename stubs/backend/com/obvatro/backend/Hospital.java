/* Back-end stand-in: the hospital's data, in memory (see Backend). */
package com.obvatro.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Hospital {

    static final Gson GSON = new Gson();

    private JsonObject data;
    /** The last SMS code sent to each mobile number, the latest last. */
    public final Map<String, String> sms = new LinkedHashMap<>();
    private int nextCode = 100000;

    Hospital(JsonObject seed) {
        seed(seed);
    }

    void seed(JsonObject seed) {
        data = seed;
        sms.clear();
    }

    /** A table, made when first asked for. */
    public JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The first row of the table whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** The rows of the table whose field has the value, in table order. */
    public JsonArray rows(String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement row : table(table)) {
            if (value.equals(str(row.getAsJsonObject(), field))) out.add(row);
        }
        return out;
    }

    /** Page "index" (from 1) of "size" rows. */
    public static JsonArray page(JsonArray rows, int index, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (index - 1) * size); i < Math.min(rows.size(), index * size); i++) out.add(rows.get(i));
        return out;
    }

    /** The field as text, "" when the row or the field is missing. */
    public static String str(JsonObject row, String field) {
        return row == null || !row.has(field) || row.get(field).isJsonNull() ? "" : row.get(field).getAsString();
    }

    /** One more than the largest numeric id in the table's field. */
    public int nextId(String table, String field) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(field)) max = Math.max(max, Integer.parseInt(o.get(field).getAsString()));
        }
        return max + 1;
    }

    /** Sends (records) an SMS code to the number and gives it. */
    public String sendSms(String mobile) {
        String code = String.valueOf(nextCode++);
        sms.remove(mobile);
        sms.put(mobile, code);
        return code;
    }

    /** A copy of the row with only the named fields. */
    public static JsonObject pick(JsonObject row, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (row.has(f)) out.add(f, row.get(f));
        }
        return out;
    }
}
