/*
 * Feeds a ListView from a list of BloodPressure records, showing the date, the high reading and
 * the low reading on each row, both in mmHg. getView inflates item_bloodpressure only when no
 * recycled row is given. It caches the three TextViews in a viewHolder set as the view's tag and
 * fills them from the record at the requested position.
 */
package com.obtezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obtezo.entity.BloodPressure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 血压History专用Adapter
 *
 */

public class BloodPressureAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Kept by reference, so the adapter reflects whatever the caller later puts in or removes from
	 * this list.
	 */
	private List<BloodPressure> bloodPressures;
	
	public BloodPressureAdapter(Context context,  List<BloodPressure> bloodPressures) {
		this.context = context;
		this.bloodPressures = bloodPressures;
	}

	@Override
	public int getCount() {
		return this.bloodPressures.size();
	}

	@Override
	public BloodPressure getItem(int position) {
		return this.bloodPressures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position as the id, so ids are not tied to a particular record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bloodpressure, null);
			holder = new viewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.item_tv_bloodpressure_date);
			holder.tvGaoYa = (TextView) convertView.findViewById(R.id.item_tv_bloodpressure_highNum);
			holder.tvDiya = (TextView) convertView.findViewById(R.id.item_tv_bloodpressure_lowNum);
			convertView.setTag(holder);
		}
		
		// Taken from the tag on every call, whether the holder was made just above or on an
		// earlier call for a recycled row.
		holder = (viewHolder)convertView.getTag();
		BloodPressure bloodPressure = bloodPressures.get(position);
		
		@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The stored time is seconds since the epoch in text form; a non-numeric string makes
		// parseLong throw NumberFormatException.
		Long timeLong = Long.parseLong(bloodPressure.getTime());
		
		// Scaled to milliseconds for Date, e.g. 120 seconds becomes 120000; the formatter then
		// uses the device's default time zone.
		Date curDate = new Date(timeLong * 1000);
		String date = simpleDateFormat.format(curDate);
		holder.tvDate.setText(date);

		// The high value goes to tvGaoYa and the low value to tvDiya, each with the same mmHg
		// suffix.
		holder.tvGaoYa.setText(bloodPressure.getGaoYa() + " mmHg");
		holder.tvDiya.setText(bloodPressure.getDiYa() + " mmHg");
		return convertView;
	}
	
	class viewHolder {
		TextView tvDate,tvGaoYa,tvDiya;
	}
}
