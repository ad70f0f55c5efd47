/*
 * Shows a fixed list of service types and opens the matching settings screen when a row is tapped.
 * The rows come from ServiceEntity.DataBean.getDefaultData when the activity is created, and no
 * request is made here. A tapped picture or voice row is passed on as the "item" extra, which
 * ServiceDetailActivity reads to learn its type.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvatro.R;
import com.obvatro.adapter.ServiceAdapter;
import com.obvatro.entity.ServiceEntity;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

//服务设置
public class ServiceSettingActivity extends BaseActivity {
    private ServiceAdapter serviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_setting_layout);
        initTopbar();
        initView();
        initEvent();
    }

    private void initEvent() {
        // Routing depends on type. Picture and voice open ServiceDetailActivity, video only shows
        // a toast, and activity opens the settings center. Any other type does nothing.
        serviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            ServiceEntity.DataBean item = serviceAdapter.getItem(position);
            if (item == null) return;
            switch (item.getType()) {
                case "picture":
                    //图文
                    Intent picIntent = new Intent(this, ServiceDetailActivity.class);
                    // The "item" key must match the getSerializableExtra call in
                    // ServiceDetailActivity; without this extra, that screen closes at once.
                    picIntent.putExtra("item", item);
                    startActivity(picIntent);
                    break;
                case "video":
                    //视频
                    ToastUtil.toastShortMessage("暂未开通");
                    break;
                case "voice":
                    //电话
                    routeToServiceDetail(item);
                    break;
                case "activity":
                    //活动
                    startActivity(new Intent(this, ActivitySettingCenterActivity.class));
                    break;
            }
        });

    }


    /**
     * Does the same as the picture branch, and is used by the voice branch.
     */
    private void routeToServiceDetail(ServiceEntity.DataBean dataBean) {
        Intent intent = new Intent(this, ServiceDetailActivity.class);
        intent.putExtra("item", dataBean);
        startActivity(intent);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("服务设置");
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with no data, which is replaced by the defaults just below.
        serviceAdapter = new ServiceAdapter(R.layout.item_service_setting_layout, null);
        recyclerView.setAdapter(serviceAdapter);

        // Filled once, with no reload on resume, so the list stays the same while the activity
        // lives.
        serviceAdapter.setNewData(ServiceEntity.DataBean.getDefaultData());
    }
}
