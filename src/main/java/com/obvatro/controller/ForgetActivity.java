/*
 * Resets a forgotten password in two server round trips to the same endpoint. Tapping the code
 * button starts a 60-second lockout timer and posts act=send with the typed phone number. A reply
 * with code 1 is parsed into a YanZhengMa, whose mobile and mobile_code are kept in fields.
 * Tapping confirm posts act=check with those stored values beside the typed phone, typed code and
 * new password; on code 1 it opens the login screen and closes this one. Clear buttons next to the
 * phone and password inputs appear on any edit and empty their field when tapped.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.entity.YanZhengMa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {

    //返回
    private ImageView ivBack_forget;
    //输入手机号
    private EditText etForget_Tel;
    //输入验证码
    private EditText etForget_VerificationCode;
    //获取验证码
    private TextView tvForget_VerificationCode;
    //输入新密码
    private EditText etForget_Password;
    //确定
    private TextView tvForget;
    //判断输入状态下的删除图标
    private ImageButton ivDeleteForgetNub;
    private ImageButton ivDeleteForgetPwd;

    /**
     * Shared by both requests. It is created in onCreate after the listeners are attached, which
     * works because no click can be delivered before onCreate returns.
     */
    RequestQueue requestQueue;
    /**
     * mobile and mobile_code are filled only by a send reply with code 1 and stay null until then.
     */
    private String mobile;
    private String mobile_code;
    Gson gson;
    private YanZhengMa yanZhengMa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        setViews();
        setListener();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
    }

    private void setViews() {
        ivBack_forget = findViewById(R.id.iv_back_forget);
        etForget_Tel = findViewById(R.id.et_forget_tel);
        etForget_VerificationCode = findViewById(R.id.et_forget_verificationCode);
        tvForget_VerificationCode = findViewById(R.id.tv_forget_verificationCode);
        etForget_Password = findViewById(R.id.et_forget_password);
        tvForget = findViewById(R.id.tv_forget);
        ivDeleteForgetNub = findViewById(R.id.iv_delete_forget_nub);
        ivDeleteForgetPwd = findViewById(R.id.iv_delete_forget_pwd);
    }

    /**
     * 获取验证码的网络请求
     */
    private void getVerificationCode() {
        // Posts act=send with the phone number. Only a reply whose code is 1 updates the stored
        // mobile and mobile_code; any other code is dropped without feedback.
        String url = "https://api.doctorapp.example/app_api/retrieve_password.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The data object is turned back into a string so Gson can bind it to
                        // YanZhengMa.
                        yanZhengMa = gson.fromJson(data.toString(), YanZhengMa.class);
                        mobile = yanZhengMa.getMobile();
                        mobile_code = yanZhengMa.getMobile_code();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks code or data, ends here. Earlier stored
                    // values stay as they were and the user sees nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only transport or HTTP failures reach this listener; a well-formed reply with a
                // non-1 code does not.
                Toast.makeText(ForgetActivity.this, "请确认您输入的电话号码", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the phone number is read at
                // send time, not when the request object is made.
                String forget_Tel = etForget_Tel.getText().toString();
                Map<String, String> map = new HashMap<>();
                map.put("act", "send");
                map.put("mobile", forget_Tel);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //设置监听
    private void setListener() {
        //返回
        ivBack_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetActivity.this.finish();
            }
        });
        //确定
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.doctorapp.example/app_api/retrieve_password.php";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");

                            // Success opens LoginActivity, and finish() removes this screen so
                            // Back does not return to the form. Any other code is reported as a
                            // wrong verification code.
                            if (code == 1) {
                                Toast.makeText(getApplicationContext(), "设置新密码成功,请登录", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(getApplicationContext(), "请确认您的验证码是否正确", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply shows nothing, unlike the non-1 and network-error
                            // paths.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "请确认您的验证码和手机号是否一致", Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        String forget_Tel = etForget_Tel.getText().toString();
                        String forget_Password = etForget_Password.getText().toString();
                        String forget_VerificationCode = etForget_VerificationCode.getText().toString();
                        Map<String, String> map = new HashMap<>();
                        map.put("act", "check");
                        // The values from the send reply go under the plain keys, and the user's
                        // typed phone and code go under the matching keys ending in c.
                        map.put("mobile", mobile);
                        map.put("mobilec", forget_Tel);
                        map.put("mobile_code", mobile_code);
                        map.put("mobile_codec", forget_VerificationCode);
                        map.put("new_password", forget_Password);
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }
        });

        //获取验证码
        tvForget_VerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts before the request is sent, whatever the request's outcome. Ticks come
                // every second, and integer division shows whole seconds: 45,300 ms left shows 45.
                // The first tick disables the button, and onFinish re-enables it with a retry
                // label about 60 s later.
                new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvForget_VerificationCode.setText("剩余(" + millisUntilFinished / 1000 + "s)");
                        tvForget_VerificationCode.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        tvForget_VerificationCode.setText("再次获取");
                        tvForget_VerificationCode.setEnabled(true);
                    }
                }.start();
                getVerificationCode();
            }
        });

        //输入删除号码的监听
        ivDeleteForgetNub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") itself fires afterTextChanged, which makes the icon visible. Hiding
                // it must therefore come after clearing, or it would reappear.
                etForget_Tel.setText("");
                ivDeleteForgetNub.setVisibility(View.GONE);
            }
        });

        //输入删除新密码的监听
        ivDeleteForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etForget_Password.setText("");
                ivDeleteForgetPwd.setVisibility(View.GONE);
            }
        });

        //输入框内容改变后出现删除按钮
        etForget_Tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including deleting down to an empty field, so the icon
                // shows even with nothing left to clear. Only the icon's own click hides it.
                ivDeleteForgetNub.setVisibility(View.VISIBLE);
            }
        });

        //输入框内容改变后出现删除按钮
        etForget_Password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field: any edit shows the icon, and tapping the icon
                // clears the field and hides itself.
                ivDeleteForgetPwd.setVisibility(View.VISIBLE);
            }
        });

    }
}
