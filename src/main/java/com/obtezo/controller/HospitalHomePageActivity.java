/*
 * Shows a two-page home screen (patient list and personal centre) in a ViewPager, with a
 * RadioGroup tab bar kept in step with the pager in both directions. onCreate must bind the views
 * before it builds the adapter and listeners, because both use those fields. Swiping a page checks
 * the matching radio button, and checking a radio button moves the pager. Back presses are
 * intercepted so that only a second press within three seconds ends the app.
 */
package com.obtezo.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obvatro.R;
import com.obtezo.fragment.MyPatientFragment;
import com.obtezo.fragment.PersonCenterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院首页
 */

public class HospitalHomePageActivity extends FragmentActivity {
	private RadioButton rbMyPatient, rbPersonCenter;
	private RadioGroup rgHospitalHomePage;
	private ViewPager vpHospitalHomePage;
	private PagerAdapter pagerAdapter;
	/**
	 * Page list read by HomePagerAdapter; index 0 is MyPatientFragment and index 1 is
	 * PersonCenterFragment, matching FRAGMENT_MYPATIENT and FRAGMENT_PERSONCENTER, so reordering
	 * the adds means changing those constants too.
	 */
	private List<Fragment> fragments;
	/***Fragment的状态***/
	private static final int FRAGMENT_MYPATIENT = 0;
	private static final int FRAGMENT_PERSONCENTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospitalhomepage);
		// The order matters: setPagerAdapter and setListener dereference the view fields, so
		// calling them before setViews would throw NullPointerException.
		setViews();
		setPagerAdapter();
		setListener();
	}

	private void setViews() {
		vpHospitalHomePage = (ViewPager) findViewById(R.id.vp_myHospitalHomePage);
		rgHospitalHomePage = (RadioGroup) findViewById(R.id.rg_hospitalHomePage);
		rbMyPatient = (RadioButton) findViewById(R.id.rb_myPatient);
		rbPersonCenter = (RadioButton) findViewById(R.id.rb_personCenter);
	}

	private void setPagerAdapter() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new MyPatientFragment());
		fragments.add(new PersonCenterFragment());
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		vpHospitalHomePage.setAdapter(pagerAdapter);
		vpHospitalHomePage.setOffscreenPageLimit(0);
	}

	private void setListener() {
		vpHospitalHomePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pages) {
				// The page index maps straight to a radio button. Checking an already checked
				// button does not notify the RadioGroup again, so the two listeners do not bounce
				// back and forth.
				switch (pages) {
				case FRAGMENT_MYPATIENT:
					rbMyPatient.setChecked(true);
					break;
				case FRAGMENT_PERSONCENTER:
					rbPersonCenter.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		rgHospitalHomePage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkID) {
				// The inverse of onPageSelected: a checked button id picks the page.
				// setCurrentItem with the page already shown does not re-select it, which keeps
				// the sync from looping.
				switch (checkID) {
				case R.id.rb_myPatient:
					vpHospitalHomePage.setCurrentItem(FRAGMENT_MYPATIENT);
					break;
				case R.id.rb_personCenter:
					vpHospitalHomePage.setCurrentItem(FRAGMENT_PERSONCENTER);
					break;
				default:
					break;
				}
			}
		});
	}

	/** 双击退出函数 */
	private long mExitTime = 0; // 记录用户上一次点击的操作

	@Override
	/**
	 * 按下两次退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is handled here; every other key goes to the
		// default handling below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// mExitTime starts at 0, so the first press always shows the hint and stores the time.
			// A second press 2000 ms later gives 2000 <= 3000 and exits. One 4000 ms later shows
			// the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 3000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Consuming the event stops the default back handling, so the first press does not
			// close the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves pages straight from the fragments list, so the page count and order follow that list.
	 */
	class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

}
