/*
 * Shows one message passed in the launching intent under the "item" extra, filling in its title,
 * creation time and content only when each is present. If the intent has no such extra, the screen
 * backs out and returns before any view is bound.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.MsgEntity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息详情的界面.
 */
public class MsgDetailActivity extends BaseActivity {

    private MsgEntity.DataBean.ListBean item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail_layout);
        Intent intent = getIntent();

        if (intent != null){
            // The extra must have been put as a Serializable ListBean; when it is absent, back
            // handling runs and the return skips initView.
            item = (MsgEntity.DataBean.ListBean) intent.getSerializableExtra("item");
            if (item == null){
                onBackPressedSupport();
                return;
            }
        }

        initView();
    }

    private void initView() {
        initTopbar();
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTime = findViewById(R.id.tv_time);
        QMUIFontFitTextView tvContent = findViewById(R.id.tv_content);

        String title = item.getTitle();

        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        // The stored time is multiplied by 1000 into the milliseconds Date expects, in long
        // arithmetic, so 1 becomes 1000; a stored 0 stays 0 and leaves the time view unset.
        long timestamp = item.getCreateTime()*1000L;
        if (timestamp != 0){
            tvTime.setText(format(timestamp));
        }

        String content = item.getContent();

        if (!TextUtils.isEmpty(content)){
            tvContent.setText(content);
        }
    }

    private String format(long longTime){
        // A new formatter per call, using the default locale and time zone, so one instant can
        // print differently on devices set to different zones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //把时间戳转化成Date对象并按照规定格式输出；
        return dateFormat.format(new Date(longTime));
    }

    /**
     * 初始化头部
     */
    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this); //设置状态栏透明
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle("消息详情");
        // The back arrow uses the same back handling as the missing-item case.
        mTopBar.addLeftBackImageButton().setOnClickListener(view -> onBackPressedSupport());
    }
}
