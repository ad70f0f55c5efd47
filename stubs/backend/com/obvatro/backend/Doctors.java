/*
 * Back-end stand-in: the doctor's own pages (see Backend).
 *
 * - /doctor/myInfo {user_id}: fans, hospital_id, alias, hospital_name of the doctor.
 * - qrcode.php?type=doctor&user_id=: {code 200, data.qrcodeUrl}; that URL (/qrcode/doctor.png?user_id=)
 *   answers a PNG drawn here from the doctor's id.
 * - modifyprofile.php (form act=upload, doctor_id, synopsis, attending, alias, sex, age, zhicheng):
 *   updates the doctor row, answers the stored fields (code 0).
 * - face.php (multipart act=upload, doctor_id, file "face") and /file/upload (multipart file "file"):
 *   keep the uploaded image in the "files" table (its id made from its content) and answer its URL
 *   (/files/view.php?id=, which serves the bytes); face.php also makes it the doctor's doc_img. Anything but a PNG, JPEG or GIF is refused:
 *   face.php with HTTP 400, /file/upload with {code 1, msg} and no data.
 * - /assistant/list {user_id, pageIndex, pageSize}: the doctor's rows of "assistants", paged.
 * - /serverType/get {user_id, type}, /serverType/set {serverTypeList} (id 0 adds a row, else updates
 *   it), /serverType/delete {id}: the price packages of "server_types".
 * - /serverType/getActivity {user_id, type}: the doctor's row of "gift_settings" (a default one when
 *   none is stored), /serverType/modActivity: stores it.
 * - /inactive/give/batchSend {type, counts, indate, doctorId, userIdList}: one "gifts" row per patient
 *   (each must be a patient of the doctor).
 * - getvisttime.php (doctor_id): the doctor's slots of "visit_slots" (doctor row visit_time "1,6");
 *   getvistslot.php: all slots; modifvisttime.php (doctor_id, visit_time "id,id"): stores them and
 *   the doctor's chuzhen text.
 * - /keshi/list: the departments. /realNameAuth/list {user_id, pageIndex, pageSize}: the doctor's
 *   "auth_requests", newest first; /realNameAuth/add stores a request, /realNameAuth/mod replaces the
 *   doctor's request by id; both set the doctor's auth_status to "wait" (read by /realNameAuth/status).
 */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class Doctors {

    static final String FILES = "https://img.clinic.example/files/view.php?id=";

    static void register(Backend backend) {
        backend.on("/doctor/myInfo", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("user_id", ""));
            if (doctor == null) return Backend.fail(1, "医生不存在");
            JsonObject hospital = h.find("hospitals", "hospital_id", doctor.get("hospital_id").getAsString());
            JsonObject data = Hospital.pick(doctor, "fans", "alias");
            data.addProperty("hospital_id", doctor.get("hospital_id").getAsInt());
            data.add("hospital_name", hospital == null ? null : hospital.get("hospital_name"));
            return Backend.ok(data);
        });
        backend.on("/app_api/qrcode.php", (call, h) -> {
            if (h.find("doctors", "doctor_id", call.get("user_id", "")) == null) return Backend.php(400, "医生不存在", null);
            JsonObject data = new JsonObject();
            data.addProperty("qrcodeUrl", "https://img.clinic.example/qrcode/doctor.png?user_id=" + call.get("user_id"));
            return Backend.php(200, "ok", data);
        });
        backend.on("/qrcode/doctor.png", (call, h) -> h.find("doctors", "doctor_id", call.get("user_id", "")) == null
                ? new MockResponse().setResponseCode(404)
                : image(png("doctor:" + call.get("user_id"))));
        backend.on("/app_api/modifyprofile.php", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("doctor_id", ""));
            String sex = call.get("sex", "");
            if (doctor == null || !"upload".equals(call.get("act"))) return Backend.php(1, "医生不存在", null);
            if (!sex.equals("1") && !sex.equals("2")) return Backend.php(1, "请选择性别", null);
            for (String f : new String[]{"synopsis", "attending", "alias", "sex", "age", "zhicheng"}) {
                doctor.addProperty(f, call.get(f, ""));
            }
            return Backend.php(0, "修改成功", Hospital.pick(doctor, "synopsis", "attending", "alias", "sex", "age", "zhicheng"));
        });
        backend.on("/app_api/face.php", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("doctor_id", ""));
            String url = store(h, call, "face");
            if (doctor == null || url == null) {
                return new MockResponse().setResponseCode(400).setBody(Backend.php(400, "只能上传图片", null).toString());
            }
            doctor.addProperty("doc_img", url);
            JsonObject data = new JsonObject();
            data.addProperty("face", url);
            return Backend.php(200, "上传成功", data);
        });
        backend.on("/file/upload", (call, h) -> {
            String url = store(h, call, "file");
            JsonObject out = new JsonObject();
            out.addProperty("code", url == null ? 1 : 0);
            out.addProperty("msg", url == null ? "只能上传图片" : "上传成功");
            if (url != null) {
                JsonObject data = new JsonObject();
                data.addProperty("url", url);
                out.add("data", data);
            }
            return out;
        });
        backend.on("/files/view.php", (call, h) -> {
            JsonObject file = h.find("files", "id", call.get("id", ""));
            return file == null ? new MockResponse().setResponseCode(404)
                    : image(Base64.getDecoder().decode(file.get("data").getAsString()));
        });

        backend.on("/assistant/list", (call, h) -> {
            JsonArray mine = h.rows("assistants", "doctor_id", call.get("user_id", ""));
            JsonObject data = new JsonObject();
            if (h.find("doctors", "doctor_id", call.get("user_id", "")) == null) return Backend.fail(1, "医生不存在");
            data.add("list", call.page(mine, "pageIndex", "pageSize", 10));
            return Backend.ok(data);
        });

        backend.on("/serverType/get", (call, h) -> {
            JsonArray out = new JsonArray();
            for (JsonElement row : h.rows("server_types", "userId", call.get("user_id", ""))) {
                if (row.getAsJsonObject().get("type").getAsString().equals(call.get("type"))) out.add(row);
            }
            return Backend.ok(out);
        });
        backend.on("/serverType/set", (call, h) -> {
            JsonArray list = call.jsonObject().getAsJsonArray("serverTypeList");
            if (list == null) return Backend.fail(1, "没有服务");
            for (JsonElement e : list) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("times") || item.get("times").getAsString().isEmpty() || item.get("price").getAsInt() < 0) {
                    return Backend.fail(1, "请填写价格和时长");
                }
            }
            for (JsonElement e : list) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonObject row = item.has("id") ? h.find("server_types", "id", item.get("id").getAsString()) : null;
                if (row == null) {
                    item.addProperty("id", h.nextId("server_types", "id"));
                    h.table("server_types").add(item);
                } else {
                    for (String f : new String[]{"enable", "price", "times"}) row.add(f, item.get(f));
                }
            }
            return Backend.ok("保存成功");
        });
        backend.on("/serverType/delete", (call, h) -> {
            JsonObject row = h.find("server_types", "id", call.get("id", ""));
            if (row == null) return Backend.fail(1, "服务不存在");
            h.table("server_types").remove(row);
            return Backend.ok("删除成功");
        });

        backend.on("/serverType/getActivity", (call, h) -> {
            JsonObject row = gift(h, call.get("user_id", ""), call.get("type", ""));
            if (row != null) return Backend.ok(row);
            row = new JsonObject();
            row.addProperty("userId", call.get("user_id"));
            row.addProperty("type", call.get("type"));
            row.addProperty("enable", false);
            row.addProperty("activityCount", 1);
            row.addProperty("indate", 1);
            return Backend.ok(row);
        });
        backend.on("/serverType/modActivity", (call, h) -> {
            JsonObject item = call.jsonObject();
            if (item.get("activityCount").getAsInt() < 1 || item.get("indate").getAsInt() < 1) {
                return Backend.fail(1, "次数和天数至少为1");
            }
            JsonObject row = gift(h, item.get("userId").getAsString(), item.get("type").getAsString());
            if (row == null) {
                row = item.deepCopy();
                row.addProperty("id", String.valueOf(h.nextId("gift_settings", "id")));
                h.table("gift_settings").add(row);
            }
            for (String f : new String[]{"enable", "activityCount", "indate"}) row.add(f, item.get(f));
            return Backend.ok("设置成功");
        });
        backend.on("/inactive/give/batchSend", (call, h) -> {
            String doctorId = call.get("doctorId", "");
            JsonArray ids = call.jsonObject().getAsJsonArray("userIdList");
            if (ids == null || ids.size() == 0) return Backend.fail(1, "请选择患者");
            for (JsonElement id : ids) {
                JsonObject p = h.find("patients", "patient_id", id.getAsString());
                if (p == null || !p.get("doctor_id").getAsString().equals(doctorId)) return Backend.fail(1, "患者不存在");
            }
            for (JsonElement id : ids) {
                JsonObject gift = new JsonObject();
                gift.addProperty("id", h.nextId("gifts", "id"));
                gift.addProperty("doctor_id", doctorId);
                gift.add("patient_id", id);
                gift.addProperty("counts", call.getInt("counts", 0));
                gift.addProperty("indate", call.getInt("indate", 0));
                gift.addProperty("type", call.get("type"));
                h.table("gifts").add(gift);
            }
            return Backend.ok("赠送成功");
        });

        backend.on("/app_api/getvisttime.php", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("doctor_id", ""));
            if (doctor == null) return Backend.php(1, "医生不存在", null);
            List<String> ids = Arrays.asList(doctor.get("visit_time").getAsString().split(","));
            JsonArray out = new JsonArray();
            for (JsonElement slot : h.table("visit_slots")) {
                if (ids.contains(slot.getAsJsonObject().get("id").getAsString())) out.add(slot);
            }
            return Backend.php(0, "ok", out);
        });
        backend.on("/app_api/getvistslot.php", (call, h) -> Backend.php(0, "ok", h.table("visit_slots")));
        backend.on("/app_api/modifvisttime.php", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("doctor_id", ""));
            if (doctor == null) return Backend.php(1, "医生不存在", null);
            String given = call.get("visit_time", "");
            List<String> names = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (JsonElement e : h.table("visit_slots")) {
                JsonObject slot = e.getAsJsonObject();
                if (Arrays.asList(given.split(",")).contains(slot.get("id").getAsString())) {
                    ids.add(slot.get("id").getAsString());
                    names.add(slot.get("slot").getAsString());
                }
            }
            if (ids.size() != (given.isEmpty() ? 0 : given.split(",").length)) return Backend.php(1, "出诊时间不存在", null);
            doctor.addProperty("visit_time", String.join(",", ids));
            doctor.addProperty("chuzhen", String.join("、", names));
            return Backend.php(0, "修改成功", null);
        });

        backend.on("/keshi/list", (call, h) -> Backend.ok(h.table("keshi")));
        backend.on("/realNameAuth/list", (call, h) -> {
            JsonArray mine = h.rows("auth_requests", "user_id", call.get("user_id", ""));
            JsonArray newest = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) newest.add(mine.get(i));
            JsonObject data = new JsonObject();
            data.add("list", call.page(newest, "pageIndex", "pageSize", 10));
            return Backend.ok(data);
        });
        backend.on("/realNameAuth/add", (call, h) -> authorise(h, call, null));
        backend.on("/realNameAuth/mod", (call, h) -> {
            JsonObject old = h.find("auth_requests", "id", call.get("id", ""));
            if (old == null || !old.get("user_id").getAsString().equals(call.get("user_id"))) return Backend.fail(1, "认证资料不存在");
            return authorise(h, call, old);
        });
    }

    /** Stores a verification request (replacing the old one) and puts the doctor under review. */
    private static Object authorise(Hospital h, Call call, JsonObject old) {
        JsonObject doctor = h.find("doctors", "doctor_id", call.get("user_id", ""));
        if (doctor == null) return Backend.fail(1, "医生不存在");
        if ("wait".equals(doctor.get("auth_status").getAsString())) return Backend.fail(1, "资料审核中，请勿重复提交");
        for (String f : new String[]{"face_img", "id_card", "idcard_front", "idcard_back", "job_title", "practicing_front",
                "qualification_front", "qualification_hand"}) {
            if (call.get(f, "").isEmpty()) return Backend.fail(1, "认证资料不全");
        }
        JsonObject row = call.jsonObject().deepCopy();
        if (old == null) {
            row.addProperty("id", String.valueOf(h.nextId("auth_requests", "id")));
            h.table("auth_requests").add(row);
        } else {
            h.table("auth_requests").set(indexOf(h.table("auth_requests"), old), row);
        }
        doctor.addProperty("auth_status", "wait");
        doctor.remove("auth_reason");
        return Backend.ok("提交成功");
    }

    private static int indexOf(JsonArray table, JsonObject row) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == row) return i;
        }
        return -1;
    }

    private static JsonObject gift(Hospital h, String userId, String type) {
        for (JsonElement row : h.rows("gift_settings", "userId", userId)) {
            if (row.getAsJsonObject().get("type").getAsString().equals(type)) return row.getAsJsonObject();
        }
        return null;
    }


    /** Keeps the image of the multipart field in "files" and gives its URL; null when it is no image. */
    private static String store(Hospital h, Call call, String field) {
        byte[] bytes = file(call, field);
        if (bytes == null || type(bytes) == null) return null;
        String id = digest(bytes);
        if (h.find("files", "id", id) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            h.table("files").add(row);
        }
        return FILES + id;
    }

    /** A file's id is made from its content, so that a URL always names the same picture. */
    private static String digest(byte[] bytes) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 8; i++) out.append(String.format("%02x", sha[i]));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) return "image/jpeg";
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return null;
    }

    private static MockResponse image(byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", type(bytes)).setBody(new Buffer().write(bytes));
    }

    /** The bytes of the multipart body's file part of that name, or null. */
    private static byte[] file(Call call, String field) {
        if (!call.contentType.contains("boundary=")) return null;
        String boundary = call.contentType.substring(call.contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + field + "\"; filename=");
        if (header < 0) return null;
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return end < 0 ? null : Arrays.copyOfRange(call.body, start, end);
    }

    /** A QR-like PNG of 21 x 21 modules drawn from the text: the same text gives the same picture. */
    public static byte[] png(String text) {
        BufferedImage image = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
        int seed = text.hashCode();
        for (int y = 0; y < 84; y++) {
            for (int x = 0; x < 84; x++) {
                int module = (y / 4) * 21 + x / 4;
                boolean dark = ((seed >>> (module % 31)) ^ (module * 2654435761L >>> 7)) % 2 != 0;
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
