/*
 * Lets the user type an advice text and save it. The top bar's save button checks the text, hides
 * the keyboard and posts the text with the user id through RxNet, with a progress dialog shown
 * until the reply comes. Success toasts and closes the screen, and failure toasts the server's
 * message. The pending call is cancelled in onDestroy.
 */
package com.obvatro.controller;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAdviceActivity extends BaseActivity {

    private EditText etAdvice;
    /**
     * The key that the save call's disposable is stored under in addAdvice, so that onDestroy can
     * cancel it.
     */
    private Object addAdviceObj = new Object();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(addAdviceObj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_advice_layout);
        initView();
    }

    private void initView() {
        etAdvice = findViewById(R.id.et_advice);
        initTopbar();
    }

    private void initTopbar() {
        //透明状态栏
        QMUIStatusBarHelper.translucent(this);
        //黑色状态栏字
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        //配置TopBar
        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle("添加诊后建议模板");
        // 左上角
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
        // 右侧保存按钮
        Button mAddButton = mTopBar.addRightTextButton("保存", R.id.topbar_right_more_button);
        mAddButton.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        mAddButton.setOnClickListener(v -> {
            // Stops a second tap in quick succession from sending the same save twice.
            if (DoubleUtils.isFastDoubleClick()) return;
            String content = etAdvice.getText().toString().trim();
            // Input that is blank after trimming, such as only spaces, is dropped without any
            // message.
            if(TextUtils.isEmpty(content)) return;
            QMUIKeyboardHelper.hideKeyboard(mAddButton);
            addAdvice(content);
        });
    }

    private void addAdvice(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",Utils.getUserId(this));
            jsonObject.put("advice",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both paths of the callback dismiss this dialog, success and failure alike.
        showProgressDialog("正在保存");
        Disposable disposable = RxNet.request(ApiManager.getInstance().addAdvice(getRequestBody(jsonObject)), new RxNetCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                dismissProgressDialog();
                ToastUtil.toastShortMessage("保存成功");
                // The screen closes only after a successful save; on failure the typed text stays
                // for another try.
                onBackPressedSupport();
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgressDialog();
                ToastUtil.toastShortMessage(msg);
            }
        });
        addDispose(addAdviceObj,disposable);
    }

}
