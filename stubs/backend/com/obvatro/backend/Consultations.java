/*
 * Back-end stand-in: consultations (picture, phone and video), the doctor's messages, saved advice
 * and the relay of chat messages to the patient (see Backend).
 *
 * Tables: "admissions" (one consultation: patientId, doctorId, type picture / voice / video,
 * status 0 去预约 (picture: not yet accepted), 1 accepted, 3 待接诊 (appointment set), 2 已接诊
 * (ended, with its advice), amount, duration, the patient's age then, createTime and
 * appointmentTime in seconds; Checks serves it as /admission/get/details too), "notices" (the
 * doctor's notices: doctorId, orderId of a consultation or none, type system / pay / picture /
 * voice / video / check, title, content, createTime, readFlag), "advices" (a doctor's saved
 * advice), "relays" (the relay numbers given for phone calls) and "relayed" (chat messages
 * relayed to the patient's WeChat).
 *
 * - /admission/query {doctorId, type, status?, pageIndex, pageSize}: the doctor's consultations of
 *   the type (and status), newest first, with the patient's fields and hasDot (unread
 *   messages of the consultation); alreadyCount / waitCount: how many of the type are 待接诊 (3) /
 *   去预约 (0).
 * - /message/home/page/info {user_id}: pictureCount (picture consultations not yet accepted),
 *   voiceCount / videoCount (waiting: 0 or 3), reportCount (result files the doctor has not
 *   opened, of the doctor's check orders).
 * - /message/unReadCount {user_id}, /message/query {user_id, paging}: the doctor's unread
 *   messages, the messages newest first.
 * - /message/read {user_id, id} one message, or {user_id, orderId} every message of a consultation.
 * - /admission/picture/start {id}: accepts a picture consultation (0 → 1).
 * - /admission/call/start {id}: a phone consultation's relay number (kept in "relays").
 * - /admission/appointment {appointmentTime, id}: sets the time; 去预约 becomes 待接诊.
 * - /admission/advice {advice, id}: ends the consultation (→ 2) with the advice.
 * - /advice/list {user_id, paging}, /advice/add {user_id, advice}.
 * - /weixin/message/send {from_id, to_id, content}: stored in "relayed".
 * A consultation that has ended refuses calls, times and a second end: 问诊已结束.
 */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.obvatro.backend.Hospital.str;

class Consultations {

    static void register(Backend backend) {
        backend.on("/admission/query", (call, h) -> {
            String doctorId = call.get("doctorId", "");
            String type = call.get("type", "");
            String status = call.get("status", "");
            JsonArray rows = new JsonArray();
            int already = 0;
            int wait = 0;
            for (JsonObject a : newestFirst(h, "admissions")) {
                if (!str(a, "doctorId").equals(doctorId) || !str(a, "type").equals(type)) continue;
                if ("3".equals(str(a, "status"))) already++;
                if ("0".equals(str(a, "status"))) wait++;
                if (status.isEmpty() || status.equals(str(a, "status"))) rows.add(row(h, a));
            }
            JsonObject data = new JsonObject();
            data.addProperty("alreadyCount", already);
            data.addProperty("waitCount", wait);
            data.add("list", call.page(rows, "pageIndex", "pageSize", 10));
            return Backend.ok(data);
        });
        backend.on("/message/home/page/info", (call, h) -> {
            String doctorId = call.get("user_id", "");
            int picture = 0;
            int voice = 0;
            int video = 0;
            for (JsonElement e : h.table("admissions")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "doctorId").equals(doctorId)) continue;
                String status = str(a, "status");
                if ("picture".equals(str(a, "type")) && "0".equals(status)) picture++;
                boolean waiting = "0".equals(status) || "3".equals(status);
                if ("voice".equals(str(a, "type")) && waiting) voice++;
                if ("video".equals(str(a, "type")) && waiting) video++;
            }
            int reports = 0;
            for (JsonElement f : h.table("check_files")) {
                JsonObject file = f.getAsJsonObject();
                JsonObject info = h.find("check_infos", "id", str(file, "checkInfoId"));
                JsonObject order = info == null ? null : h.find("check_orders", "orderId", str(info, "orderId"));
                if (order != null && str(order, "doctorId").equals(doctorId) && "0".equals(str(file, "doctorFlag"))) reports++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("pictureCount", picture);
            data.addProperty("voiceCount", voice);
            data.addProperty("videoCount", video);
            data.addProperty("reportCount", reports);
            return Backend.ok(data);
        });
        backend.on("/message/unReadCount", (call, h) -> {
            int count = 0;
            for (JsonObject m : messages(h, call.get("user_id", ""))) {
                if (!m.get("readFlag").getAsBoolean()) count++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            return Backend.ok(data);
        });
        backend.on("/message/query", (call, h) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject m : messages(h, call.get("user_id", ""))) {
                rows.add(Hospital.pick(m, "id", "title", "content", "type", "createTime", "readFlag"));
            }
            JsonObject data = new JsonObject();
            data.add("list", call.page(rows, "pageIndex", "pageSize", 10));
            return Backend.ok(data);
        });
        backend.on("/message/read", (call, h) -> {
            String id = call.get("id", "");
            String orderId = call.get("orderId", "");
            int marked = 0;
            for (JsonObject m : messages(h, call.get("user_id", ""))) {
                if (!id.isEmpty() ? str(m, "id").equals(id) : !orderId.isEmpty() && str(m, "orderId").equals(orderId)) {
                    m.addProperty("readFlag", true);
                    marked++;
                }
            }
            if (!id.isEmpty() && marked == 0) return Backend.fail(1, "消息不存在");
            return Backend.ok("ok");
        });
        backend.on("/admission/picture/start", (call, h) -> {
            JsonObject a = h.find("admissions", "id", call.get("id", ""));
            if (a == null || !"picture".equals(str(a, "type"))) return Backend.fail(1, "问诊不存在");
            if ("2".equals(str(a, "status"))) return Backend.fail(1, "问诊已结束");
            a.addProperty("status", 1);
            return Backend.ok("ok");
        });
        backend.on("/admission/call/start", (call, h) -> {
            JsonObject a = h.find("admissions", "id", call.get("id", ""));
            if (a == null || !"voice".equals(str(a, "type"))) return Backend.fail(1, "问诊不存在");
            if ("2".equals(str(a, "status"))) return Backend.fail(1, "问诊已结束");
            JsonObject relay = h.find("relays", "admissionId", str(a, "id"));
            if (relay == null) {
                // A number of the relay pool, bound to the doctor's and the patient's phones.
                relay = new JsonObject();
                relay.addProperty("admissionId", str(a, "id"));
                relay.addProperty("relationNum", String.format("1710000%04d", 1 + h.table("relays").size()));
                relay.add("caller", h.find("doctors", "doctor_id", str(a, "doctorId")).get("mobile"));
                relay.add("callee", h.find("patients", "patient_id", str(a, "patientId")).get("mobile_phone"));
                h.table("relays").add(relay);
            }
            return Backend.ok(Hospital.pick(relay, "relationNum"));
        });
        backend.on("/admission/appointment", (call, h) -> {
            JsonObject a = h.find("admissions", "id", call.get("id", ""));
            if (a == null) return Backend.fail(1, "问诊不存在");
            if ("2".equals(str(a, "status"))) return Backend.fail(1, "问诊已结束");
            a.addProperty("appointmentTime", Long.parseLong(call.get("appointmentTime", "0")));
            if ("0".equals(str(a, "status"))) a.addProperty("status", 3);
            return Backend.ok("ok");
        });
        backend.on("/admission/advice", (call, h) -> {
            JsonObject a = h.find("admissions", "id", call.get("id", ""));
            if (a == null) return Backend.fail(1, "问诊不存在");
            if ("2".equals(str(a, "status"))) return Backend.fail(1, "问诊已结束");
            a.addProperty("status", 2);
            a.addProperty("advice", call.get("advice", ""));
            return Backend.ok("ok");
        });
        backend.on("/advice/list", (call, h) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject advice : newestFirst(h, "advices")) {
                if (str(advice, "doctorId").equals(call.get("user_id", ""))) rows.add(Hospital.pick(advice, "advice"));
            }
            JsonObject data = new JsonObject();
            data.add("list", call.page(rows, "pageIndex", "pageSize", 10));
            return Backend.ok(data);
        });
        backend.on("/advice/add", (call, h) -> {
            if (h.find("doctors", "doctor_id", call.get("user_id", "")) == null) return Backend.fail(1, "医生不存在");
            if (call.get("advice", "").isEmpty()) return Backend.fail(1, "请填写诊后建议");
            JsonObject advice = new JsonObject();
            advice.addProperty("id", h.nextId("advices", "id"));
            advice.addProperty("doctorId", call.get("user_id"));
            advice.addProperty("advice", call.get("advice"));
            h.table("advices").add(advice);
            return Backend.ok("ok");
        });
        backend.on("/weixin/message/send", (call, h) -> {
            if (h.find("patients", "patient_id", call.get("to_id", "")) == null) return Backend.fail(1, "患者不存在");
            JsonObject relayed = new JsonObject();
            relayed.addProperty("id", h.nextId("relayed", "id"));
            relayed.addProperty("from_id", call.get("from_id", ""));
            relayed.addProperty("to_id", call.get("to_id"));
            relayed.addProperty("content", call.get("content", ""));
            h.table("relayed").add(relayed);
            return Backend.ok("ok");
        });
    }

    /** A consultation as the lists show it: with the patient's fields and the unread count. */
    private static JsonObject row(Hospital h, JsonObject a) {
        JsonObject patient = h.find("patients", "patient_id", str(a, "patientId"));
        JsonObject row = Hospital.pick(a, "id", "patientId", "doctorId", "desc", "type", "amount", "duration", "status",
                "createTime", "appointmentTime", "age");
        for (String f : new String[]{"alias", "sex", "birthday", "synopsis", "face_img", "mobile_phone"}) row.add(f, patient.get(f));
        int unread = 0;
        for (JsonObject m : messages(h, str(a, "doctorId"))) {
            if (str(m, "orderId").equals(str(a, "id")) && !m.get("readFlag").getAsBoolean()) unread++;
        }
        row.addProperty("hasDot", unread);
        return row;
    }

    /** The doctor's messages, newest first. */
    private static List<JsonObject> messages(Hospital h, String doctorId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : newestFirst(h, "notices")) {
            if (str(m, "doctorId").equals(doctorId)) out.add(m);
        }
        return out;
    }

    /** The rows of a table by createTime, newest first (rows without one by their order, last first). */
    private static List<JsonObject> newestFirst(Hospital h, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : h.table(table)) out.add(0, e.getAsJsonObject());
        out.sort((x, y) -> Long.compare(time(y), time(x)));
        return out;
    }

    private static long time(JsonObject row) {
        return row.has("createTime") ? row.get("createTime").getAsLong() : 0;
    }
}
