/*
 * Lists gift-activity types and lets the user edit the settings of some of them. Tapping a
 * buyVoiceSendPicture or initialSendPicture row fetches that activity from the server. It then
 * shows a bottom dialog with an enable switch and steppers for the count and the valid days. On
 * confirm the edited values are written back into the same data object, which is sent with
 * modActivity. Each request's disposable is registered under its own key object, so onDestroy can
 * cancel any request still running.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.ActivityAdapter;
import com.obvatro.entity.ActivityEntity;
import com.obvatro.entity.ActivityResEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettingCenterActivity extends BaseActivity {

    private ActivityAdapter activityAdapter;
    /**
     * Key objects passed to addDispose and cancelDispose to tell the two requests apart; only
     * their identity matters.
     */
    private Object getActivityObj = new Object();
    private Object setActivityModObj = new Object();
    /**
     * Holds the most recently shown dialog, so dismiss() can close it once the save succeeds.
     */
    private Dialog mDialog;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_center_layout);

        initTopbar();
        initView();

        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getActivityObj);
        cancelDispose(setActivityModObj);
    }

    private void initEvent() {
        activityAdapter.setOnItemClickListener((adapter, view, position) -> {
            ActivityEntity item = activityAdapter.getItem(position);
            if (item == null) {
                return;
            }
            String type = item.getType();
            // Types that match no case do nothing on click.
            switch (type) {
                case "buyVoiceSendPicture":
                case "initialSendPicture":
                    getActivityByType(type);
                    break;
                case "buyVideoSendPicture":
                    ToastUtil.toastShortMessage("暂未开通");
                    break;
                // The batch entry opens BatchSendActivity instead of a settings dialog.
                case "ACTIVITY_TYPE_BATCH":
                    jumpTo(BatchSendActivity.class, false);
                    break;
            }
        });
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The rows come from ActivityEntity.getData() rather than from the server; only the detail
        // of a tapped activity is fetched.
        activityAdapter = new ActivityAdapter(R.layout.item_activity_setting_layout, ActivityEntity.getData());
        recyclerView.setAdapter(activityAdapter);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        QMUITopBarLayout topBarLayout = findViewById(R.id.topbar);
        topBarLayout.setTitle("赠送设置");

        topBarLayout
                .addLeftBackImageButton()
                .setOnClickListener(v -> onBackPressedSupport());
    }

    private void getActivityByType(String activityType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utils.getUserId(this));
            jsonObject.put("type", activityType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the progress dialog, so it does not stay up after either success
        // or failure.
        showProgressDialog(null);
        Disposable disposable = RxNet.request(ApiManager.getInstance().getActivity(getRequestBody(jsonObject)), new RxNetCallBack<ActivityResEntity.DataBean>() {
            @Override
            public void onSuccess(ActivityResEntity.DataBean data) {
                dismissProgressDialog();
                // A null payload only closes the progress dialog and shows no editor.
                if (data == null) {
                    return;
                }
                showSetActivityDialog(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgressDialog();
            }
        });
        addDispose(getActivityObj, disposable);
    }

    private void showSetActivityDialog(ActivityResEntity.DataBean data) {
        mDialog = new Dialog(this, R.style.QMUI_Dialog);
        // 设置点击外围解散
        mDialog.setCanceledOnTouchOutside(true);
        // 填充布局文件
        View dialogView = LayoutInflater.from(this).inflate(R.layout.set_activity_dialog_layout, null);
        // 将dialog属性和布局绑定
        mDialog.setContentView(dialogView);
        // 设置宽度
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();
        // The dialog content is stretched to the full screen width in pixels before the window is
        // placed at the bottom.
        params.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(params);
        // 获取dialog  Window 的界面属性
        Window window = Objects.requireNonNull(mDialog.getWindow());
        // 设置dialog位置 底部
        window.setGravity(Gravity.BOTTOM);
        // 设置点击外围解散
        mDialog.setCanceledOnTouchOutside(true);
        // 设置动画
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        mDialog.show();
        TextView tvTitle = mDialog.findViewById(R.id.tv_activity_title);
        CheckBox cbStatus = mDialog.findViewById(R.id.cb_status);
        QMUIAlphaImageButton btnNumSub = mDialog.findViewById(R.id.btn_num_sub);
        QMUIAlphaImageButton btnNumAdd = mDialog.findViewById(R.id.btn_num_add);
        TextView tvShowNum = mDialog.findViewById(R.id.tv_show_num);
        QMUIAlphaImageButton btnDaySub = mDialog.findViewById(R.id.btn_day_sub);
        QMUIAlphaImageButton btnDayAdd = mDialog.findViewById(R.id.btn_day_add);
        TextView tvDayNum = mDialog.findViewById(R.id.tv_day_num);
        QMUIRoundButton roundButton = mDialog.findViewById(R.id.btn_confirm);

        // The title follows the type returned by the server; any other type keeps the layout's
        // default text.
        switch (data.getType()) {
            case "buyVoiceSendPicture":
                tvTitle.setText("购买电话问诊·赠送次数");
                break;
            case "buyVideoSendPicture":
                tvTitle.setText("购买视频问诊·赠送次数");
                break;
            case "initialSendPicture":
                tvTitle.setText("设置首次扫码·赠送次数");
                break;
        }
        cbStatus.setChecked(data.isEnable());
        // Count and days live only as text and are read back with Integer.parseInt, so these
        // TextViews hold the dialog's editing state.
        tvShowNum.setText(String.valueOf(data.getActivityCount()));
        tvDayNum.setText(String.valueOf(data.getIndate()));
        btnNumSub.setOnClickListener(v -> {
            int num = Integer.parseInt(tvShowNum.getText().toString());
            // A tap at exactly 1 does nothing, so from 3 the taps go 3, 2, 1 and then stop; the
            // add buttons have no upper limit.
            if (num == 1) {
                return;
            }
            tvShowNum.setText(String.valueOf(num - 1));
        });
        btnNumAdd.setOnClickListener(v -> {
            int num = Integer.parseInt(tvShowNum.getText().toString());
            tvShowNum.setText(String.valueOf(num + 1));
        });
        btnDaySub.setOnClickListener(v -> {
            int day = Integer.parseInt(tvDayNum.getText().toString());
            if (day == 1) {
                return;
            }
            tvDayNum.setText(String.valueOf(day - 1));
        });
        btnDayAdd.setOnClickListener(v -> {
            int day = Integer.parseInt(tvDayNum.getText().toString());
            tvDayNum.setText(String.valueOf(day + 1));
        });

        roundButton.setOnClickListener(v -> {
            // Rapid repeat taps are ignored, so one confirm does not send duplicate updates.
            if (DoubleUtils.isFastDoubleClick())return;
            // The edits go into the same bean fetched from the server, so every other field it
            // carries is sent back unchanged.
            data.setActivityCount(Integer.parseInt(tvShowNum.getText().toString()));
            data.setEnable(cbStatus.isChecked());
            data.setIndate(Integer.parseInt(tvDayNum.getText().toString()));
            setActivityMod(data);
        });
    }

    /**
     * Guards against a call before any dialog was created or after it has already closed.
     */
    private void dismiss(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setActivityMod(ActivityResEntity.DataBean data) {
        try {
            showProgressDialog(null);
            // The bean is serialized with Gson and re-parsed into a JSONObject so it can go
            // through getRequestBody like the other requests.
            JSONObject jsonObject = new JSONObject(gson.toJson(data));
            Disposable disposable = RxNet.request(ApiManager.getInstance().modActivity(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // On success the editor dialog closes; on failure it stays open and the server
                    // message is shown, so the user can retry.
                    ActivitySettingCenterActivity.this.dismiss();
                    dismissProgressDialog();
                    ToastUtil.toastShortMessage("赠送设置成功");
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.toastShortMessage(msg);
                    dismissProgressDialog();
                }
            });
            addDispose(setActivityModObj, disposable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
