/*
 * Back-end stand-in: prescription sheets, records, templates and pending orders (see Backend).
 * Tables prescriptions (chufang_type 1 western, 2 herbal, 3 decoction; type 3 western sheet,
 * 4 TCM sheet, 1 handwritten, 2 photo), templates, pending_orders, usage; doctors.sign_img.
 * Pages (code 200 = success):
 * - prescription.php act=getInfo {userId, doctorId}: the sheet header (next code, time in epoch s,
 *   userInfo, doctorInfo); chufang_list {doctorId, userId, chufangType, page, pageLimit}: that
 *   patient's records, newest first (chufang_list_all: from every doctor); chufang_info {chufangId}; yaoGoods / ypSearch {yaopinType,
 *   page, pageLimit, keyword} and search {keyword; western; no "data" when nothing matches}: the
 *   catalogue (Drugs); postInfo: a handwritten (form, data JSON) or photo (multipart file "data")
 *   prescription; kaiChufang: a TCM sheet (chufangType 2|3, numNumber 付数).
 * - chufang.php act=chufang {user_id}: the western sheet header; chufang_info {chufangId};
 *   add_chufang (multipart, file qianming): a western sheet; dai_chufang_detail {order_id}.
 * - chufangji.php act=moban_list {doctor_id}: templates grouped by kind; moban_info {moban_id,
 *   user_id}; moban_add: the tip for adding templates.
 * Sheets are checked (patient, diagnosis, drugs, signature file for western, the drug total sent)
 * and each drug's stock (total x 付数); a drug short of stock is refused with data.goods_id; a stored sheet takes its
 * drugs from stock and closes its pending order.
 * JSON API (code 0): /usage/get, /sign/get {doctorId}, /moban/get {doctor_id, yaopin_type,
 * pageIndex, pageSize}, /moban/add {doctor_id, moban_name, yaopin_type, goodsIdList},
 * /moban/delete {doctor_id, moban_id}, /prescription/get/mine {doctor_id, pageIndex, pageSize}.
 */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

class Prescriptions {

    static final String[] KINDS = {"", "西药", "中药颗粒剂", "中药饮片"};

    static void register(Backend backend) {
        backend.on("/app_api/prescription.php", (call, h) -> {
            switch (call.get("act", "")) {
                case "getInfo": return getInfo(call, h);
                case "chufang_list": return list(call, h, false);
                case "chufang_list_all": return list(call, h, true);
                case "chufang_info": return info(call, h);
                case "yaoGoods":
                case "ypSearch":
                    return Backend.php(200, "ok", page(Drugs.list(h, call.get("yaopinType", "1"), call.get("keyword", "")), call));
                case "search": {
                    JsonArray found = Drugs.list(h, "1", call.get("keyword", ""));
                    return Backend.php(200, found.size() == 0 ? "暂无数据" : "ok", found.size() == 0 ? null : found);
                }
                case "postInfo": return store(call, h, "1", call.get("type"), call.get("data", ""), 1);
                case "kaiChufang": return store(call, h, call.get("chufangType"), "4", call.get("data", ""), call.getInt("numNumber", 1));
                default: return Backend.php(400, "未知操作", null);
            }
        });
        backend.on("/app_api/chufang.php", (call, h) -> {
            switch (call.get("act", "")) {
                case "chufang": {
                    JsonObject patient = h.find("patients", "patient_id", call.get("user_id", ""));
                    if (patient == null) return Backend.php(400, "患者不存在", null);
                    JsonObject data = header(h, patient);
                    data.addProperty("cf_nub", nextCode(h));
                    return Backend.php(200, "ok", data);
                }
                case "chufang_info": return info(call, h);
                case "add_chufang": return store(call, h, "1", "3", call.get("data", ""), 1);
                case "dai_chufang_detail": {
                    JsonObject order = h.find("pending_orders", "order_id", call.get("order_id", ""));
                    if (order == null) return Backend.php(400, "订单不存在", null);
                    JsonObject data = header(h, h.find("patients", "patient_id", order.get("user_id").getAsString()));
                    data.addProperty("cf_nub", nextCode(h));
                    data.add("zhenduan", order.get("diagnosis"));
                    JsonArray goods = new JsonArray();
                    BigDecimal price = BigDecimal.ZERO;
                    for (JsonElement e : order.getAsJsonArray("goods")) {
                        JsonObject g = e.getAsJsonObject();
                        JsonObject row = Hospital.pick(h.find("drugs", "goods_id", g.get("goods_id").getAsString()), Drugs.ROW);
                        row.add("goods_number", g.get("goods_number"));
                        price = price.add(new BigDecimal(row.get("shop_price").getAsString()).multiply(new BigDecimal(g.get("goods_number").getAsString())));
                        goods.add(row);
                    }
                    data.add("goods_list", goods);
                    data.addProperty("price", price.toPlainString());
                    return Backend.php(200, "ok", data);
                }
                default: return Backend.php(400, "未知操作", null);
            }
        });
        backend.on("/app_api/chufangji.php", (call, h) -> {
            String doctor = call.get("doctor_id", call.get("doctorId", ""));
            switch (call.get("act", "")) {
                case "moban_list": {
                    JsonArray groups = new JsonArray();
                    for (int type = 1; type <= 3; type++) {
                        JsonArray list = new JsonArray();
                        for (JsonObject t : templates(h, doctor, String.valueOf(type))) {
                            JsonObject row = Hospital.pick(t, "moban_id", "moban_name", "create_time");
                            row.addProperty("moban_describe", names(h, t));
                            row.addProperty("moban_type", KINDS[type]);
                            row.add("user_name", h.find("doctors", "doctor_id", doctor).get("name"));
                            list.add(row);
                        }
                        if (list.size() == 0) continue;
                        JsonObject group = new JsonObject();
                        group.addProperty("type_id", String.valueOf(type));
                        group.addProperty("type_name", KINDS[type]);
                        group.add("moban_list", list);
                        groups.add(group);
                    }
                    return Backend.php(200, "ok", groups);
                }
                case "moban_add": {
                    JsonObject data = new JsonObject();
                    data.addProperty("param", "您已有" + templates(h, doctor, null).size()
                            + "个处方集。新建处方集：在开处方页的“处方集”中点“新建处方”，选好药品后保存。");
                    return Backend.php(200, "ok", data);
                }
                case "moban_info": {
                    JsonObject t = h.find("templates", "moban_id", call.get("moban_id", ""));
                    JsonObject patient = h.find("patients", "patient_id", call.get("user_id", ""));
                    if (t == null || patient == null) return Backend.php(400, "处方集不存在", null);
                    JsonObject data = header(h, patient);
                    data.addProperty("cf_nub", nextCode(h));
                    data.addProperty("type", KINDS[t.get("yaopin_type").getAsInt()]);
                    JsonArray goods = new JsonArray();
                    for (JsonElement id : t.getAsJsonArray("goods")) {
                        goods.add(Hospital.pick(h.find("drugs", "goods_id", id.getAsString()), Drugs.ROW));
                    }
                    data.add("good_list", goods);
                    return Backend.php(200, "ok", data);
                }
                default: return Backend.php(400, "未知操作", null);
            }
        });
        backend.on("/usage/get", (call, h) -> {
            JsonObject data = new JsonObject();
            for (String kind : new String[]{"unit", "unitTcm", "term", "frequency"}) data.add(kind, new JsonArray());
            for (JsonElement e : h.table("usage")) {
                JsonObject row = e.getAsJsonObject();
                data.getAsJsonArray(row.get("kind").getAsString()).add(Hospital.pick(row, "value"));
            }
            return Backend.ok(data);
        });
        backend.on("/sign/get", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("doctorId", ""));
            if (doctor == null) return Backend.fail(1, "医生不存在");
            JsonObject data = new JsonObject();
            if (doctor.has("sign_img")) data.add("signImg", doctor.get("sign_img"));
            return Backend.ok(data);
        });
        backend.on("/moban/get", (call, h) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject t : templates(h, call.get("doctor_id", ""), call.get("yaopin_type", "1"))) {
                JsonObject row = new JsonObject();
                row.addProperty("moban_id", t.get("moban_id").getAsInt());
                row.add("moban_name", t.get("moban_name"));
                JsonArray goods = new JsonArray();
                for (JsonElement id : t.getAsJsonArray("goods")) {
                    goods.add(Hospital.pick(h.find("drugs", "goods_id", id.getAsString()), "goods_name", "guige", "danwei"));
                }
                row.add("goodsList", goods);
                rows.add(row);
            }
            return Backend.ok(call.page(rows, "pageIndex", "pageSize", rows.size()));
        });
        backend.on("/moban/add", (call, h) -> {
            JsonArray ids = call.jsonObject().getAsJsonArray("goodsIdList");
            if (call.get("moban_name", "").isEmpty() || ids == null || ids.size() == 0) return Backend.fail(1, "请填写名称并选择药品");
            JsonArray goods = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject drug = h.find("drugs", "goods_id", id.getAsString());
                if (drug == null || !drug.get("yaopin_type").getAsString().equals(call.get("yaopin_type"))) {
                    return Backend.fail(1, "药品不存在：" + id.getAsString());
                }
                goods.add(id.getAsString());
            }
            JsonObject t = new JsonObject();
            t.addProperty("moban_id", String.valueOf(h.nextId("templates", "moban_id")));
            t.addProperty("doctor_id", call.get("doctor_id"));
            t.addProperty("moban_name", call.get("moban_name"));
            t.addProperty("yaopin_type", call.get("yaopin_type"));
            t.add("goods", goods);
            t.addProperty("create_time", LocalDate.now().toString());
            h.table("templates").add(t);
            return Backend.ok("保存成功");
        });
        backend.on("/moban/delete", (call, h) -> {
            JsonArray all = h.table("templates");
            for (int i = 0; i < all.size(); i++) {
                JsonObject t = all.get(i).getAsJsonObject();
                if (t.get("moban_id").getAsString().equals(call.get("moban_id")) && t.get("doctor_id").getAsString().equals(call.get("doctor_id"))) {
                    all.remove(i);
                    return Backend.ok("删除成功");
                }
            }
            return Backend.fail(1, "处方集不存在");
        });
        backend.on("/prescription/get/mine", (call, h) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : h.table("pending_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("doctor_id").getAsString().equals(call.get("doctor_id")) || !"wait".equals(o.get("status").getAsString())) continue;
                JsonObject patient = h.find("patients", "patient_id", o.get("user_id").getAsString());
                JsonObject row = Hospital.pick(o, "order_id", "user_id", "add_time");
                row.add("user_name", patient.get("alias"));
                row.addProperty("sex", sex(patient));
                row.addProperty("age", Integer.parseInt(Patients.age(patient)));
                rows.add(row);
            }
            return Backend.ok(call.page(rows, "pageIndex", "pageSize", 15));
        });
    }

    /** Stores a sheet after checking it; a drug short of stock is refused with its goods_id. */
    private static JsonObject store(Call call, Hospital h, String chufangType, String type, String rawData, int times) {
        JsonObject patient = h.find("patients", "patient_id", call.get("userId", call.get("user_id", "")));
        String doctor = call.get("doctorId", call.get("doctor_id", ""));
        if (patient == null || h.find("doctors", "doctor_id", doctor) == null) return Backend.php(400, "患者或医生不存在", null);
        if (call.get("diagnosis", "").isEmpty()) return Backend.php(400, "请填写诊断", null);
        boolean photo = "2".equals(type);
        String file = call.get("3".equals(type) ? "qianming" : "data", "");
        if (("3".equals(type) || photo) && (file.isEmpty() || file.endsWith(":0"))) return Backend.php(400, photo ? "请上传处方照片" : "请签名", null);
        JsonArray rows = photo ? new JsonArray() : JsonParser.parseString(decode(rawData)).getAsJsonArray();
        if (!photo && rows.size() == 0) return Backend.php(400, "请添加药品", null);
        boolean catalogue = "3".equals(type) || "4".equals(type);
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (!catalogue) continue;
            JsonObject drug = h.find("drugs", "goods_id", row.get("id").getAsString());
            int need = Integer.parseInt(row.get("total").getAsString()) * times;
            if (drug == null || drug.get("stock").getAsInt() < need) {
                JsonObject data = new JsonObject();
                data.add("goods_id", row.get("id"));
                return Backend.php(201, row.get("name").getAsString() + "库存不足", data);
            }
            row.add("dan_price", drug.get("shop_price"));
            sum = sum.add(new BigDecimal(drug.get("shop_price").getAsString()).multiply(new BigDecimal(need)));
        }
        String sent = call.get("yaopinPrice", call.get("yaopin_price", ""));
        if (catalogue && !sent.isEmpty() && new BigDecimal(sent).compareTo(sum) != 0) return Backend.php(400, "药品总价有误", null);
        for (JsonElement e : catalogue ? rows : new JsonArray()) {
            JsonObject drug = h.find("drugs", "goods_id", e.getAsJsonObject().get("id").getAsString());
            drug.addProperty("stock", drug.get("stock").getAsInt() - Integer.parseInt(e.getAsJsonObject().get("total").getAsString()) * times);
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(h.nextId("prescriptions", "id")));
        p.addProperty("code", call.get("code", nextCode(h)));
        p.addProperty("doctor_id", doctor);
        p.addProperty("hospital_id", call.get("hospitalId", call.get("hospital_id", "")));
        p.add("user_id", patient.get("patient_id"));
        p.addProperty("chufang_type", chufangType);
        p.addProperty("type", type);
        p.addProperty("time", LocalDate.now().toString());
        p.addProperty("diagnosis", call.get("diagnosis"));
        p.addProperty("doctor_advice", call.get("doctorAdvice", call.get("doctor_advice", "")));
        String fee = call.get("zhenJin", "0");
        p.addProperty("zhenjin", new BigDecimal(fee).setScale(2).toPlainString());
        p.addProperty("yaopin_price", sum.setScale(2).toPlainString());
        p.addProperty("price", sum.add(new BigDecimal(fee)).setScale(2).toPlainString());
        if ("4".equals(type)) {
            p.addProperty("num_number", String.valueOf(times));
            p.addProperty("yongfa_yongliang", call.get("yongfaYongliang", ""));
        }
        if (photo) p.addProperty("photo", call.get("data"));
        if ("3".equals(type)) p.addProperty("qianming", call.get("qianming"));
        p.add("data", rows);
        h.table("prescriptions").add(p);
        JsonObject order = h.find("pending_orders", "order_id", call.get("order_id", ""));
        if (order != null) order.addProperty("status", "done");
        return Backend.php(200, "开方成功", null);
    }

    private static JsonObject getInfo(Call call, Hospital h) {
        JsonObject patient = h.find("patients", "patient_id", call.get("userId", ""));
        JsonObject doctor = h.find("doctors", "doctor_id", call.get("doctorId", ""));
        if (patient == null || doctor == null) return Backend.php(400, "患者或医生不存在", null);
        JsonObject user = new JsonObject();
        user.add("userName", patient.get("alias"));
        user.addProperty("userSex", sex(patient));
        user.add("userBirthday", patient.get("birthday"));
        JsonObject doc = new JsonObject();
        doc.add("doctorName", doctor.get("name"));
        doc.add("hospital_id", doctor.get("hospital_id"));
        JsonObject data = new JsonObject();
        data.addProperty("code", nextCode(h));
        data.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.add("userInfo", user);
        data.add("doctorInfo", doc);
        return Backend.php(200, "ok", data);
    }

    /** The patient's prescriptions of the kind, newest first: the signed-in doctor's, or every doctor's. */
    private static JsonObject list(Call call, Hospital h, boolean everyDoctor) {
        JsonObject patient = h.find("patients", "patient_id", call.get("userId", ""));
        JsonArray rows = new JsonArray();
        JsonArray all = h.table("prescriptions");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if (!everyDoctor && !p.get("doctor_id").getAsString().equals(call.get("doctorId")) || !p.get("user_id").getAsString().equals(call.get("userId"))
                    || !p.get("chufang_type").getAsString().equals(call.get("chufangType"))) continue;
            JsonObject row = Hospital.pick(p, "id", "time", "diagnosis", "yaopin_price", "zhenjin", "price");
            row.add("name", patient.get("alias"));
            StringBuilder names = new StringBuilder();
            for (JsonElement d : p.getAsJsonArray("data")) names.append(d.getAsJsonObject().get("name").getAsString()).append(',');
            row.addProperty("data", names.toString());
            rows.add(row);
        }
        return Backend.php(200, "ok", page(rows, call));
    }

    private static JsonObject info(Call call, Hospital h) {
        JsonObject p = h.find("prescriptions", "id", call.get("chufangId", ""));
        if (p == null) return Backend.php(400, "处方不存在", null);
        JsonObject patient = h.find("patients", "patient_id", p.get("user_id").getAsString());
        JsonObject data = p.deepCopy();
        data.add("user_name", patient.get("alias"));
        data.addProperty("user_sex", sex(patient));
        data.addProperty("age", Patients.age(patient));
        data.add("doctor_name", h.find("doctors", "doctor_id", p.get("doctor_id").getAsString()).get("name"));
        return Backend.php(200, "ok", data);
    }

    /** The patient part of a sheet header: name, sex, age, today. */
    private static JsonObject header(Hospital h, JsonObject patient) {
        JsonObject data = new JsonObject();
        data.add("hospital", h.table("hospitals").get(0).getAsJsonObject().get("hospital_name"));
        data.add("name", patient.get("alias"));
        data.addProperty("sex", sex(patient));
        data.addProperty("age", Patients.age(patient));
        data.addProperty("time", LocalDate.now().toString());
        return data;
    }

    private static java.util.List<JsonObject> templates(Hospital h, String doctor, String type) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : h.table("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("doctor_id").getAsString().equals(doctor) && (type == null || t.get("yaopin_type").getAsString().equals(type))) out.add(t);
        }
        return out;
    }

    private static String names(Hospital h, JsonObject template) {
        StringBuilder out = new StringBuilder();
        for (JsonElement id : template.getAsJsonArray("goods")) {
            if (out.length() > 0) out.append('、');
            out.append(h.find("drugs", "goods_id", id.getAsString()).get("goods_name").getAsString());
        }
        return out.toString();
    }

    /** The next prescription number: CF, today, and the next record id. */
    private static String nextCode(Hospital h) {
        return "CF" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", h.nextId("prescriptions", "id"));
    }

    private static String sex(JsonObject patient) {
        return "2".equals(patient.get("sex").getAsString()) ? "女" : "男";
    }

    /** The data field as sent: JSON, or JSON that the app URL-encoded once more. */
    private static String decode(String data) {
        if (data.startsWith("[")) return data;
        try {
            return URLDecoder.decode(data, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray page(JsonArray rows, Call call) {
        return call.page(rows, "page", "pageLimit", rows.size());
    }
}
