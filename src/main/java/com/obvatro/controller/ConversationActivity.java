/*
 * Hosts a private chat screen for one inquiry order and ties the chat to the doctor's server
 * actions. On creation it tells the server that picture-text admission has started, then either
 * shows the chat at once or first connects with a saved token. While it is the registered send
 * listener, each sent message is turned into a short notice and posted to the server. A bottom
 * "conclude" dialog leads to check, prescription and record screens. It also completes the
 * consultation, which then sends a custom "done" message, clears unread status and closes the
 * screen. Server requests are registered under one tag object per request kind, and all three tags
 * are cancelled in onDestroy.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.entity.InquiryEntity;
import com.obvatro.entity.Patient;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.GlideEngine;
import com.obvatro.utils.ToastUtil;
import com.obvatro.widget.RCustomMessage;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as RongIM's global send listener in initTopbar and in connect's success callback, so
 * onSend and onSent run for messages sent while this registration stands.
 */
public class ConversationActivity extends BaseActivity implements RongIM.OnSendMessageListener {

    /**
     * Null until showBottomDialog first runs; each later call replaces it with a new dialog, and
     * etSuggest with that dialog's field.
     */
    private Dialog mDialog;
    private EditText etSuggest;
    /**
     * Order passed in the "item" extra. When it is null, the top-bar buttons are hidden and
     * startPicAdmission and completeConsultation do nothing; patient is then used for the
     * description instead.
     */
    private InquiryEntity.DataBean.ListBean item;
    /**
     * Each tag object groups the Disposables of one request kind for addDispose and cancelDispose.
     */
    private final Object sendNoticeMessageObj =new Object();
    private final Object completeConsultationObj =new Object();
    private final Object startPicAdmissionObj =new Object();
    private Patient patient;


    /**
     * A missing intent or data URI closes the screen before anything else runs. The extras are
     * read before initData because startPicAdmission needs item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressedSupport();
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            onBackPressedSupport();
            return;
        }
        item = (InquiryEntity.DataBean.ListBean) intent.getSerializableExtra("item");
        patient = (Patient) intent.getSerializableExtra("patient");

        initData();
        setRongImListen();
        // When isFromPush is absent or "false", the IM connection is taken as ready and the top
        // bar and fragment are set up at once. Any other value, such as "true", reconnects first
        // with the token saved in the "login" preferences and skips initTopbar entirely.
        String isPush = uri.getQueryParameter("isFromPush");
        if (TextUtils.isEmpty(isPush)) {
            initTopbar(uri.getQueryParameter("title"));
            initFragment();
        } else if (TextUtils.equals(isPush, "false")) {
            initTopbar(uri.getQueryParameter("title"));
            initFragment();
        } else {
            SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
            // The token is passed on even when it is null because none was stored.
            connect(sp.getString("token", null));
        }

    }

    private void initData() {
        // The observer is bound to this activity's lifecycle. Advice is dropped when it is empty
        // or when the conclude dialog has never been opened, since etSuggest only exists after
        // showBottomDialog.
        LiveEventBus.get("POST_ADVICE", String.class).observe(ConversationActivity.this, advice -> {
            if (TextUtils.isEmpty(advice)) return;
            if (mDialog != null && etSuggest != null) {
                etSuggest.setText(advice);
            }
        });

        // Runs on every onCreate, including push launches.
        startPicAdmission();
    }

    /**
     * Posts the order id to startPicAdmission and only logs the outcome. A JSONException is
     * printed and the request is still sent with the fields added so far.
     */
    private void startPicAdmission() {
        if(item==null){
            return;
        }
        JSONObject object=new JSONObject();
        try {
            object.put("id",item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().startPicAdmission(getRequestBody(object)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAG", "onSuccess: "+result );
            }

            @Override
            public void onFailure(int code, String error) {
                Log.e("TAG", "onFailure: "+error );
            }
        });
        addDispose(startPicAdmissionObj,disposable);
    }

    private void initTopbar(String title) {
        ImageView iv_off = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        // An empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        iv_off.setOnClickListener(view -> {
            onBackPressedSupport();
        });

        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        if (item != null) {
            // A sex of "1" shows 男; any other value, null included, shows 女.
            String sex = TextUtils.equals(item.getSex(), "1") ? "男" : "女";
            String age = item.getAge();
            if (TextUtils.isEmpty(age)) {
                age = "未知";
            }
            String synopsis = item.getSynopsis();
            String desc = "";
            // For example, sex "1", age "30" and synopsis "头痛" give "(男-30岁-头痛)". An empty age
            // gives "未知岁".
            if (!TextUtils.isEmpty(synopsis)) {
                desc = sex + "-" + age + "岁-" + synopsis;
            } else {
                desc = sex + "-" + age + "岁";
            }

            tv_desc.setText("(" + desc + ")");
        } else if (patient != null) {
            String sex = TextUtils.equals(patient.getSex(), "1") ? "男" : "女";
            String age = "未知";
            String birthday = patient.getBirthday();
            // "0000-00-00" marks an unknown birthday, so age stays "未知" with no 岁 suffix. In this
            // branch 岁 is already part of age, so the joins differ from the item branch.
            if (!birthday.equals("0000-00-00")) {
                //birthday为患者出生日期，格式yyyy-MM-dd
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String nowDate = format.format(new Date(System.currentTimeMillis()));
                //取出年份，拿现在的年份减去birthday的年份就是年龄了
                String now = nowDate.substring(0, 4);
                String birth = birthday.substring(0, 4);
                // Only the years are subtracted, so month and day are ignored. A birth year 40
                // below the current year gives "40岁" even before this year's birthday.
                int years = Integer.parseInt(now) - Integer.parseInt(birth);
                age = years + "岁";
            }
            String synopsis = patient.getSynopsis();
            String desc = "";
            if (!TextUtils.isEmpty(synopsis)) {
                desc = sex + "-" + age + "-" + synopsis;
            } else {
                desc = sex + "-" + age;
            }
            tv_desc.setText("(" + desc + ")");
        }

        // Needed so onSent can forward notices on the non-push path; connect does the same on the
        // push path.
        RongIM.getInstance().setSendMessageListener(this);

        QMUIRoundButton btn_done = findViewById(R.id.btn_done);
        QMUIRoundButton btn_wz = findViewById(R.id.btn_wz);
        btn_done.setOnClickListener(v -> {
            // Taps that come too fast are ignored, so repeated taps do not stack several dialogs.
            if(DoubleUtils.isFastDoubleClick()){
                return;
            }
            showBottomDialog();
            // Replaces the chat fragment with a fresh one each time the dialog opens.
            initFragment();

        });
        btn_wz.setOnClickListener(v -> {

            //图文问诊详情
            Intent intent=new Intent(ConversationActivity.this,PicDetailInquiryActivity.class);
            intent.putExtra("item",item);
            startActivity(intent);
        });

        // Both buttons depend on item, so they are shown only when an order was passed in.
        if (item != null) {
            btn_done.setVisibility(View.VISIBLE);
            btn_wz.setVisibility(View.VISIBLE);
        } else {
            btn_done.setVisibility(View.GONE);
            btn_wz.setVisibility(View.GONE);
        }

    }


    /**
     * 建立与融云服务器的连接
     *
     * @param token
     */
    private void connect(String token) {

        /**
         * IMKit SDK调用第二步,建立与服务器的连接
         */
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
                RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目

                /**
                 * 设置消息发送的监听器
                 */
                RongIM.getInstance().setSendMessageListener(ConversationActivity.this);

                // The chat fragment is added only after a successful connection. On error only a
                // toast appears and the container stays empty.
                initFragment();
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {

                Log.e("RongIM", "--ErrorCode" + errorCode);

                ToastUtil.toastShortMessage("连接失败");
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
            }
        });
    }

    /**
     * Each call replaces whatever fragment is in the container with a new ConversationFragment.
     * The commit is asynchronous.
     */
    private void initFragment() {
        ConversationFragment conversationFragment = new ConversationFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, conversationFragment);
        transaction.commit();
    }

    @Override
    public Message onSend(Message message) {


        // The message is returned unchanged, so RongIM sends it as is.
        return message;
    }

    /**
     * Builds a notice text from the sent content and posts it with the sender and target ids. Text
     * messages forward their own text, and image and voice messages forward a fixed label. An
     * RCustomMessage with extra "voice" or "video" gets its label, and any other extra returns
     * without a notice. Other content types leave showMsg null, so nothing is posted.
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        String from = message.getSenderUserId();
        String to = message.getTargetId();
        final MessageContent content = message.getContent();
        String showMsg=null;

        if (content instanceof TextMessage) {//文本消息
            showMsg = ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {//图片消息
            showMsg = "图片消息";
        } else if (content instanceof VoiceMessage) {//语音消息
            showMsg = "语音消息";
        } else if (content instanceof RCustomMessage) {
            String messageType =  ((RCustomMessage) content).getExtra();
            switch (messageType){
                case "voice":
                    showMsg = "电话问诊消息";
                    break;
                case "video":
                    showMsg = "视频问诊消息";
                    break;
                default:
                    return true;
            }
        }
        // Also skips a text message whose content is empty.
        if(!TextUtils.isEmpty(showMsg)){
            sendNoticeMessageToPatient(from,to,showMsg);
        }

        return true;
    }

    /**
     * Posts from_id, to_id and content to sendNoticeMessage. Both callbacks are empty, so the
     * outcome is not reported to the user.
     */
    private void sendNoticeMessageToPatient(String doctorId,String patientId,String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("from_id", doctorId);
            object.put("to_id", patientId);
            object.put("content", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().sendNoticeMessage(getRequestBody(object)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }

        });
        addDispose(sendNoticeMessageObj,disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests registered under every tag, whether or not they have finished.
        cancelDispose(sendNoticeMessageObj);
        cancelDispose(completeConsultationObj);
        cancelDispose(startPicAdmissionObj);
    }


    private void showBottomDialog() {
        mDialog = new Dialog(ConversationActivity.this, R.style.QMUI_Dialog);
        mDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        // The view is inflated without a parent. Its layout params are read only after
        // setContentView has attached it, and the width is then forced to the full screen width.
        View view = LayoutInflater.from(ConversationActivity.this).inflate(R.layout.inquiry_bottom_view_layout, null);
        mDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        Window dialogWindow = mDialog.getWindow();
        Objects.requireNonNull(dialogWindow).setGravity(Gravity.BOTTOM);
        mDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        mDialog.show();


        ConstraintLayout topView = mDialog.findViewById(R.id.top_view);
        // The shared layout's top view and function row are hidden in this screen.
        topView.setVisibility(View.GONE);
        LinearLayout llFunction = mDialog.findViewById(R.id.ll_function);
        llFunction.setVisibility(View.GONE);

        QMUIRadiusImageView iv_avatar = mDialog.findViewById(R.id.iv_avatar);
        TextView name = mDialog.findViewById(R.id.tv_user_name);
        TextView tv_sex = mDialog.findViewById(R.id.tv_sex);
        TextView tv_age = mDialog.findViewById(R.id.tv_age);
        TextView tv_create_time = mDialog.findViewById(R.id.tv_create_time);
        TextView tv_kaijiancha = mDialog.findViewById(R.id.tv_kaijiancha);
        TextView tv_kaichufang = mDialog.findViewById(R.id.tv_kaichufang);
        TextView tv_chufangjilu = mDialog.findViewById(R.id.tv_chufangjilu);
        TextView tv_jiuzhenjilu = mDialog.findViewById(R.id.tv_jiuzhenjilu);
        TextView tv_advice = mDialog.findViewById(R.id.tv_advice);
        QMUIRoundButton btn_done = mDialog.findViewById(R.id.btn_done);
        etSuggest = mDialog.findViewById(R.id.et_suggest);
        // With no order, the patient fields keep their layout defaults, but the click handlers are
        // still attached.
        if (item != null) {
            String face_img = item.getFace_img();
            if (!TextUtils.isEmpty(face_img)) {
                GlideEngine.loadImage(iv_avatar, Uri.parse(face_img));
            }
            if (TextUtils.equals(item.getSex(), "1")) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("女");
            }
            tv_age.setText(item.getAge() + "岁");
            // createTime is in seconds and is scaled to milliseconds. The long literal keeps the
            // product in long arithmetic, so 1,600,000,000 becomes 1,600,000,000,000 without int
            // overflow.
            String createTime = format1(item.getCreateTime() * 1000L);
            tv_create_time.setText("下单时间：" + createTime);
            String alias = item.getAlias();
            if (!TextUtils.isEmpty(alias)) {
                name.setText(alias);
            }
        }


        // Opens the check screen for the order's patient, guarded against double taps and a
        // missing order.
        tv_kaijiancha.setOnClickListener(v -> {
            //下结论-开检查
            if(DoubleUtils.isFastDoubleClick()){
                return;
            }
            if (item == null) {
                return;
            }
            Intent intent = new Intent(ConversationActivity.this, OpenInspectionActivity.class);
            intent.putExtra("id", item.getPatientId());
            startActivity(intent);
        });

        // Opens a second bottom sheet with three prescription kinds. Each option starts its own
        // screen with the patient id as a string and act "chufang_list", then dismisses the sheet.
        tv_kaichufang.setOnClickListener(v -> {


            Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
//填充对话框的布局
            View inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_prescription, null);
//初始化控件
            Button select_medicine_prescription = inflate.findViewById(R.id.select_medicine_prescription);
            Button select_tcm_prescription = inflate.findViewById(R.id.select_tcm_prescription);
            Button select_tcm_prescription_drink = inflate.findViewById(R.id.select_tcm_prescription_drink);
            Button btn_cancel = inflate.findViewById(R.id.btn_cancel);
            select_medicine_prescription.setOnClickListener(v1 -> {
                //选择西药处方
                Intent intent = new Intent(ConversationActivity.this, WestPrescriptionActivity.class);
                intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                intent.putExtra("act", "chufang_list");
                startActivity(intent);
                dialog.dismiss();
            });
            select_tcm_prescription.setOnClickListener(v2 -> {
                //选择中药处方
                Intent intent = new Intent(ConversationActivity.this, Tcm2PrescriptionActivity.class);
                intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                intent.putExtra("act", "chufang_list");
                startActivity(intent);
                dialog.dismiss();
            });
            select_tcm_prescription_drink.setOnClickListener(v2 -> {
                //选择中药饮片处方
                Intent intent = new Intent(ConversationActivity.this, Tcm3PrescriptionActivity.class);
                intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                intent.putExtra("act", "chufang_list");
                startActivity(intent);
                dialog.dismiss();
            });
            btn_cancel.setOnClickListener(v3 -> {
//取消选择
                dialog.dismiss();
            });

            dialog.setCanceledOnTouchOutside(true); // 外部点击取消
            dialog.setContentView(inflate); //dialog设置布局
            Window window = dialog.getWindow(); //得到dialog的窗体
            if (window != null) {
                window.setGravity(Gravity.BOTTOM); //底部显示
                WindowManager.LayoutParams wlp = window.getAttributes();
                // With bottom gravity, y lifts the sheet 20 pixels above the screen's bottom edge.
                wlp.y = 20;
                window.setAttributes(wlp);
            }
            dialog.show(); //显示dialog
        });

        // Opens prescription records for the order's patient, using the same extras as the
        // prescription screens.
        tv_chufangjilu.setOnClickListener(v -> {
            //下结论-处方记录
            Intent intent = new Intent(ConversationActivity.this, PrescriptionRecordsActivity.class);
            intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
            intent.putExtra("act", "chufang_list");
            startActivity(intent);

        });

        tv_jiuzhenjilu.setOnClickListener(v -> {
            //下结论-就诊记录
            Intent intent = new Intent(ConversationActivity.this, MedicalRecordsActivity.class);
            intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
            startActivity(intent);
        });

        btn_done.setOnClickListener(v -> {
            //下结论-完成接诊
            if(DoubleUtils.isFastDoubleClick()){
                return;
            }
            // A blank suggestion, spaces only included, falls back to the fixed closing message.
            String s = etSuggest.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                s = "本次问诊已结束，如果有什么问题可以再次咨询，祝您生活愉快！";
            }
            completeConsultation(s);
        });

        tv_advice.setOnClickListener(v -> {
            //下结论-结诊建议
            if(DoubleUtils.isFastDoubleClick()){
                return;
            }
            // Opens the advice screen without closing this one, so the dialog and etSuggest stay
            // in place to receive text.
            jumpTo(AdmissionAdviceActivity.class,false);

        });
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone. A new
     * formatter is made on each call.
     */
    private String format1(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(time);
    }

    /**
     * 完成接诊
     * @param advice
     */
    private void completeConsultation(String advice) {
        // Without an order, nothing is sent and no progress dialog appears.
        if (item == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("advice", advice);
            object.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is shown before the request and dismissed in both callbacks.
        showProgressDialog(null);
        Disposable disposable = RxNet.request(ApiManager.getInstance().completeConsultation(getRequestBody(object)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.toastShortMessage("已完成接诊");
                dismissProgressDialog();
                dismissDialog();

                // sendMsg finishes the activity from its own callbacks, while cleanNoReadMessage
                // runs right after it is started and does not wait for the send.
                sendMsg(item.getId());
                cleanNoReadMessage();
            }

            @Override
            public void onFailure(int code, String error) {
                dismissProgressDialog();
                ToastUtil.toastShortMessage(error);
            }
        });
        addDispose(completeConsultationObj,disposable);
    }


    /**
     * The sender name comes from RongIM's cached user info for the current user, and is "" when
     * nothing is cached. The custom message carries type "done" and the order id. It goes
     * privately to the patient with "结束问诊信息" as its push text.
     */
    private void sendMsg(String orderId) {
        String name=null;
        UserInfo currentUserInfo = RongUserInfoManager.getInstance().getUserInfo(RongIMClient.getInstance().getCurrentUserId());
        if(currentUserInfo==null){
            name ="";
        }else{
            name = currentUserInfo.getName();
        }

        RCustomMessage customMessage =
                RCustomMessage.obtain(item.getPatientId(), "",RongIMClient.getInstance().getCurrentUserId(),name,"done",orderId);

        RongIM.getInstance().sendMessage(Message.obtain(item.getPatientId(), Conversation.ConversationType.PRIVATE, customMessage)
                , "结束问诊信息", null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        Log.e("发送自定义消息成功", message.toString());
                        // The local copy of the "done" message is removed once delivery succeeds,
                        // and the screen then closes.
                        deleteMessage(message);
                        finish();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // The screen closes on send failure as well, so the consultation screen
                        // always ends after a completed consultation.
                        finish();
                    }
                });
    }

    /**
     * 删除消息
     * @param message
     */
    private void deleteMessage(Message message) {
        // Deletes by the message's local id. Success is only logged and errors are ignored.
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.e("删除自定义消息成功","::"+aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void dismissDialog() {
        // Dismisses only when the dialog exists and is still showing, so a call after the user has
        // closed it is harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setRongImListen() {
        // Sets a global conversation click listener. Every handler returns false, so RongIM's
        // default handling still runs after this code.
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                // With an order, builds a Patient from the order fields, using "0" for the two
                // unnamed arguments. It then opens the patient details with that object and the id
                // as a string. Without an order, the tap does nothing here.
                if(item!=null){
                    //跳转到患者个人详情界面

                    Patient itemPatient = new Patient(String.valueOf(item.getPatientId()), item.getAlias(),  item.getSex(),
                            item.getBirthday(), item.getSynopsis(), item.getFace_img(),
                            "0", item.getMobile_phone(),  "0");
                    Intent intent = new Intent(context, ParticularsActivity.class);
                    //传递患者id和患者信息
                    intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                    intent.putExtra("patient", itemPatient);
                    startActivity(intent);

                }
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    private void cleanNoReadMessage() {
        Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;
        // The private conversation is keyed by the patient's id, the target of sendMsg. Unread
        // status is cleared for everything up to the current time.
        String mTargetId = item.getPatientId();
        long timestamp = System.currentTimeMillis();
        // Both outcomes are only logged, so a failure leaves the unread markers in place without
        // any notice to the user.
        RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, timestamp, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Log.e("TAG", "onSuccess: 已清除");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("TAG", "onError: " + errorCode.getMessage());
            }
        });
    }

}
