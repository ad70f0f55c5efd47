/*
 * Shows one picture-and-text inquiry, passed in as the serializable "item" extra, and lets the
 * doctor act on it. onCreate builds the views from the item, then the time picker, then the
 * listeners, in that order. Each onResume fetches the patient's admission detail and refreshes the
 * header, description and image grid. The listeners start a relayed phone call or a video call,
 * post an appointment time, or open the chat. They can also raise a bottom sheet whose done button
 * completes the consultation and then sends a custom "done" message to the patient. Every server
 * request stores its Disposable under its own token object, and onDestroy passes all five tokens
 * to cancelDispose.
 */
package com.obvatro.controller;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.obvatro.R;
import com.obvatro.adapter.GridImageAdapter;
import com.obvatro.entity.AdmissionEntity;
import com.obvatro.entity.CallEntity;
import com.obvatro.entity.InquiryEntity;
import com.obvatro.entity.Patient;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.GlideEngine;
import com.obvatro.utils.ToastUtil;
import com.obvatro.widget.FullyGridLayoutManager;
import com.obvatro.widget.RCustomMessage;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;
import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文问诊 界面设计
 */
public class PicDetailInquiryActivity extends BaseActivity {
    /**
     * 当前的选中的item对象
     */
    private InquiryEntity.DataBean.ListBean item;
    /**
     * Token under which the detail request's Disposable is registered, so onDestroy can release
     * it.
     */
    private Object getAdmissionDetailObj = new Object();
    private QMUIRadiusImageView ivAvatar;
    private QMUIRoundButton btnRecord;//问诊记录
    private TextView tvUserName;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvCreateTime;//下单时间
    private TextView tvDesc;

    /**
     * Built in initRecyclerView over localMediaList; initEvent attaches the preview click listener
     * to it.
     */
    private GridImageAdapter imageAdapter;

    //问诊图片列表
    private List<LocalMedia> localMediaList = new ArrayList<>();
    private QMUIAlphaImageButton btnCall; //语音视频通话按钮
    private TextView tvSetTime;//设置时间
    /**
     * Built once in initDatePickDialog and shown by the set-time label; its selection callback
     * posts the new time.
     */
    private TimePickerView pvTime;
    private TextView tvAppointmentTime;//预约成功时间
    /**
     * Token for the set-appointment-time request.
     */
    private Object setTimeObj = new Object();
    private QMUIRoundButton tvEndInquiry;//结束接诊按钮
    private QMUIRoundButton btnChat;//去聊天按钮

    //结束接诊
    private Dialog mDialog;
    /**
     * Points to the suggestion box of the most recent bottom sheet. It is assigned only in
     * showBottomDialog and read by the POST_ADVICE observer and the done button.
     */
    private EditText etSuggest;
    private Object callEndObj = new Object();
    /**
     * Token for the relay-call request made by callVoice.
     */
    private Object callStartObj = new Object();
    /**
     * Token for the complete-consultation request.
     */
    private Object completeConsultationObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_detail_inquiry_layout);
        // A null item leaves the screen before any view is bound, because initView and initTopbar
        // read the item's type, time and alias.
        Intent intent = getIntent();
        if (intent != null) {
            item = (InquiryEntity.DataBean.ListBean) intent.getSerializableExtra("item");
            if (item == null) {
                onBackPressedSupport();
                return;
            }
        }
        // Order matters: initView creates the views and the adapter, initDatePickDialog creates
        // pvTime, and initEvent attaches listeners to all of them.
        initView();
        initDatePickDialog();
        initEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen returns to the foreground, so the header follows the
        // server state after any screen launched from here closes.
        getDetailData();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(callStartObj);
        cancelDispose(getAdmissionDetailObj);
        cancelDispose(callEndObj);
        cancelDispose(completeConsultationObj);
        cancelDispose(setTimeObj);
    }

    /**
     * 获取详情数据
     */
    private void getDetailData() {
        // Only the patient id is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patientId", item.getPatientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failures are ignored, leaving whatever the views already show; success hands the detail
        // to refreshUi.
        Disposable disposable = RxNet.request(
                ApiManager.getInstance().getAdmissionDetail(getRequestBody(jsonObject)), new RxNetCallBack<AdmissionEntity.DataBean>() {
                    @Override
                    public void onSuccess(AdmissionEntity.DataBean data) {
                        refreshUi(data);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
        addDispose(getAdmissionDetailObj, disposable);
    }

    /**
     * 刷新Ui
     *
     * @param data
     */
    private void refreshUi(AdmissionEntity.DataBean data) {
        String faceImg = data.getFace_img();
        if (!TextUtils.isEmpty(faceImg)) {
            GlideEngine.loadImage(ivAvatar, Uri.parse(faceImg));
        }
        String sex = data.getSex();
        // Any value other than "1", including null, shows the female label.
        if (TextUtils.equals(sex, "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }
        int age = data.getAge();
        // Age is appended as a number, so 0 shows as "0岁".
        tvAge.setText(age + "岁");

        long createTime = data.getCreateTime();
        // The server time is in seconds; multiplying by 1000 gives the milliseconds format1
        // expects, e.g. 90 becomes 90000.
        tvCreateTime.setText("下单时间：" + format1(createTime * 1000));

        String desc = data.getDesc();
        // An empty description or alias keeps the view's current text instead of clearing it.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }


        String alias = data.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            tvUserName.setText(alias);
        }

        List<String> imageList = data.getImageList();
        // The grid is rebuilt only when at least one image arrives, so an empty or null list
        // leaves earlier images in place. The list given to the adapter is cleared and refilled in
        // place, not replaced, before the adapter is told to redraw.
        if (imageList != null && imageList.size() > 0) {
            localMediaList.clear();
            for (int i = 0; i < imageList.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                // Each URL is stored as both path and compressed path and flagged as compressed,
                // with an image mime type, so either path a consumer reads gives the same URL.
                localMedia.setCompressed(true);
                localMedia.setCompressPath(imageList.get(i));
                localMedia.setMimeType(PictureMimeType.ofImage());
                localMedia.setPath(imageList.get(i));
                localMediaList.add(localMedia);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats epoch milliseconds as year-month-day hour:minute in the default time zone. The long
     * is boxed, and DateFormat accepts a Number as milliseconds. A new formatter is built on each
     * call, so no instance is shared.
     */
    private String format1(long l) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(l);
    }

    /**
     * Same as format1 but month and day only, used for the appointment label.
     */
    private String format(long l) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        return simpleDateFormat.format(l);
    }

    private void initEvent() {
        // Text posted on POST_ADVICE is copied into the suggestion box, but only after a bottom
        // sheet has been created; empty posts are ignored. Observing with this activity as the
        // lifecycle owner ties the subscription to it.
        LiveEventBus.get("POST_ADVICE", String.class).observe(this, msg -> {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            if (mDialog != null) {
                if (etSuggest != null) {
                    etSuggest.setText(msg);
                }
            }
        });
        //查看问诊记录
        btnRecord.setOnClickListener(v -> {
            // The Patient is built from the list item, not the fetched detail, and is sent
            // together with the id as a string.
            Patient patient = new Patient(String.valueOf(item.getPatientId()), item.getAlias(),
                    item.getSex(), item.getBirthday(), item.getSynopsis(), item.getFace_img(), "0", item.getMobile_phone(), "0");
            Intent intent = new Intent(PicDetailInquiryActivity.this, ParticularsActivity.class);
            intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
            intent.putExtra("patient", patient);
            startActivity(intent);
        });

        //预览图片
        imageAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Preview receives the adapter's current data and the tapped index.
            List<LocalMedia> data = imageAdapter.getData();
            if (data.isEmpty()) {
                return;
            }
            previewPhotos(data, position);
        });
        //语音或视频通话
        btnCall.setOnClickListener(v -> {
            // Rapid repeat taps are dropped so one tap starts at most one call.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            //如果是 回拨语音
            String type = item.getType();
            // Only type "voice" goes through the server relay call; any other type, including
            // null, starts a video call.
            if (TextUtils.equals(type, "voice")) {
                callVoice();
            } else {
                //视频
                callVideo();
            }
        });
        //设置接诊时间
        tvSetTime.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // pvTime was built in initDatePickDialog, which onCreate runs before initEvent.
            pvTime.show();
        });
        //结束接诊
        tvEndInquiry.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showBottomDialog();
        });
        //去聊天
        btnChat.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            if (item == null) {
                return;
            }
            // Posts the item so observers can clear its unread count, then opens the private
            // conversation keyed by the patient id with the alias as title.
            LiveEventBus.get("CLEAR_UNREAD_COUNT", InquiryEntity.DataBean.ListBean.class).post(item);
            //跳转到会话详情 开始聊天
            // 私聊
            RongIM.getInstance().startConversation(this,
                    Conversation.ConversationType.PRIVATE, String.valueOf(item.getPatientId()),
                    item.getAlias());
        });

    }

    /**
     * 视频
     */
    private void callVideo() {
        // Video calls go straight to the patient's id through RongCallKit, with no server request.
        RongCallKit
                .startSingleCall(this, String.valueOf(item.getPatientId()),
                        RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    /**
     * 语音
     */
    private void callVoice() {

        // Asks the server to start a relayed call for this inquiry id. On success the returned
        // relation number is dialled; an empty number only closes the progress dialog.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(null);
        Disposable disposable = RxNet.request(
                ApiManager.getInstance().callStart(getRequestBody(jsonObject)), new RxNetCallBack<CallEntity.DataBean>() {
                    @Override
                    public void onSuccess(CallEntity.DataBean data) {
                        dismissProgressDialog();
                        String phone = data.getRelationNum();
                        if (!TextUtils.isEmpty(phone)) {
                            callPhone(phone);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgressDialog();
                        ToastUtil.toastShortMessage(msg);
                    }
                });
        addDispose(callStartObj, disposable);
    }

    /**
     * Requests CALL_PHONE at runtime; when granted, an ACTION_CALL intent dials the number without
     * a dialer screen, and a refusal shows a toast.
     */
    private void callPhone(String phone) {
        RxPermissions rxPermissions = new RxPermissions(PicDetailInquiryActivity.this);
        rxPermissions.request(Manifest.permission.CALL_PHONE).
                subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        // startActivity runs only after the grant is confirmed again through the
                        // platform check.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    } else {
                        ToastUtil.toastShortMessage("没有授权无法拨打电话");
                    }
                });
    }

    private void initView() {
        ivAvatar = (QMUIRadiusImageView) findViewById(R.id.iv_avatar);
        btnRecord = (QMUIRoundButton) findViewById(R.id.btn_record);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        btnCall = (QMUIAlphaImageButton) findViewById(R.id.btn_call);
        tvSetTime = (TextView) findViewById(R.id.tv_set_time);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        tvEndInquiry = (QMUIRoundButton) findViewById(R.id.btn_end_inquiry);
        btnChat = (QMUIRoundButton) findViewById(R.id.btn_chat);

        // The call button's icon uses the same "voice" test as the click handler, so icon and
        // action agree.
        String type = item.getType();
        if (TextUtils.equals(type, "voice")) {
            //则给 展示语音按钮
            btnCall.setBackgroundResource(R.drawable.icon_btn_phone);
        } else {
            btnCall.setBackgroundResource(R.drawable.icon_btn_video);
        }
        tvAppointmentTime.setVisibility(View.GONE);
        // Appointment time arrives in seconds, and 0 means none is set, giving the set label and a
        // hidden line. A value such as 120 becomes 120000 ms, the modify label and a visible
        // formatted line.
        long appointmentTime = item.getAppointmentTime() * 1000L;
        if (appointmentTime == 0) {
            tvSetTime.setText("设置接诊时间");
        } else {
            tvSetTime.setText("修改接诊时间");
            tvAppointmentTime.setText("<预约成功>" + format(appointmentTime) + "接诊");
            tvAppointmentTime.setVisibility(View.VISIBLE);
        }


        QMUILinearLayout llRoot = (QMUILinearLayout) findViewById(R.id.ll_root);
        llRoot.setRadius(QMUIDisplayHelper.dpToPx(10));

        // initRecyclerView must run here, since initEvent later attaches its click listener to
        // imageAdapter.
        initTopbar();
        initRecyclerView();

    }

    /**
     * 图片展示
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four vertical columns, with 10 dp gaps added by the item decoration.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        int spacingInPixels = ScreenUtils.dip2px(this, 10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, false));
        // The adapter wraps localMediaList, the same list that refreshUi later refills.
        imageAdapter = new GridImageAdapter(R.layout.item_image_layout, localMediaList);
        recyclerView.setAdapter(imageAdapter);
    }

    private void initTopbar() {
        //设置顶部状态栏
        QMUIStatusBarHelper.translucent(this);
        //设置 状态栏字体为深色
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle(item.getAlias() + "的问诊单");
        QMUIAlphaImageButton backButton = topbar.addLeftBackImageButton();
        // The top bar's back button takes the same path as a missing item in onCreate.
        backButton.setOnClickListener(v -> onBackPressedSupport());

    }

    /**
     * 预览图片
     *
     * @param selectList 所有的集合
     */
    private void previewPhotos(List<LocalMedia> selectList, int position) {
        // An empty list opens nothing; otherwise the external preview starts at the tapped
        // position.
        if (selectList.size() > 0) {
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style) // xml设置主题
                    .openExternalPreview(position, selectList);
        }
    }

    /**
     * 初始化预约时间选择框，底部弹出
     */
    private void initDatePickDialog() {
        // The picker starts at the current moment and cannot go earlier; calendar2 puts the upper
        // bound far in the future.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(2900, 1, 1);
        // The picked time is truncated to whole seconds before it is sent, e.g. 1,234,567 ms
        // becomes 1234. setType shows year, month, day, hour and minute and hides seconds.
        pvTime = new TimePickerBuilder(this, (Date date, View v) -> {//选中事件回调
            setAppointmentTime(date.getTime() / 1000);
        }).setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .setDate(calendar1)
                .setRangDate(calendar1, calendar2)
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();
        // This local mDialog shadows the field and refers to the picker's own dialog, which exists
        // because isDialog(true) was set.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // The picker content fills the width and sits on the bottom edge, with no side
            // margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                // The window slides in from the bottom and dims the screen behind it to 0.3.
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * 设置预约接诊时间
     *
     * @param date 日期
     */
    private void setAppointmentTime(long date) {
        // Sends the chosen seconds with the inquiry id.
        showProgressDialog("正在设置时间");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appointmentTime", date);
            jsonObject.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(
                ApiManager.getInstance().setTime(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // On success the label switches to modify, and the appointment line is
                        // shown at once from the local value (date * 1000 ms) before getDetailData
                        // refetches.
                        dismissProgressDialog();
                        ToastUtil.toastShortMessage("设置成功");
                        tvSetTime.setText("修改预约时间");
                        tvAppointmentTime.setVisibility(View.VISIBLE);
                        tvAppointmentTime.setText("<预约成功>" + format(date * 1000) + "接诊");
                        getDetailData();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgressDialog();
                        ToastUtil.toastShortMessage(msg);
                    }
                });
        addDispose(setTimeObj, disposable);


    }

    /**
     * 填写建议 弹出框
     */
    private void showBottomDialog() {
        // Each call builds a new sheet and replaces mDialog and etSuggest, so the advice observer
        // and the done button always use the latest one.
        mDialog = new Dialog(this, R.style.QMUI_Dialog);
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(PicDetailInquiryActivity.this).inflate(R.layout.inquiry_bottom_view_layout, null);
        mDialog.setContentView(view);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The root view is given the screen width in pixels so the sheet spans edge to edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        Objects.requireNonNull(mDialog.getWindow()).setGravity(Gravity.BOTTOM);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mDialog.show();
        // These locals shadow the header fields and refer to the copies inside the sheet.
        QMUIRadiusImageView ivAvatar = mDialog.findViewById(R.id.iv_avatar);
        TextView tvUserName = mDialog.findViewById(R.id.tv_user_name);
        TextView tvSex = mDialog.findViewById(R.id.tv_sex);
        TextView tvAge = mDialog.findViewById(R.id.tv_age);
        TextView tvCreateTime = mDialog.findViewById(R.id.tv_create_time);

        //开检查
        TextView tvOpenInspection = mDialog.findViewById(R.id.tv_kaijiancha);
        //开处方
        TextView tvOpenPrescription = mDialog.findViewById(R.id.tv_kaichufang);
        // 处方记录
        TextView tvPrescriptionRecord = mDialog.findViewById(R.id.tv_chufangjilu);
        // 就诊记录
        TextView tvMedicalRecord = mDialog.findViewById(R.id.tv_jiuzhenjilu);
        // 医嘱
        TextView tvAdvice = mDialog.findViewById(R.id.tv_advice);
        //完成接诊
        QMUIRoundButton qmuiRoundButton = mDialog.findViewById(R.id.btn_done);
        //填写建议
        etSuggest = mDialog.findViewById(R.id.et_suggest);

        // The sheet header is filled from the list item, not the fetched detail; its creation time
        // is also seconds times 1000L.
        if (item != null) {
            String faceImg = item.getFace_img();
            if (!TextUtils.isEmpty(faceImg)) {
                GlideEngine.loadImage(ivAvatar, Uri.parse(faceImg));
            }

            String sex = item.getSex();
            if (TextUtils.equals("1", sex)) {
                tvSex.setText("男");
            } else {
                tvSex.setText("女");
            }
            tvAge.setText(item.getAge() + "岁");
            tvCreateTime.setText("下单时间：" + format1(item.getCreateTime() * 1000L));
            String alias = item.getAlias();
            if (!TextUtils.isEmpty(alias)) {
                tvUserName.setText(alias);
            }
        }
        //开检查
        tvOpenInspection.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            if (item == null) {
                return;
            }
            // The "id" extra carries the patient id as returned by the item, unlike the string
            // "patient_id" extras used elsewhere.
            Intent intent = new Intent(PicDetailInquiryActivity.this, OpenInspectionActivity.class);
            intent.putExtra("id", item.getPatientId());
            startActivity(intent);
        });
        //开处方：弹出处方类型选择框
        tvOpenPrescription.setOnClickListener(v -> {
            // Builds a bottom action sheet offering three prescription types, plus cancel.
            Dialog actionSheetDialog = new Dialog(PicDetailInquiryActivity.this, R.style.ActionSheetDialogStyle);
            View sheetView = LayoutInflater.from(PicDetailInquiryActivity.this).inflate(R.layout.layout_dialog_prescription, null);

            Button selectMedicinePrescription = sheetView.findViewById(R.id.select_medicine_prescription);
            Button selectTcmPrescription = sheetView.findViewById(R.id.select_tcm_prescription);
            Button selectTcmPrescription2 = sheetView.findViewById(R.id.select_tcm_prescription_drink);
            Button btnCancel = sheetView.findViewById(R.id.btn_cancel);

            // Each type opens its own prescription activity with the patient id as a string and
            // act "chufang_list", then closes the sheet.
            selectMedicinePrescription.setOnClickListener(v1 -> {
                Intent medicineIntent = new Intent(PicDetailInquiryActivity.this, WestPrescriptionActivity.class);
                medicineIntent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                medicineIntent.putExtra("act", "chufang_list");
                startActivity(medicineIntent);
                actionSheetDialog.dismiss();
            });
            selectTcmPrescription.setOnClickListener(v1 -> {
                Intent chineseMedicineIntent = new Intent(PicDetailInquiryActivity.this, Tcm2PrescriptionActivity.class);
                chineseMedicineIntent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                chineseMedicineIntent.putExtra("act", "chufang_list");
                startActivity(chineseMedicineIntent);
                actionSheetDialog.dismiss();
            });
            selectTcmPrescription2.setOnClickListener(v1 -> {
                Intent chineseMedicineIntent2 = new Intent(PicDetailInquiryActivity.this, Tcm3PrescriptionActivity.class);
                chineseMedicineIntent2.putExtra("patient_id", String.valueOf(item.getPatientId()));
                chineseMedicineIntent2.putExtra("act", "chufang_list");
                startActivity(chineseMedicineIntent2);
                actionSheetDialog.dismiss();
            });
            btnCancel.setOnClickListener(v1 -> {
                actionSheetDialog.dismiss();
            });
            actionSheetDialog.setCanceledOnTouchOutside(true);
            actionSheetDialog.setContentView(sheetView);
            Window window = actionSheetDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams layoutParams2 = window.getAttributes();
                // With bottom gravity, y lifts the sheet 20 px above the bottom edge.
                layoutParams2.y = 20;
                window.setAttributes(layoutParams2);
            }
            actionSheetDialog.show();


        });
        //处方记录
        tvPrescriptionRecord.setOnClickListener(v -> {
            // Opens the prescription records for this patient with the same act value as the
            // prescription screens.
            Intent intent = new Intent(PicDetailInquiryActivity.this, PrescriptionRecordsActivity.class);
            intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
            intent.putExtra("act", "chufang_list");
            startActivity(intent);
        });
        //就诊记录
        tvMedicalRecord.setOnClickListener(v -> {
            // Opens this patient's visit records, keyed by the patient id string.
            Intent intent = new Intent(PicDetailInquiryActivity.this, MedicalRecordsActivity.class);
            intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
            startActivity(intent);
        });
        //完成接诊 请求结束后消失
        qmuiRoundButton.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // A blank suggestion falls back to a fixed closing text, so completion never sends
            // empty advice.
            String trim = etSuggest.getText().toString().trim();
            completeConsultation(TextUtils.isEmpty(trim) ? "本次问诊已结束，如果有什么问题可以再次咨询，祝您生活愉快！" : trim);

        });
        //医嘱
        tvAdvice.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Opens the advice screen, whose text can come back through the POST_ADVICE event into
            // etSuggest.
            jumpTo(AdmissionAdviceActivity.class, false);
        });

    }

    /**
     * 如果弹出视图不为空，而且是展示状态 则消失
     */
    private void dismissDialog() {
        // Dismisses only a sheet that exists and is showing, so a repeated call does nothing.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * 完成接诊
     *
     * @param msg
     */
    private void completeConsultation(String msg) {
        // Sends the advice text and inquiry id. On failure the sheet stays open and the server
        // message is shown.
        if (item == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("advice", msg);
            jsonObject.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(null);
        Disposable disposable = RxNet.request(
                ApiManager.getInstance().completeConsultation(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // On success the progress dialog and the sheet close, and only then is the
                        // done message sent to the patient.
                        ToastUtil.toastShortMessage("已完成接诊");
                        dismissProgressDialog();
                        dismissDialog();
                        sendMsg(item.getId());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgressDialog();
                        ToastUtil.toastShortMessage(msg);
                    }
                });
        addDispose(completeConsultationObj, disposable);
    }

    /**
     * 发送结束消息
     *
     * @param id
     */
    private void sendMsg(String id) {
        // The doctor's display name comes from the cached info of the current IM user and is empty
        // when none is cached.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(RongIMClient.getInstance().getCurrentUserId());
        String name = userInfo == null ? "" : userInfo.getName();
        // 装备自定义消息
        RCustomMessage customMessage = RCustomMessage.
                obtain(item.getPatientId(), "", RongIMClient.getInstance().getCurrentUserId(), name, "done", id);

        // The custom message carries the patient id, the sender id and name, the "done" marker and
        // the inquiry id, and goes to the patient's private conversation.
        Message message = Message.obtain(item.getPatientId(),
                Conversation.ConversationType.PRIVATE, customMessage);

        // 发送自定义本条消息
        RongIM.getInstance().sendMessage(message, "结束问诊信息", null,
                new IRongCallback.ISendMessageCallback() {

                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Only success is logged; attach and error callbacks do nothing.
                        Log.e("发送自定义消息成功", message.toString());
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

}
