/*
 * Shows one saved check order. The header comes straight from the CheckRecordEntity.DataBean
 * passed as "item", and the item rows are fetched by its order id and placed in
 * CheckDetailAdapter. The total price is recomputed from the adapter once the rows arrive. The
 * screen backs out if the intent or the item is missing, and the request is cancelled in
 * onDestroy.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.adapter.CheckDetailAdapter;
import com.obvatro.entity.CheckDetailEntity;
import com.obvatro.entity.CheckRecordEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查单预览
 */
public class CheckPreviewActivity extends BaseActivity {
    private TextView tvTime;
    private TextView tvPatientName;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvOrderID;
    private TextView tvKeshi;
    private TextView tvDoctorName;
    private CheckDetailAdapter checkDetailAdapter;
    private TextView tvPrice;

    /**
     * Both early returns skip initView and setFiledData, so no view field is set in those cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_check_preview_layout);
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressedSupport();
            return;
        }
        item = (CheckRecordEntity.DataBean) intent.getSerializableExtra("item");
        if (item == null) {
            onBackPressedSupport();
            return;
        }
        // The request starts before initView, but its success handler uses checkDetailAdapter,
        // which initView creates right after this call.
        getData(item.getOrderId());
        initView();
        setFiledData();
    }

    private TextView tvTitle;

    /**
     * Each text field is set only when the item has a value, so blanks keep the layout's own text.
     * Sex "1" shows 男 and anything else, null included, shows 女; an age of "40" shows "40岁".
     */
    private void setFiledData() {
        if (item == null) return;
        String startTime = item.getStartTime();
        if (!TextUtils.isEmpty(startTime)) {
            tvTime.setText(startTime);
        }
        String sex = item.getSex();
        if (TextUtils.equals(sex, "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }
        String age = item.getAge();
        if (!TextUtils.isEmpty(age)) {
            tvAge.setText(age + "岁");
        }
        String patientName = item.getPatientName();
        if (!TextUtils.isEmpty(patientName)) {
            tvPatientName.setText(patientName);
        }
        String orderId = item.getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            tvOrderID.setText(orderId);
        }
        String officeName = item.getOfficeName();
        if (!TextUtils.isEmpty(officeName)) {
            tvKeshi.setText(officeName);
        }
        String doctorName = item.getDoctorName();
        if (!TextUtils.isEmpty(doctorName)) {
            tvDoctorName.setText(doctorName);
        }
        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * Set once in onCreate from the intent and read by setFiledData and by the getData call.
     */
    private CheckRecordEntity.DataBean item;

    private Object getCheckDetailObj = new Object();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getCheckDetailObj);
    }

    /**
     * The order id goes as the single "orderId" entry of the map. On success the rows replace the
     * adapter's data and the total is recalculated. A failure leaves both the list and the price
     * as they were.
     */
    private void getData(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        Disposable request = RxNet.request(ApiManager.getInstance().getCheckDetail(map), new RxNetCallBack<List<CheckDetailEntity.DataBean>>() {
            @Override
            public void onSuccess(List<CheckDetailEntity.DataBean> returnValue) {
                checkDetailAdapter.setNewData(returnValue);
                calculatePrice();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(getCheckDetailObj, request);
    }

    /**
     * With no rows the price view keeps its current text instead of showing zero.
     */
    private void calculatePrice() {
        List<CheckDetailEntity.DataBean> data = checkDetailAdapter.getData();
        if (data.isEmpty()) return;
        double total = 0.0;
        for (int i = 0; i < data.size(); i++) {
            total += data.get(i).getPrice();
        }
        // Two decimals, as on the order sheet: 12.5 + 30 shows "￥42.50" and 0.1 + 0.2 "￥0.30".
        tvPrice.setText(String.format("￥%.2f", total));
    }

    private void initView() {
        QMUIRelativeLayout qmuiRelativeLayout = (QMUIRelativeLayout) findViewById(R.id.root_view);
        qmuiRelativeLayout.setRadius(QMUIDisplayHelper.dpToPx(10));
        // The back button belongs to this layout and closes the screen the same way as the system
        // back.
        QMUIAlphaImageButton btnBack = (QMUIAlphaImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressedSupport());
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPatientName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvOrderID = (TextView) findViewById(R.id.tv_order_id);
        tvKeshi = (TextView) findViewById(R.id.tv_keshi);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        initRecyclerView();
    }

    /**
     * Starts with no data; getData fills it later through setNewData.
     */
    private void initRecyclerView() {
        RecyclerView rvCheck = (RecyclerView) findViewById(R.id.rv_check);
        rvCheck.setLayoutManager(new LinearLayoutManager(this));
        checkDetailAdapter = new CheckDetailAdapter(R.layout.item_check_detail_layout, null);
        rvCheck.setAdapter(checkDetailAdapter);
    }
}
