/*
 * Feeds a ListView from a list of MedicalRecords, showing only the record's date on each row. The
 * date is drawn in red when the record's state is "0" and in plain text otherwise. getView
 * inflates item_medicalrecords only for a new row and reuses the holder from the view's tag for
 * recycled ones.
 */
package com.obtezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obtezo.entity.MedicalRecords;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 病历History专用Adapter
 */
@SuppressLint("SimpleDateFormat")
public class MedicalRecordsAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, so records the caller adds or removes show after the list view refreshes.
	 */
	private List<MedicalRecords> medicalRecordss;
	private ViewHolder viewHolder;
	
	public MedicalRecordsAdapter(Context context,  List<MedicalRecords> medicalRecordss) {
		this.context = context;
		this.medicalRecordss = medicalRecordss;
	}

	@Override
	public int getCount() 
	{
		return this.medicalRecordss.size();
	}

	@Override
	public MedicalRecords getItem(int position)
	{
		return this.medicalRecordss.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, not anything taken from the record.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medicalrecords, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_MedicalRecords_date = (TextView) convertView.findViewById(R.id.item_tv_medicalRecords_date);
			convertView.setTag(viewHolder);
		}else {
			// A recycled row already carries its holder, so the lookup through findViewById is
			// skipped.
			viewHolder = (ViewHolder)convertView.getTag();
		}
		MedicalRecords medicalRecords = medicalRecordss.get(position);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// getTime is seconds as decimal text, turned into milliseconds on the next line, e.g. 45
		// becomes 45000; a non-numeric value throws NumberFormatException.
		Long timeLong = Long.parseLong(medicalRecords.getTime());
		Date curDate = new Date(timeLong * 1000);
		// Both branches call setText, so a recycled row that was red is reset to plain text when
		// the state is not "0".
		if(medicalRecords.getState().equals("0")){
			String temp ="<font color='red'>"+simpleDateFormat.format(curDate)+"</font>";           
			// Html.fromHtml turns the font tag into a styled span, so only the date text is
			// colored red.
			viewHolder.tv_MedicalRecords_date.setText(Html.fromHtml(temp));          
		}else{
			viewHolder.tv_MedicalRecords_date.setText(simpleDateFormat.format(curDate));
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_MedicalRecords_date;
	}
}
