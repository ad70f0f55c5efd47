/*
 * Shows video consultations in three swipeable tabs, each backed by a RecyclerViewFragment told to
 * list type video with its own status code. initTab builds the tabs and pages, then initData
 * subscribes to POST_ADMISSION_NUM events whose counts are drawn as badges on the first two tabs.
 * The title comes from the launching intent, with a fixed default when it is absent or empty.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obvatro.R;
import com.obvatro.entity.InquiryEntity;
import com.obvatro.fragment.RecyclerViewFragment;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;
import java.util.List;

public class VideoInquiryActivity extends BaseActivity {
    private QMUITabSegment tabSegment;
    /**
     * Kept as fields because refreshTabNum updates their badges after setup; the third tab is
     * local and never gets a badge.
     */
    private QMUITabSegment.Tab unAdmissionTab, appointmentTab;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_inquiry_layout);

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
        }

        // initView must run before initData, because the event handler dereferences the tabs that
        // initTab creates.
        initView();
        initData();
    }

    private void initView() {
        initTopbar();
        initTab();
    }

    private void initData() {

        LiveEventBus.get("POST_ADMISSION_NUM", InquiryEntity.DataBean.class).observe(this, dataBean -> {
            refreshTabNum(dataBean);
        });

    }

    private void refreshTabNum(InquiryEntity.DataBean dataBean) {
        // A null event changes nothing.
        if (dataBean == null) {
            return;
        }
        //右上角小角标
        int admissionSum = dataBean.getAlreadyCount();
        int appointmentSum = dataBean.getWaitCount();
        // alreadyCount goes on the first tab and waitCount on the second, and a count of 0 hides
        // the badge. For example, alreadyCount 4 with waitCount 0 shows 4 on the first tab and no
        // badge on the second.
        if (admissionSum == 0) {
            unAdmissionTab.hideSignCountView();
        } else {
            unAdmissionTab.showSignCountView(this, admissionSum);
        }
        if (appointmentSum == 0) {
            appointmentTab.hideSignCountView();
        } else {
            appointmentTab.showSignCountView(this, appointmentSum);

        }
        // Makes the tab strip redraw so that badge changes appear.
        tabSegment.notifyDataChanged();
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = (QMUITopBarLayout) findViewById(R.id.topbar);
        if (!TextUtils.isEmpty(title)) {
            topbar.setTitle(title);
        } else {
            topbar.setTitle("视频接诊");
        }
        // The back arrow calls onBackPressedSupport instead of finish, so the inherited back
        // handling still applies.
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void initTab() {
        tabSegment = (QMUITabSegment) findViewById(R.id.tab_segment);
        QMUIViewPager viewPager = (QMUIViewPager) findViewById(R.id.view_pager);

        // Array order fixes tab order: positions 0, 1 and 2 map to status 3, 0 and 2 in the
        // fragments below.
        String[] titles = {"待接诊", "去预约", "已接诊"};
        final List<Fragment> fragments = new ArrayList<>();
        RecyclerViewFragment unAdmissionFragment = new RecyclerViewFragment();
        fragments.add(unAdmissionFragment);
        Bundle unAdmissionBundle = new Bundle();
        unAdmissionBundle.putString("type", "video");
        unAdmissionBundle.putInt("status", 3);
        unAdmissionFragment.setArguments(unAdmissionBundle);

        RecyclerViewFragment appointmentfragment = new RecyclerViewFragment();
        fragments.add(appointmentfragment);
        Bundle appointmentBunlder = new Bundle();
        appointmentBunlder.putString("type", "video");
        appointmentBunlder.putInt("status", 0);
        appointmentfragment.setArguments(appointmentBunlder);

        RecyclerViewFragment admissionFragment = new RecyclerViewFragment();
        fragments.add(admissionFragment);
        Bundle admissionBundle = new Bundle();
        admissionBundle.putString("type", "video");
        admissionBundle.putInt("status", 2);
        admissionFragment.setArguments(admissionBundle);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Each tab shows gray text normally and the top bar title colour when selected.
        unAdmissionTab = new QMUITabSegment.Tab(null, null, titles[0], false);
        unAdmissionTab.setTextColor(ContextCompat.getColor(this, R.color.text_gray), ContextCompat.getColor(this, R.color.topbar_title_color));
        appointmentTab = new QMUITabSegment.Tab(null, null, titles[1], false);
        appointmentTab.setTextColor(ContextCompat.getColor(this, R.color.text_gray), ContextCompat.getColor(this, R.color.topbar_title_color));
        QMUITabSegment.Tab admission = new QMUITabSegment.Tab(null, null, titles[2], false);
        admission.setTextColor(ContextCompat.getColor(this, R.color.text_gray), ContextCompat.getColor(this, R.color.topbar_title_color));

        tabSegment.addTab(unAdmissionTab);
        tabSegment.addTab(appointmentTab);
        tabSegment.addTab(admission);

        tabSegment.setMode(QMUITabSegment.MODE_FIXED);
        tabSegment.setHasIndicator(true);
        // false places the indicator under the tab text.
        tabSegment.setIndicatorPosition(false);
        tabSegment.setIndicatorDrawable(ContextCompat.getDrawable(this, R.drawable.tab_indicator_select));

        // false keeps the tabs added above instead of taking titles from the adapter, which
        // supplies no page titles.
        tabSegment.setupWithViewPager(viewPager, false);
        // Opens on the first tab.
        viewPager.setCurrentItem(0);
    }
}
