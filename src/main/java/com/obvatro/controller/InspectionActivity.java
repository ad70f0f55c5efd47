/*
 * Lets the user choose a hospital-side or home-side inspection for the patient whose id arrives in
 * the launching intent's "id" extra. A tap on either option sends a kind-list request with flag
 * "0" (hospital) or "1" (home). If that list comes back empty, a bottom-sheet contact dialog for
 * the chosen side is shown. If it is not empty, a status check decides whether
 * OpenInspectionActivity is started, carrying the patient id and the same flag, or a short toast
 * is shown instead. Each request's Disposable is passed to addDispose together with its own lock
 * object.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.NewCheckKindListEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvHospitalNear;
    private TextView tvHomeNear;
    private String patientId;
    /**
     * Passed with the status-check subscription to addDispose; getChildCheckObj plays the same
     * role for the kind-list request.
     */
    private Object getCheckStatusObj = new Object();
    private Object getChildCheckObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        initView();
    }

    private void initView(){
        ivBack = findViewById(R.id.iv_back);
        tvHospitalNear = findViewById(R.id.tv_hospital_near);
        tvHomeNear = findViewById(R.id.tv_home_near);
        ivBack.setOnClickListener(this);
        tvHospitalNear.setOnClickListener(this);
        tvHomeNear.setOnClickListener(this);
        Intent i = getIntent();
        // Read once here and used later in two places: parsed to an int for the kind-list request,
        // and forwarded unchanged as the "id" extra.
        patientId = i.getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_hospital_near:
                // The flag string chosen here flows through getChildCheck into nearDistance and
                // ends up as the "type" extra, so "0" and "1" must stay consistent along that
                // path.
                getChildCheck("0");
                break;
            case R.id.tv_home_near:
                getChildCheck("1");
                break;
        }
    }

    /**
     * 判断是否开通服务
     */
    private void nearDistance(String type){
        // The body carries only user_id; type is not sent to the server and is only captured by
        // the callback for the next screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utils.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable d = RxNet.request(ApiManager.getInstance().getCheckStatus(getRequestBody(jsonObject)), new RxNetCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isOpen) {
                // The server's Boolean alone decides the outcome: true opens
                // OpenInspectionActivity with the patient id and flag, false shows a short toast
                // and stays on this screen.
                if (isOpen){
                    Intent intent = new Intent(InspectionActivity.this,OpenInspectionActivity.class);
                    intent.putExtra("id",patientId);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }else {
                    ToastUtil.toastShortMessage("暂未开通");
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
        addDispose(getCheckStatusObj, d);
    }

    /**
     * 医院诊疗联系人
     */
    private void getDialog(){
        // A new dialog is built on every call, so repeated taps can stack several dialogs.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_hospital_near,null);
        // This button only dismisses the dialog and triggers nothing else.
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_sure_hospital);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        // Zero decor padding, full width, wrap-content height and bottom gravity together make the
        // dialog sit flush at the screen's bottom edge like an action sheet.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // When the attributes are null the layout tweak is skipped, but the dialog is still shown
        // with its default placement.
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * 家服务联系人
     */
    private void getHomeDialog(){
        // Same construction as getDialog, differing only in the inflated layout and the id of the
        // dismiss button.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_home_near,null);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_sure_home);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    private void getChildCheck(final String type){
        JSONObject jsonObject = new JSONObject();
        try {
            // The doctor id comes from the same Utils.getUserId value that nearDistance sends as
            // user_id, here parsed to an int; pid, type and name are sent as empty strings.
            jsonObject.put("doctorId", Integer.parseInt(Utils.getUserId(this)));
            jsonObject.put("flag",type);
            jsonObject.put("patientId",Integer.parseInt(patientId));
            jsonObject.put("pid","");
            jsonObject.put("type","");
            jsonObject.put("name","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable d = RxNet.request(ApiManager.getInstance().getCheckKindList(getRequestBody(jsonObject)), new RxNetCallBack<List<NewCheckKindListEntity.DataBean>>() {
            @Override
            public void onSuccess(List<NewCheckKindListEntity.DataBean> list) {
                // An empty list leads to the contact dialog for the tapped side, and a non-empty
                // one to the service check. For example, a home tap (flag "1") that returns zero
                // items calls getHomeDialog.
                if (list.size() == 0){
                    if (type.equals("0")){
                        getDialog();
                    }else {
                        getHomeDialog();
                    }
                }else {
                    if (type.equals("0")){
                        nearDistance("0");
                    }else {
                        nearDistance("1");
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // Unlike the status check, a failure here is shown to the user as a toast
                // containing the server's error text.
                ToastUtil.toastShortMessage(error);
            }
        });
        addDispose(getChildCheckObj, d);
    }
}
