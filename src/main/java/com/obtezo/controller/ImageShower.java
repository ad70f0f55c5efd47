/*
 * Full-screen image viewer that pages through a list of image URLs passed in the intent and opens
 * at the index given by "ID". A tap closes the viewer. A long press shows a popup whose button
 * saves the currently shown image and reports the result in a toast. The page listener keeps count
 * equal to the visible page so the save acts on the right URL.
 */
package com.obtezo.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obvatro.R;
import com.obtezo.utils.GalleryViewPager;
import com.obtezo.utils.LoadImage;
import com.obtezo.utils.TouchImageView;
import com.obtezo.utils.UrlPagerAdapter;

import java.util.ArrayList;

/**
 * 图像显示
 */
public class ImageShower extends Activity {

	private ArrayList<String> imageArrayList;

	/**
	 * Index of the visible page into imageArrayList, updated only by pageChangeListener; the save
	 * button reads it.
	 */
	private int count;

	/** 放大缩小容器 */
	private UrlPagerAdapter pagerAdapter;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			count = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);

		GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.viewpager);

		imageArrayList = getIntent().getStringArrayListExtra("imagePath");

		// The listener is attached before setCurrentItem runs, so moving to a non-zero starting
		// index also reaches count.
		pager.setOnPageChangeListener(pageChangeListener);
		// Keeps two pages on each side of the current one alive while swiping.
		pager.setOffscreenPageLimit(2);
		pagerAdapter = new UrlPagerAdapter(this, imageArrayList, new TouchImageView.Onclick() {

			@Override
			public void onLongClickListener(View view) {
				// Any exception thrown while building or showing the popup is caught and dropped,
				// so the long press just does nothing.
				try {
					initPo(view);
				} catch (Exception e) {
				}
			}

			@Override
			public void onClickListener() {
				finish();
			}
		});

		pager.setAdapter(pagerAdapter);

		// Falls back to the first image when no "ID" extra is present.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

	}

	private PopupWindow mPw;

	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	private void initPo(View view) {
		// 实例化
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new PopupWindow is built on each long press and mPw is overwritten, so the copy button
		// always dismisses the most recent one.
		View pView = mLayoutInflater.inflate(R.layout.msg_popupwindow, null);
		mPw = new PopupWindow(pView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置外部可以触发
		mPw.setOutsideTouchable(true);
		// 设置可以获取焦点
		mPw.setFocusable(true);
		// PopupWindow needs a background drawable for outside touches and back to dismiss it; a
		// transparent one adds no visible frame.
		mPw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置popupwindow显示的位置，参照W是哪个view
		mPw.showAtLocation(view, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
		// popupwindow的点击事件
		Button btn_copy = (Button) pView.findViewById(R.id.msg_popup_copy);
		btn_copy.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				mPw.dismiss();
				// Saves the image at the current page index; the handler gets the result as a
				// Message.
				LoadImage.saveBitmap(imageArrayList.get(count), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// msg.what of 1 counts as success; any other value shows the failure
						// toast.
						if (msg.what == 1) {
							Toast.makeText(ImageShower.this, "保存图片成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ImageShower.this, "保存图片失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; dropping the reference stops later use of a released
		// adapter.
		pagerAdapter.ondestroy();
		pagerAdapter = null;
	}
}
