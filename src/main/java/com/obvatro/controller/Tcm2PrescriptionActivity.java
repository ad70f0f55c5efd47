/*
 * Hosts three prescription fragments in a swipeable pager with a sliding tab strip, plus a button
 * that opens a drug catalogue for the same patient. onCreate writes the intent's patient_id and
 * act into public static fields before initView creates the fragments, so the values are in place
 * when they run. Being static, these fields are shared by every instance and by the subclass, and
 * the screen created last overwrites them. The catalogue class, the title and the fragment list
 * come from overridable methods, so a subclass swaps only those and keeps the layout and wiring.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.MyPagerAdapter;
import com.obvatro.fragment.TcmPrescriptionFragment;
import com.obvatro.fragment.TcmUseDrugsFragment;
import com.obvatro.fragment.TcmUsePrescriptionFragment;
import com.obvatro.widget.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 中药处方: tabs 续方 / 常用药 / 处方集 and a button to the herb catalogue. The tabs read
 * patientId, act and type from the static fields. Tcm3PrescriptionActivity is the same hub for
 * decoction herbs.
 */
public class Tcm2PrescriptionActivity extends BaseActivity {

    private SlidingTabLayout tabSegment;
    private QMUIViewPager viewPager;

    private QMUIRoundButton btnMedical;

    /**
     * Static, so there is one value per process, rewritten each time this activity or a subclass
     * is created.
     */
    public static String patientId;

    public static String act, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcm_tabs_layout);

        Intent intent = getIntent();
        if (intent != null) {
            patientId = intent.getStringExtra("patient_id");

            // Null when the caller sets no act extra.
            act = intent.getStringExtra("act");
            // PrescriptionRecordsAdapter2 opens the TCM sheet only for this type.
            type = TcmPrescriptionFragment.TYPE_TCM;
        }

        initView();
        initEvent();
    }

    /** The catalogue the 选择药品 button opens. */
    protected Class<?> catalogue() {
        // Tcm3PrescriptionActivity overrides this with its own catalogue.
        return TcmMedicalActivity.class;
    }

    protected String title() {
        return "中药处方";
    }

    /** The 续方, 常用药 and 处方集 tabs, in that order. */
    protected List<Fragment> tabs() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new TcmPrescriptionFragment());
        fragmentList.add(new TcmUseDrugsFragment());
        fragmentList.add(new TcmUsePrescriptionFragment());
        return fragmentList;
    }

    private void initEvent() {
        btnMedical.setOnClickListener(v -> {
            // A tap that comes too quickly after the previous one is ignored, so a single
            // catalogue screen opens.
            if (DoubleUtils.isFastDoubleClick()) return;
            Intent intent = new Intent(this, catalogue());
            intent.putExtra("patient_id", patientId);
            startActivity(intent);
        });
    }

    private void initView() {
        initTopbar();

        btnMedical = findViewById(R.id.btn_medical);

        tabSegment = findViewById(R.id.tabSegment);
        viewPager = findViewById(R.id.view_pager);

        initTab();
    }

    private void initTab() {
        // The titles are matched to tabs() by position, so both must keep three entries in the
        // same order.
        String[] tabTitles = {"续方", "常用药", "处方集"};
        List<Fragment> fragmentList = tabs();
        // A limit of 3 covers the other two pages, so all three fragments stay alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabSegment.setViewPager(viewPager, tabTitles);
        viewPager.setCurrentItem(0);
    }

    private void initTopbar() {
        // Transparent status bar with dark icons, to suit a light top bar.
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle(title());
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 续方 comes to the front; its fragment asks for the records again when it is resumed.
        viewPager.setCurrentItem(0);
    }
}
