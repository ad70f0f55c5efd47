/*
 * Back-end stand-in: the doctor's patients, their records, readings, medication and messages (see
 * Backend). PHP pages under /app_api/ answer {code: 0, message, data}; lists are newest first.
 *   patient_list.php?doctor_id=     page, pagenum → the doctor's patients (table patients; "total"
 *                                   is the unread message count).
 *   patient_search.php?doctor_id=   keyword → the doctor's patients whose name holds it (unpaged);
 *                                   without keyword: page, pagenum of all of them.
 *   patient_info.php?patient_id=&doctor_id=  → the patient with bingli_num / yongyao_num (unread
 *                                   records / medication records), zhibiao_num (stored), msg_num
 *                                   (= total).
 *   bingli_list.php?patient_id=     page, pagenum → records (table bingli): bingli_id, time, state
 *                                   ("0" unread).
 *   bingli_info.php?bingli_id=      → imgs, time, name, age, sex (男/女) of the record's patient;
 *                                   marks the record read.
 *   yongyao_list.php / yongyao_info.php  the same for medication records (table yongyao); the info
 *                                   gives the record's drugs (yaoming, guige, shengyu, yongfa).
 *   xueya, tizhong, zbxl, zbnl, xuetangqian, xuetanghou, zbhx, zbxns, zbxy .php?patient_id=
 *                                   page, pagenum → readings of that kind (table readings): time,
 *                                   val (xueya: gaoYa, diYa).
 *   msg_info.php?doctor_id=&patient_id=  → the messages between them (table messages; msg_type "0"
 *                                   from the patient, "1" from the doctor); clears the patient's total.
 *   send_msg.php?doctor_id=&patient_id=  content → stores the doctor's message; empty is refused.
 *   POST /admission/jiezhenInfoByPatientId  {pageIndex, pageSize, patientId} → ok({list}): the
 *                                   patient's consultations (table admissions) with users{alias,
 *                                   sex, age, face_img}.
 *   https://images.example/... every image address in those tables answers a PNG drawn from its path.
 */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class Patients {

    static final String[] READINGS = {"xueya", "tizhong", "zbxl", "zbnl", "xuetangqian", "xuetanghou", "zbhx", "zbxns", "zbxy"};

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
                JsonElement alias = p.getAsJsonObject().get("alias");
                if (alias != null && !alias.isJsonNull() && alias.getAsString().contains(keyword)) found.add(p);
            }
            return Backend.php(0, "ok", found);
        });
        backend.on("/app_api/patient_info.php", (call, h) -> {
            JsonObject patient = h.find("patients", "patient_id", call.get("patient_id", ""));
            if (patient == null) return Backend.php(1, "患者不存在", null);
            JsonObject data = patient.deepCopy();
            data.addProperty("bingli_num", String.valueOf(unread(h.rows("bingli", "patient_id", patient.get("patient_id").getAsString()))));
            data.addProperty("yongyao_num", String.valueOf(unread(h.rows("yongyao", "patient_id", patient.get("patient_id").getAsString()))));
            data.addProperty("msg_num", text(patient, "total", "0"));
            data.addProperty("zhibiao_num", text(patient, "zhibiao_num", "0"));
            return Backend.php(0, "ok", data);
        });
        backend.on("/app_api/bingli_list.php", (call, h) ->
                Backend.php(0, "ok", page(pick(newest(h.rows("bingli", "patient_id", call.get("patient_id", "")), "time"), "bingli_id", "time", "state"), call)));
        backend.on("/app_api/bingli_info.php", (call, h) -> {
            JsonObject record = h.find("bingli", "bingli_id", call.get("bingli_id", ""));
            if (record == null) return Backend.php(1, "病历不存在", null);
            record.addProperty("state", "1");
            JsonObject patient = h.find("patients", "patient_id", record.get("patient_id").getAsString());
            JsonObject data = Hospital.pick(record, "imgs", "time");
            data.addProperty("name", text(patient, "alias", "未知"));
            data.addProperty("age", age(patient));
            data.addProperty("sex", "1".equals(text(patient, "sex", "")) ? "男" : "女");
            return Backend.php(0, "ok", data);
        });
        backend.on("/app_api/yongyao_list.php", (call, h) ->
                Backend.php(0, "ok", page(pick(newest(h.rows("yongyao", "patient_id", call.get("patient_id", "")), "time"), "yongyao_id", "time", "state"), call)));
        backend.on("/app_api/yongyao_info.php", (call, h) -> {
            JsonObject record = h.find("yongyao", "yongyao_id", call.get("yongyao_id", ""));
            if (record == null) return Backend.php(1, "用药记录不存在", null);
            record.addProperty("state", "1");
            return Backend.php(0, "ok", record.get("drugs"));
        });
        for (String kind : READINGS) {
            backend.on("/app_api/" + kind + ".php", (call, h) -> {
                JsonArray out = new JsonArray();
                for (JsonElement r : h.rows("readings", "patient_id", call.get("patient_id", ""))) {
                    if (kind.equals(r.getAsJsonObject().get("kind").getAsString())) out.add(r);
                }
                return Backend.php(0, "ok", page(pick(newest(out, "time"), "time", "val", "gaoYa", "diYa"), call));
            });
        }
        backend.on("/app_api/msg_info.php", (call, h) -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : h.rows("messages", "patient_id", call.get("patient_id", ""))) {
                if (m.getAsJsonObject().get("doctor_id").getAsString().equals(call.get("doctor_id"))) out.add(m);
            }
            JsonObject patient = h.find("patients", "patient_id", call.get("patient_id", ""));
            if (patient != null) patient.addProperty("total", "0");
            return Backend.php(0, "ok", pick(newest(out, "msg_time"), "msg_type", "msg_time", "msg_content"));
        });
        backend.on("/app_api/send_msg.php", (call, h) -> {
            String content = call.get("content", "");
            if (content.isEmpty()) return Backend.php(1, "消息内容不能为空", null);
            JsonObject message = new JsonObject();
            message.addProperty("doctor_id", call.get("doctor_id", ""));
            message.addProperty("patient_id", call.get("patient_id", ""));
            message.addProperty("msg_type", "1");
            message.addProperty("msg_time", String.valueOf(System.currentTimeMillis() / 1000));
            message.addProperty("msg_content", content);
            h.table("messages").add(message);
            return Backend.php(0, "发送成功", null);
        });
        // 问诊记录: the patient's consultations, pageIndex from 1.
        backend.on("/admission/jiezhenInfoByPatientId", (call, h) -> {
            String patientId = call.get("patientId", "");
            JsonObject patient = h.find("patients", "patient_id", patientId);
            JsonArray list = new JsonArray();
            for (JsonElement a : newest(h.rows("admissions", "patientId", patientId), "createTime")) {
                JsonObject row = Hospital.pick(a.getAsJsonObject(), "id", "type", "desc", "createTime", "imageList");
                JsonObject users = Hospital.pick(patient, "alias", "sex", "face_img");
                users.addProperty("age", age(patient));
                row.add("users", users);
                list.add(row);
            }
            int size = call.getInt("pageSize", 20);
            int from = (call.getInt("pageIndex", 1) - 1) * size;
            JsonObject data = new JsonObject();
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + size); i++) page.add(list.get(i));
            data.add("list", page);
            return Backend.ok(data);
        });
        for (String table : new String[]{"bingli", "admissions"}) {
            for (JsonElement row : backend.hospital.table(table)) {
                JsonObject o = row.getAsJsonObject();
                for (JsonElement url : o.getAsJsonArray(o.has("imgs") ? "imgs" : "imageList")) {
                    String path = HttpUrl.parse(url.getAsString()).encodedPath();
                    backend.on(path, (call, h) -> new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(path))));
                }
            }
        }
    }

    static JsonArray mine(Hospital h, String doctorId) {
        return h.rows("patients", "doctor_id", doctorId);
    }

    /** The rows of page "page" (from 1) of "pagenum" rows. */
    static JsonArray page(JsonArray rows, Call call) {
        return call.page(rows, "page", "pagenum", rows.size());
    }

    /** The rows, the largest time (seconds) first. */
    static JsonArray newest(JsonArray rows, String timeField) {
        List<JsonElement> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort((a, b) -> Long.compare(b.getAsJsonObject().get(timeField).getAsLong(), a.getAsJsonObject().get(timeField).getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    static JsonArray pick(JsonArray rows, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement r : rows) out.add(Hospital.pick(r.getAsJsonObject(), fields));
        return out;
    }

    static int unread(JsonArray rows) {
        int n = 0;
        for (JsonElement r : rows) if ("0".equals(r.getAsJsonObject().get("state").getAsString())) n++;
        return n;
    }

    static String text(JsonObject row, String field, String otherwise) {
        return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : otherwise;
    }

    /** Years since the birthday's year, as the app counts them; "0" when unknown. */
    static String age(JsonObject patient) {
        String birthday = text(patient, "birthday", "0000-00-00");
        if (birthday.startsWith("0000")) return "0";
        return String.valueOf(Year.now().getValue() - Integer.parseInt(birthday.substring(0, 4)));
    }

    /** A small PNG whose colour comes from the path. */
    static byte[] png(String path) {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
