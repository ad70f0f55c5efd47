/*
 * Runs the first step of a verification form: avatar, alias, ID number, sex, birthday, hospital,
 * keshi, job title, expertise and profile, which are collected and handed to the next step. On
 * lazy init it fills the form according to VerifyActivity.status, either from the user's profile
 * ("never") or from the last rejected record ("not_pass"), and loads the keshi list at the same
 * time. An avatar goes through a popup, a permission request, a picker, onActivityResult and a
 * multipart upload, and only the URL the server returns is kept in facePath. The next button
 * validates the fields, copies them into dataBean and posts that object on the "NEXT_STEP"
 * LiveEventBus channel. The three data requests are registered under their own key objects so
 * onDestroy can cancel them.
 */
package com.obvatro.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.controller.SelectPicPopupWindow;
import com.obvatro.controller.VerifyActivity;
import com.obvatro.entity.AuthListEntity;
import com.obvatro.entity.ClassEntity;
import com.obvatro.entity.FileEntity;
import com.obvatro.entity.MyInfoEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.FileUploadObserver;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.http.UploadFileRequestBody;
import com.obvatro.http.UploadManager;
import com.obvatro.tool.ExceptionHandle;
import com.obvatro.utils.GlideEngine;
import com.obvatro.utils.PickerPhotoUtil;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hospital, keshi and avatar are sent as the ids and URL held in hospitalId, keshiId and facePath,
 * not as the text shown in their views; checkData reads those fields when it builds dataBean.
 */
public class VerifyFragment1 extends BaseFragment {
    /**
     * Request codes passed to the picker helpers; onActivityResult treats both the same way, so
     * each one leads to the same upload path.
     */
    private static final int reqPickCode = 11;//相册
    private static final int reqTakeCode = 10;//拍照

    private View view;
    private Gson mGson;
    private QMUIRoundButton btnNext;

    /**
     * These plain objects serve only as keys for addDispose and cancelDispose, one per request
     * kind, so onDestroy can cancel each subscription separately.
     */
    private Object getUserInfobj = new Object();
    private Object getKeshiObj = new Object();
    private Object getReVerifyInfobj = new Object();

    private TextView tvBirthday;
    private TextView tvAlias;
    private TextView tvHospital;
    private TextView tvKeshi;
    private TextView tvJobTitle;
    private EditText etIdCard;

    private RadioButton rbNan;
    private RadioButton rbNv;
    private QMUIRadiusImageView ivFace;
    private EditText etGoodAt;//擅长领域
    private EditText etProfile;//医师简介

    /**
     * Holds either the server's face_img or the URL from a successful upload, never a local file
     * path; checkData refuses to continue while it is empty.
     */
    private String facePath;//头像地址
    /**
     * Set only by getUserInfo or setData; no control in this form changes it.
     */
    private int hospitalId;//医院id
    /**
     * Comes from the loaded record or from the tag of the chosen sheet item; it stays 0 until one
     * of those sets it.
     */
    private int keshiId;//科室id

    /**
     * The same list instance is cleared and refilled by getKeshi, so the keshi sheet and the
     * lookups in setData always see the latest content.
     */
    private List<ClassEntity.DataBean> keshis = new ArrayList<>();
    //职称
    private String[] jobTitles = {"主治医师","副主任医师","主任医师"};
    /**
     * For "never" this is a fresh bean. For "not_pass" it is the server record, so fields this
     * form never sets carry over to the next step unchanged; it stays a fresh bean when that
     * record does not come.
     */
    private AuthListEntity.DataBean.ListBean dataBean = new AuthListEntity.DataBean.ListBean();//传递到下一个fragment

    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
    private TimePickerView pvTime;//出生日期

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_verify1_layout, container, false);
        mGson = new Gson();
        // initView must run first because the picker callback and all listeners use the view
        // fields, and initDatePickDialog must run before any birthday tap because that listener
        // calls pvTime.show().
        initView();
        initDatePickDialog();
        setListener();
        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Network loading starts here rather than in onCreateView.
        initData();
    }

    private void initData() {
        // A status other than these two loads no record; only the keshi list is requested.
        if (TextUtils.equals(VerifyActivity.status,"never")){
            //从来没认证过
            getUserInfo();
            // Replaces any earlier bean with an empty one, so nothing from a previous record leaks
            // into a first-time submission.
            dataBean = new AuthListEntity.DataBean.ListBean();
        }else if (TextUtils.equals(VerifyActivity.status,"not_pass")){
            //审核不通过
            getReVerifyInfo();
        }
        // Runs in parallel with the record request. Both getKeshi's success handler and setData
        // look keshiId up in keshis, so whichever finishes second fills the keshi name.
        getKeshi();
    }

    private void initView() {
        btnNext = view.findViewById(R.id.btn_next);
        tvBirthday = view.findViewById(R.id.tv_time);//出生日期
        tvAlias = view.findViewById(R.id.tv_alias);//别名
        tvHospital = view.findViewById(R.id.tv_hospital);//医院
        tvKeshi = view.findViewById(R.id.tv_keshi);//科室
        tvJobTitle = view.findViewById(R.id.tv_job_title);//职称
        rbNan = view.findViewById(R.id.rb_nan);
        rbNv = view.findViewById(R.id.rb_nv);
        ivFace = view.findViewById(R.id.iv_face);
        etGoodAt = view.findViewById(R.id.et_good_at);//擅长
        etProfile = view.findViewById(R.id.et_profile);//简介
        etIdCard = view.findViewById(R.id.et_id_card);//身份证号码
    }

    private void setListener() {
        // Each click handler first drops rapid repeat taps through DoubleUtils; the pickers also
        // hide the soft keyboard before opening.
        btnNext.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            checkData();
        });

        tvBirthday.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnNext);
            pvTime.show();
        });

        tvKeshi.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnNext);
            showBottomSelectKeshi(keshis);
        });

        tvJobTitle.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnNext);
            showBottomSelectJobTitles(jobTitles);
        });

        ivFace.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnNext);
            showPickPhotoBottomSheet(reqTakeCode,reqPickCode);
        });
    }

    /**
     * The checks run in a fixed order and the first failing one shows a toast and returns, so
     * nothing is posted. Avatar, ID number, sex, birthday, keshi and job title are required;
     * alias, hospital, expertise and profile may be empty.
     */
    private void checkData() {
        if (TextUtils.isEmpty(facePath)){
            ToastUtil.toastLongMessage("请上传头像");
            return;
        }
        String nickName = tvAlias.getText().toString();
        //身份证号
        String id_card = etIdCard.getText().toString();
        if (TextUtils.isEmpty(id_card)){
            ToastUtil.toastLongMessage("请输入身份证号码");
            return;
        }
        //男为1，女为0
        int sex = 0;
        if (!rbNan.isChecked() && !rbNv.isChecked()){
            ToastUtil.toastLongMessage("请选择性别");
            return;
        }else {
            // Both unchecked already returned above, so here female gives 0 and any other case
            // gives 1.
            sex = rbNv.isChecked()?0:1;
        }
        String birthday = tvBirthday.getText().toString();
        if (TextUtils.isEmpty(birthday)){
            ToastUtil.toastLongMessage("请选择生日");
            return;
        }
        String hospitalName = tvHospital.getText().toString();
        String keshiName = tvKeshi.getText().toString();
        // The test is on the shown keshi name, not on keshiId, so a name filled from the loaded
        // list is enough to pass.
        if (TextUtils.isEmpty(keshiName)){
            ToastUtil.toastLongMessage("请选择科室");
            return;
        }
        String jobTitle = tvJobTitle.getText().toString();
        if (TextUtils.isEmpty(jobTitle)){
            ToastUtil.toastLongMessage("请选择职称");
            return;
        }
        String goodAt = etGoodAt.getText().toString().trim();
        String profile = etProfile.getText().toString().trim();
        // The stored user id is kept as a string and parsed to an int for the bean.
        dataBean.setUser_id(Integer.parseInt(Utils.getUserId(requireContext())));
        dataBean.setFace_img(facePath);
        dataBean.setAlias(nickName);
        dataBean.setSex(sex);
        dataBean.setBirthday(birthday);
        dataBean.setHospital_name(hospitalName);
        //医院id
        dataBean.setHospital_id(hospitalId);
        //科室id
        dataBean.setKeshi_id(keshiId);
        //职称
        dataBean.setZhicheng(jobTitle);
        //擅长
        dataBean.setAttending(goodAt);
        //简介
        dataBean.setSynopsis(profile);
        //身份证号
        dataBean.setId_card(id_card);
        // The same dataBean object is filled and posted on every valid tap, so a second tap sends
        // it again with the current values.
        LiveEventBus.get("NEXT_STEP", AuthListEntity.DataBean.ListBean.class).post(dataBean);
    }

    /**
     * Asks for a single record (page 1, page size 1) for this user. If the list comes back null or
     * empty, nothing is filled and dataBean stays as it was; a failure only shows the server
     * message.
     */
    private void getReVerifyInfo() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("user_id",Utils.getUserId(requireContext()));
            jb.put("pageIndex",1);
            jb.put("pageSize",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable subscribe = RxNet.request(ApiManager.getInstance().getReVerify(getRequestBody(jb)), new RxNetCallBack<AuthListEntity.DataBean>() {
            @Override
            public void onSuccess(AuthListEntity.DataBean data) {
                List<AuthListEntity.DataBean.ListBean> list = data.getList();
                if (list != null && list.size() > 0){
                    // Taking the server bean as dataBean lets checkData overwrite only the fields
                    // this form edits.
                    dataBean = list.get(0);
                    setData(dataBean);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ToastUtil.toastShortMessage(errorMsg);
            }
        });
        addDispose(getReVerifyInfobj,subscribe);
    }

    /**
     * Empty strings leave the matching view untouched, while facePath, hospitalId and keshiId are
     * always overwritten, even with empty or zero values.
     */
    private void setData(AuthListEntity.DataBean.ListBean bean) {
        if (bean == null){
            return;
        }
        //头像
        facePath = bean.getFace_img();
        if (!TextUtils.isEmpty(facePath)){
            GlideEngine.loadImage(ivFace,Uri.parse(facePath));
        }
        //别名
        String alias = bean.getAlias();
        if (!TextUtils.isEmpty(alias)){
            tvAlias.setText(alias);
        }
        //身份证号
        String id_card = bean.getId_card();
        if (!TextUtils.isEmpty(id_card)){
            etIdCard.setText(id_card);
        }
        //性别
        if (bean.getSex() == 1){
            rbNan.setChecked(true);
        }else {
            rbNv.setChecked(true);
        }

        //出生日期
        String birthday = bean.getBirthday();
        if (!TextUtils.isEmpty(birthday)){
            tvBirthday.setText(birthday);
        }

        //医院
        hospitalId = bean.getHospital_id();
        String hospitalName = bean.getHospital_name();
        if (!TextUtils.isEmpty(hospitalName)){
            tvHospital.setText(hospitalName);
        }

        //科室
        keshiId = bean.getKeshi_id();
        // If the keshi list has not arrived yet, the name stays blank until getKeshi's success
        // handler repeats this lookup.
        if (!keshis.isEmpty()){
            for (int i = 0; i < keshis.size(); i++) {
                ClassEntity.DataBean keshi = keshis.get(i);
                if (keshi.getId() == keshiId){
                    tvKeshi.setText(keshi.getName());
                    break;
                }
            }
        }

        //职称
        String zhicheng = bean.getZhicheng();
        if (!TextUtils.isEmpty(zhicheng)){
            tvJobTitle.setText(zhicheng);
        }

        //擅长
        String attending = bean.getAttending();
        if (!TextUtils.isEmpty(attending)){
            etGoodAt.setText(attending);
        }

        //简介
        String synopsis = bean.getSynopsis();
        if (!TextUtils.isEmpty(synopsis)){
            etProfile.setText(synopsis);
        }
    }

    /**
     * A null or empty response keeps the previous list, and a failure is ignored, so the keshi
     * sheet then has nothing to show.
     */
    private void getKeshi() {
        Disposable subscribe = RxNet.request(ApiManager.getInstance().getKeshi(), new RxNetCallBack<List<ClassEntity.DataBean>>() {
            @Override
            public void onSuccess(List<ClassEntity.DataBean> data) {
                if (data != null && data.size() > 0){
                    keshis.clear();
                    keshis.addAll(data);
                    for (int i = 0; i < keshis.size(); i++) {
                        ClassEntity.DataBean keshi = keshis.get(i);
                        // Before any record has set keshiId it is 0, so only an entry with id 0
                        // would match here.
                        if (keshi.getId() == keshiId){
                            tvKeshi.setText(keshi.getName());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
        addDispose(getKeshiObj,subscribe);
    }

    /**
     * Fills in defaults for a first-time user: alias and hospital from the profile, the first job
     * title and male. facePath is not touched, so an avatar must still be uploaded. On failure the
     * form is left blank.
     */
    private void getUserInfo() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("user_id",Utils.getUserId(requireContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable subscribe = RxNet.request(ApiManager.getInstance().getMyInfo(getRequestBody(jb)), new RxNetCallBack<MyInfoEntity.DataBean>() {
            @Override
            public void onSuccess(MyInfoEntity.DataBean data) {
                //医院id
                hospitalId = data.getHospital_id();

                //昵称
                String alias = data.getAlias();
                if (!TextUtils.isEmpty(alias)){
                    tvAlias.setText(alias);
                }

                //医院
                String hospitalName = data.getHospital_name();
                if (!TextUtils.isEmpty(hospitalName)){
                    tvHospital.setText(hospitalName);
                }

                //职称
                tvJobTitle.setText(jobTitles[0]);

                //默认为男
                rbNan.setChecked(true);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
        addDispose(getUserInfobj,subscribe);
    }

    /**
     * Builds the birthday picker once. It shows only year, month and day, starts on today and
     * cannot go past today, and opens as a dialog docked at the bottom of the screen.
     */
    private void initDatePickDialog() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        pvTime = new TimePickerBuilder(requireContext(), (date, v) -> {
            // The chosen date goes straight into tvBirthday; checkData later reads it back from
            // that text.
            tvBirthday.setText(getTime(date));
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .isDialog(true)// 是否显示为对话框样式
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2f)
                .isAlphaGradient(true)
                .build();
        // Guards the restyling, because the layout params and window changes below need the dialog
        // and its window to exist.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            // Zero side margins together with MATCH_PARENT make the picker fill the whole width of
            // the screen.
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    private String getTime(Date date) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe;
        // yyyy-MM-dd pads numbers, so month 3 and day 5 become 03 and 05.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Shows nothing when the list is null or empty. Each item carries its id as a string tag; a
     * click shows the name taken by position and stores the id parsed from the tag.
     */
    private void showBottomSelectKeshi(List<ClassEntity.DataBean> names) {
        if (names != null && names.size() > 0){
            QMUIBottomSheet.BottomListSheetBuilder builder=new QMUIBottomSheet.BottomListSheetBuilder(requireContext());
            builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                tvKeshi.setText(names.get(position).getName());
                if (!TextUtils.isEmpty(tag)){
                    keshiId = Integer.parseInt(tag);
                }
                dialog.dismiss();
            });
            for (int i = 0; i < names.size(); i++) {
                builder.addItem(names.get(i).getName(),String.valueOf(names.get(i).getId()));
            }
            builder.build().show();
        }
    }

    /**
     * Only the job title text is kept; there is no id for it, and checkData sends the text as
     * zhicheng.
     */
    private void showBottomSelectJobTitles(String[] jobTitles) {
        QMUIBottomSheet.BottomListSheetBuilder builder=new QMUIBottomSheet.BottomListSheetBuilder(requireContext());
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            tvJobTitle.setText(jobTitles[position]);
            dialog.dismiss();
        });
        for (String jobTitle : jobTitles) {
            builder.addItem(jobTitle);
        }
        builder.build().show();
    }

    /**
     * 显示弹出头像选择框
     */
    private void showPickPhotoBottomSheet(final int cameraFlag, final int photosFlag) {
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(requireContext(), itemsOnClick);
        // 显示窗口
        // 设置layout在PopupWindow中显示的位置
        menuWindow.showAtLocation((View) view.findViewById(R.id.root_view),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Asks for the camera permission at run time. When it is granted, the helper starts the
     * capture under cameraFlag and the result comes back through onActivityResult; when it is
     * refused, a toast is shown.
     */
    private void takePhoto(final int cameraFlag) {
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        // 调用拍照的方法
                        PickerPhotoUtil.takePhotoOfAvatar_Fragment(this,cameraFlag);
                    } else {
                        ToastUtil.toastShortMessage("没有授权无法打开");
                    }
                });
    }

    /**
     * 从相册挑选图片
     */
    private void pickPhoto(final int photosFlag) {
        // The single boolean is true only when every requested permission is granted; then the
        // album picker starts under photosFlag.
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        PickerPhotoUtil.pickPhotoOfAvatar_Fragment(this,photosFlag);
                    } else {
                        ToastUtil.toastShortMessage("没有授权无法打开");
                    }
                });
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before the permission flow begins, so it is not left open behind
            // the permission or picker screens.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn:// 拍照
                    takePhoto(reqTakeCode);
                    break;
                case R.id.pickPhotoBtn:// 相册选择图片
                    pickPhoto(reqPickCode);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reused for each upload and cleared first, so each request carries exactly one file.
     */
    private List<File> files = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null Intent is handled. Both request codes read the first selected item's
        // compressed path.
        if (data != null){
            switch (requestCode) {
                case reqTakeCode://拍照
                case reqPickCode://相册
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    String compressPath = selectList.get(0).getCompressPath();
                    // An empty compressed path makes showPhoto return without uploading.
                    showPhoto(compressPath);
                    break;
            }
        }
        // super is called after this class's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhoto(String path) {
        // Returning here skips both the progress dialog and the upload, so an empty path never
        // leaves a dialog open.
        if (TextUtils.isEmpty(path))
            return;
        showProgressDialog("正在上传");
        //上传
        uploadImage(path,0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the three data requests by their key objects so their callbacks cannot write to
        // views after the fragment is gone.
        cancelDispose(getUserInfobj);
        cancelDispose(getKeshiObj);
        cancelDispose(getReVerifyInfobj);
    }

    /**
     * 上传单个图片
     */
    public void uploadImage(String path,int photoType) {
        //清除上次存在的集合
        files.clear();
        // The file is wrapped as it is, with no check here that it exists.
        final File file = new File(path);
        files.add(file);
        //观察者
        FileUploadObserver<ResponseBody> fileUploadObserver = new FileUploadObserver<ResponseBody>() {
            @Override
            public void onUploadSuccess(ResponseBody responseBody) {
                try {
                    // The dialog is dismissed before the body is read, so it closes even if
                    // reading fails with an IOException.
                    dismissProgressDialog();
                    byte[] bytes = responseBody.bytes();
                    String json = bytesToString(bytes);
                    FileEntity fileEntity = mGson.fromJson(json, FileEntity.class);
                    int code = fileEntity.getCode();
                    // A code of 0 means success. Only then is facePath replaced by the returned
                    // URL. Otherwise the earlier avatar and its path stay in place and the server
                    // message is shown; an error reply may carry no data.
                    if (code == 0){
                        // photoType is recorded only on the parsed response object; facePath keeps
                        // just the URL.
                        FileEntity.DataBean data = fileEntity.getData();
                        data.setType(photoType);
                        facePath = data.getUrl();
                        GlideEngine.loadImage(ivFace, Uri.parse(facePath));
                    }else {
                        ToastUtil.toastShortMessage(fileEntity.getMsg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadFail(Throwable e) {
                // On failure facePath and the avatar shown stay as they were; only a readable
                // message from ExceptionHandle is shown.
                dismissProgressDialog();
                ToastUtil.toastShortMessage(ExceptionHandle.handleException(e));
            }

            @Override
            public void onProgress(int progress) {
            }
        };

        // The same observer gets the result callbacks and is also passed into every request body
        // part.
        uploadFiles(files, fileUploadObserver);

    }

    /**
     * The upload runs on the io scheduler, and results are observed on the main thread so
     * onUploadSuccess can update ivFace and show toasts.
     */
    private void uploadFiles(List<File> files, FileUploadObserver<ResponseBody> fileUploadObserver) {
        UploadManager.getInstance().uploadFile(filesToMultipartBody(files, fileUploadObserver))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileUploadObserver);
    }

    /**
     * 参数转构造者
     */
    public MultipartBody filesToMultipartBody(List<File> files, FileUploadObserver<ResponseBody> fileUploadObserver) {
        // Each file becomes a part under the field name "file" with its own file name, wrapped in
        // UploadFileRequestBody together with the observer.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (File file : files) {
            //遍历文件
            UploadFileRequestBody uploadFileRequestBody = new UploadFileRequestBody(file, fileUploadObserver);
            builder.addFormDataPart("file", file.getName(), uploadFileRequestBody);
        }
        //表单提交
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

}
