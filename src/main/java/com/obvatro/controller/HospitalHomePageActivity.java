/*
 * Main screen for a logged-in doctor. It shows four tab pages kept in step with a RadioGroup, a
 * doctor profile panel, a verification-status dialog, and the RongIM connection with its user info
 * lookups. onCreate reads cached login values, then builds the views, requests fresh doctor data,
 * sets up the tabs and connects. The refresh writes the "login" SharedPreferences and then always
 * calls initDocInfo, which reads from that same file. Each onResume asks the server for the
 * verification status and shows or removes the dialog. App.showedDocInfo is shared state:
 * initDocInfo sets it, a back-key exit clears it, and setViews reads it to hide the profile panel.
 */
package com.obvatro.controller;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.MyPagerAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.AuthEntity;
import com.obvatro.entity.Login;
import com.obvatro.entity.Patient;
import com.obvatro.fragment.DrugsRecommendedFragment;
import com.obvatro.fragment.HomeFragment;
import com.obvatro.fragment.MyPatientFragment;
import com.obvatro.fragment.PersonCenterFragment;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with RongIM in onCreate as the user info provider, so the SDK calls getUserInfo for
 * the user ids it displays.
 */
@SuppressWarnings("FieldCanBeLocal")
public class HospitalHomePageActivity extends BaseActivity implements RongIM.UserInfoProvider {

    private ViewPager vpMain;
    private RadioGroup mGroup;
    /**
     * Page order here must match the order of the RadioGroup children, because setListener maps
     * tabs and pages by index in both directions.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always count as more than 3000 ms later.
     */
    private long mExitTime = 0;
    /**
     * Created lazily by showVerifyDialog and reused on later calls; dismiss() closes it.
     */
    private Dialog dialog;
    /**
     * Doctor profile panel over the tabs; hidden on any tab change, on onRBChatClick, or at
     * creation when App.showedDocInfo is already set.
     */
    private ScrollView docInfoPage;
    /**
     * Key under which the verification request's Disposable is registered, and which onDestroy
     * passes to cancelDispose.
     */
    private Object getVerifyInfoObj = new Object();

    /**
     * Returned by initConversationList when not null; otherwise that method builds a new fragment
     * on each call.
     */
    private Fragment mConversationFragment;

    SharedPreferences mySharedPreferences;

    private RequestQueue requestQueue;

    /**
     * Read once in onCreate before getDocInfo runs, so these hold values saved by an earlier login
     * and are not updated by the refresh; getUserInfo answers for the doctor's own id from them.
     */
    private String doctor_id;
    private String alias;
    private String face_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalhomepage);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        mySharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        doctor_id = mySharedPreferences.getString("doctor_id", null);
        alias = mySharedPreferences.getString("alias", null);
        face_img = mySharedPreferences.getString("face_img", null);
        // Order matters: setViews must find vpMain, mGroup and docInfoPage before initViewPager
        // and setListener use them, and initFragments must fill the list before the adapter is
        // built.
        setViews();
        getDocInfo();
        initFragments();
        initViewPager();
        setListener();
        connect();
        // The second argument tells RongIM to cache the UserInfo objects this provider returns.
        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者
    }

    /**
     * 添加Fragment
     */
    private void initFragments() {
        fragments.add(new HomeFragment());
        fragments.add(new MyPatientFragment());
        fragments.add(new DrugsRecommendedFragment());
        fragments.add(new PersonCenterFragment());
    }

    private void initViewPager() {
        MyPagerAdapter adp = new MyPagerAdapter(getSupportFragmentManager(),
                fragments);
        vpMain.setAdapter(adp);
        // With four pages, a limit of 4 keeps every fragment created while swiping, so switching
        // tabs does not rebuild them.
        vpMain.setOffscreenPageLimit(4);//viewpager缓存4个page
    }

    private void setViews() {
        vpMain = (ViewPager) findViewById(R.id.vp_myHospitalHomePage);
        mGroup = (RadioGroup) findViewById(R.id.rg_hospitalHomePage);
        docInfoPage = (ScrollView) findViewById(R.id.docInfoPage);
        // initDocInfo sets this flag, so the panel is shown until it has been filled once; a
        // back-key exit clears it again.
        if (App.showedDocInfo)
            docInfoPage.setVisibility(View.GONE);
    }

    private void getDocInfo() {
        // The phone number saved under "username" is sent as the mobile parameter; a successful
        // response rewrites every cached doctor field.
        String tel = getSharedPreferences("login", Context.MODE_PRIVATE).getString("username", null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://doctor.example/app_api/doc_login.php",
                response -> {
                    Log.d("hex", "onResponse");
                    try {
                        JSONObject infoJsonObject = new JSONObject(response);
                        int code = infoJsonObject.getInt("code");
                        // Only code 200 updates the cache; any other code, a JSON error or a
                        // network error still reaches initDocInfo, which then shows what the
                        // preferences already hold.
                        if (code == 200) {
                            String json = infoJsonObject.getJSONObject("data").toString();
                            Login login = new Gson().fromJson(json, Login.class);
                            App.login = login;
                            SharedPreferences.Editor editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                            editor.putString("doctor_id", login.getDoctor_id());
                            editor.putString("hospital_id", login.getHospital_id());
                            editor.putString("synopsis", login.getSynopsis());
                            editor.putString("attending", login.getAttending());
                            // Falls back to the real name when the alias is empty, so later
                            // launches read a display name into alias whenever a name exists.
                            editor.putString("alias", TextUtils.isEmpty(login.getAlias()) ? login.getName() : login.getAlias());
                            editor.putString("sex", login.getSex());
                            editor.putString("face_img", login.getDoc_img());
                            editor.putString("fans", login.getFans());
                            editor.putString("age", login.getAge());
                            editor.putString("token", login.getToken());
                            editor.putString("gzs_name", login.getGzs_name());
                            editor.putString("name", login.getName());
                            editor.putString("keshi", login.getKeshi());
                            editor.putString("zhicheng", login.getZhicheng());
                            editor.putString("chuzhen", login.getChuzhen());
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the initDocInfo call just below already sees
                            // the new values.
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initDocInfo();
                },
                error -> {
                    Log.d("hex", "onErrorResponse = " + error.toString());
                    initDocInfo();
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map = new HashMap<>();
                map.put("act","login");
                map.put("mobile", tel);
                map.put("code","123");
                map.put("g_code","123");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the profile panel only from the "login" preferences, using empty strings for missing
     * keys, so it behaves the same after a successful or a failed refresh.
     */
    private void initDocInfo() {
        @SuppressLint({"SetTextI18n", "CutPasteId"}) TextView gzsNameView = findViewById(R.id.gzsNameView);
        gzsNameView.setText(mySharedPreferences.getString("gzs_name", ""));
        @SuppressLint({"SetTextI18n", "CutPasteId"}) TextView nameView = findViewById(R.id.nameView);
        nameView.setText(mySharedPreferences.getString("name", ""));
        TextView keshiView = findViewById(R.id.keshiView);
        String keshi = mySharedPreferences.getString("keshi", "");
        String zhicheng = mySharedPreferences.getString("zhicheng", "");
        // Department names longer than seven characters push the title onto a second line; a
        // 9-character department gives department, newline, title, while a 4-character one gives
        // department, five spaces, title.
        keshiView.setText((keshi.length() > 7) ? (keshi + "\n" + zhicheng) : (keshi + "     " + zhicheng));
        TextView chuzhenView = findViewById(R.id.chuzhenView);
        SpannableString chuzhenSpannableString = new SpannableString("出诊时间：" + mySharedPreferences.getString("chuzhen", ""));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Bolds characters 0 to 5, which is exactly the five-character label before the value
        // (four characters plus the full-width colon), leaving the appended visiting hours plain;
        // the same span range is used for the attending label below.
        chuzhenSpannableString.setSpan(styleSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chuzhenView.setText(chuzhenSpannableString);
        TextView attendingView = findViewById(R.id.attendingView);
        SpannableString attendingSpannableString = new SpannableString("疾病擅长：" + mySharedPreferences.getString("attending", ""));
        attendingSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        attendingView.setText(attendingSpannableString);
        // Marks the panel as shown, so setViews hides it the next time this activity is created.
        App.showedDocInfo = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the dialog follows the latest server status; no
        // request is made until a doctor_id has been stored.
        String doctorId = getSharedPreferences("login", Context.MODE_PRIVATE).getString("doctor_id", "");
        if (!TextUtils.isEmpty(doctorId)) {
            getVerifyInfo(doctorId);
        }
    }

    private void getVerifyInfo(String doctorId) {
        // Sends the doctor id as {"user_id": id}, converted by getRequestBody for the ApiManager
        // call.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", doctorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getIsVerify(getRequestBody(obj)),
                new RxNetCallBack<AuthEntity.DataBean>() {
                    @Override
                    public void onSuccess(AuthEntity.DataBean model) {
                        // Status "finish" removes any open dialog; every other status goes to
                        // showVerifyDialog, whose default branch also closes it for values other
                        // than never, wait and not_pass.
                        if(TextUtils.equals(model.getStatus(), "finish")) {
                            HospitalHomePageActivity.this.dismiss();
                        }else {
                            showVerifyDialog(model);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {

                    }
                });
        // Registered under getVerifyInfoObj, the same key onDestroy hands to cancelDispose.
        addDispose(getVerifyInfoObj, disposable);
    }

    public void onRBChatClick(View v) {
        Log.i("hex", "onRBChatClick");
        // Only hides the profile panel; the current tab stays as it is.
        docInfoPage.setVisibility(View.GONE);
    }

    private void setListener() {
        mGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Converts the checked button id to its child index, e.g. the third button gives 2 and
            // shows the third fragment; any tab change also hides the profile panel.
            int idx = mGroup.indexOfChild(mGroup.findViewById(checkedId));
            vpMain.setCurrentItem(idx);
            Log.i("kenshin", "group clicked:" + idx);
            docInfoPage.setVisibility(View.GONE);
        });
        vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reverse direction: a swipe to page n checks child n, which fires the group
                // listener above with the same index.
                int id = mGroup.getChildAt(position).getId();
                mGroup.check(id);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Two presses within 3000 ms exit. With mExitTime 0, a press at 10000 ms shows the
            // toast and stores 10000; a press at 11500 ms (1500 ms later) finishes, while one at
            // 14000 ms would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 3000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                // Clearing the flag lets the profile panel appear again the next time this screen
                // is created.
                App.showedDocInfo = false;
            }
            // Consuming the event keeps the first press from closing the activity through the
            // default back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Fragment initConversationList() {
        if (mConversationFragment == null) {
            ConversationListFragment listFragment = new ConversationListFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build();
            listFragment.setUri(uri);
            return listFragment;
        } else {
            return mConversationFragment;
        }
    }

    /**
     * 使用Token连接融云IM服务器
     */
    private void connect(String token) {
        // Once connected, enables the new-message and unread-count indicators; connection errors
        // are only logged.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
            }

            @Override
            public void onSuccess(String userId) {
                RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
                RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                Log.i("LoginActivity", "--" + "ErrorCode" + errorCode);
            }
        });
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        //根据 userId 去你的用户系统里查询对应的用户信息返回给融云 SDK。
        if (doctor_id.equals(userId))
            return new UserInfo(doctor_id, alias, Uri.parse(face_img));
        else {
            UserInfo userInfo = getUserInfoById(userId);
            //为了避免好友或群组名称的修改，每次会话时融云都会向 App 请求用户或群组信息。
            // App 需要在 getUserInfo 或 getGroupInfo 方法中返回用户或群组信息(userInfo，groupInfo)，SDK 才能正确显示会话列表，聊天界面等页面上的用户头像和昵称。
            RongIM.getInstance().refreshUserInfoCache(userInfo);
            return userInfo;
        }

    }

    /**
     * Linear scan where the first patient with an equal id wins and the loop stops; with three
     * patients and a match at the second, the third is never checked.
     */
    private UserInfo getUserInfoById(String patient_id) {
        UserInfo userInfo = null;
        for (Patient patient : App.patients) {
            if (patient.getPatient_id().equals(patient_id)) {
                userInfo = new UserInfo(patient_id, patient.getAlias(), Uri.parse(patient.getFace_img()));
                break;
            }
        }
        return userInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getVerifyInfoObj);
    }

    /**
     * Reuses one Dialog but inflates and sets a fresh layout on each call, replacing the views of
     * a previous call. Back and outside touches cannot close it; only the button, a "finish"
     * status or an unknown status do.
     */
    private void showVerifyDialog(AuthEntity.DataBean dataBean){
        if(dialog == null){
            dialog = new Dialog(HospitalHomePageActivity.this, R.style.QMUI_Dialog);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_verify_layout, null);
        dialog.setContentView(layout);
        // The inflated view has no LayoutParams until setContentView attaches it, so this must
        // come after that call. Width is the screen width minus 74 dp, e.g. 1080 px at density 3
        // gives 1080 − 222 = 858 px; height is fixed at 385 dp.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels - QMUIDisplayHelper.dpToPx(74);
        layoutParams.height = QMUIDisplayHelper.dpToPx(385);
        layout.setLayoutParams(layoutParams);
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        dialog.show();
        // These views are looked up through the dialog, inside the layout just set above.
        QMUILinearLayout root = dialog.findViewById(R.id.dialog_root_view);
        root.setRadius(QMUIDisplayHelper.dpToPx(15));
        ImageView ivVerifyBg = dialog.findViewById(R.id.iv_verify_bg);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvTips = dialog.findViewById(R.id.tv_tips);
        QMUIRoundButton btnVerify = dialog.findViewById(R.id.btn_verify);
        btnVerify.setChangeAlphaWhenPress(true);
        btnVerify.setChangeAlphaWhenDisable(true);

        String reason = dataBean.getReason();
        String status = dataBean.getStatus();
        // status comes straight from the server; reason is used only for not_pass, where an empty
        // reason shows a generic resubmit message instead.
        switch (status){
            case "never":
                //1未认证
                ivVerifyBg.setImageResource(R.drawable.icon_verify_start);
                tvTitle.setText("认证医生身份");
                tvTips.setText("立即开启您的慢病工作室，可以与患者直接交流");
                btnVerify.setText("参与认证");
                btnVerify.setEnabled(true);
                break;
            case "wait":
                //2 待审核
                ivVerifyBg.setImageResource(R.drawable.icon_verifing);
                tvTitle.setText("医生资质审核中");
                tvTips.setText("系统正在审核中，结果将在24小时内，以短信通知到您");
                btnVerify.setText("审核中");
                // Disabled while the review is pending, so the button cannot open VerifyActivity
                // in this state.
                btnVerify.setEnabled(false);
                break;
            case "not_pass":
                //3审核不通过
                ivVerifyBg.setImageResource(R.drawable.icon_verify_failed);
                tvTitle.setText("医生资质审核失败");
                if(TextUtils.isEmpty(reason)) {
                    tvTips.setText("请重新提交认证资料进行审核");
                }else {
                    tvTips.setText("原因：" + reason);
                }
                btnVerify.setText("重新认证");
                btnVerify.setEnabled(true);
                break;
            default:
                // Any other status closes the dialog rather than leaving it with an empty layout.
                dismiss();
                break;
        }
        // Passes the status on, so VerifyActivity receives which case the doctor came from.
        btnVerify.setOnClickListener(v->{
            dismiss();
            Intent intent = new Intent(HospitalHomePageActivity.this, VerifyActivity.class);
            intent.putExtra("status", status);
            startActivity(intent);
        });
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Starts true so the first onStart does not call connect() a second time after onCreate;
     * onStop updates it.
     */
    private boolean isCurrentRunningForeground = true;

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects only when the previous onStop found the app process out of the foreground,
        // that is, on a return from the background rather than from another screen of this app.
        if (!isCurrentRunningForeground) {
            Log.e("ROOM_CHAT", "切到前台 activity process");
            connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If another activity of the same process is now on top, the process still counts as
        // foreground and no reconnect happens on the next onStart.
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground) {
            Log.e("ROOM_CHAT", "切到后台 activity process");
        }
    }

    /**
     * Scans running processes for one with applicationInfo.processName at IMPORTANCE_FOREGROUND;
     * returns false when none matches.
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        String packageName = this.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
