/*
 * Shows and drives one audio or video consultation, which arrives in the launching intent as the
 * "item" extra. onCreate finds the views, builds the appointment time picker and wires the
 * listeners, in that order. Each onResume fetches the admission detail and refreshUi fills the
 * header and image grid. The actions are: call the patient (a server-issued number dialed after
 * the CALL_PHONE permission, or a RongCallKit video call); set the appointment time through the
 * picker and a server request; open a bottom sheet that leads to checks, prescriptions, records
 * and advice and sends the completion request. Each request's Disposable is registered with
 * addDispose under its own key object.
 */
package com.obvatro.controller;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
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
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;
import io.rong.callkit.RongCallKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频问诊详情的activity
 */
public class AVInquiryActivity extends BaseActivity {
    /**
     * Key objects like this one only identify a request for addDispose and cancelDispose; they
     * carry no data.
     */
    private Object getAdmissionDetailObj = new Object();
    private Object setTimeObj = new Object();
    private Object callEndObj = new Object();
    private Object callStartObj = new Object();
    private TimePickerView pvTime;
    private GridImageAdapter imageAdapter;
    /**
     * The same list instance backs imageAdapter, so refreshUi refills it in place and notifies the
     * adapter rather than assigning a new list.
     */
    private List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * Many methods dereference this without a null check; onCreate leaves the screen before any
     * setup when the extra is missing.
     */
    private InquiryEntity.DataBean.ListBean item;
    private QMUIRadiusImageView ivAvatar;
    private QMUIRoundButton btnRecord;
    private TextView tvUserName;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvCreateTime;
    private QMUIAlphaImageButton btnCall;
    private TextView tvSetTime;
    private TextView tvAppointmentTime;
    private TextView tvEndInquiry;
    private TextView tvDesc;
    /**
     * Null until showBottomDialog first runs; after that it holds the most recently created
     * end-consultation sheet, which the POST_ADVICE observer and dismissDialog check.
     */
    private Dialog mDialog;
    private QMUIAlphaImageButton btnClose;
    private Object completeConsultationObj = new Object();
    /**
     * The sheet's advice box, found again on each showBottomDialog call; the POST_ADVICE observer
     * and the done button write and read it.
     */
    private EditText etSuggest;
    private Object getCheckStatusObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_inquiry_layout);
        Intent intent = getIntent();
        // With no item the activity backs out and returns, so initView, the picker and the
        // listeners, which all read item, never run.
        if (intent != null) {
            item = (InquiryEntity.DataBean.ListBean) intent.getSerializableExtra("item");
            if (item == null){
                onBackPressedSupport();
                return;
            }
        }
        // The order matters: initView creates imageAdapter, which initEvent attaches a listener
        // to, and sets tvSetTime's text, which initDatePickDialog copies as the picker title.
        initView();
        initDatePickDialog();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the user comes back from a screen started here,
        // so the detail is reloaded each time the activity returns to the foreground.
        getDetailData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending requests keeps their callbacks from touching views of a destroyed
        // activity.
        cancelDispose(callStartObj);
        cancelDispose(getAdmissionDetailObj);
        cancelDispose(callEndObj);
        cancelDispose(completeConsultationObj);
        cancelDispose(getCheckStatusObj);
    }

    /**
     * 获取详细数据
     */
    private void getDetailData() {
        JSONObject requestObj = new JSONObject();
        try {
            // JSONObject.put only throws for a null key or a non-finite double, so the catch just
            // logs and the request is still sent.
            requestObj.put("patientId", item.getPatientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getAdmissionDetail(getRequestBody(requestObj)), new RxNetCallBack<AdmissionEntity.DataBean>() {
            @Override
            public void onSuccess(AdmissionEntity.DataBean response) {
                refreshUi(response);
            }

            // Failures are ignored: no toast is shown and the views keep whatever they last
            // displayed.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
        addDispose(getAdmissionDetailObj, disposable);
    }

    private void refreshUi(AdmissionEntity.DataBean response) {
        String face_img = response.getFace_img();
        if (!TextUtils.isEmpty(face_img)) {
            GlideEngine.loadImage(ivAvatar, Uri.parse(face_img));
        }
        // Only "1" shows 男 (male); any other value, null included, shows 女 (female).
        if (TextUtils.equals(response.getSex(), "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }
        int age = response.getAge();
        tvAge.setText(age + "岁");
        // The server time is in seconds and SimpleDateFormat expects milliseconds; the long
        // literal keeps the multiply in long arithmetic, so 1,500,000,000 s becomes
        // 1,500,000,000,000 ms.
        long time = response.getCreateTime() * 1000L;
        tvCreateTime.setText("下单时间：" + format1(time));

        String desc = response.getDesc();
        // An empty description or alias leaves the view's earlier text in place instead of
        // blanking it.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }

        String alias = response.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            tvUserName.setText(alias);
        }
        List<String> imageList = response.getImageList();
        // A null or empty list leaves the grid unchanged; otherwise the old entries are cleared so
        // repeated resumes do not duplicate images.
        if (imageList != null && imageList.size() > 0) {
            localMediaList.clear();
            for (int i = 0; i < imageList.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                // Each remote URL is stored as both path and compressed path and marked
                // compressed, with an image MIME type, so the adapter and the preview can handle
                // it as a picked image.
                localMedia.setCompressed(true);
                localMedia.setCompressPath(imageList.get(i));
                localMedia.setMimeType(PictureMimeType.ofImage());
                localMedia.setPath(imageList.get(i));
                localMediaList.add(localMedia);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    private String format1(long time) {
        // Formats in the device's default locale and time zone, for example "2020-01-05 09:30".
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sd.format(time);
    }

    private String format(long time) {
        // Month-day pattern used only for the appointment label, for example "01月05日 09:30".
        SimpleDateFormat sd = new SimpleDateFormat("MM月dd日 HH:mm");
        return sd.format(time);
    }

    private void initEvent() {
        btnRecord.setOnClickListener(view -> {
            // Builds the Patient from the list item, with relationship and isAge fixed at "0", and
            // passes the id again as a separate string extra.
            String patientId = String.valueOf(item.getPatientId());
            String name = item.getAlias();
            String sex = item.getSex();
            String birthTime = item.getBirthday();
            String synopsis = item.getSynopsis();
            String photo = item.getFace_img();
            String relationship = "0";
            String phone = item.getMobile_phone();
            String isAge = "0";
            Patient patient = new Patient(patientId, name, sex, birthTime, synopsis, photo, relationship, phone, isAge);
            Intent intent = new Intent(this, ParticularsActivity.class);
            intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
            intent.putExtra("patient", patient);
            startActivity(intent);
        });
        //图片预览点击事件
        imageAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Reads the adapter's data rather than localMediaList, and the position i comes
            // straight from the click.
            List<LocalMedia> data = imageAdapter.getData();
            if (data.isEmpty()) {
                return;
            }
            previewPhotos(data, i);
        });
        btnCall.setOnClickListener(view -> {
            // DoubleUtils ignores a second tap that follows the first within its short window, so
            // one press cannot start two calls or requests.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Only the exact type "voice" takes the phone route; any other value, null included,
            // starts a video call, matching the icon chosen in initView.
            if (TextUtils.equals(item.getType(), "voice")) {
                //语音
                callVoice();
            } else {
                //视频
                callVideo();
            }
        });
        //设置接诊时间
        tvSetTime.setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            pvTime.show();
        });
        //结束问诊
        tvEndInquiry.setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showBottomDialog();
        });
        //接诊间隙同步回显医嘱
        LiveEventBus.get("POST_ADVICE", String.class).observe(this, o -> {
            if (TextUtils.isEmpty(o)) {
                return;
            }
            if (mDialog != null && etSuggest != null) {
                etSuggest.setText(o);
            }
        });
    }

    /**
     * 视频拨打电话，整合融云视频呼叫
     */
    private void callVideo() {
        // Calls the patient id directly through RongCallKit, with no server request first.
        RongCallKit.startSingleCall(this, String.valueOf(item.getPatientId()), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    /**
     * 语音呼叫
     */
    private void callVoice() {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(null);
        // The server returns the number to dial in relationNum; an empty value ends the flow
        // quietly after the progress dialog is dismissed.
        Disposable disposable = RxNet.request(ApiManager.getInstance().callStart(getRequestBody(requestObj)), new RxNetCallBack<CallEntity.DataBean>() {
            @Override
            public void onSuccess(CallEntity.DataBean response) {
                dismissProgressDialog();
                String relationNum = response.getRelationNum();
                if (TextUtils.isEmpty(relationNum)) {
                    return;
                }
                callPhone(relationNum);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgressDialog();
                // Shows the server's message as is; no call is attempted.
                ToastUtil.toastShortMessage(msg);
            }
        });
        addDispose(callStartObj, disposable);
    }

    /**
     * 呼叫电话的方法
     *
     * @param phone 电话号码
     */
    private void callPhone(String phone) {
        RxPermissions rxPermission = new RxPermissions(this);
        // The lambda gets true only when the user grants CALL_PHONE; denial shows the "no
        // permission, cannot call" toast.
        rxPermission.request(Manifest.permission.CALL_PHONE).subscribe(aBoolean -> {
            if (aBoolean) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + phone));
                // The grant is checked again explicitly before firing ACTION_CALL, which throws a
                // SecurityException without that permission.
                if (ActivityCompat.checkSelfPermission(AVInquiryActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(phoneIntent);
            } else {
                ToastUtil.toastShortMessage("没有授权无法拨打电话");
            }
        });
    }

    private void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        btnRecord = findViewById(R.id.btn_record);
        tvUserName = findViewById(R.id.tv_user_name);
        tvSex = findViewById(R.id.tv_sex);
        tvAge = findViewById(R.id.tv_age);
        tvCreateTime = findViewById(R.id.tv_create_time);
        tvDesc = findViewById(R.id.tv_desc);
        btnCall = findViewById(R.id.btn_call);
        tvSetTime = findViewById(R.id.tv_set_time);
        tvAppointmentTime = findViewById(R.id.tv_appointment_time);
        tvEndInquiry = findViewById(R.id.tv_end_inquiry);
        btnClose = findViewById(R.id.btn_close);
        RelativeLayout rlAppointmentTime = findViewById(R.id.rl_appointment_time);
        // Closing hides the whole appointment row, not just the label; it stays hidden until the
        // activity is created again.
        btnClose.setOnClickListener(view -> rlAppointmentTime.setVisibility(View.GONE));
        if (TextUtils.equals(item.getType(), "voice")) {
            btnCall.setBackgroundResource(R.drawable.icon_btn_phone);
        } else {
            btnCall.setBackgroundResource(R.drawable.icon_btn_video);
        }
        tvAppointmentTime.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        // A stored value of 0 means no appointment: 0 × 1000 is 0, so the button reads "set time"
        // and the label and close button stay hidden; any other value switches the button to
        // "change time" and shows the formatted slot.
        long appointmentTime = item.getAppointmentTime() * 1000L;
        if (appointmentTime == 0) {
            tvSetTime.setText("设置接诊时间");
        } else {
            tvSetTime.setText("修改接诊时间");
            tvAppointmentTime.setText("<预约成功>" + format(appointmentTime) + "接诊");
            tvAppointmentTime.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
        }
        QMUILinearLayout llRoot = findViewById(R.id.ll_root);
        // Rounds the root container's corners by 10 dp converted to pixels for the current
        // density.
        llRoot.setRadius(QMUIDisplayHelper.dpToPx(10));
        initTopbar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Four columns; spanCount below repeats the 4 and must stay equal to it, or the spacing
        // decoration will not line up with the grid.
        GridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        int spanCount = 4;
        // 10 dp gaps between cells; false leaves no spacing on the outer edges.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, ScreenUtils.dip2px(this, 10), false);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter shares localMediaList, which starts empty until refreshUi fills it.
        imageAdapter = new GridImageAdapter(R.layout.item_image_layout, localMediaList);
        recyclerView.setAdapter(imageAdapter);
    }

    private void initTopbar() {
        // Draws the layout under a translucent status bar and switches the bar to dark icons for a
        // light background.
        QMUIStatusBarHelper.translucent(this);// 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        // Title is the patient alias followed by "的问诊单", so a null alias shows the text "null".
        topbar.setTitle(item.getAlias() + "的问诊单");
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void previewPhotos(List<LocalMedia> selectList, int position) {
        // Guards against opening the external preview with nothing to show.
        if (selectList.size() > 0) {
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position, selectList);
        }
    }

    private void initDatePickDialog() {
        Calendar beginCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Calendar.getWeekYear needs API 24; month index 1 is February, so newer devices allow
        // picking up to 1 February ten week-years ahead, while older ones use a fixed year of
        // 2100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int weekYear = beginCalendar.getWeekYear();
            endCalendar.set(weekYear + 10, 1, 1);
        } else {
            endCalendar.set(2100, 1, 1);
        }
        // Date.getTime is in milliseconds and the server takes seconds, so integer division drops
        // the remainder: 90,500 ms becomes 90.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            //选择事件回调
            setAppointmentTime(date.getTime() / 1000);
        }).setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .setDate(beginCalendar)
                .setTitleText(tvSetTime.getText().toString())
                .setRangDate(beginCalendar, endCalendar)
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2f)
                .isAlphaGradient(true)
                .build();
        // This local mDialog is the picker's own dialog and shadows the field that holds the
        // end-consultation sheet.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            // Stretches the picker content to full width and anchors it at the bottom with no side
            // margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * 设置接诊时间
     */
    private void setAppointmentTime(long time) {
        showProgressDialog("正在设置时间");
        JSONObject requestObj = new JSONObject();
        try {
            // time is in seconds, as produced by the picker callback.
            requestObj.put("appointmentTime", time);
            requestObj.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().setTime(getRequestBody(requestObj)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                // The labels are updated from the chosen time at once, converted back to
                // milliseconds for format; getDetailData then reloads the detail from the server.
                dismissProgressDialog();
                ToastUtil.toastShortMessage("设置成功");
                tvSetTime.setText("修改预约时间");
                tvAppointmentTime.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                tvAppointmentTime.setText("<预约成功>" + format(time * 1000) + "接诊");
                getDetailData();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgressDialog();
                // On failure the labels keep their earlier values.
                ToastUtil.toastShortMessage(msg);
            }
        });
        addDispose(setTimeObj, disposable);
    }

    /**
     * 底部弹窗
     */
    private void showBottomDialog() {
        // A new sheet is built on every tap, replacing the mDialog and etSuggest references, so
        // the advice observer always targets the latest one.
        mDialog = new Dialog(this, R.style.QMUI_Dialog);
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.inquiry_bottom_view_layout, null);
        mDialog.setContentView(view);
        // The view was inflated without a parent, so it has LayoutParams only after setContentView
        // has added it; reading them earlier would give null.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Forces the sheet to the full screen width in pixels.
        params.width = dm.widthPixels;
        view.setLayoutParams(params);
        // requireNonNull throws a NullPointerException if the dialog has no window, instead of
        // failing later on the animation call.
        Objects.requireNonNull(mDialog.getWindow()).setGravity(Gravity.BOTTOM);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mDialog.show();
        // These locals shadow the activity's fields of the same name, so the sheet's own header
        // views are filled, not the page's.
        QMUIRadiusImageView ivAvatar;
        TextView tvUserName;
        TextView tvSex;
        TextView tvAge;
        TextView tvCreateTime;
        ivAvatar = mDialog.findViewById(R.id.iv_avatar);
        tvUserName = mDialog.findViewById(R.id.tv_user_name);
        tvSex = mDialog.findViewById(R.id.tv_sex);
        tvAge = mDialog.findViewById(R.id.tv_age);
        tvCreateTime = mDialog.findViewById(R.id.tv_create_time);
        TextView tvKaijiancha = mDialog.findViewById(R.id.tv_kaijiancha);
        TextView tvKaichufang = mDialog.findViewById(R.id.tv_kaichufang);
        TextView tvChufangjilu = mDialog.findViewById(R.id.tv_chufangjilu);
        TextView tvJiuzhenjilu = mDialog.findViewById(R.id.tv_jiuzhenjilu);
        TextView tvAdvice = mDialog.findViewById(R.id.tv_advice);
        QMUIRoundButton btnDone = mDialog.findViewById(R.id.btn_done);
        etSuggest = mDialog.findViewById(R.id.et_suggest);
        // The sheet header comes from the list item, not the fetched detail; age here is a String
        // and is shown as given.
        if (item != null) {
            String face_img = item.getFace_img();
            if (!TextUtils.isEmpty(face_img)) {
                GlideEngine.loadImage(ivAvatar, Uri.parse(face_img));
            }
            if (TextUtils.equals(item.getSex(), "1")) {
                tvSex.setText("男");
            } else {
                tvSex.setText("女");
            }
            String age = item.getAge();
            tvAge.setText(age + "岁");
            long createTime = item.getCreateTime() * 1000L;
            tvCreateTime.setText("下单时间：" + format1(createTime));
            String alias = item.getAlias();
            if (!TextUtils.isEmpty(alias)) {
                tvUserName.setText(alias);
            }
        }
        //开检查点击事件
        tvKaijiancha.setOnClickListener(view1 -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            if (item == null) {
                return;
            }
            // Passes the activity as the context for the check screen.
            getEnableCheck(AVInquiryActivity.this);
        });
        //开处方
        tvKaichufang.setOnClickListener(view1 -> {
            // A separate chooser dialog offers three prescription screens; each gets the patient
            // id and act "chufang_list", then closes the chooser.
            final Dialog dialog = new Dialog(AVInquiryActivity.this, R.style.ActionSheetDialogStyle);
            //填充对话框的布局
            View inflate = LayoutInflater.from(AVInquiryActivity.this).inflate(R.layout.layout_dialog_prescription, null);
            Button medicineButton = inflate.findViewById(R.id.select_medicine_prescription);
            Button tcmButton = inflate.findViewById(R.id.select_tcm_prescription);
            Button tcmButtonTwo = inflate.findViewById(R.id.select_tcm_prescription_drink);
            Button cancelButton = inflate.findViewById(R.id.btn_cancel);
            medicineButton.setOnClickListener(v -> {
                Intent intent = new Intent(AVInquiryActivity.this, WestPrescriptionActivity.class);
                intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                intent.putExtra("act", "chufang_list");
                startActivity(intent);
                dialog.dismiss();
            });
            tcmButton.setOnClickListener(v -> {
                Intent intent = new Intent(AVInquiryActivity.this, Tcm2PrescriptionActivity.class);
                intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                intent.putExtra("act", "chufang_list");
                startActivity(intent);
                dialog.dismiss();
            });
            tcmButtonTwo.setOnClickListener(v -> {
                Intent intent = new Intent(AVInquiryActivity.this, Tcm3PrescriptionActivity.class);
                intent.putExtra("patient_id", String.valueOf(item.getPatientId()));
                intent.putExtra("act", "chufang_list");
                startActivity(intent);
                dialog.dismiss();
            });
            cancelButton.setOnClickListener(v -> {
                //取消
                dialog.dismiss();
            });
            //将布局设置给Dialog
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(inflate);
            //获取当前Activity所在的窗体
            Window dialogWindow = dialog.getWindow();
            //设置Dialog从窗体底部弹出
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                //获得窗体的属性
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // With bottom gravity, y lifts the dialog 20 pixels off the bottom edge.
                lp.y = 20;//设置Dialog距离底部的距离
                //将属性设置给窗体
                dialogWindow.setAttributes(lp);
            }
            dialog.show();//显示对话框
        });
        //处方记录
        tvChufangjilu.setOnClickListener(view1 -> {
            // Opens the prescription history for this patient, with the same act value the
            // prescription screens receive.
            Intent intent1 = new Intent(AVInquiryActivity.this, PrescriptionRecordsActivity.class);
            intent1.putExtra("patient_id", String.valueOf(item.getPatientId()));
            intent1.putExtra("act", "chufang_list");
            startActivity(intent1);
        });
        //就诊记录
        tvJiuzhenjilu.setOnClickListener(view1 -> {
            // Opens the visit history, passing only the patient id.
            Intent intent1 = new Intent(AVInquiryActivity.this, MedicalRecordsActivity.class);
            intent1.putExtra("patient_id", String.valueOf(item.getPatientId()));
            startActivity(intent1);
        });
        btnDone.setOnClickListener(view1 -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Blank or whitespace-only advice is replaced by a default closing message, so the
            // completion request always carries text.
            String s = etSuggest.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                s = "本次问诊已结束，如果有什么问题可以再次咨询，祝您生活愉快！";
            }
            completeConsultation(s);
        });
        tvAdvice.setOnClickListener(view1 -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Opens the advice screen; whatever it posts on "POST_ADVICE" is copied into the
            // advice box by the observer set up in initEvent.
            jumpTo(AdmissionAdviceActivity.class, false);
        });
    }

    private void dismissDialog() {
        // Safe to call when no sheet was ever shown or it was already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 完成接诊
     */
    private void completeConsultation(String suggest) {
        // Returns without a request, progress dialog or toast if item is null.
        if (item == null) {
            return;
        }
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("advice", suggest);
            requestObj.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(null);
        Disposable disposable = RxNet.request(ApiManager.getInstance().completeConsultation(getRequestBody(requestObj)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                // On success the progress dialog and the sheet are dismissed before
                // onBackPressedSupport leaves this screen.
                ToastUtil.toastShortMessage("已完成接诊");
                dismissProgressDialog();
                dismissDialog();
                onBackPressedSupport();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the sheet stays open so the advice can be sent again.
                dismissProgressDialog();
                ToastUtil.toastShortMessage(msg);
            }
        });
        addDispose(completeConsultationObj, disposable);
    }

    /**
     * 检查项目点击事件
     */
    private void getEnableCheck(Activity context) {
        Intent intent = new Intent(this, InspectionActivity.class);
        // The patient id goes under the key "id", unlike the "patient_id" extra the other screens
        // receive.
        intent.putExtra("id", item.getPatientId());
        startActivity(intent);
    }
}
