/*
 * Collects eight document photos for a verification record, uploads each one as soon as it is
 * chosen, and sends the finished record to the server. Tapping a slot's image opens a
 * camera-or-album menu and stores that slot's two request codes. The picker result returns to
 * onActivityResult, which maps the code to a slot type; showPhoto and uploadImage then send the
 * file as multipart and store the returned URL in that slot's path field. The submit button runs
 * checkData, which validates the path fields, copies them into dataBean, and picks submit or
 * reSubmit by VerifyActivity.status. Submit requests are registered under submitObj and cancelled
 * in onDestroy.
 */
package com.obvatro.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.controller.SelectPicPopupWindow;
import com.obvatro.controller.VerifyActivity;
import com.obvatro.entity.AuthListEntity;
import com.obvatro.entity.FileEntity;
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
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyFragment2 extends BaseFragment {
    /**
     * Root view inflated in onCreateView; initView and showPickPhotoBottomSheet look up their
     * children in it.
     */
    private View view;
    /**
     * Slot numbers 1 to 8. onActivityResult passes them to showPhoto, and uploadImage switches
     * on them.
     */
    private static final int PHOTO_TYPE_FRONT = 1;
    private static final int PHOTO_TYPE_BACK = 2;
    private static final int PHOTO_TYPE_JOB_TITLE = 3;
    private static final int PHOTO_TYPE_LICENSE_FIRST = 4;
    private static final int PHOTO_TYPE_LICENSE_SECOND = 5;
    private static final int PHOTO_TYPE_CERTIFICATE_FIRST = 6;
    private static final int PHOTO_TYPE_CERTIFICATE_SECOND = 7;
    private static final int PHOTO_TYPE_CERTIFICATE_HAND = 8;
    /**
     * One image view per slot; each shows the slot's current image and opens the source menu when
     * tapped.
     */
    private QMUIRadiusImageView ivFront, ivBack, ivJobTitle, ivLicenseFirst, ivLicenseSecond, ivCertificateFirst, ivCertificateSecond, ivHandCertification;
    private QMUIRoundButton btnSubmit;
    /**
     * Each field holds a slot's current remote URL. initView seeds it from dataBean, each
     * successful upload replaces it, and checkData copies it back into dataBean. Null or empty
     * means the slot has no image.
     */
    private String frontPath, backPath, jobTitlePath, licenseFirstPath, licenseSecondPath, certificateFirstPath, certificateSecondPath, certificationHandPath;
    private Gson mGson;
    /**
     * Key for addDispose and cancelDispose: submit and reSubmit register their requests under it,
     * and onDestroy cancels by the same key.
     */
    private Object submitObj = new Object();

    /**
     * Record read from the arguments under "listBean". Its fields seed the slots and receive the
     * uploaded URLs before sending; it stays null when the fragment has no arguments.
     */
    private AuthListEntity.DataBean.ListBean dataBean;
    /**
     * Pick and take codes of the slot whose menu was opened last; showPickPhotoBottomSheet sets
     * them and itemsOnClick reads them when a source is chosen.
     */
    private int reqPickCode, reqTakeCode;
    /**
     * Each slot has a pick code and a take code. All sixteen values are distinct, so
     * onActivityResult can tell the slots apart and maps both codes of a pair to the same slot.
     */
    private static final int reqPickIdcardFront = 2, reqTakeIdcardFront = 3, reqPickIdcardBack = 4, reqTakeIdcardBack = 5;
    private static final int reqPickJobTitle = 17, reqTakeJobTitle = 18, reqPickLicenseFirst = 33, reqTakeLicenseFirst = 34, reqPickLicenseSecond = 35, reqTakeLicenseSecond = 36;
    private static final int reqPickCertificateFirst = 49, reqTakeCertificateFirst = 50, reqPickCertificateSecond = 51, reqTakeCertificateSecond = 52;
    private static final int reqPickCertificateHand = 53, reqTakeCertificateHand = 54;
    /**
     * Latest source menu; showPickPhotoBottomSheet creates a new one on each open, and it is
     * dismissed on any menu click.
     */
    private SelectPicPopupWindow menuWindow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_verify2_layout, container, false);
        // The arguments must be read before initView, because initView seeds the slots from
        // dataBean.
        getIntentData();
        mGson = new Gson();
        // initView must run before setListener, which attaches listeners to the views initView
        // looks up.
        initView();
        setListener();
        return view;
    }

    private void getIntentData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            dataBean = (AuthListEntity.DataBean.ListBean) arguments.getSerializable("listBean");
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // initData has an empty body, so beyond the base class work this does nothing.
        initData();
    }


    /**
     * Rounds the eight slot containers and binds the views. When dataBean exists, it copies its
     * eight stored URLs into the path fields and loads only the non-empty ones into their image
     * views.
     */
    private void initView() {
        QMUIRelativeLayout rl_1 = view.findViewById(R.id.rl_1);
        QMUIRelativeLayout rl_2 = view.findViewById(R.id.rl_2);
        QMUIRelativeLayout rl_3 = view.findViewById(R.id.rl_3);
        QMUIRelativeLayout rl_4 = view.findViewById(R.id.rl_4);
        QMUIRelativeLayout rl_5 = view.findViewById(R.id.rl_5);
        QMUIRelativeLayout rl_6 = view.findViewById(R.id.rl_6);
        QMUIRelativeLayout rl_7 = view.findViewById(R.id.rl_7);
        QMUIRelativeLayout rl_8 = view.findViewById(R.id.rl_8);
        setLayoutRadius(rl_1);
        setLayoutRadius(rl_2);
        setLayoutRadius(rl_3);
        setLayoutRadius(rl_4);
        setLayoutRadius(rl_5);
        setLayoutRadius(rl_6);
        setLayoutRadius(rl_7);
        setLayoutRadius(rl_8);
        ivFront = view.findViewById(R.id.iv_front);
        ivBack = view.findViewById(R.id.iv_back);
        ivJobTitle = view.findViewById(R.id.iv_job_title);
        ivLicenseFirst = view.findViewById(R.id.iv_license_first);
        ivLicenseSecond = view.findViewById(R.id.iv_license_second);
        ivCertificateFirst = view.findViewById(R.id.iv_certificate_first);
        ivCertificateSecond = view.findViewById(R.id.iv_certificate_second);
        ivHandCertification = view.findViewById(R.id.iv_hand_cer);
        btnSubmit = view.findViewById(R.id.btn_next);

        if (dataBean != null) {
            // The field is assigned even when the stored value is empty, so checkData still treats
            // that slot as missing.
            frontPath = dataBean.getIdcard_front();
            if (!TextUtils.isEmpty(frontPath))
                GlideEngine.loadImage(ivFront, Uri.parse(frontPath));
            backPath = dataBean.getIdcard_back();
            if (!TextUtils.isEmpty(backPath))
                GlideEngine.loadImage(ivBack, Uri.parse(backPath));
            jobTitlePath = dataBean.getJob_title();
            if (!TextUtils.isEmpty(jobTitlePath))
                GlideEngine.loadImage(ivJobTitle, Uri.parse(jobTitlePath));
            licenseFirstPath = dataBean.getPracticing_front();
            if (!TextUtils.isEmpty(licenseFirstPath))
                GlideEngine.loadImage(ivLicenseFirst, Uri.parse(licenseFirstPath));
            licenseSecondPath = dataBean.getPracticing_back();
            if (!TextUtils.isEmpty(licenseSecondPath))
                GlideEngine.loadImage(ivLicenseSecond, Uri.parse(licenseSecondPath));
            certificateFirstPath = dataBean.getQualification_front();
            if (!TextUtils.isEmpty(certificateFirstPath))
                GlideEngine.loadImage(ivCertificateFirst, Uri.parse(certificateFirstPath));
            certificateSecondPath = dataBean.getQualification_back();
            if (!TextUtils.isEmpty(certificateSecondPath))
                GlideEngine.loadImage(ivCertificateSecond, Uri.parse(certificateSecondPath));
            certificationHandPath = dataBean.getQualification_hand();
            if (!TextUtils.isEmpty(certificationHandPath))
                GlideEngine.loadImage(ivHandCertification, Uri.parse(certificationHandPath));
        }

    }


    private void setLayoutRadius(QMUIRelativeLayout rl) {
        // Converts 10 dp to pixels for the screen density; on a 3x density screen, for example,
        // the corner radius becomes 30 px.
        rl.setRadius(QMUIDisplayHelper.dpToPx(10));
    }

    /**
     * Every slot listener follows the same pattern: it ignores rapid repeat taps, then opens the
     * source menu with that slot's pick and take codes.
     */
    private void setListener() {
        ivFront.setOnClickListener(v -> {
            // A second tap in quick succession is dropped, so one tap opens a single menu instead
            // of stacking several.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickIdcardFront, reqTakeIdcardFront);
        });
        ivBack.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickIdcardBack, reqTakeIdcardBack);
        });
        ivJobTitle.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickJobTitle, reqTakeJobTitle);
        });
        ivLicenseFirst.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickLicenseFirst, reqTakeLicenseFirst);
        });

        ivLicenseSecond.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickLicenseSecond, reqTakeLicenseSecond);

        });

        ivCertificateFirst.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickCertificateFirst, reqTakeCertificateFirst);
        });
        ivCertificateSecond.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickCertificateSecond, reqTakeCertificateSecond);
        });
        ivHandCertification.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showPickPhotoBottomSheet(reqPickCertificateHand, reqTakeCertificateHand);
        });

        // The same guard keeps a double tap from starting two submissions.
        btnSubmit.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            checkData();
        });
    }

    /**
     * Checks the slots in a fixed order and toasts only the first missing one; for example, with
     * front set but back empty, only the back message shows. Only six slots are required, so the
     * second license and second certificate photos may stay empty. When all six are present, every
     * path, empty optional ones included, is copied into dataBean before sending.
     */
    private void checkData() {
        if (TextUtils.isEmpty(frontPath)) {
            ToastUtil.toastLongMessage("请上传身份证正面照");
        } else if (TextUtils.isEmpty(backPath)) {
            ToastUtil.toastLongMessage("请上传身份证反面照");
        } else if (TextUtils.isEmpty(jobTitlePath)) {
            ToastUtil.toastLongMessage("请上传职称证照");
        } else if (TextUtils.isEmpty(licenseFirstPath)) {
            ToastUtil.toastLongMessage("执业证第一张照不能为空");
        } else if (TextUtils.isEmpty(certificateFirstPath)) {
            ToastUtil.toastLongMessage("资格证第一张照不能为空");
        } else if (TextUtils.isEmpty(certificationHandPath)) {
            ToastUtil.toastLongMessage("手持资格证照不能为空");
        } else {
            // When the fragment was created without a record, nothing is sent.
            if (dataBean != null) {
                dataBean.setIdcard_front(frontPath);
                dataBean.setIdcard_back(backPath);
                dataBean.setJob_title(jobTitlePath);
                dataBean.setPracticing_front(licenseFirstPath);
                dataBean.setPracticing_back(licenseSecondPath);
                dataBean.setQualification_front(certificateFirstPath);
                dataBean.setQualification_back(certificateSecondPath);
                dataBean.setQualification_hand(certificationHandPath);

                // TextUtils.equals handles null, so a null status fails the comparison and the
                // record goes through reSubmit.
                if (TextUtils.equals(VerifyActivity.status, "never")) {
                    submit(dataBean);
                } else {
                    reSubmit(dataBean);
                }
            }
        }

    }

    /**
     * Serializes the record with Gson, converts the JSON text into a JSONObject for
     * getRequestBody, and posts it to the reSubmit endpoint. Success shows a toast and navigates
     * back; failure shows the server's message.
     */
    private void reSubmit(AuthListEntity.DataBean.ListBean bean) {
        showProgressDialog("正在提交");
        String json = mGson.toJson(bean);
        try {
            // The catch below only logs a JSONException.
            JSONObject obj = new JSONObject(json);
            Disposable dsp = RxNet.request(ApiManager.getInstance().reSubmit(getRequestBody(obj)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String model) {
                    dismissProgressDialog();
                    ToastUtil.toastLongMessage("资料提交成功");
                    // Going back closes this screen once the record is accepted.
                    _mActivity.onBackPressedSupport();
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissProgressDialog();
                    ToastUtil.toastLongMessage(msg);
                }
            });
            // Registering under submitObj lets onDestroy cancel the request if the screen closes
            // while it is in flight.
            addDispose(submitObj, dsp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as reSubmit but posts to the submit endpoint; checkData picks it when
     * VerifyActivity.status equals "never".
     */
    private void submit(AuthListEntity.DataBean.ListBean bean) {
        showProgressDialog("正在提交");
        String json = mGson.toJson(bean);
        try {
            JSONObject obj = new JSONObject(json);
            Disposable dsp = RxNet.request(ApiManager.getInstance().submit(getRequestBody(obj)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String model) {
                    dismissProgressDialog();
                    ToastUtil.toastLongMessage("资料提交成功");
                    _mActivity.onBackPressedSupport();
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissProgressDialog();
                    ToastUtil.toastLongMessage(msg);
                }
            });
            addDispose(submitObj, dsp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {

    }

    /**
     * Shows the source menu at the bottom of root_view and remembers the slot's codes. Storing the
     * codes after showing is enough, because itemsOnClick reads them only on a later click.
     */
    private void showPickPhotoBottomSheet(int pickCode, int takeCode) {
        //实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(requireContext(), itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation((View) view.findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        reqTakeCode = takeCode;
        reqPickCode = pickCode;

    }

    @SuppressLint("NonConstantResourceId")
    private View.OnClickListener itemsOnClick = v -> {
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

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results that carry a data intent. Only the first selected item is used, and
        // its compressed path is passed on.
        if (data != null) {
            List<LocalMedia> result;
            switch (requestCode) {
                case reqPickIdcardFront:
                case reqTakeIdcardFront:
                    // 图片选择结果回调
                    result = PictureSelector.obtainMultipleResult(data);
                    // If the compressed path is null or empty, showPhoto does nothing and the slot
                    // keeps its previous URL.
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_FRONT);
                    break;
                case reqPickIdcardBack:
                case reqTakeIdcardBack:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_BACK);
                    break;
                case reqPickJobTitle:
                case reqTakeJobTitle:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_JOB_TITLE);
                    break;
                case reqPickLicenseFirst:
                case reqTakeLicenseFirst:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_LICENSE_FIRST);
                    break;
                case reqPickLicenseSecond:
                case reqTakeLicenseSecond:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_LICENSE_SECOND);
                    break;
                case reqPickCertificateFirst:
                case reqTakeCertificateFirst:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_CERTIFICATE_FIRST);
                    break;
                case reqPickCertificateSecond:
                case reqTakeCertificateSecond:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_CERTIFICATE_SECOND);
                    break;
                case reqPickCertificateHand:
                case reqTakeCertificateHand:
                    result = PictureSelector.obtainMultipleResult(data);
                    showPhoto(result.get(0).getCompressPath(), PHOTO_TYPE_CERTIFICATE_HAND);
                    break;
            }
        }
        // The result is passed to the base class in every case, whether or not a slot handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the upload dialog only when there is a path to upload; the upload callbacks dismiss it
     * on success and on failure.
     */
    private void showPhoto(String path, int photoType) {
        if (!TextUtils.isEmpty(path)) {
            showProgressDialog("正在上传");
            uploadImage(path, photoType);
        }
    }

    /**
     * Asks for the camera permission. When it is granted, PickerPhotoUtil opens the camera with
     * this fragment and the take code, so the result returns to onActivityResult; when it is
     * denied, a short toast appears.
     */
    private void takePhoto(int takeCode) {
        new RxPermissions(requireActivity())
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        PickerPhotoUtil.takePhotoOfPic_Fragment(this, takeCode);
                    } else {
                        ToastUtil.toastShortMessage("没有授权无法打开");
                    }
                });
    }

    /**
     * RxPermissions emits one boolean that is true only when both storage permissions are granted;
     * the album then opens with the pick code.
     */
    private void pickPhoto(int pickCode) {
        new RxPermissions(requireActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        PickerPhotoUtil.pickPhotoOfPic_Fragment(this, pickCode);
                    } else {
                        ToastUtil.toastShortMessage("没有授权无法打开");
                    }
                });
    }

    /**
     * Shared list reused by every upload; uploadImage clears it first, so each request carries
     * exactly one file.
     */
    private List<File> files = new ArrayList<>();

    /**
     * Sends one file as multipart and parses the reply as FileEntity. When the code is 0, it
     * stores the returned URL in the slot chosen by photoType and shows it. For example, a
     * back-side photo (type 2) that uploads with code 0 sets backPath to the returned URL and
     * loads it into ivBack.
     */
    public void uploadImage(String path, int photoType) {
        files.clear();
        File file = new File(path);
        files.add(file);
        uploadFiles(files, new FileUploadObserver<ResponseBody>() {
            @Override
            public void onUploadSuccess(ResponseBody responseBody) {
                try {
                    // The dialog is dismissed before the body is read, so it also closes when
                    // bytes() throws an IOException.
                    dismissProgressDialog();
                    // bytes() reads the whole response body at once; bytesToString turns it into
                    // the JSON text.
                    byte[] bytes = responseBody.bytes();
                    String json = bytesToString(bytes);
                    FileEntity allFileEntity = mGson.fromJson(json, FileEntity.class);
                    int code = allFileEntity.getCode();
                    // Code 0 means success. Any other code shows the server message, and the
                    // slot's previous URL is kept; an error reply may carry no data.
                    if (code == 0) {
                        FileEntity.DataBean entity = allFileEntity.getData();
                        // The slot is taken from the caller's photoType, stamped onto the reply
                        // before the switch, and not from any value the server returns.
                        entity.setType(photoType);
                        switch (entity.getType()) {
                            case PHOTO_TYPE_FRONT:
                                frontPath = entity.getUrl();
                                GlideEngine.loadImage(ivFront, Uri.parse(frontPath));
                                break;
                            case PHOTO_TYPE_BACK:
                                backPath = entity.getUrl();
                                GlideEngine.loadImage(ivBack, Uri.parse(backPath));
                                break;
                            case PHOTO_TYPE_JOB_TITLE:
                                jobTitlePath = entity.getUrl();
                                GlideEngine.loadImage(ivJobTitle, Uri.parse(jobTitlePath));
                                break;
                            case PHOTO_TYPE_LICENSE_FIRST:
                                licenseFirstPath = entity.getUrl();
                                GlideEngine.loadImage(ivLicenseFirst, Uri.parse(licenseFirstPath));
                                break;
                            case PHOTO_TYPE_LICENSE_SECOND:
                                licenseSecondPath = entity.getUrl();
                                GlideEngine.loadImage(ivLicenseSecond, Uri.parse(licenseSecondPath));
                                break;
                            case PHOTO_TYPE_CERTIFICATE_FIRST:
                                certificateFirstPath = entity.getUrl();
                                GlideEngine.loadImage(ivCertificateFirst, Uri.parse(certificateFirstPath));
                                break;
                            case PHOTO_TYPE_CERTIFICATE_SECOND:
                                certificateSecondPath = entity.getUrl();
                                GlideEngine.loadImage(ivCertificateSecond, Uri.parse(certificateSecondPath));
                                break;
                            case PHOTO_TYPE_CERTIFICATE_HAND:
                                certificationHandPath = entity.getUrl();
                                GlideEngine.loadImage(ivHandCertification, Uri.parse(certificationHandPath));
                                break;
                        }
                    } else {
                        ToastUtil.toastShortMessage(allFileEntity.getMsg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadFail(Throwable e) {
                dismissProgressDialog();
                ToastUtil.toastShortMessage(ExceptionHandle.handleException(e));
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Runs the upload on the io scheduler and delivers callbacks on the main thread, so the
     * observer can update views directly.
     */
    private void uploadFiles(List<File> files, FileUploadObserver<ResponseBody> fileUpLoadObserver) {
        UploadManager.getInstance().uploadFile(filesToMultipartBody(files, fileUpLoadObserver))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileUpLoadObserver);
    }

    /**
     * Adds one form part per file, named "file" and carrying the file's own name. Each part is
     * wrapped in UploadFileRequestBody along with the same observer.
     */
    public MultipartBody filesToMultipartBody(List<File> files, FileUploadObserver<ResponseBody> observer) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (File file : files) {
            UploadFileRequestBody fileRQ = new UploadFileRequestBody(file, observer);
            builder.addFormDataPart("file", file.getName(), fileRQ);
        }
        // OkHttp's builder defaults to multipart/mixed, so the body is set to multipart/form-data
        // explicitly.
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any submit or reSubmit request still registered under submitObj.
        cancelDispose(submitObj);
    }
}
