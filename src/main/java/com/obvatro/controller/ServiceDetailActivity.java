/*
 * Lets the user edit and submit the priced entries for one service type, which arrives as the
 * "item" extra. That type sets the title, the unit label in the add dialog, and the body of the
 * load request. Each onResume loads the server's list into the adapter. The add dialog appends
 * local entries, the close controls delete entries, and save posts the whole adapter list and then
 * reloads it. The three key objects pair each kind of request with addDispose, so onDestroy can
 * pass the same keys to cancelDispose.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.ServiceItemAdapter;
import com.obvatro.entity.ServiceEntity;
import com.obvatro.entity.ServicePostEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

//服务详情 (图文、电话、视频)
public class ServiceDetailActivity extends BaseActivity {
    private QMUIRoundButton btnAdd;
    private QMUIRoundButton btnSub;
    private QMUIRoundButton btnSave;
    private RecyclerView recyclerView;
    private ServiceItemAdapter serviceItemAdapter;
    /**
     * Service type copied from the incoming item, matched below against "picture", "voice" and
     * "video". It stays null when there is no intent or no item, and then onCreate and onResume
     * both stop early.
     */
    private String type;
    /**
     * Used only by saveServiceData, to turn the post entity into JSON text.
     */
    private Gson gson;
    /**
     * Hidden when the views are set up, and shown after a save succeeds.
     */
    private LinearLayout llVerifyMsg;

    /**
     * One key per kind of request: setServiceObj for save, deleteServiceObj for deletes,
     * requestServiceObj for loading the list.
     */
    private Object setServiceObj = new Object();
    private Object deleteServiceObj = new Object();
    private Object requestServiceObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail_layout);
        getIntentData();
        // Without the "item" extra the screen is already closing; nothing else is set up.
        if (type == null) {
            return;
        }
        initTopbar();
        initView();
        initEvent();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions that the request methods registered under these three keys.
        cancelDispose(requestServiceObj);
        cancelDispose(setServiceObj);
        cancelDispose(deleteServiceObj);
    }

    private void initEvent() {
        btnAdd.setOnClickListener(v -> {
            // Skips rapid repeat taps, so one burst of taps cannot stack several add dialogs.
            if (DoubleUtils.isFastDoubleClick()) return;
            showAddServiceDialog(this);
        });


        // Only toggles whether rows show their close control; the item-child listener below acts
        // on taps on those rows.
        btnSub.setOnClickListener(v -> serviceItemAdapter.setCloseVisible(!serviceItemAdapter.isCloseVisible()));

        btnSave.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            // Sends the adapter's full current list, with loaded entries and locally added ones
            // together.
            saveServiceData(serviceItemAdapter.getData());
        });

        serviceItemAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            ServiceEntity.DataBean item = serviceItemAdapter.getItem(position);
            if (item == null) return;
            // An id of 0 is treated as an entry that exists only in the list, so it is dropped
            // with no request. Any other id is deleted on the server first, and the row is removed
            // only when that call succeeds.
            if (item.getId() == 0) {
                serviceItemAdapter.remove(position);
            } else {
                deleteService(item.getId(), item);
            }
        });
    }



    private void initView() {
        recyclerView = findViewById(R.id.rv_service);
        btnAdd = findViewById(R.id.btn_add);
        btnSub = findViewById(R.id.btn_sub);
        btnSave = findViewById(R.id.btn_save);
        llVerifyMsg = findViewById(R.id.ll_verify_msg);
        llVerifyMsg.setVisibility(View.GONE);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with no data; rows arrive only through getServiceData, which runs from onResume.
        serviceItemAdapter = new ServiceItemAdapter(R.layout.item_service_layout, null, false);
        recyclerView.setAdapter(serviceItemAdapter);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With a null intent, type stays null but gson is still created; onCreate then returns
        // before any view setup.
        if (intent != null) {
            ServiceEntity.DataBean item = (ServiceEntity.DataBean) intent.getSerializableExtra("item");
            if (item == null) {
                // This return also skips creating gson, which does no harm because onCreate stops
                // right after.
                onBackPressedSupport();
                return;
            }
            type = item.getType();
        }

        gson = new Gson();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (type == null) {
            return;
        }
        // Runs on every resume, not only the first. A successful load replaces the rows, so
        // entries added but not saved are lost when the user comes back to this screen.
        getServiceData(type);
    }

    private void getServiceData(String type) {
        JSONObject requestObject = new JSONObject();
        try {
            // The load body carries the user id from Utils.getUserId and the service type.
            requestObject.put("user_id", Utils.getUserId(this));
            requestObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Disposable disposable = RxNet.request(ApiManager.getInstance().getService(getRequestBody(requestObject)), new RxNetCallBack<List<ServiceEntity.DataBean>>() {
            @Override
            public void onSuccess(List<ServiceEntity.DataBean> data) {
                serviceItemAdapter.setNewData(data);
                // Each reload returns the rows to view mode, whatever the close toggle was before.
                serviceItemAdapter.setCloseVisible(false);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(requestServiceObj, disposable);
    }


    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        // The type picks the service kind, and Utils.isMultiSited picks between the 问诊 and 健康服务
        // wording. An unrecognised type gets the generic 设置问诊 title.
        switch (type) {
            case "picture":
                if (Utils.isMultiSited(this)) {
                    topbar.setTitle("设置图文问诊");
                } else {
                    topbar.setTitle("设置图文健康服务");
                }
                break;
            case "voice":
                if (Utils.isMultiSited(this)) {
                    topbar.setTitle("设置电话问诊");
                } else {
                    topbar.setTitle("设置电话健康服务");
                }
                break;
            case "video":
                if (Utils.isMultiSited(this)) {
                    topbar.setTitle("设置视频问诊");
                } else {
                    topbar.setTitle("设置视频健康服务");
                }
                break;
            default:
                topbar.setTitle("设置问诊");
                break;
        }

        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void showAddServiceDialog(Context context) {
        Dialog mBottomDialog = new Dialog(context, R.style.QMUI_Dialog);
        mBottomDialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_service_add_layout, null);
        mBottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretching the content to the screen width and anchoring the window at the bottom makes
        // the dialog show as a full-width bottom sheet.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        Objects.requireNonNull(mBottomDialog.getWindow()).setGravity(Gravity.BOTTOM);
        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mBottomDialog.show();

        QMUIAlphaImageButton btnClose = mBottomDialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> mBottomDialog.dismiss());
        TextView tvTimes = mBottomDialog.findViewById(R.id.tv_times);
        // Unit shown beside the time field: 次 for picture, and 分钟 for video and voice. Any other
        // type keeps the layout's own text.
        switch (type) {
            case "picture":
                tvTimes.setText("次");
                break;
            case "video":
            case "voice":
                tvTimes.setText("分钟");
                break;
        }


        EditText etPrice = mBottomDialog.findViewById(R.id.et_price);
        EditText etTime = mBottomDialog.findViewById(R.id.et_time);
        QMUIRoundButton btnConfirm = mBottomDialog.findViewById(R.id.btn_confirm);
        btnConfirm.setChangeAlphaWhenDisable(true);
        btnConfirm.setChangeAlphaWhenPress(true);
        // Confirm stays disabled until both fields have text. Each watcher checks its own field
        // together with the other field's current text, because either field may be filled last.
        // For example, typing "50" as the price with the time empty keeps it disabled, and then
        // typing "30" as the time enables it.
        btnConfirm.setEnabled(false);


        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = etTime.getText().toString().trim();
                btnConfirm.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(trim));
            }
        });

        etTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = etPrice.getText().toString().trim();
                btnConfirm.setEnabled(!TextUtils.isEmpty(trim) && !TextUtils.isEmpty(s));
            }
        });

        btnConfirm.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            QMUIKeyboardHelper.hideKeyboard(btnConfirm);
            // The dialog is dismissed first, and the field values are read after that.
            mBottomDialog.dismiss();

            String price = etPrice.getText().toString().trim();
            String time = etTime.getText().toString().trim();
            // The price is parsed as an int, while the time stays as text. The entry is only
            // appended to the list, and it reaches the server with the next save.
            ServiceEntity.DataBean data = new ServiceEntity.DataBean(Utils.getUserId(context), true,
                    Integer.parseInt(price), type, time);
            serviceItemAdapter.addData(data);


        });

    }

    private void saveServiceData(List<ServiceEntity.DataBean> data) {
        showProgressDialog("正在提交");
        ServicePostEntity servicePostEntity = new ServicePostEntity();
        // Gson writes the entity to a string, which is then parsed into a JSONObject, the form
        // that getRequestBody takes in the other requests.
        servicePostEntity.setServerTypeList(data);
        String postJson = gson.toJson(servicePostEntity);
        try {
            JSONObject postObject = new JSONObject(postJson);
            Disposable disposable = RxNet.request(ApiManager.getInstance().setService(getRequestBody(postObject)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    dismissProgressDialog();
                    // After success, the list is reloaded, so local entries are replaced by the
                    // server's copy.
                    getServiceData(type);
                    // The verify message stays visible after the first successful save for as long
                    // as the screen is open.
                    llVerifyMsg.setVisibility(View.VISIBLE);
                    ToastUtil.toastShortMessage("提交成功");
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissProgressDialog();
                    ToastUtil.toastShortMessage(msg);
                }
            });

            addDispose(setServiceObj, disposable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void deleteService(int id, ServiceEntity.DataBean item) {

        JSONObject requestObject = new JSONObject();
        try {
            // The delete body carries only the id.
            requestObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Disposable disposable = RxNet.request(ApiManager.getInstance().deleteService(getRequestBody(requestObject)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The row is looked up when the answer arrives: an earlier removal may have moved
                // it, and a reload may have replaced it.
                int position = serviceItemAdapter.getData().indexOf(item);
                if (position >= 0) {
                    serviceItemAdapter.remove(position);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(deleteServiceObj, disposable);
    }
}
