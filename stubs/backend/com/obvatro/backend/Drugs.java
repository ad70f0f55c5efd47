/*
 * Back-end stand-in: the drug catalogue and the doctor's common drugs (see Backend).
 * Table drugs: yaopin_type 1 western, 2 TCM granules (herbal), 3 decoction pieces; stock is what
 * a prescription may take. Pages (code 1 = success): category.php?act=cat_index (categories with
 * their drug count), goods.php?act=goods_list&cat_id= (page/pagenum, optional keyword),
 * goods.php?act=goods_info&goods_id=. JSON API: /common/drug/get {user_id, pageIndex, pageSize,
 * catType "tcm" (type 2, or yaopin_type "3")}, /common/drug/add {user_id, goods_id}.
 * Prescriptions answers prescription.php's catalogue acts (yaoGoods, search, ypSearch) with list().
 */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves the drug catalogue and the doctor's common-drug calls from the in-memory Hospital tables.
 * The category list counts each category's drugs. goods.php gives either one drug's details or a
 * category's rows, filtered by a name keyword and paged. /common/drug/get pages one doctor's
 * common drugs of a single type, and /common/drug/add appends a doctor-drug pair unless either is
 * unknown or the pair is already listed.
 */
class Drugs {

    /** The fields of a catalogue row (the app's HotDrug / DrugList / TcmStateList). */
    static final String[] ROW = {"goods_id", "goods_name", "guige", "shop_price", "danwei", "otc", "goods_grade",
            "goods_thumb", "sort_order", "fuyongtianshu"};
    static final String[] DETAILS = {"goods_id", "goods_name", "tongyongmingchen", "guige", "shop_price", "danwei", "otc",
            "chengfen", "xingzhuang", "goods_brief", "jixingcheng", "jinji", "zhuyishixiang", "buliangfanying",
            "hanyupinyin", "original_img"};

    static void register(Backend backend) {
        backend.on("/app_api/category.php", (call, h) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : h.table("drug_categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("count", String.valueOf(h.rows("drugs", "cat_id", c.get("cat_id").getAsString()).size()));
                out.add(c);
            }
            return Backend.php(1, "ok", out);
        });
        backend.on("/app_api/goods.php", (call, h) -> {
            if ("goods_info".equals(call.get("act"))) {
                JsonObject drug = h.find("drugs", "goods_id", call.get("goods_id", ""));
                if (drug == null) return Backend.php(0, "药品不存在", null);
                return Backend.php(1, "ok", Hospital.pick(drug, DETAILS));
            }
            JsonArray rows = new JsonArray();
            String keyword = call.get("keyword", "");
            for (JsonElement e : h.rows("drugs", "cat_id", call.get("cat_id", ""))) {
                if (!name(e).contains(keyword)) continue;
                JsonObject row = Hospital.pick(e.getAsJsonObject(), ROW);
                row.addProperty("goods_thumb", "https://images.example/" + row.get("goods_thumb").getAsString());
                rows.add(row);
            }
            return Backend.php(1, "ok", Patients.page(rows, call));
        });
        backend.on("/common/drug/get", (call, h) -> {
            String type = "tcm".equals(call.get("catType")) ? call.get("yaopin_type", "2") : "1";
            JsonArray rows = new JsonArray();
            for (JsonElement e : h.table("common_drugs")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject drug = h.find("drugs", "goods_id", c.get("goods_id").getAsString());
                if (c.get("doctor_id").getAsString().equals(call.get("user_id")) && type.equals(drug.get("yaopin_type").getAsString())) {
                    rows.add(Hospital.pick(drug, ROW));
                }
            }
            int size = call.getInt("pageSize", 20);
            int from = (call.getInt("pageIndex", 1) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(rows.size(), from + size); i++) page.add(rows.get(i));
            JsonObject data = new JsonObject();
            data.add("list", page);
            return Backend.ok(data);
        });
        backend.on("/common/drug/add", (call, h) -> {
            String doctor = call.get("user_id", "");
            String goods = call.get("goods_id", "");
            if (h.find("doctors", "doctor_id", doctor) == null || h.find("drugs", "goods_id", goods) == null) {
                return Backend.fail(1, "药品或医生不存在");
            }
            for (JsonElement e : h.table("common_drugs")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("doctor_id").getAsString().equals(doctor) && c.get("goods_id").getAsString().equals(goods)) {
                    return Backend.fail(1, "已在常用药中");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("doctor_id", doctor);
            row.addProperty("goods_id", goods);
            h.table("common_drugs").add(row);
            return Backend.ok("添加成功");
        });
    }

    /** The catalogue rows of one yaopin_type whose name holds the keyword. */
    static JsonArray list(Hospital h, String type, String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement e : h.rows("drugs", "yaopin_type", type)) {
            if (name(e).contains(keyword)) out.add(Hospital.pick(e.getAsJsonObject(), ROW));
        }
        return out;
    }

    private static String name(JsonElement drug) {
        return drug.getAsJsonObject().get("goods_name").getAsString();
    }
}
