/*
 * Full-screen, focusable popup that shows the layout_hospital_list list, with the caller's item
 * click listener attached to the list and the list exposed through the public lvHospitalList
 * field.
 */
package com.obvatro.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvatro.R;

public class HospitalsPopupWindow extends PopupWindow {
	private View mMenuView;
	public ListView lvHospitalList;
	@SuppressWarnings("deprecation")
	public HospitalsPopupWindow(Context context, AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_hospital_list, null);
		
		lvHospitalList = (ListView)mMenuView.findViewById(R.id.lv_hospital_list);
		lvHospitalList.setOnItemClickListener(itemsOnClick);
		
		this.setContentView(mMenuView);
		
		// FILL_PARENT in both directions makes the popup cover its whole parent.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		
		// Paired with setFocusable(true), this background drawable lets touches outside the
		// content and the back key dismiss the popup on older platform versions, and it fills the
		// area around the list.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
	}
}
