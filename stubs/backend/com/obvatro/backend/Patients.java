/* Back-end stand-in: the doctor's patients (see Backend). */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Patients {

    static void register(Backend backend) {
        // The doctor's patients, page by page (page from 1).
        backend.on("/app_api/patient_list.php", (call, h) -> Backend.php(0, "ok", page(mine(h, call.get("doctor_id", "")), call)));
        // With a keyword: the doctor's patients whose name holds it; without: all of them, paged.
        backend.on("/app_api/patient_search.php", (call, h) -> {
            JsonArray mine = mine(h, call.get("doctor_id", ""));
            String keyword = call.get("keyword");
            if (keyword == null) return Backend.php(0, "ok", page(mine, call));
            JsonArray found = new JsonArray();
            for (JsonElement p : mine) {
                if (p.getAsJsonObject().get("alias").getAsString().contains(keyword)) found.add(p);
            }
            return Backend.php(0, "ok", found);
        });
    }

    static JsonArray mine(Hospital h, String doctorId) {
        JsonArray out = new JsonArray();
        for (JsonElement p : h.table("patients")) {
            JsonObject row = p.getAsJsonObject();
            if (row.get("doctor_id").getAsString().equals(doctorId)) out.add(row);
        }
        return out;
    }

    /** The rows of page "page" (from 1) of "pagenum" rows. */
    static JsonArray page(JsonArray rows, Call call) {
        int size = call.getInt("pagenum", rows.size());
        int from = (call.getInt("page", 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(rows.get(i));
        return out;
    }
}
