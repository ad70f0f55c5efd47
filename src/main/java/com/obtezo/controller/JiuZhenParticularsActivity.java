/*
 * Shows one medical record's details. Its id arrives as "bingli_id", and the screen is filled from
 * a single Volley request. The response gives the visit date and the image list for the grid.
 * Name, age and gender come from the shared App.patient_info. Tapping a grid image opens
 * ImageShower on that image with the whole list. The back arrow and the back key both start
 * MedicalRecordsActivity and finish this screen.
 */
package com.obtezo.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obtezo.adapter.GridViewAdapter;
import com.obtezo.app.App;
import com.obtezo.entity.Bingli_info;
import com.obtezo.http.HttpURl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊详情
 */
public class JiuZhenParticularsActivity extends Activity {
	private TextView tv_JiuZhenParticulars_Date, tv_JiuZhenParticulars_Name, tv_JiuZhenParticulars_Age;// 就诊时间,患者姓名，年龄
	private ImageView iv_JiuZhenParticulars_Back, iv_JiuZhenParticulars_Gender;// 返回，性别
	private GridView gv_JiuZhenParticulars_checkList;// 化验单
	/** 网络请求 */
	private RequestQueue queue;
	/** 解析 */
	private Gson gson;
	/** 诊断ID */
	private String bingli_id;

	private Bingli_info bingli_info;

	/**
	 * Built in setAdapter over the imags list; onResponse calls notifyDataSetChanged on it after
	 * refilling that list.
	 */
	private GridViewAdapter gridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiuzhenparticulars);
		setViews();
		setListeners();
		queue = Volley.newRequestQueue(getApplicationContext());
		gson = new Gson();
		// 获取上个界面传过来的就诊详情id
		bingli_id = getIntent().getStringExtra("bingli_id");
		// getData runs before setAdapter, yet onResponse uses gridViewAdapter. This works because
		// Volley delivers responses on the main thread, after onCreate has returned and the
		// adapter exists.
		getData();
		// 设置列表adapter
		setAdapter();
	}

	/**
	 * Image list shared by the grid adapter and the intent sent to ImageShower; it is cleared and
	 * refilled in place, never reassigned.
	 */
	private List<String> imags = new ArrayList<String>();
	List<Bingli_info> bingli_infos = new ArrayList<Bingli_info>();
	private void getData() {
		String url = HttpURl.getPatientMedicalRecordDetails(bingli_id);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onResponse(String response) {

				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Any code other than 0 leaves the screen unchanged. Only JSONException is
					// caught here, so other parse failures are not handled in this block.
					if (code == 0) {
						bingli_info = gson.fromJson(jsonObject.getString("data"), Bingli_info.class);
						bingli_infos.add(bingli_info);
						imags.clear();
						imags.addAll(bingli_info.getImgs());
						gridViewAdapter.notifyDataSetChanged();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 以格式年-月-日
						// getTime() holds seconds, hence the multiplication by 1000; for example
						// "1500" becomes 1500000 ms before it is formatted as year-month-day.
						Date curDate = new Date(Long.parseLong(bingli_info.getTime()) * 1000);

						tv_JiuZhenParticulars_Date.setText(sdf.format(curDate));
						tv_JiuZhenParticulars_Name.setText(App.patient_info.getAlias());

						String birth = App.patient_info.getBirthday();
						Date date = new Date(System.currentTimeMillis());
						String year = new SimpleDateFormat("yyyy-MM-dd").format(date).substring(0, 4);
						String birthYear = birth.substring(0, 4);
						// The age is the difference of the first four characters of today's
						// formatted date and of the birthday string. Month and day are ignored, so
						// a birthday later this year still counts a full year. The birthday must
						// be at least four characters long with a numeric start.
						int age = Integer.parseInt(year) - Integer.parseInt(birthYear);
						tv_JiuZhenParticulars_Age.setText(age + "岁");

						// The sex value "1" selects the male icon; any other value selects the
						// female one.
						iv_JiuZhenParticulars_Gender.setImageResource(App.patient_info.getSex().equals("1") ? R.drawable.male : R.drawable.female);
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
		queue.add(request);

	}

	private void setViews() {
		iv_JiuZhenParticulars_Back = (ImageView) findViewById(R.id.iv_back_jiuzhenparticulars);
		tv_JiuZhenParticulars_Date = (TextView) findViewById(R.id.tv_jiuzhenparticulars_date);
		tv_JiuZhenParticulars_Name = (TextView) findViewById(R.id.tv_jiuzhenparticulars_name);
		tv_JiuZhenParticulars_Age = (TextView) findViewById(R.id.tv_jiuzhenparticulars_age);
		iv_JiuZhenParticulars_Gender = (ImageView) findViewById(R.id.iv_jiuzhenparticulars_gender);
		gv_JiuZhenParticulars_checkList = (GridView) findViewById(R.id.gv_jiuzhenparticulars_pic);
	}

	private void setListeners() {

		iv_JiuZhenParticulars_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts the record list explicitly rather than only finishing, so the list screen
				// is shown even if it is not below this one on the stack.
				Intent intent =new Intent(JiuZhenParticularsActivity.this,MedicalRecordsActivity.class);
				startActivity(intent);
				finish();
			}
		});

		gv_JiuZhenParticulars_checkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gv_JiuZhenParticulars_checkList.setSelector(new ColorDrawable(Color.TRANSPARENT));
				Intent intent = new Intent(JiuZhenParticularsActivity.this, ImageShower.class);
				intent.putExtra("ID", position);
				// The raw cast is valid because imags is always the ArrayList created in its field
				// initializer; position becomes ImageShower's starting page.
				intent.putStringArrayListExtra("imagePath", (ArrayList) imags);
				startActivity(intent);
			}

		});

	}

	/**
	 * 设置列表adapter
	 */
	private void setAdapter() {
		gridViewAdapter = new GridViewAdapter(this, imags);
		gv_JiuZhenParticulars_checkList.setAdapter(gridViewAdapter);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back arrow, and then the event still goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent =new Intent(JiuZhenParticularsActivity.this,MedicalRecordsActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
