/*
 * Back-end stand-in: checks — ordering, records, reports and their result files (see Backend).
 *
 * Tables: "examines" (the catalogue: level "1" categories and level "2" items under their pid,
 * type "1" 检查 / "2" 检验), "check_orgs" (where checks are done: flag "0" near a hospital, "1" at
 * home), "check_offers" (an item at an org, with its price; the picker's rows), "check_orders" (one
 * order: patient, doctor, consultation, org, checkType, orderStatus 1 ordered / 2 reported,
 * startTime), "check_infos" (an order's items, with checkResult once reported), "check_files" (the
 * result files of a check_info, doctorFlag "0" until the doctor opened one), and "admissions" (the
 * consultations; also read by the consultation screens).
 *
 * - /PatientCheckInfo/checkList {doctorId, flag, patientId, pid?, type?, name?}: the offers of the
 *   orgs with that flag, filtered by category, type and name; status 1 for an item the patient has
 *   on an order not yet reported.
 * - /doctor/examine/enable {user_id}: the doctor's examine_enable.
 * - /examine/queryByTypeAndLevel {level, type}: the categories.
 * - /admission/get/details {patientId}: the patient's latest consultation.
 * - /PatientCheckInfo/addOrderAndCheckInfo [items]: stores one order per org and check type.
 * - /PatientCheckInfo/getCheckRecordForDoctor {doctorId, patientId, type check/checkValid, paging}.
 * - /PatientCheckInfo/getItemInfoForOrder, /thirdPartyAgency/getOrderById (form orderId).
 * - /thirdPartyAgency/getOrderListByDoctor {doctorId, orderStatus, userName, paging}.
 * - /checkReport/pathUrlList {id}, /checkReport/beenRead {id}; the files themselves are served at
 *   /checkReport/file?id=..&name=.. (the url ends with the file's name, so its suffix is the type).
 */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static com.obvatro.backend.Hospital.str;

class Checks {

    static void register(Backend backend) {
        backend.on("/PatientCheckInfo/checkList", (call, h) -> {
            String flag = call.get("flag", "");
            String pid = call.get("pid", "");
            String type = call.get("type", "");
            String name = call.get("name", "");
            String patientId = call.get("patientId", "");
            JsonArray out = new JsonArray();
            for (JsonElement e : h.table("check_offers")) {
                JsonObject offer = e.getAsJsonObject();
                JsonObject org = h.find("check_orgs", "orgId", str(offer, "orgId"));
                JsonObject item = h.find("examines", "id", str(offer, "itemId"));
                if (org == null || item == null || !flag.equals(str(org, "flag"))) continue;
                if (!pid.isEmpty() && !pid.equals(str(item, "pid"))) continue;
                if (!type.isEmpty() && !type.equals(str(item, "type"))) continue;
                if (!name.isEmpty() && !str(item, "name").contains(name)) continue;
                JsonObject row = new JsonObject();
                row.add("id", offer.get("id"));
                row.add("itemId", item.get("id"));
                row.add("itemName", item.get("name"));
                row.add("orgId", org.get("orgId"));
                row.add("price", offer.get("price"));
                row.addProperty("status", pending(h, patientId, str(item, "id")) ? 1 : 0);
                row.add("type", item.get("type"));
                out.add(row);
            }
            return Backend.ok(out);
        });
        backend.on("/doctor/examine/enable", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("user_id", ""));
            if (doctor == null) return Backend.fail(1, "医生不存在");
            return Backend.ok(doctor.has("examine_enable") && doctor.get("examine_enable").getAsBoolean());
        });
        backend.on("/examine/queryByTypeAndLevel", (call, h) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : h.table("examines")) {
                JsonObject row = e.getAsJsonObject();
                if (str(row, "level").equals(call.get("level", "")) && str(row, "type").equals(call.get("type", ""))) {
                    out.add(Hospital.pick(row, "id", "name", "price", "status"));
                }
            }
            return Backend.ok(out);
        });
        // The request names only the patient: the answer is the patient's open consultation with
        // the patient's doctor, or, when all have ended, the latest.
        backend.on("/admission/get/details", (call, h) -> {
            JsonObject patient = h.find("patients", "patient_id", call.get("patientId", ""));
            JsonObject latest = null;
            for (JsonElement e : h.table("admissions")) {
                JsonObject row = e.getAsJsonObject();
                if (patient == null || !str(row, "patientId").equals(str(patient, "patient_id"))
                        || !str(row, "doctorId").equals(str(patient, "doctor_id"))) continue;
                boolean open = !"2".equals(str(row, "status"));
                boolean latestOpen = latest != null && !"2".equals(str(latest, "status"));
                if (latest == null || open && !latestOpen
                        || open == latestOpen && row.get("createTime").getAsLong() > latest.get("createTime").getAsLong()) latest = row;
            }
            if (latest == null) return Backend.fail(1, "暂无问诊信息");
            return Backend.ok(latest);
        });
        backend.on("/PatientCheckInfo/addOrderAndCheckInfo", (call, h) -> addOrder(call, h));
        backend.on("/PatientCheckInfo/getCheckRecordForDoctor", (call, h) -> {
            String checkType = "checkValid".equals(call.get("type")) ? "2" : "1";
            JsonArray rows = new JsonArray();
            for (JsonObject order : orders(h)) {
                if (str(order, "doctorId").equals(call.get("doctorId", "")) && str(order, "patientId").equals(call.get("patientId", ""))
                        && str(order, "checkType").equals(checkType)) {
                    rows.add(record(h, order));
                }
            }
            return Backend.ok(call.page(rows, "pageIndex", "pageSize", 10));
        });
        backend.on("/PatientCheckInfo/getItemInfoForOrder", (call, h) -> {
            JsonArray out = new JsonArray();
            for (JsonObject info : infos(h, call.get("orderId", ""))) out.add(Hospital.pick(info, "checkItemName", "price"));
            return Backend.ok(out);
        });
        backend.on("/thirdPartyAgency/getOrderListByDoctor", (call, h) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject order : orders(h)) {
                JsonObject patient = h.find("patients", "patient_id", str(order, "patientId"));
                if (!str(order, "doctorId").equals(call.get("doctorId", "")) || !str(order, "orderStatus").equals(call.get("orderStatus", ""))
                        || !str(patient, "alias").contains(call.get("userName", ""))) continue;
                int unread = 0;
                for (JsonObject info : infos(h, str(order, "orderId"))) unread += unread(h, info);
                JsonObject row = new JsonObject();
                row.add("orderId", order.get("orderId"));
                row.add("userId", patient.get("patient_id"));
                row.add("userName", patient.get("alias"));
                row.add("faceImage", patient.get("face_img"));
                row.add("sex", patient.get("sex"));
                row.addProperty("age", Integer.parseInt(Patients.age(patient)));
                row.add("startTime", order.get("startTime"));
                row.addProperty("unReadReportCount", unread);
                rows.add(row);
            }
            return Backend.ok(call.page(rows, "pageIndex", "pageSize", 10));
        });
        backend.on("/thirdPartyAgency/getOrderById", (call, h) -> {
            if (h.find("check_orders", "orderId", call.get("orderId", "")) == null) return Backend.fail(1, "订单不存在");
            JsonArray list = new JsonArray();
            for (JsonObject info : infos(h, call.get("orderId", ""))) {
                JsonObject row = Hospital.pick(info, "id", "checkItemName", "checkResult");
                row.addProperty("checkItemReadFlagForDoctor", unread(h, info));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("patientCheckInfoList", list);
            return Backend.ok(data);
        });
        backend.on("/checkReport/pathUrlList", (call, h) -> {
            JsonArray out = new JsonArray();
            for (JsonObject file : files(h, call.get("id", ""))) {
                JsonObject row = Hospital.pick(file, "id", "doctorFlag");
                row.addProperty("pathUrl", "https://images.example/checkReport/file?id=" + str(file, "id") + "&name=" + str(file, "name"));
                out.add(row);
            }
            return Backend.ok(out);
        });
        backend.on("/checkReport/beenRead", (call, h) -> {
            JsonObject file = h.find("check_files", "id", call.get("id", ""));
            if (file == null) return Backend.fail(1, "文件不存在");
            file.addProperty("doctorFlag", "1");
            return Backend.ok("ok");
        });
        backend.on("/checkReport/file", (call, h) -> {
            JsonObject file = h.find("check_files", "id", call.get("id", ""));
            if (file == null || !str(file, "name").equals(call.get("name"))) return new MockResponse().setResponseCode(404);
            byte[] bytes = file.has("base64") ? Base64.getDecoder().decode(str(file, "base64"))
                    : str(file, "text").getBytes(StandardCharsets.UTF_8);
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
        });
    }

    /** Stores the posted items as one order per org and check type, priced from the org's offers. */
    private static Object addOrder(Call call, Hospital h) {
        if (call.json == null || !call.json.isJsonArray() || call.json.getAsJsonArray().size() == 0) {
            return Backend.fail(1, "请选择检查项目");
        }
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonElement e : call.json.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (h.find("patients", "patient_id", str(item, "patientId")) == null) return Backend.fail(1, "患者不存在");
            if (offer(h, str(item, "orgId"), str(item, "checkItemId")) == null) return Backend.fail(1, "检查项目不存在");
            groups.computeIfAbsent(str(item, "orgId") + "/" + str(item, "checkType"), k -> new ArrayList<>()).add(item);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        List<String> ids = new ArrayList<>();
        for (List<JsonObject> items : groups.values()) {
            JsonObject first = items.get(0);
            String orderId = String.valueOf(h.nextId("check_orders", "orderId"));
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("patientId", str(first, "patientId"));
            order.addProperty("doctorId", str(first, "doctorId"));
            order.addProperty("jiezhenId", str(first, "jiezhenId"));
            order.addProperty("orgId", str(first, "orgId"));
            order.addProperty("checkType", str(first, "checkType"));
            order.addProperty("orderStatus", 1);
            order.addProperty("startTime", now);
            h.table("check_orders").add(order);
            for (JsonObject item : items) {
                JsonObject info = new JsonObject();
                info.addProperty("id", h.nextId("check_infos", "id"));
                info.addProperty("orderId", orderId);
                info.add("checkItemId", item.get("checkItemId"));
                info.add("checkItemName", item.get("checkItemName"));
                info.add("price", offer(h, str(item, "orgId"), str(item, "checkItemId")).get("price"));
                info.addProperty("checkResult", "");
                h.table("check_infos").add(info);
            }
            ids.add(orderId);
        }
        return Backend.ok(String.join(",", ids));
    }

    private static JsonObject record(Hospital h, JsonObject order) {
        JsonObject patient = h.find("patients", "patient_id", str(order, "patientId"));
        JsonObject doctor = h.find("doctors", "doctor_id", str(order, "doctorId"));
        List<String> names = new ArrayList<>();
        for (JsonObject info : infos(h, str(order, "orderId"))) names.add(str(info, "checkItemName"));
        JsonObject row = new JsonObject();
        row.add("orderId", order.get("orderId"));
        row.add("patientName", patient.get("alias"));
        row.add("sex", patient.get("sex"));
        row.addProperty("age", Patients.age(patient));
        row.addProperty("productDesc", String.join("、", names));
        row.add("startTime", order.get("startTime"));
        row.add("officeName", doctor.get("keshi"));
        row.add("doctorName", doctor.get("name"));
        row.addProperty("title", "1".equals(str(order, "checkType")) ? "检查单" : "检验单");
        return row;
    }

    /** Whether the patient has the item on an order that is not reported yet. */
    private static boolean pending(Hospital h, String patientId, String itemId) {
        for (JsonObject order : orders(h)) {
            if (!str(order, "patientId").equals(patientId) || "2".equals(str(order, "orderStatus"))) continue;
            for (JsonObject info : infos(h, str(order, "orderId"))) {
                if (str(info, "checkItemId").equals(itemId)) return true;
            }
        }
        return false;
    }

    private static JsonObject offer(Hospital h, String orgId, String itemId) {
        for (JsonElement e : h.table("check_offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (str(offer, "orgId").equals(orgId) && str(offer, "itemId").equals(itemId)) return offer;
        }
        return null;
    }

    /** The orders, newest first. */
    private static List<JsonObject> orders(Hospital h) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : h.table("check_orders")) out.add(0, e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> infos(Hospital h, String orderId) {
        return rows(h, "check_infos", "orderId", orderId);
    }

    private static List<JsonObject> files(Hospital h, String infoId) {
        return rows(h, "check_files", "checkInfoId", infoId);
    }

    private static int unread(Hospital h, JsonObject info) {
        int n = 0;
        for (JsonObject file : files(h, str(info, "id"))) {
            if ("0".equals(str(file, "doctorFlag"))) n++;
        }
        return n;
    }

    private static List<JsonObject> rows(Hospital h, String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : h.table(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }
}
