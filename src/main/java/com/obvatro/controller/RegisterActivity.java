/*
 * Registers a doctor through two server calls. getRegisterCode locks its button for 60 seconds,
 * asks the server to send an SMS, and keeps the number and code from an answer with code 1.
 * register refuses to run without that answer. It posts both the server's number and code and the
 * typed ones, together with the name and password. On success it stores the number for the login
 * screen and starts LoginActivity again.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.entity.Register_code;
import com.obvatro.entity.Register_return_result;
import com.obvatro.http.HttpURl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration of a new doctor account by mobile number and SMS code. Started with the number
 * already typed ("phone_number"); a registered doctor goes back to the login screen to sign in.
 */
public class RegisterActivity extends BaseActivity {

    //输入手机号
    private EditText etRegisterTel;
    //输入验证码
    private EditText etRegisterCode;
    //获取验证码
    private TextView tvRegisterCode;
    //姓名
    private EditText etRegisterName;
    //密码
    private EditText etRegisterPassword;

    RequestQueue requestQueue;
    Gson gson;
    // The number and code the server sent, checked against what was typed.
    private Register_code registerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        etRegisterTel = findViewById(R.id.et_register_tel);
        etRegisterCode = findViewById(R.id.et_register_code);
        tvRegisterCode = findViewById(R.id.tv_register_code);
        etRegisterName = findViewById(R.id.et_register_name);
        etRegisterPassword = findViewById(R.id.et_register_password);
        String phoneNumber = getIntent().getStringExtra("phone_number");
        etRegisterTel.setText(phoneNumber == null ? "" : phoneNumber);
        findViewById(R.id.iv_back_register).setOnClickListener(v -> backToLogin());
        tvRegisterCode.setOnClickListener(v -> getRegisterCode());
        findViewById(R.id.tv_register).setOnClickListener(v -> register());
    }

    //获取验证码
    private void getRegisterCode() {
        String tel = etRegisterTel.getText().toString();
        // Only emptiness is checked; the number's form is left to the server.
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sixty seconds in 1-second ticks: the label counts down in seconds and the button stays
        // disabled until onFinish, even when the request fails.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvRegisterCode.setText("剩余(" + millisUntilFinished / 1000 + "s)");
                tvRegisterCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tvRegisterCode.setText("再次获取");
                tvRegisterCode.setEnabled(true);
            }
        }.start();
        StringRequest request = new StringRequest(Request.Method.POST, HttpURl.REGISTER_CODE, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // This API reports success with code 1.
                if (object.getInt("code") == 1) {
                    // Replaces any earlier answer, so the latest code sent is the one register
                    // sends back.
                    registerCode = gson.fromJson(object.getJSONObject("data").toString(), Register_code.class);
                } else {
                    Toast.makeText(this, object.optString("message", "获取验证码失败"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("act", "send");
                // tel was read when the button was pressed, so later edits do not change this
                // request.
                map.put("mobile", tel);
                return map;
            }
        };
        requestQueue.add(request);
    }

    //注册
    private void register() {
        String tel = etRegisterTel.getText().toString();
        String code = etRegisterCode.getText().toString();
        String name = etRegisterName.getText().toString();
        String password = etRegisterPassword.getText().toString();
        // Stops here without a code answer, because getParams reads registerCode.
        if (registerCode == null) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The number box is not checked here; an empty one still goes out as mobilec.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请填写验证码、姓名和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, HttpURl.REGISTER, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("code") == 1) {
                    Register_return_result result = gson.fromJson(object.getJSONObject("data").toString(), Register_return_result.class);
                    Toast.makeText(this, result.getAlias() + "医生，注册成功，请登录", Toast.LENGTH_SHORT).show();
                    // The login screen offers the registered number.
                    getSharedPreferences("logindemo", MODE_PRIVATE).edit().putString("username", tel).apply();
                    backToLogin();
                } else {
                    Toast.makeText(this, object.optString("message", "注册失败"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("act", "register");
                // Sends the server's number and code (mobile, mobile_code) alongside the typed
                // ones (mobilec, mobile_codec). Changing the number after getting a code makes the
                // two numbers differ.
                map.put("mobile", registerCode.getMobile());
                map.put("mobilec", tel);
                map.put("mobile_code", registerCode.getMobile_code());
                map.put("mobile_codec", code);
                map.put("name", name);
                map.put("password", password);
                return map;
            }
        };
        requestQueue.add(request);
    }

    private void backToLogin() {
        // Starts a new LoginActivity and closes this one, rather than going back to whatever
        // started it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
