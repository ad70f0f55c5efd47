/*
 * Shows voice consultations in three swipeable tabs, each page a RecyclerViewFragment given type
 * voice and a status code. initView builds the top bar, pages and tabs. initData then listens for
 * POST_ADMISSION_NUM events and turns their two counts into badges on the first two tabs. The top
 * bar title is taken from the intent's title extra and falls back to a fixed default when that
 * extra is absent or empty.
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

public class VoiceInquiryActivity extends BaseActivity {

    private QMUITabSegment tabSegment;
    /**
     * Kept as fields so refreshTabNum can reach them later; the third tab is created locally and
     * carries no badge.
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
        // initView has to come first, since each event ends in refreshTabNum, which uses the tabs
        // built by initTab.
        initView();
        initData();
        initListener();
    }

    private void initData() {

        LiveEventBus.get("POST_ADMISSION_NUM", InquiryEntity.DataBean.class).observe(this, dataBean -> {
            refreshTabNum(dataBean);
        });
    }

    private void refreshTabNum(InquiryEntity.DataBean dataBean) {
        // A null event is skipped.
        if (dataBean == null) {
            return;
        }
        //右上角小角标
        int admissionSum = dataBean.getAlreadyCount();
        int appointmentSum = dataBean.getWaitCount();
        // alreadyCount feeds the first tab and waitCount the second. A zero hides that badge, e.g.
        // alreadyCount 0 with waitCount 7 hides the first badge and shows 7 on the second.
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
        // Redraws the tab strip so that badge changes become visible.
        tabSegment.notifyDataChanged();
    }

    private void initView() {
        initTopbar();
        initTab();
    }

    private void initListener() {
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = (QMUITopBarLayout) findViewById(R.id.topbar);
        if (!TextUtils.isEmpty(title)) {
            topbar.setTitle(title);
        } else {
            topbar.setTitle("电话接诊");
        }
        // Back goes through onBackPressedSupport rather than a direct finish, keeping the
        // inherited back handling.
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void initTab() {
        tabSegment = (QMUITabSegment) findViewById(R.id.tab_segment);
        QMUIViewPager viewPager = (QMUIViewPager) findViewById(R.id.view_pager);

        // Tab order follows this array: positions 0, 1 and 2 carry status 3, 0 and 2 in the
        // bundles below.
        String[] titles = {"待接诊", "去预约", "已接诊"};
        final List<Fragment> fragments = new ArrayList<>();
        RecyclerViewFragment unAdmissionFragment = new RecyclerViewFragment();
        fragments.add(unAdmissionFragment);
        Bundle unAdmissionBundle = new Bundle();
        unAdmissionBundle.putString("type", "voice");
        unAdmissionBundle.putInt("status", 3);
        unAdmissionFragment.setArguments(unAdmissionBundle);

        RecyclerViewFragment appointmentfragment = new RecyclerViewFragment();
        fragments.add(appointmentfragment);
        Bundle appointmentBunlder = new Bundle();
        appointmentBunlder.putString("type", "voice");
        appointmentBunlder.putInt("status", 0);
        appointmentfragment.setArguments(appointmentBunlder);

        RecyclerViewFragment admissionFragment = new RecyclerViewFragment();
        fragments.add(admissionFragment);
        Bundle admissionBundle = new Bundle();
        admissionBundle.putString("type", "voice");
        admissionBundle.putInt("status", 2);
        admissionFragment.setArguments(admissionBundle);
        // One page on each side of the visible one stays alive.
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
        // Gray text for unselected tabs, the top bar title colour when selected.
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
        // false puts the indicator below the tab text.
        tabSegment.setIndicatorPosition(false);
        tabSegment.setIndicatorDrawable(ContextCompat.getDrawable(this, R.drawable.tab_indicator_select));

        // false keeps the hand-built tabs above rather than taking titles from the adapter, which
        // defines none.
        tabSegment.setupWithViewPager(viewPager, false);
        // The screen opens on the first tab.
        viewPager.setCurrentItem(0);
    }
}
