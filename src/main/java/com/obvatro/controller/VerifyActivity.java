/*
 * Runs a two-step identity check inside one container. The first fragment is loaded as the root.
 * When a NEXT_STEP event brings a selected list entry, that entry becomes the argument of the
 * second fragment, which then replaces the first. The status extra from the launching intent is
 * kept in a static field, so it outlives this instance.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obvatro.R;
import com.obvatro.entity.AuthListEntity;
import com.obvatro.fragment.VerifyFragment1;
import com.obvatro.fragment.VerifyFragment2;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class VerifyActivity extends BaseActivity {

    public static String status;
    private VerifyFragment2 verifyFragment2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_layout);
        Intent i = getIntent();
        if (i!=null){
            // A missing extra sets status to null and overwrites any value from an earlier launch.
            status = i.getStringExtra("status");
        }
        initView();
        registerEvent();
    }

    private void registerEvent() {
        // The observer is tied to this activity's lifecycle. initView has already created
        // verifyFragment2 before this subscription is made.
        LiveEventBus.get("NEXT_STEP", AuthListEntity.DataBean.ListBean.class).observe(this, listBean -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("listBean", listBean);
            verifyFragment2.setArguments(bundle);
            replaceFragment(verifyFragment2, false);
        });
    }

    private void initView()
    {
        initTopbar();

        final VerifyFragment1 verifyFragment1 = new VerifyFragment1();
        verifyFragment2 = new VerifyFragment2();
        loadRootFragment(R.id.fl_content, verifyFragment1);
    }

    private void initTopbar()
    {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        QMUITopBarLayout topbar = (QMUITopBarLayout) findViewById(R.id.topbar);

        topbar.setTitle("身份认证");
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

}
