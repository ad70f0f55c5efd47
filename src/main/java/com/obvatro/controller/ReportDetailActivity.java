/*
 * Shows one report: a patient header (avatar, name, sex, age) taken from the ReportEntity.DataBean
 * passed in the "item" extra, and a list of that order's check items fetched by order id. onCreate
 * reads the extra, then initView builds the top bar, the header and the list before initEvent
 * wires the clicks. initEvent has to run after initRecyclerView because it sets a listener on the
 * adapter. Each onResume refetches the order detail, and the request's Disposable is registered
 * under getOrderDetailObj so onDestroy can cancel it. Tapping a check row opens its result screen,
 * or shows a toast when there is no result.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.OrderInfoAdapter;
import com.obvatro.entity.OrderInfoEntity;
import com.obvatro.entity.ReportEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.GlideEngine;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class ReportDetailActivity extends BaseActivity {
    private QMUIRoundButton btnRecord;
    private QMUIRoundButton btnChat;
    private ReportEntity.DataBean item;
    private TextView tvUserName;
    private TextView tvSex;
    private TextView tvAge;
    private QMUIRadiusImageView ivAvatar;
    private OrderInfoAdapter orderInfoAdapter;
    /**
     * Key object passed to addDispose in getData and to cancelDispose in onDestroy, so both calls
     * refer to the same detail request.
     */
    private Object getOrderDetailObj = new Object();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key that getData registered its request under.
        cancelDispose(getOrderDetailObj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // The list screen puts a ReportEntity.DataBean under "item". When it is missing, the
            // screen closes and returns before any view is set up.
            item = (ReportEntity.DataBean) intent.getSerializableExtra("item");
            if (item == null) {
                onBackPressedSupport();
                return;
            }
        }

        // initView must run first, because initEvent sets listeners on the buttons and the adapter
        // that initView creates.
        initView();
        initEvent();
    }

    private void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        tvSex = findViewById(R.id.tv_sex);
        tvAge = findViewById(R.id.tv_age);
        btnRecord = findViewById(R.id.btn_record);
        btnChat = findViewById(R.id.btn_chat);
        initTopbar();
        setData();
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with no rows; they arrive from getData in onResume. The empty view shows until
        // then, and also whenever the list is empty or the fetch fails.
        orderInfoAdapter = new OrderInfoAdapter(R.layout.item_order_detail_layout, null);
        recyclerView.setAdapter(orderInfoAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);
        orderInfoAdapter.setEmptyView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back from a result screen reloads the check list.
        getData();
    }

    private void getData() {
        Map<String, String> queries = new HashMap<>();
        // The order id of the passed report is the only query parameter.
        queries.put("orderId", item.getOrderId());
        Disposable disposable = RxNet.request(ApiManager.getInstance().getOrderDetail(queries), new RxNetCallBack<OrderInfoEntity.DataBean>() {
            @Override
            public void onSuccess(OrderInfoEntity.DataBean data) {
                // Replaces all rows with this order's check items.
                orderInfoAdapter.setNewData(data.getPatientCheckInfoList());
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the rows are cleared, so the empty view shows instead of stale rows.
                orderInfoAdapter.setNewData(null);
            }
        });
        // Registered under the key that onDestroy cancels.
        addDispose(getOrderDetailObj, disposable);
    }

    private void setData() {
        String faceImage = item.getFaceImage();
        // A null or blank image URL leaves the avatar as the layout set it.
        if (!TextUtils.isEmpty(faceImage))
            GlideEngine.loadImage(ivAvatar, Uri.parse(faceImage));

        String userName = item.getUserName();
        if (!TextUtils.isEmpty(userName))
            tvUserName.setText(userName);

        // Sex is compared as text. A value of 1 gives the first label, and any other value, such
        // as 0, gives the second.
        if (TextUtils.equals(String.valueOf(item.getSex()), "1"))
            tvSex.setText("男");
        else
            tvSex.setText("女");

        int age = item.getAge();
        // Age gets a unit suffix: for example, 35 shows as "35岁" and 0 shows as "0岁".
        tvAge.setText(age + "岁");
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle("报告单");
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void initEvent() {
        btnRecord.setOnClickListener(v -> {
            // Ignores a second tap inside the double-click window, so only one records screen
            // opens.
            if (DoubleUtils.isFastDoubleClick()) return;
            Intent intent = new Intent(ReportDetailActivity.this, MedicalRecordsActivity.class);
            intent.putExtra("patient_id", item.getUserId());
            startActivity(intent);
        });

        btnChat.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            if (item == null) return;

            // Opens a private chat keyed by the patient's user id, with the patient's name as the
            // title.
            RongIM.getInstance().startConversation(ReportDetailActivity.this, Conversation.ConversationType.PRIVATE,
                    item.getUserId(), item.getUserName());
        });

        orderInfoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // This local item shadows the field: it is the tapped check row, not the report.
            OrderInfoEntity.DataBean.PatientCheckInfoListBean item = orderInfoAdapter.getItem(position);
            if (item == null) return;

            // A row with no check result shows a toast instead of opening the detail screen.
            if (TextUtils.isEmpty(item.getCheckResult())) {
                ToastUtil.toastShortMessage("暂无检验检查结果");
            } else {
                Intent intent = new Intent(ReportDetailActivity.this, CheckItemDetailActivity.class);
                // The detail screen receives the check row's id and item name.
                intent.putExtra("id", item.getId());
                intent.putExtra("name", item.getCheckItemName());
                startActivity(intent);
            }
        });
    }
}
