package com.obtezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatro.R;
import com.obtezo.entity.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

@SuppressLint("CutPasteId")
public class MyPatientAdapter extends BaseAdapter {
	private List<Patient> patients = new ArrayList<Patient>();
	private Context context;

	public MyPatientAdapter(Context context, List<Patient> patients) {
		this.context = context;
		this.patients = patients;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return patients == null ? 0 : patients.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; an out-of-range position on a non-empty list
		// still throws.
		return (patients == null || patients.size() == 0) ? null : patients
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mypatient, null);
			viewHolder = new ViewHolder();
			viewHolder.patientName = (TextView) convertView
					.findViewById(R.id.item_tv_patient_name);
			viewHolder.patientAge = (TextView) convertView
					.findViewById(R.id.item_tv_patient_age);
			viewHolder.patientGender = (ImageView) convertView
					.findViewById(R.id.item_iv_patient_gender);
			viewHolder.patientDescription = (TextView) convertView
					.findViewById(R.id.item_tv_patientDescription);
			viewHolder.patientPhoto = (ImageView) convertView
					.findViewById(R.id.item_iv_patient);
			viewHolder.tvUnreadMessage = (TextView) convertView
					.findViewById(R.id.tv_unread_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is swallowed. Fields set before the failure show the new
		// patient, and later fields keep whatever the recycled row held.
		try {
			Patient patient = patients.get(position);

			
			if (patient.getAlias()!=null) {
				viewHolder.patientName.setText(patient.getAlias());
			}else {
				viewHolder.patientName.setText("未知");
			}
		
			/**
			 * 获取病人年龄
			 */
			if (patient.getBirthday() != null && patient.getBirthday().length() >= 4 && !patient.getBirthday().equals("0000-00-00")) {
				// Age is the current year minus the birth year, ignoring month and day. Example:
				// born in year Y and viewed in year Y+30 gives 30, even before the birthday.
				// No birthday, one shorter than a year, or "0000-00-00" shows 0岁.
				String birth=patient.getBirthday();
				Date date=new Date(System.currentTimeMillis());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String year=simpleDateFormat.format(date);
				year=year.substring(0, 4);
				String birthYear=birth.substring(0, 4);
				int age=Integer.parseInt(year)-Integer.parseInt(birthYear);
				viewHolder.patientAge.setText(age+"岁");
			}else {
				viewHolder.patientAge.setText("0岁");
			}
			
			/**
			 * 设置病人详情
			 */
			if (patient.getSynopsis()!=null) {
				viewHolder.patientDescription.setText(patient.getSynopsis());
			}else {
				viewHolder.patientDescription.setText("");
			}
			
			// An empty or null photo falls back to the default image, so a recycled row never keeps
			// the previous patient's picture.
			if (!TextUtils.isEmpty(patient.getFace_img())) {
				x.image().bind(viewHolder.patientPhoto, patient.getFace_img());
			} else {
				viewHolder.patientPhoto.setImageResource(R.drawable.morentouxiang);
			}
			/**
			 * 根据不同性别，设置不同性别图片
			 */
			
			if (patient.getSex()!=null) {
				// Sex "1" shows the male icon and any other non-null value the female icon; null
				// uses a separate placeholder icon.
				viewHolder.patientGender.setImageResource(
						patient.getSex().equals("1") ? R.drawable.male : R.drawable.female);
			}else {
				viewHolder.patientGender.setImageResource(R.drawable.yinyingmale);
			}
			
			
			/**
			 * 设置未读信息
			 */
			if (patient.getTotal() != null && !patient.getTotal().equals("0")) {
				// Total is the unread count as a string. "0" or none hides the badge with INVISIBLE,
				// which keeps its space in the layout.
				viewHolder.tvUnreadMessage.setVisibility(View.VISIBLE);
				viewHolder.tvUnreadMessage.setText(patient.getTotal());
			} else {
				viewHolder.tvUnreadMessage.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {

		TextView patientName, patientAge, patientDescription, tvUnreadMessage;
		ImageView patientPhoto, patientGender;

	}
}
