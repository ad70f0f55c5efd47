/*
 * Shows a patient's records as three swipeable pages, with a three-button RadioGroup kept in step
 * with the ViewPager. The int extra "type" picks the mode: 1 builds three check-list pages, any
 * other value three prescription pages, and the titles and tab labels change to match. The
 * patient_id and act extras are passed to each page in its argument bundle. Group child i and page
 * i are matched by index, so the order of the buttons in the layout and of the fragments list must
 * agree.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.adapter.MyPagerAdapter;
import com.obvatro.fragment.CheckListFragment;
import com.obvatro.fragment.PrescriptionFragment2;
import com.obvatro.fragment.TcmDrinkPrescriptionFragment;
import com.obvatro.fragment.TcmPrescriptionFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PrescriptionRecordsActivity extends BaseActivity{
	@ViewInject(R.id.iv_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_top_title)
	private TextView tvTitle;
	@ViewInject(R.id.rg_prescription_type_tab)
	private RadioGroup mGroup;
	@ViewInject(R.id.rb_chat)
	private RadioButton rbChat;
	@ViewInject(R.id.rb_myPatient)
	private RadioButton rbPatient;
	@ViewInject(R.id.rb_myPatient_drink)
	private RadioButton rbPatientDrink;
	@ViewInject(R.id.vp_prescription_content)
	private ViewPager vpContent;
	
	/**
	 * Position in this list is the page index and the index of the matching RadioGroup child.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private String patientId;
	private String act;
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_records);
		Intent intent = getIntent();
		patientId = intent.getStringExtra("patient_id");
		act = intent.getStringExtra("act");
		// A missing extra gives 0, which selects the prescription mode.
		type = intent.getIntExtra("type", 0);
		// Injection fills the @ViewInject fields, so it must come before any method that touches
		// the views.
		x.view().inject(this);
		setListener();
		setTitleFiled();
		initFragments();
		initViewPager();
	}
	
	private void setTitleFiled() {
		if (type == 1) {
			tvTitle.setText("检查记录");
			rbChat.setText("检验记录");
			rbPatient.setText("检查记录");
			// The third button is hidden in this mode, although initFragments still adds a third
			// page.
			rbPatientDrink.setVisibility(View.GONE);
			rbPatientDrink.setText("检查记录");
		}else{
			tvTitle.setText("处方记录");
			rbChat.setText("西药处方");
			rbPatient.setText("中药颗粒剂");
			rbPatientDrink.setText("中药饮片");
			
			// Tab backgrounds change in these click handlers. A swipe checks a button through
			// onPageSelected, which calls the handler of the page's button too.
			rbChat.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_true));
			rbPatient.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
			rbPatientDrink.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
			rbChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbChat.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_true));
					rbPatient.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
					rbPatientDrink.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
				}
			});
			rbPatient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbChat.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
					rbPatient.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_true));
					rbPatientDrink.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
				}
			});
			rbPatientDrink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbChat.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
					rbPatient.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_false));
					rbPatientDrink.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_true));
				}
			});
		}
	}

	private void initViewPager(){
        //初始化Adapter  
		MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);  
        vpContent.setAdapter(mAdapter);  
        // With three pages a limit of 3 keeps every fragment created while switching tabs.
        vpContent.setOffscreenPageLimit(3);
    }
	
    private void initFragments(){
    	if (type == 1) {
    		Fragment f1 = new CheckListFragment();
    		Fragment f2 = new CheckListFragment();
    		Fragment f3 = new CheckListFragment();
    		
    		Bundle bd1 = new Bundle();
			// CheckListFragment receives act as an int: 0 for the first page and 1 for the second
			// and third.
			bd1.putInt("act", 0);
			bd1.putString("patientId", patientId);
			f1.setArguments(bd1);
			fragments.add(f1);
    		
    		Bundle bd2 = new Bundle();
    		bd2.putInt("act", 1);
    		bd2.putString("patientId", patientId);
    		f2.setArguments(bd2);
			fragments.add(f2);
			
			Bundle bd3 = new Bundle();
			bd3.putInt("act", 1);
			bd3.putString("patientId", patientId);
			f3.setArguments(bd3);
			fragments.add(f3);
		}else{
			Fragment f1 = new PrescriptionFragment2();
			Fragment f2 = new TcmPrescriptionFragment();
			Fragment f3 = new TcmDrinkPrescriptionFragment();
			Bundle bd1 = new Bundle();
			bd1.putString("patientId", patientId);
			// The prescription pages receive act as the String from the intent, plus a type
			// constant and isGone set to true.
			bd1.putString("act", act);
			bd1.putString("type", PrescriptionFragment2.TYPE_MEDICINE);
			bd1.putBoolean("isGone", true);
			f1.setArguments(bd1);
			fragments.add(f1);  
			
			Bundle bd2 = new Bundle();
			bd2.putString("patientId", patientId);
			bd2.putString("act", act);
			bd2.putString("type", TcmPrescriptionFragment.TYPE_TCM);
			bd2.putBoolean("isGone", true);
			f2.setArguments(bd2);
			fragments.add(f2);
			
			Bundle bd3 = new Bundle();
			bd3.putString("patientId", patientId);
			bd3.putString("act", act);
			bd3.putString("type", TcmPrescriptionFragment.TYPE_TCM);
			bd3.putBoolean("isGone", true);
			f3.setArguments(bd3);
			fragments.add(f3);
		}
    }
	
	private void setListener() {
		mGroup.setOnCheckedChangeListener((RadioGroup group,int checkedId)->{
				// The checked button's position in the group becomes the page to show.
				int indexOfChild  = mGroup.indexOfChild(mGroup.findViewById(checkedId));
				vpContent.setCurrentItem(indexOfChild);
		});
		
		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// check fires the group listener above, which sets the pager to the page already
				// selected.
				int radioButtonId = mGroup.getChildAt(position).getId();
		        mGroup.check(radioButtonId);
		        // Marks the button's background as a tap on it does (type 1 has no such handler).
		        mGroup.getChildAt(position).callOnClick();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		ivBack.setOnClickListener(v->{finish();});
	}
}
