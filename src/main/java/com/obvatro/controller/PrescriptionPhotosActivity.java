/*
 * Lets a doctor attach a prescription photo, a diagnosis and medical advice for the current
 * patient and post them to the server. On creation the activity reads doctor_id from the "login"
 * preferences and sends a Volley GET whose response fills the header views and stores code, time
 * and hosiptalId for the upload. A photo comes from the camera (written to a fixed file in
 * external storage) or from the gallery, and is decoded through BitmapUtils into the shared bitmap
 * field. The upload button validates the input, saves that bitmap to temphead.jpg, and a worker
 * thread posts everything as multipart form data; the raw response goes into resultStr and a
 * message to handler dismisses the progress dialog and closes the screen when the server answers
 * code 200.
 */
package com.obvatro.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.app.App;
import com.obvatro.app.FileUtil;
import com.obvatro.app.NetUtil;
import com.obvatro.entity.Prescription;
import com.obvatro.utils.BitmapUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionPhotosActivity extends BaseActivity{
	private ImageView ivBack;
	private ImageView ivBig;
	private TextView tvPhotograph;
	private TextView tvUpload;
	private ImageView ivPhoto;
	private EditText etDiagnosis;
	private EditText etDoctorAdvice;
	private TextView tvDoctorName;
	private TextView tvPrescription;
	private TextView tvPatientName;
	private TextView tvAge;
	private TextView tvTime;
	
	private Context mContext;
	/**
	 * Static, so the worker thread's handler message can dismiss the dialog that the upload click
	 * showed.
	 */
	private static ProgressDialog pd;
	private String photoPath;
	
	private static final int REQUESTCODE_PICK = 0;
	private static final int REQUESTCODE_TAKE = 1;
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	private SelectPicPopupWindow menuWindow;
	
	private String doctor_id;
	private String doctorAdvice;
	private String diagnosis;
	private Prescription prescription;
	private String code;
	/**
	 * Field initializer, so App.patient_info is read when the activity object is constructed,
	 * before onCreate runs.
	 */
	private String patient_id = App.patient_info.getPatient_id();
	private String time;
	private String hosiptalId;
	
	private RequestQueue requestQueue;
	Gson gson;

	private String resultStr = "";
	private String urlpath;
	private String imgUrl = "https://api.example/app_api/prescription.php";
	/**
	 * Latest chosen photo; shown in ivPhoto and ivBig and saved to temphead.jpg on upload, null
	 * until a pick or capture succeeds.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_photos);
		
		SharedPreferences sp = this.getSharedPreferences("login", Activity.MODE_PRIVATE);
		// Null when the key is missing; string concatenation then puts the text "null" into the
		// getInfo query.
		doctor_id = sp.getString("doctor_id", null);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		gson = new Gson();
		
		mContext = PrescriptionPhotosActivity.this;
		setViews();
		setListeners();
		// Runs after setViews because the response callback writes straight into the text views.
		getCommonInfo();
	}

	private void getCommonInfo() {
		String url = "https://api.example/app_api/prescription.php?act=getInfo&userId=" + patient_id + "&doctorId="+doctor_id;
		StringRequest request = new StringRequest(url,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Only 200 leads to setData; any other code shows the server's message, and
					// unparsable JSON is only logged, leaving code, time and hosiptalId null.
					int code = obj.getInt("code");
					if (code == 200) {
						prescription = gson.fromJson(obj.getString("data"), Prescription.class);
						setData();
					} else {
						Toast.makeText(mContext, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(mContext, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
		});
		requestQueue.add(request);
	}

	private void setData() {
		// code, time and hosiptalId are kept in fields because uploadImageRunnable sends them as
		// form parameters.
		code  = prescription.getCode();
		tvPrescription.setText(code);
		tvDoctorName.setText("医生姓名: "+prescription.getDoctorInfo().getDoctorName());
		tvPatientName.setText(prescription.getUserInfo().getUserName());
		tvAge.setText(age(prescription.getUserInfo().getUserBirthday()));
		time = prescription.getTime();
		tvTime.setText(time(prescription.getTime()));
		hosiptalId = prescription.getDoctorInfo().getHospital_id();
	}

	private void setViews() {
		ivBack = (ImageView)findViewById(R.id.iv_back);
		tvPhotograph = (TextView)findViewById(R.id.tv_photograph);
		tvUpload = (TextView)findViewById(R.id.tv_upload);
		ivPhoto = (ImageView)findViewById(R.id.iv_photo);
		etDiagnosis = (EditText)findViewById(R.id.et_diagnosis);
		etDoctorAdvice = (EditText)findViewById(R.id.et_doctor_advice);
		
		tvDoctorName = (TextView)findViewById(R.id.tv_doctor_name);
		tvPrescription = (TextView)findViewById(R.id.tv_prescription);
		tvPatientName = (TextView)findViewById(R.id.tv_patient_name);
		tvAge = (TextView)findViewById(R.id.tv_age);
		tvTime = (TextView)findViewById(R.id.tv_time);
		ivBig = (ImageView)findViewById(R.id.iv_big);
	}

	private void setListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvPhotograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is stored in menuWindow so itemsOnClick can dismiss it when one of its
				// buttons is tapped.
				menuWindow = new SelectPicPopupWindow(PrescriptionPhotosActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) PrescriptionPhotosActivity.this.findViewById(R.id.prescriptionPhotos),  
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		tvUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap == null && TextUtils.isEmpty(doctorAdvice)) {
					Toast.makeText(mContext, "请拍照或选择处方照片", Toast.LENGTH_SHORT).show();
					return;
				}
				// The text fields are read only here, so the worker thread sends the values as
				// they were at the moment of the tap.
				doctorAdvice = etDoctorAdvice.getText().toString();
				diagnosis = etDiagnosis.getText().toString();
				// The bitmap is written to temphead.jpg before the advice and diagnosis checks, so
				// the file exists even when one of those checks stops the upload.
				urlpath = FileUtil.saveFile(mContext, "temphead.jpg", bitmap);
				if (TextUtils.isEmpty(doctorAdvice)) {
					Toast.makeText(mContext, "请填写医嘱", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(diagnosis)) {
					Toast.makeText(mContext, "请填写诊断", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is shown before the thread starts; handler dismisses it once the
				// thread finishes.
				pd = ProgressDialog.show(mContext, null, "正在上传处方,请稍后...");
				
				new Thread(uploadImageRunnable).start();
			}
		});
		
		ivPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ivBig acts as a full-size overlay of the same bitmap; a tap on it hides it
				// again.
				ivBig.setVisibility(View.VISIBLE);
				ivBig.setImageBitmap(bitmap);
			}
		});
		
		ivBig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivBig.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish the key event still goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on a plain thread because HttpURLConnection blocks; every exception is only logged.
	 */
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			if (TextUtils.isEmpty(imgUrl)) {
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, File> files = new HashMap<String, File>();
			try {
				URL url = new URL(imgUrl);
				// urlpath was set by the upload click just before this thread started.
				File file = new File(urlpath);
				params.put("act", "postInfo");
				params.put("code", code);
				params.put("userId", patient_id);
				params.put("doctorId", doctor_id);
				params.put("hospitalId", hosiptalId);
				params.put("type", "2");
				params.put("doctorAdvice", doctorAdvice);
				params.put("diagnosis", diagnosis);
				params.put("only", "2");
				params.put("time", time);
				
				files.put("data", file);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");//设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// The body NetUtil writes must use this same boundary for the server to split the
				// parts.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// Order matters: text fields first, then the file part under "data", then the
				// closing boundary.
				NetUtil.writeStringParams(params, ds);
				NetUtil.writeFileParams(files, ds);
				NetUtil.paramsEnd(ds);
				os.close();
				// 对响应码进行判断
				if (conn.getResponseCode() == 200) {
					// 获得响应的字符串
					InputStream in = conn.getInputStream();
					// resultStr changes only on HTTP 200; otherwise it keeps its earlier value
					// (initially ""), and parsing "" in handler throws a JSONException that is
					// logged.
					resultStr = NetUtil.readString(in);
				}else{
					// Toasts must be shown from the UI thread, hence runOnUiThread from this
					// worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "请求URL失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			 } catch (Exception e) {
                e.printStackTrace();                    
			}
			// Sent after the try/catch, so the dialog is dismissed even when the request fails.
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				pd.dismiss();
				try {
					JSONObject obj = new JSONObject(resultStr);
					// getInt takes "code" whether the server sends it as a number or as a string.
					int code = obj.getInt("code");
					// Any code other than 200 only closes the dialog and leaves the screen open.
					if (code == 200) {
						Toast.makeText(mContext, "上传处方成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});
	
	private OnClickListener itemsOnClick = new OnClickListener() {  
		  
        public void onClick(View v) {  
            // The popup is closed first, whichever button was hit.
            menuWindow.dismiss();  
            switch (v.getId()) {  
            case R.id.takePhotoBtn:
                // The camera writes the full image to avatarImage.jpg in external storage, and
                // onActivityResult reads it back from that path rather than from the returned
                // Intent.
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,  
                        Uri.fromFile(new File(Environment  
                                .getExternalStorageDirectory(), IMAGE_FILE_NAME)));  
                // 拍照结果保存到外部存储的 avatarImage.jpg
                startActivityForResult(takePhotoIntent, REQUESTCODE_TAKE);  
                break;  
            case R.id.pickPhotoBtn:  
                // The gallery returns a content URI, resolved to a file path in onActivityResult.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);  
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                        "image/*");  
                startActivityForResult(pickIntent, REQUESTCODE_PICK);
                break;  
            default:  
                break;  
            }  
            
            
		}  
    }; 
    
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// 如果是直接从相册获取  
		switch (requestCode) {  
		case REQUESTCODE_PICK:  
			if (requestCode == REQUESTCODE_PICK && resultCode == Activity.RESULT_OK && null != data) {  
				getContentResolver();
				// 照片的原始资源地址 
				Uri originalUri = data.getData(); 
				// 使用ContentProvider通过URI获取原始图片 
				try {
					// The "_data" column holds the file path behind the content URI; any failure
					// here is logged and leaves the previous bitmap in place.
					Cursor cursor = managedQuery(originalUri, new String[]{"_data"}, null, null, null);// 获得用户选择的图片的索引值
					int column_index = cursor .getColumnIndexOrThrow("_data");
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界 
					cursor.moveToFirst();
					photoPath = cursor.getString(column_index);
					// 480 and 800 are the sizes handed to BitmapUtils for the sampled decode.
					bitmap = BitmapUtils.decodeSampledBitmapFromFile(photoPath, 480, 800);
					ivPhoto.setImageBitmap(bitmap);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUESTCODE_TAKE:  
			// 从相机返回的数据  
			if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_TAKE) {
				// 因为拍照直接保存在本地中对应的Uri，所以这里不需要直接操作Uri  
				if (requestCode == REQUESTCODE_TAKE) {  
					// The camera file is decoded at full size, saved as temphead.jpg, then decoded
					// again sampled from that saved copy.
					Bitmap bit = bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/avatarImage.jpg");
					photoPath = FileUtil.saveFile(mContext, "temphead.jpg", bit);
					bitmap = BitmapUtils.decodeSampledBitmapFromFile(photoPath, 480, 800);
					ivPhoto.setImageBitmap(bitmap);
				}  
			}  
			break;  
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops Volley's dispatchers once the screen is gone.
		requestQueue.stop();
	}

	/**
	 * 由生日（yyyy-MM-dd）算年龄：当前年份减出生年份；生日未知（空或0000-00-00）时为0岁
	 */
	private String age(String birthday) {
		// Only the year counts: the first four characters are parsed and subtracted from the
		// current year, so month and day are ignored.
		if (TextUtils.isEmpty(birthday) || birthday.startsWith("0000")) return "0岁";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return (year - Integer.parseInt(birthday.substring(0, 4))) + "岁";
	}

	private String time(String time){
		SimpleDateFormat  tf = new  SimpleDateFormat("yyyy-MM-dd");  
		// The server time is in seconds, so it is multiplied by 1000 for Date, e.g. 86400 becomes
		// 86,400,000 ms; the formatted date uses the default time zone.
		Date date = new Date(Long.parseLong(time) * 1000);
		return tf.format(date);
	}
}
