/*
 * Full-screen image viewer. It takes a list of image paths and a start index from the launching
 * Intent, pages through them with GalleryViewPager and UrlPagerAdapter, and closes on a tap or on
 * the back view. A long press opens a popup whose button saves the image at currentPosition
 * through LoadImage.saveBitmap, which reports the result through a Handler. currentPosition is
 * updated only by the page change listener.
 */
package com.obvatro.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obvatro.R;
import com.obvatro.utils.GalleryViewPager;
import com.obvatro.utils.LoadImage;
import com.obvatro.utils.TouchImageView;
import com.obvatro.utils.UrlPagerAdapter;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class ImageShower extends Activity {
	private UrlPagerAdapter pagerAdapter;
	/**
	 * Paths from the "imagePath" extra; the save button indexes them with currentPosition.
	 */
	private ArrayList<String> imageArrayList;
	private PopupWindow mPw;
	/**
	 * Index of the page last selected; its default of 0 matches the first page.
	 */
	private int currentPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		GalleryViewPager viewPager = findViewById(R.id.viewpager);


		Intent intent = getIntent();
		imageArrayList = intent.getStringArrayListExtra("imagePath");

		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new UrlPagerAdapter(this, imageArrayList, new TouchImageView.Onclick() {
			@Override
			public void onLongClickListener(View view) {
				// Exceptions from building or showing the popup are caught here, so a failed long
				// press does not end the viewer.
				try {
					showSavePopup(view);
				}catch (Exception e){}
			}

			@Override
			public void onClickListener() {
				finish();
			}
		});
		viewPager.setAdapter(pagerAdapter);
		// The start index comes from the "ID" extra, defaulting to the first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}


	private void showSavePopup(View view){
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View popupView = mLayoutInflater.inflate(R.layout.msg_popupwindow, null);
		mPw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPw.setOutsideTouchable(true);
		mPw.setFocusable(true);
		// A background drawable is needed for setOutsideTouchable to dismiss the popup on older
		// platform versions.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPw.setBackgroundDrawable(dw);
		// Placed in the window of the long-pressed view, right-aligned and vertically centred,
		// whatever that view's own position.
		mPw.showAtLocation(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);

		Button mBtnCopy = popupView.findViewById(R.id.msg_popup_copy);
		mBtnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPw.dismiss();
				// The Handler is created here on the UI thread, so handleMessage runs there and
				// can show toasts; what == 1 means saved, any other value means failed.
				LoadImage.saveBitmap(imageArrayList.get(currentPosition), new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what == 1){
							Toast.makeText(ImageShower.this, "保存图片成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(ImageShower.this, "保存图片失败", Toast.LENGTH_SHORT).show();

						}
					}
				});

			}
		});

	}


	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {

			currentPosition = arg0;

		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter release its resources before the reference is dropped.
		pagerAdapter.ondestroy();
		pagerAdapter = null;
	}
}
