package com.obvatro.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.app.App;
import com.obvatro.entity.Patient;
import com.obvatro.entity.Patient_info;
import com.obvatro.http.HttpURl;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 患者信息界面
 */
public class ParticularsActivity extends Activity implements View.OnClickListener {
	/** 界面控件 */
	private TextView tvConsultationUnread, tvRecordsUnread, tvTargetUnread, tvMedicalRecordsUnread, tvName, tvPhone, tvAge, tvDiseaseDescription;
	private RadioButton rbMedicalRecords, rbTarget, rbRecords, rbConsultation;
	private ImageView ivBack, ivSex, ivPhoto;
	/** 解析 */
	private Gson gson;
	/** 医生的id */
	private String doctor_id;
	/** 患者的信息 */
	private Patient_info patient_info;
	/** 网络请求 */
	private RequestQueue requestQueue;
	/** 患者id */
	private String patient_id;
	/** 列表传过来的患者 */
	private Patient patient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientparticulars);
		setViews();
		setListener();
		// 获取医生id
		doctor_id = getSharedPreferences("login", Context.MODE_PRIVATE).getString("doctor_id", null);

		Intent intent = getIntent();// 获取上个界面传过来的病人id和病人
		patient_id = intent.getStringExtra("patient_id");
		patient = (Patient) intent.getSerializableExtra("patient");
		// Until the reply comes, the screens opened from here see this patient, built from the
		// extra, in App.patient_info.
		patient_info = new Patient_info(patient_id, patient.getAlias(), patient.getSex(), patient.getBirthday(),
				patient.getMobile_phone(), patient.getSynopsis(), patient.getFace_img(), "0", "0", "0", "0");
		App.patient_info = patient_info;
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		gson = new Gson();
		getData();//获取病人数据
		// Reads the "patient" extra, not the response, so it fills the views without waiting for
		// the request.
		setPatientInfo();// 显示病人信息
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		String url = HttpURl.getPatientInfo(patient_id, doctor_id);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// 获取到json数据并进行解析
						patient_info = gson.fromJson(jsonObject.getString("data").toString(), Patient_info.class);
						// Shared state: JiuZhenParticularsActivity reads name, birthday and sex
						// from here.
						App.patient_info = patient_info;
						setUnReadMessage();// 设置消息个数
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		requestQueue.add(request);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, and right after onCreate on first start, so the
		// counts are fetched again each time.
		getData();//获取病人数据
		setPatientInfo();// 显示病人信息
	}

	/**
	 * 设置消息条数
	 */
	private void setUnReadMessage() {
		// Counts arrive as strings. Only exactly "0" hides a badge; any other value is shown as
		// is. INVISIBLE keeps the badge's space in the layout. Here patient_info and
		// App.patient_info are the same object.
		if (!patient_info.getBingli_num().equals("0")) {
			tvMedicalRecordsUnread.setVisibility(View.VISIBLE);
			tvMedicalRecordsUnread.setText(App.patient_info.getBingli_num());
		} else {
			tvMedicalRecordsUnread.setVisibility(View.INVISIBLE);
		}
		if (!patient_info.getZhibiao_num().equals("0")) {
			tvTargetUnread.setVisibility(View.VISIBLE);
			tvTargetUnread.setText(App.patient_info.getZhibiao_num());
		} else {
			tvTargetUnread.setVisibility(View.INVISIBLE);
		}
		if (!patient_info.getMsg_num().equals("0")) {
			tvConsultationUnread.setVisibility(View.VISIBLE);
			tvConsultationUnread.setText(App.patient_info.getMsg_num());
		} else {
			tvConsultationUnread.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示病人信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void setPatientInfo() {
		// Without the extra the views keep their layout defaults.
		if (patient != null) {
			Patient p = patient;
			if (p.getAlias() != null) {
				tvName.setText(p.getAlias());
			} else {
				tvName.setText("未知");
			}
			// "0000-00-00" or no birthday marks an unknown one and shows 0岁. Otherwise age is the
			// year difference only, ignoring month and day.
			if (p.getBirthday() != null && !p.getBirthday().equals("0000-00-00")) {
				String birth = p.getBirthday();
				String birthYear = birth.substring(0, 4);
				Date date = new Date(System.currentTimeMillis());
				String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
				String year = dateStr.substring(0, 4);
				int age = Integer.parseInt(year) - Integer.parseInt(birthYear);
				tvAge.setText(age + "岁");
			} else {
				tvAge.setText("0岁");
			}

			if (p.getMobile_phone() != null) {
				tvPhone.setText(p.getMobile_phone());
			} else {
				tvPhone.setText("");
			}
			if (p.getSynopsis() != null) {
				tvDiseaseDescription.setText(p.getSynopsis());
			} else {
				tvDiseaseDescription.setText("");
			}
			if (p.getSex() != null) {
				// "1" shows the male icon and any other value the female icon; a missing sex gets
				// yinyingmale.
				ivSex.setImageResource(p.getSex().equals("1") ? R.drawable.male : R.drawable.female);
			} else {
				ivSex.setImageResource(R.drawable.yinyingmale);
			}
			if (p.getFace_img() != null) {
				// x.image() loads the image from this address into the view asynchronously.
				x.image().bind(ivPhoto, p.getFace_img());
			} else {
				ivPhoto.setImageResource(R.drawable.morentouxiang);
			}
		}

	}

	private void setListener() {

		rbConsultation.setOnClickListener(this);
		rbMedicalRecords.setOnClickListener(this);
		rbRecords.setOnClickListener(this);
		rbTarget.setOnClickListener(this);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void setViews() {
		rbMedicalRecords = (RadioButton) findViewById(R.id.rb_medicalRecords);
		rbTarget = (RadioButton) findViewById(R.id.rb_target);
		rbRecords = (RadioButton) findViewById(R.id.rb_records);
		rbConsultation = (RadioButton) findViewById(R.id.rb_consultation);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivPhoto = (ImageView) findViewById(R.id.iv_paticulars);
		ivSex = (ImageView) findViewById(R.id.iv_paticulars_gender);
		tvDiseaseDescription = (TextView) findViewById(R.id.tv_particulars);
		tvAge = (TextView) findViewById(R.id.tv_particulars_age);
		tvName = (TextView) findViewById(R.id.tv_particulars_name);
		tvPhone = (TextView) findViewById(R.id.tv_particulars_tel_num);
		tvConsultationUnread = (TextView) findViewById(R.id.tv_consultation_unread);
		tvRecordsUnread = (TextView) findViewById(R.id.tv_records_unread);
		tvTargetUnread = (TextView) findViewById(R.id.tv_target_unread);
		tvMedicalRecordsUnread = (TextView) findViewById(R.id.tv_medicalRecords_unread);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Same as the back icon.
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns to the screen that opened this one. The search path has finished the home screen and
	 * itself, so with nothing beneath, the home screen is opened again.
	 */
	private void back() {
		if (isTaskRoot()) {
			startActivity(new Intent(ParticularsActivity.this, HospitalHomePageActivity.class));
		}
		finish();
	}

	@Override
	public void onClick(View arg0) {
		// Sub-screens get the patient id, and this screen stays open beneath them.
		switch (arg0.getId()) {
		case R.id.rb_medicalRecords:// 病历
			Intent intent = new Intent(ParticularsActivity.this, MedicalRecordsActivity.class);
			intent.putExtra("patient_id", patient_id);
			startActivity(intent);
			break;
		case R.id.rb_target:// 目标
			Intent i1 = new Intent(this, TargetActivity.class);
			i1.putExtra("patient_id", patient_id);
			startActivity(i1);
			break;
		case R.id.rb_records:// 档案
			Intent i2 = new Intent(this, RecordsActivity.class);
			i2.putExtra("patient_id", patient_id);
			startActivity(i2);
			break;
		case R.id.rb_consultation:// 会话
			Intent i3 = new Intent(this, ConsultationActivity.class);
			i3.putExtra("patient_id", patient_id);
			startActivity(i3);
			break;

		default:
			break;
		}
	}

}
