/*
 * Hosts the western-prescription screen: a top bar, a button that opens WestMedicalActivity for
 * the current patient, and three tabs in a view pager backed by PrescriptionFragment2,
 * UseDrugsFragment and UsePrescriptionFragment. The patient id, act and type are kept in public
 * static fields, so code outside this Activity can read them without being passed them. When the
 * user comes back to this screen, it returns to the first tab and calls the prescription
 * fragment's onSupportVisible.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.fragment.PrescriptionFragment2;
import com.obvatro.fragment.UseDrugsFragment;
import com.obvatro.fragment.UsePrescriptionFragment;
import com.obvatro.widget.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.List;

public class WestPrescriptionActivity extends BaseActivity {

    private SlidingTabLayout tabSegment;
    private QMUIViewPager viewPager;

    private QMUIRoundButton btnMedical;

    private PrescriptionFragment2 prescriptionFragment;

    /**
     * Static, so every launch overwrites this value, and it stays set after this Activity is
     * destroyed.
     */
    public static String patientId;

    public static String act, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_west_prescription_layout);

        initView();

        Intent intent = getIntent();
        if (intent != null) {
            patientId = intent.getStringExtra("patient_id");

            act = intent.getStringExtra("act");
            // type is always PrescriptionFragment2.TYPE_MEDICINE, whatever the intent carries.
            type = PrescriptionFragment2.TYPE_MEDICINE;
        }


        initEvent();
    }

    private void initEvent() {
        btnMedical.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            Intent intent = new Intent(WestPrescriptionActivity.this, WestMedicalActivity.class);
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
        // The title order must match the order of fragmentList: a renewal tab, a common-drugs tab
        // and a prescription-collection tab.
        String[] tabTitles = {"续方", "常用药", "处方集"};
        //fragment 集合
        List<Fragment> fragmentList = new ArrayList<>();

        prescriptionFragment = new PrescriptionFragment2();
        UseDrugsFragment useDrugsFragment = new UseDrugsFragment();
        UsePrescriptionFragment usePrescriptionFragment = new UsePrescriptionFragment();

        fragmentList.add(prescriptionFragment);
        fragmentList.add(useDrugsFragment);
        fragmentList.add(usePrescriptionFragment);
        // A limit of 3 with only three pages keeps every fragment alive once it has been created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above, so prescriptionFragment is the same object
                // that onRestart later calls.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        tabSegment.setViewPager(viewPager, tabTitles);
        viewPager.setCurrentItem(0);

    }


    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        // The title is Chinese for "western medicine prescription".
        topBar.setTitle("西药处方");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return to this screen, such as from WestMedicalActivity, shows the first tab again.
        viewPager.setCurrentItem(0);
        if (prescriptionFragment != null) {
            // onSupportVisible is called directly on the kept fragment instance.
            prescriptionFragment.onSupportVisible();
        }

    }
}
