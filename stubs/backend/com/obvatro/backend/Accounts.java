/* Back-end stand-in: signing in, up and out, and the doctor's verification state (see Backend). */
package com.obvatro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;

class Accounts {

    /** The doctor fields that the sign-in answers carry (the app's Login). */
    static final String[] LOGIN = {"doctor_id", "synopsis", "attending", "alias", "sex", "doc_img", "fans", "age",
            "birthday", "hospital_id", "token", "gzs_name", "name", "keshi", "zhicheng", "chuzhen"};

    static void register(Backend backend) {
        // Code sign-in: get_code sends an SMS code and hands it back as g_code; login checks that the
        // typed code is that one. 200 signed in, 201 number not known.
        backend.on("/app_api/doc_login.php", (call, h) -> {
            String mobile = call.get("mobile", "");
            if ("get_code".equals(call.get("act"))) {
                if (mobile.isEmpty()) return Backend.php(400, "请填写手机号", null);
                JsonObject data = new JsonObject();
                data.addProperty("code", h.sendSms(mobile));
                return Backend.php(200, "验证码已发送", data);
            }
            if (!call.get("code", "").equals(call.get("g_code", "")) || call.get("code", "").isEmpty()) {
                return Backend.php(400, "验证码错误", null);
            }
            JsonObject doctor = h.find("doctors", "mobile", mobile);
            if (doctor == null) return Backend.php(201, "该手机号未注册", null);
            return Backend.php(200, "登录成功", Hospital.pick(doctor, LOGIN));
        });
        backend.on("/doctor/login", (call, h) -> {
            JsonObject doctor = h.find("doctors", "mobile", call.get("username", ""));
            if (doctor == null || !doctor.get("password").getAsString().equals(call.get("password"))) {
                return Backend.fail(1, "账号或密码错误");
            }
            JsonObject data = new JsonObject();
            data.add("userInfo", Hospital.pick(doctor, LOGIN));
            return Backend.ok(data);
        });
        // Forgotten password: send a code, then set the new password if number and code match.
        backend.on("/app_api/retrieve_password.php", (call, h) -> {
            String mobile = call.get("mobile", "");
            JsonObject doctor = h.find("doctors", "mobile", mobile);
            if ("send".equals(call.get("act"))) {
                if (doctor == null) return Backend.php(0, "该手机号未注册", null);
                JsonObject data = new JsonObject();
                data.addProperty("mobile", mobile);
                data.addProperty("mobile_code", h.sendSms(mobile));
                return Backend.php(1, "验证码已发送", data);
            }
            if (doctor == null || !mobile.equals(call.get("mobilec")) || !call.get("mobile_code", "").equals(call.get("mobile_codec"))
                    || call.get("new_password", "").isEmpty()) {
                return Backend.php(0, "验证码错误", null);
            }
            doctor.addProperty("password", call.get("new_password"));
            return Backend.php(1, "密码已修改", null);
        });
        // Registration: send a code, then make the account if number and code match.
        backend.on("/app_api/register.php", (call, h) -> {
            String mobile = call.get("mobile", "");
            if ("send".equals(call.get("act"))) {
                if (h.find("doctors", "mobile", mobile) != null) return Backend.php(0, "该手机号已注册", null);
                JsonObject data = new JsonObject();
                data.addProperty("Mobile", mobile);
                data.addProperty("Mobile_code", h.sendSms(mobile));
                return Backend.php(1, "验证码已发送", data);
            }
            if (!mobile.equals(call.get("mobilec")) || !call.get("mobile_code", "").equals(call.get("mobile_codec"))) {
                return Backend.php(0, "验证码错误", null);
            }
            if (h.find("doctors", "mobile", mobile) != null) return Backend.php(0, "该手机号已注册", null);
            JsonObject doctor = new JsonObject();
            String id = String.valueOf(h.nextId("doctors", "doctor_id"));
            doctor.addProperty("doctor_id", id);
            doctor.addProperty("mobile", mobile);
            doctor.addProperty("password", call.get("password"));
            doctor.addProperty("alias", call.get("name"));
            doctor.addProperty("name", call.get("name"));
            doctor.addProperty("sex", "");
            doctor.addProperty("doc_img", "");
            doctor.addProperty("fans", "0");
            doctor.addProperty("token", "token-" + id);
            doctor.addProperty("hospital_id", "1");
            doctor.addProperty("auth_status", "never");
            h.table("doctors").add(doctor);
            enrol(doctor);
            JsonObject data = new JsonObject();
            data.addProperty("Doctor_id", id);
            data.addProperty("Alias", call.get("name"));
            data.addProperty("Fans", "0");
            return Backend.php(1, "注册成功", data);
        });
        backend.on("/realNameAuth/status", (call, h) -> {
            JsonObject doctor = h.find("doctors", "doctor_id", call.get("user_id", ""));
            if (doctor == null) return Backend.fail(1, "医生不存在");
            JsonObject data = new JsonObject();
            data.add("status", doctor.get("auth_status"));
            data.add("reason", doctor.has("auth_reason") ? doctor.get("auth_reason") : null);
            return Backend.ok(data);
        });
    }

    /** Registers each doctor's IM token with the IM stand-in, as the app's server registers its users with the IM service. */
    static void enrol(Hospital h) {
        for (JsonElement e : h.table("doctors")) enrol(e.getAsJsonObject());
    }

    private static void enrol(JsonObject doctor) {
        RongIMClient.getInstance().registerTokenUser(Hospital.str(doctor, "token"), Hospital.str(doctor, "doctor_id"));
    }
}
