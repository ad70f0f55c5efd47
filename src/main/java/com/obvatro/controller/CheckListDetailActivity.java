/*
 * Shows the check items chosen for one patient, lets the doctor drop rows or go back and pick
 * more, and submits the rows as an order. The rows arrive as the "dataBeans" extra and back the
 * adapter. The patient's admission record is fetched on every resume and cached in item, which the
 * record and confirm buttons wait for. Confirm turns each row into a CheckItemEntity, serialises
 * the list with Gson and posts it as a JSON array, and a success closes the screen. Both requests
 * are registered under a key object so that onDestroy can cancel them.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.CheckListAdapter;
import com.obvatro.entity.AdmissionEntity;
import com.obvatro.entity.CheckItemEntity;
import com.obvatro.entity.NewCheckKindListEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.GlideEngine;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查单列表页
 */
public class CheckListDetailActivity extends BaseActivity {
    private TextView tvPrice;
    private QMUIRoundButton btnAdd;
    private QMUIRoundButton btnRecord;
    private QMUIRoundButton btnConfirm;
    private String id;
    private List<NewCheckKindListEntity.DataBean> dataBeans;
    private CheckListAdapter checkListAdapter;
    private QMUIRadiusImageView ivAvatar;//头像
    private TextView tvUserName;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvDesc;
    /**
     * Stays null until getDetailData succeeds; the record and confirm buttons wait for it, since
     * postCheckItems reads its id for every row.
     */
    private AdmissionEntity.DataBean item;
    private Gson gson;

    /**
     * An absent or empty row list backs out at once and returns before gson and the views are set
     * up, so no handler or price code runs in that case. The "id" extra is the patient id, which
     * is sent with the admission lookup and with every submitted row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list_layout);
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            dataBeans = (List<NewCheckKindListEntity.DataBean>) intent.getSerializableExtra("dataBeans");
            if (dataBeans == null || dataBeans.size() <= 0) {
                onBackPressedSupport();
                return;
            }
        }
        gson = new Gson();
        initView();
        initListener();
    }

    /**
     * Every button handler first drops taps that DoubleUtils reports as a fast double click, so
     * one press cannot open two screens or post the order twice.
     */
    private void initListener() {
        btnAdd.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Passes the adapter's current rows, after any removals, to OpenInspectionActivity,
            // and then closes this screen.
            Intent intent = new Intent(this, OpenInspectionActivity.class);
            intent.putExtra("dataBeans", (Serializable) checkListAdapter.getData());
            intent.putExtra("id", id);
            // The hospital/home flag that OpenInspectionActivity passed here goes back with the rows.
            intent.putExtra("type", getIntent().getStringExtra("type"));
            startActivity(intent);
            onBackPressedSupport();
        });
        btnRecord.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Does nothing until getDetailData has filled item, even though the extra it sends is
            // the patient id and not a value from item.
            if (item != null) {
                Intent intent = new Intent(this, MedicalRecordsActivity.class);
                intent.putExtra("patient_id", id);
                startActivity(intent);
            }
        });
        btnConfirm.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // The rows are read from the adapter, so rows removed on screen are left out of the
            // post. An empty list sends nothing.
            List<NewCheckKindListEntity.DataBean> data = checkListAdapter.getData();
            if (data.isEmpty()) {
                return;
            }
            if (item == null) {
                ToastUtil.toastShortMessage("正在获取患者信息，请稍后再试");
                return;
            }
            postCheckItems(data);
        });
        // A child click on a row removes that row, whichever registered child view was tapped, and
        // then recomputes the total.
        checkListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            checkListAdapter.remove(position);
            setTotalPrice();
        });
    }

    /**
     * 开单
     */
    private List<CheckItemEntity> postData = new ArrayList<>();

    /**
     * Expects item to be non-null, which the confirm handler checks first. postData is cleared
     * first so that a second submit after a failure does not send the earlier rows twice. Each row
     * carries the logged-in doctor's id from Utils.getUserId, item's id as the jiezhen id, and the
     * patient id.
     */
    private void postCheckItems(List<NewCheckKindListEntity.DataBean> dataBeans) {
        postData.clear();
        for (int i = 0; i < dataBeans.size(); i++) {
            NewCheckKindListEntity.DataBean dataBean = dataBeans.get(i);
            CheckItemEntity checkItemEntity = new CheckItemEntity();
            checkItemEntity.setCheckItemId(dataBean.getItemId());
            checkItemEntity.setCheckItemName(dataBean.getItemName());
            // getType is turned into text and then parsed, so it must print as a whole number: for
            // example, 3 becomes 3. Any other text throws NumberFormatException.
            checkItemEntity.setCheckType(Integer.parseInt("" + dataBean.getType()));
            checkItemEntity.setDoctorId(Utils.getUserId(CheckListDetailActivity.this));
            checkItemEntity.setJiezhenId(item.getId());
            checkItemEntity.setPatientId(id);
            checkItemEntity.setOrgId(dataBean.getOrgId());
            postData.add(checkItemEntity);
        }
        // The Gson output is re-read as an org.json JSONArray so that it can go through
        // getRequestBody, which also takes the JSONObject built in getDetailData.
        String json = gson.toJson(postData);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            Disposable request = RxNet.request(ApiManager.getInstance().postCheckItem(getRequestBody(jsonArray)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String returnValue) {
                    // The screen closes only on success. On failure the server message is toasted
                    // and the rows stay for another try.
                    ToastUtil.toastLongMessage("开单成功");
                    onBackPressedSupport();
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.toastShortMessage(msg);
                }
            });
            addDispose(postCheckItemObj, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key objects that pair each request with addDispose here and cancelDispose in onDestroy.
     */
    private Object getAdmissionDetailObj = new Object();
    private Object postCheckItemObj = new Object();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getAdmissionDetailObj);
        cancelDispose(postCheckItemObj);
    }

    /**
     * Runs the admission lookup again each time the screen comes back, for example from
     * MedicalRecordsActivity, and replaces item with the newest response.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDetailData();
    }

    private void getDetailData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patientId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable request = RxNet.request(ApiManager.getInstance().getAdmissionDetail(getRequestBody(jsonObject)), new RxNetCallBack<AdmissionEntity.DataBean>() {
            @Override
            public void onSuccess(AdmissionEntity.DataBean returnValue) {
                item = returnValue;
                refreshUi(returnValue);
            }

            // A failed lookup leaves item as it was. On the first load this means record does
            // nothing and confirm keeps showing the wait toast.
            @Override
            public void onFailure(int code, String msg) {

            }
        });

        addDispose(getAdmissionDetailObj, request);
    }

    /**
     * Sex "1" shows 男, and every other value, null included, shows 女. An age of 35 shows "35岁".
     * Avatar, description and name are set only when the response has text, so empty fields keep
     * what the view already shows.
     */
    private void refreshUi(AdmissionEntity.DataBean returnValue) {
        if (returnValue == null) return;
        String face_img = returnValue.getFace_img();
        if (!TextUtils.isEmpty(face_img)) {
            Uri uri = Uri.parse(face_img);
            GlideEngine.loadImage(ivAvatar, uri);
        }
        String sex = returnValue.getSex();
        if (TextUtils.equals(sex, "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }
        int age = returnValue.getAge();
        tvAge.setText(age + "岁");

        String desc = returnValue.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }
        String alias = returnValue.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            tvUserName.setText(alias);
        }
    }

    private void initView() {
        QMUILinearLayout qmuiLinearLayout = (QMUILinearLayout) findViewById(R.id.ll_root);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        btnAdd = (QMUIRoundButton) findViewById(R.id.btn_add);
        btnRecord = (QMUIRoundButton) findViewById(R.id.btn_record);
        ivAvatar = (QMUIRadiusImageView) findViewById(R.id.iv_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        btnConfirm = (QMUIRoundButton) findViewById(R.id.btn_confirm);
        qmuiLinearLayout.setRadius(QMUIDisplayHelper.dpToPx(10));
        initTopbar();
        initRecyclerView();
        setTotalPrice();
    }

    /**
     * Sums the prices in the dataBeans list the adapter was built from and shows two decimals: 88
     * and 25.5 give "￥113.50", and an empty list gives "￥0.00".
     */
    private void setTotalPrice() {
        double price = 0.0;
        for (int i = 0; i < dataBeans.size(); i++) {
            price += dataBeans.get(i).getPrice();
        }
        tvPrice.setText(String.format("￥%.2f", price));
    }


    /**
     * The adapter is built on the received dataBeans list.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        checkListAdapter = new CheckListAdapter(R.layout.item_check_list_layout, dataBeans);
        recyclerView.setAdapter(checkListAdapter);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = (QMUITopBarLayout) findViewById(R.id.topbar);
        topbar.setTitle("检查单详情");
        topbar.addLeftBackImageButton().setOnClickListener(view -> onBackPressedSupport());
    }
}
