/*
 * Feeds a ListView from a list of Weight records, showing each record's date and its value in
 * mmol/L on one row. getView inflates item_xuetang only when no recycled row is passed in, and
 * keeps the two TextViews in a viewHolder stored as the view's tag. It then fills them from the
 * record at that position.
 */
package com.obtezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obtezo.entity.Weight;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 常测血糖History专用Adapter
 */
public class ACXueTangAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, so getCount and getView see any later change the caller makes to this
	 * list.
	 */
	private List<Weight> weights;
	
	public ACXueTangAdapter(Context context, List<Weight> weights) {
		this.context = context;
		this.weights = weights;
	}

	@Override
	public int getCount() {
		return this.weights.size();
	}

	@Override
	public Weight getItem(int position) {
		return this.weights.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id shifts when records are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_xuetang, null);
			holder = new viewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.item_tv_weight_date);
			holder.tvWeight = (TextView) convertView.findViewById(R.id.item_tv_weight_highNum);
			convertView.setTag(holder);
		}
		
		// Reading the tag here serves both paths: the holder just created for a new row, or the
		// one saved earlier on a recycled row.
		holder = (viewHolder)convertView.getTag();
		Weight weight = weights.get(position);
		
		@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// getTime must be a decimal count of seconds, or parseLong throws NumberFormatException.
		Long timeLong = Long.parseLong(weight.getTime());
		
		// Date takes milliseconds, so seconds are scaled by 1000, e.g. 60 becomes 60000.
		Date curDate = new Date(timeLong * 1000);
		String date = simpleDateFormat.format(curDate);
		holder.tvDate.setText(date);

		holder.tvWeight.setText(weight.getVal()+" mmol/L");
		return convertView;
	}
	
	class viewHolder {
		TextView tvDate,tvWeight;
	}
}
