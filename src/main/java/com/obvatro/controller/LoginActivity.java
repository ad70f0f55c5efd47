/*
 * Lets a user sign in either with a phone number and a requested verification code or with a
 * username and password, then saves the returned profile and opens HospitalHomePageActivity.
 * onCreate skips the form and goes straight to the home screen when the "login" preferences
 * already hold a doctor_id. The two mode links swap the visible input rows and call
 * setLoginListener, which replaces the one click handler on tvLogin, so only one login path is
 * wired at a time. The code path needs requestPinCode to have stored a PinCode first, because its
 * code is sent with the login. The password path goes through RxNet, and onDestroy cancels its
 * subscription.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.obvatro.app.App;
import com.obvatro.entity.Login;
import com.obvatro.entity.PassWordLogin;
import com.obvatro.entity.PinCode;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.NetworkUtil;
import com.obvatro.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

    /**
     * Current login mode: 0 is code login and 1 is password login. The mode links set it and pass
     * it to setLoginListener.
     */
    public int isCode = 0;
    /**
     * Set only by a successful get_code reply in requestPinCode. Code login refuses to send while
     * this is null, and sends its code as g_code.
     */
    PinCode pinCode;
    /**
     * Copied from the inputs when a login or pin request is clicked. The getParams overrides read
     * these fields, not the views.
     */
    String tel;
    String pwd;
    private TextView tvRequestPin;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etUserPsw;
    private TextView tvForgetUsername;
    private TextView tvRegister;
    private TextView tvLogin;
    private ImageButton ivDeleteNub;
    private Login login;
    private LinearLayout llUserCode;
    private LinearLayout llUserPassword;
    /**
     * One Volley queue shared by the pin request and code login. It is created in onCreate, before
     * any click can use it.
     */
    private RequestQueue requestQueue;
    private TextView tvCodeLogin;
    private TextView tvPassWordLogin;
    /**
     * Password typed for password login, read by getLogin when it builds its request map.
     */
    private String userPsw;
    /**
     * Key under which the password-login subscription is registered with addDispose, and which
     * onDestroy passes to cancelDispose.
     */
    private Object passwordLoginObject = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        NetworkUtil.checkNetwork(this);
        setViews();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Built before any listener can fire, so both reply handlers can parse with it.
        gson = new Gson();
        setListener();
        // 从记录中取出上次登陆的手机号码
        SharedPreferences sharedPreferences = getSharedPreferences("logindemo", MODE_PRIVATE);
        String user_number = sharedPreferences.getString("username", null);
        // The watcher installed in setListener is already attached, so this prefill runs it and
        // leaves the delete button shown.
        etUsername.setText(user_number);
        // Moves the cursor to the end of the prefilled number.
        etUsername.setSelection(etUsername.getText().toString().length());
        // A stored doctor_id means an earlier login succeeded and saved its profile. startHome
        // then opens the home screen and finishes this activity.
        String doctor_id = getSharedPreferences("login", Context.MODE_PRIVATE).getString("doctor_id", "");
        if (!TextUtils.isEmpty(doctor_id)) {
            startHome();
        }
        // Wires tvLogin for code login, matching isCode's starting value of 0.
        setLoginListener(0);
    }

    /**
     * 寻找各个视图
     */
    private void setViews() {
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_LoginPassword);
        tvForgetUsername = findViewById(R.id.tv_forget_password);
        tvRegister = findViewById(R.id.tv_login_register);
        tvLogin = findViewById(R.id.tv_login);
        ivDeleteNub = findViewById(R.id.iv_delete_nub);
        tvRequestPin = findViewById(R.id.tv_request_pin);
        tvPassWordLogin = findViewById(R.id.tv_password_login);
        tvCodeLogin = findViewById(R.id.tv_code_login);
        llUserCode = findViewById(R.id.ll_user_code);
        llUserPassword = findViewById(R.id.ll_user_password);
        etUserPsw = findViewById(R.id.et_userpsw);
    }

    /**
     * Wires the mode links, registration and forgot-password links, the delete button, the pin
     * request and the number watcher. It is called once from onCreate after setViews has found
     * every view.
     */
    private void setListener() {
        tvPassWordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCode = 1;
                //切换为密码登陆
                tvCodeLogin.setVisibility(View.VISIBLE);
                tvPassWordLogin.setVisibility(View.GONE);
                llUserCode.setVisibility(View.GONE);
                llUserPassword.setVisibility(View.VISIBLE);
                // Re-wiring is needed because tvLogin keeps only its last listener. Without this
                // call, the button would still run the code-login path.
                setLoginListener(isCode);
            }

        });
        tvCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCode = 0;
                //切换为验证码登陆
                tvCodeLogin.setVisibility(View.GONE);
                tvPassWordLogin.setVisibility(View.VISIBLE);
                llUserCode.setVisibility(View.VISIBLE);
                llUserPassword.setVisibility(View.GONE);
                // Puts back the code-login handler, so tapping login again needs a fetched pin
                // code.
                setLoginListener(isCode);
            }

        });
        // 注册
        tvRegister.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        // 忘记密码
        tvForgetUsername.setOnClickListener(v -> startActivity(new Intent(this, ForgetActivity.class)));
        ivDeleteNub.setOnClickListener(v -> {
            // Clearing the text runs the watcher below, and its afterTextChanged shows the button
            // again. The next line must therefore come after this one to leave the button hidden.
            etUsername.setText("");
            ivDeleteNub.setVisibility(View.GONE);
        });
        tvRequestPin.setOnClickListener(v -> requestPinCode());
        // Hides the delete button before each edit and shows it after. Any change, even one that
        // leaves the field empty, ends with the button visible.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ivDeleteNub.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ivDeleteNub.setVisibility(View.VISIBLE);
            }
        });
        // Opens registration with whatever is in the number field, using the same extra as the 201
        // login reply.
        findViewById(R.id.tv_customer_service).setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("phone_number", etUsername.getText().toString());
            startActivity(intent);
        });
    }

    /**
     * Installs the tvLogin click handler for the given mode: 0 posts the number, typed code and
     * stored pin code with Volley, and any other value validates and calls getLogin. The parameter
     * shadows the field of the same name.
     */
    private void setLoginListener(int isCode) {
        if (isCode == 0) {
            //验证码登陆
            tvLogin.setOnClickListener(v -> {
                tel = etUsername.getText().toString();
                pwd = etPassword.getText().toString();
                // Checks run in order: number, then code, then whether a pin code was fetched. The
                // first failing check shows its message and nothing is sent.
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(this, "请填写账户/手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "请填验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (pinCode == null) {
                    Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is remembered for the next prefill before the reply is known, so even
                // a failed login keeps it.
                getSharedPreferences("logindemo", Context.MODE_PRIVATE).edit().putString("username", tel).apply();
                // Posts act=login. The reply JSON carries an int code and a message, plus a data
                // object when the code is 200.
                StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/app_api/doc_login.php", response -> {
                    Log.d("kenshin", "onResponse");
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        String message = object.getString("message");
                        Log.e("onResponse===", "code = " + code);
                        switch (code) {
                            case 200:
                                // On 200, the data object becomes the Login held in App.login, and
                                // its fields are copied into the "login" preferences that onCreate
                                // checks for doctor_id.
                                JSONObject dataObj = object.getJSONObject("data");
                                login = gson.fromJson(dataObj.toString(), Login.class);
                                App.login = login;
                                SharedPreferences.Editor edit = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                                edit.putString("username", tel);
                                edit.putString("doctor_id", login.getDoctor_id());
                                edit.putString("hospital_id", login.getHospital_id());
                                edit.putString("synopsis", login.getSynopsis());
                                edit.putString("attending", login.getAttending());
                                // With alias empty and name set, the name is stored as the alias.
                                edit.putString("alias", TextUtils.isEmpty(login.getAlias()) ? login.getName() : login.getAlias());
                                edit.putString("sex", login.getSex());
                                edit.putString("face_img", login.getDoc_img());
                                edit.putString("fans", login.getFans());
                                edit.putString("age", login.getAge());
                                edit.putString("token", login.getToken());
                                edit.putString("gzs_name", login.getGzs_name());
                                edit.putString("name", login.getName());
                                edit.putString("keshi", login.getKeshi());
                                edit.putString("zhicheng", login.getZhicheng());
                                edit.putString("chuzhen", login.getChuzhen());
                                // commit writes synchronously, so the profile is saved before
                                // startHome finishes this screen.
                                edit.commit();
                                startHome();
                                break;
                            // 201 sends the user to RegisterActivity with the typed number and
                            // closes this screen.
                            case 201:
                                tvLogin.setEnabled(true);
                                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                intent.putExtra("phone_number", etUsername.getText().toString());
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                // Any other code re-enables the button and shows the server's
                                // message.
                                tvLogin.setEnabled(true);
                                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable reply re-enables the button, so the user can try again.
                        tvLogin.setEnabled(true);
                    }
                }, e -> {
                    Log.d("kenshin", "onErrorResponse = " + e.toString());
                    // A network failure is only logged, and the button is turned back on.
                    tvLogin.setEnabled(true);
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("act", "login");
                        map.put("mobile", tel);
                        map.put("code", pwd);
                        // pinCode was checked for null before this request was queued.
                        map.put("g_code", pinCode.getCode());
                        return map;
                    }
                };
                // Disabled until a reply or error arrives, so repeated taps cannot queue duplicate
                // logins. Every non-200 path turns it back on, and 200 leaves the screen.
                tvLogin.setEnabled(false);
                requestQueue.add(request);
            });
        } else {
//密码登陆
            tvLogin.setOnClickListener(v -> {
                tel = etUsername.getText().toString();
                userPsw = etUserPsw.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(this, "请填写账户/手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(userPsw)) {
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Password login takes no pin code and does not disable the button.
                getLogin();
            });
        }

    }

    /**
     * Posts the username and password through RxNet. On success it saves the same preference keys
     * as code login and opens the home screen, and on failure it shows the message passed to
     * onFailure.
     */
    private void getLogin() {
        Map<String, String> map = new HashMap<>();
        map.put("username", tel);
        map.put("password", userPsw);
        Disposable disposable = RxNet.request(ApiManager.getInstance().passWordLogin(map), new RxNetCallBack<PassWordLogin.DataBean>() {
            @Override
            public void onSuccess(PassWordLogin.DataBean data) {
                Log.d("kenshin", "login data received");
                SharedPreferences.Editor edit = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                // Also remembers the number for the next prefill, but only after a successful
                // login, unlike the code path.
                getSharedPreferences("logindemo", Context.MODE_PRIVATE).edit().putString("username", tel).apply();
                edit.putString("username", tel);
                edit.putString("doctor_id", data.getUserInfo().getDoctor_id());
                edit.putString("hospital_id", data.getUserInfo().getHospital_id());
                edit.putString("synopsis", data.getUserInfo().getSynopsis());
                edit.putString("attending", data.getUserInfo().getAttending());
                // Same alias fallback as code login: an empty alias stores the name.
                edit.putString("alias", TextUtils.isEmpty(data.getUserInfo().getAlias()) ? data.getUserInfo().getName() : data.getUserInfo().getAlias());
                edit.putString("sex", data.getUserInfo().getSex());
                edit.putString("face_img", data.getUserInfo().getDoc_img());
                edit.putString("fans", data.getUserInfo().getFans());
                edit.putString("age", data.getUserInfo().getAge());
                edit.putString("token", data.getUserInfo().getToken());
                edit.putString("gzs_name", data.getUserInfo().getGzs_name());
                edit.putString("name", data.getUserInfo().getName());
                edit.putString("keshi", data.getUserInfo().getKeshi());
                edit.putString("zhicheng", data.getUserInfo().getZhicheng());
                edit.putString("chuzhen", data.getUserInfo().getChuzhen());
                // apply writes in the background, unlike the commit used by code login.
                edit.apply();
                startHome();
            }

            @Override
            public void onFailure(int i, String msg) {
                ToastUtil.toastLongMessage(msg);
            }
        });

        // Registered under passwordLoginObject, so onDestroy can cancel it.
        addDispose(passwordLoginObject, disposable);
    }

    /**
     * Opens the home screen and finishes this activity, so back does not return to the login form.
     */
    private void startHome() {
        startActivity(new Intent(this, HospitalHomePageActivity.class));
        finish();
    }

    Gson gson;

    /**
     * 请求验证码
     */
    private void requestPinCode() {
        Log.i("kenshin", "request pin code.");
        // Reads the number again so the request uses what is typed now. An empty field stops here,
        // before the countdown starts.
        tel = etUsername.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "请填写账户/手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts a 60000 ms countdown ticking every 1000 ms, locking the button whether or not the
        // request below succeeds.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // The remaining milliseconds become whole seconds: l = 59000 shows "(59s)" and l =
                // 1500 shows "(1s)".
                tvRequestPin.setText("获取验证码(" + l / 1000 + "s)");
                tvRequestPin.setEnabled(false);
                tvRequestPin.setTextColor(getResources().getColor(R.color.color_gray));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button turns green, gets its plain label back and
                // is enabled again.
                tvRequestPin.setTextColor(getResources().getColor(R.color.color_green));
                tvRequestPin.setText("获取验证码");
                tvRequestPin.setEnabled(true);
            }
        }.start();
        // Posts act=get_code with the number.
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/app_api/doc_login.php",
                s -> {
                    Log.d("kenshin", "onResponse = " + s);
                    try {
                        JSONObject object = new JSONObject(s);
                        // Only a 200 reply replaces pinCode, so an earlier fetched code stays in
                        // place after a failed request.
                        if (object.getInt("code") == 200) {
                            JSONObject dataObj = object.getJSONObject("data");
                            pinCode = gson.fromJson(dataObj.toString(), PinCode.class);
                        } else {
                            Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and the countdown keeps running.
                Log.d("kenshin", "onErrorResponse = " + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("act", "get_code");
                map.put("mobile", tel);
                return map;
            }
        };
        requestQueue.add(request);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the password-login subscription registered under passwordLoginObject.
        cancelDispose(passwordLoginObject);
    }
}
