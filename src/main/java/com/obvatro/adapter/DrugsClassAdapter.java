/*
 * Shows drug categories, each with its name and a circular icon. Glide loads the icon from the
 * category's image URL and crops it with CircleTransform. The stub drawable appears while the
 * image loads and stays if loading fails.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvatro.R;
import com.obvatro.entity.DrugClass;
import com.obvatro.utils.CircleTransform;

import java.util.List;

public class DrugsClassAdapter extends BaseAdapter {
	private Context context;
	private List<DrugClass> drugClasses;

	public DrugsClassAdapter(Context context, List<DrugClass> drugClasses) {
		super();
		this.context = context;
		this.drugClasses = drugClasses;
	}

	@Override
	public int getCount() {
		return drugClasses.size();
	}

	@Override
	public DrugClass getItem(int position) {
		return drugClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled. Its holder goes into the tag so the
		// lookup below works for both new and recycled views.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_drugsclass, null);
			viewHolder holder = new viewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.drug_calss_name);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.drug_calss_icon);
			convertView.setTag(holder);
		}
		viewHolder holder = (viewHolder) convertView.getTag();
		DrugClass dc = drugClasses.get(position);
		holder.tvName.setText(dc.getCat_name());
		// The placeholder replaces the recycled row's old icon while the new one loads. The same
		// stub is shown if the load fails.
		Glide.with(context)
				.load(dc.getCat_img())
				.transform(new CircleTransform(context))
				.error(R.drawable.icon_stub)
				.placeholder(R.drawable.icon_stub)
				.into(holder.ivIcon);
		return convertView;
	}

	/**
	 * Holds a row's name and icon views so binds skip findViewById.
	 */
	class viewHolder{
		TextView tvName;
		ImageView ivIcon;
	}
}
