/*
 * Lets a doctor write a prescription for one patient by hand and post it to the server. onCreate
 * reads doctor_id from the login preferences and patient_id from the launching intent, then
 * fetches the prescription header with a GET. setData fills in the number, names, age and date,
 * and keeps the code, time and hospital id for the submit. The drug area is a growing list of
 * inflated rows: the last row adds a row and the others remove themselves. Submitting collects
 * every row into a JSON array, requires a diagnosis and advice, and posts it all with
 * act=postInfo.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.entity.Prescription;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandwrittenPrescriptionActivity extends BaseActivity implements View.OnClickListener {
    //返回
    private ImageView ivBack;
    //处方号
    private TextView tvPrescription;
    //患者姓名
    private TextView tvPatientName;
    //年龄
    private TextView tvAge;
    //时间
    private TextView tvTime;
    //诊断
    private EditText etDiagnosis;
    //医生意见
    private EditText etDoctorAdvice;
    //生成处方按钮
    private TextView tvSubmitRecipe;
    //医生姓名
    private TextView tvDoctorName;
    //剂量域
    private LinearLayout addView;

    private RequestQueue requestQueue;
    /**
     * May be null if the login preferences lack it; string concatenation then puts the text null
     * into the info URL.
     */
    private String doctor_id;
    private String patient_id;
    private Prescription prescription;
    Gson gson;
    /**
     * hosiptalId, time and code are set only by setData after a successful info load, and are
     * still null if the user submits earlier.
     */
    private String hosiptalId;
    private String time;
    private String doctorAdvice;
    private String diagnosis;
    /**
     * JSON array that printData rebuilds on every submit attempt.
     */
    private String drug;//药方
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwritten_prescription);
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        doctor_id = sharedPreferences.getString("doctor_id", null);
        Intent intent = getIntent();
        patient_id = intent.getStringExtra("patient_id");
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();

        // Views must be bound before listeners and the first row are set up, because both use the
        // view fields. addViewItem(null) works only because the container is empty on this first
        // call, so the null view is never read.
        setViews();
        setListeners();
        addViewItem(null);
        getCommonInfo();



    }

    /**
     * 获取初始化数据
     */
    private void getCommonInfo() {
        // GET request with both ids in the query string. Success here is code 200, not 1 as on the
        // password endpoint, and any other code shows the server's message text.
        String url = "https://api.doctorapp.example/app_api/prescription.php?act=getInfo&userId="+patient_id+"&doctorId="+doctor_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    String data = jsonObject.getString("data");
                    prescription = gson.fromJson(data, Prescription.class);
                    setData();
                } else {
                    Toast.makeText(HandwrittenPrescriptionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HandwrittenPrescriptionActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 向服务器提交处方信息
     */
    private void submitPrescription() {
        // Rows are collected before validation, so drug is updated even when the submit then stops
        // on an empty field.
        printData();
        doctorAdvice = etDoctorAdvice.getText().toString();
        diagnosis = etDiagnosis.getText().toString();
        // An empty advice or diagnosis stops the submit without any message.
        if (TextUtils.isEmpty(doctorAdvice)) {
            return;
        }

        if (TextUtils.isEmpty(diagnosis)) {
            return;
        }


        String url = "https://api.doctorapp.example/app_api/prescription.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 200 closes the screen. Other codes, malformed replies and network
                    // errors (the error listener is empty) leave the form as it was, with no
                    // feedback.
                    if (code == 200) {
                        Toast.makeText(HandwrittenPrescriptionActivity.this, "开方成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("act", "postInfo");// 确定方式
                map.put("code", code);//处方编号
                map.put("userId", patient_id);//用户
                map.put("doctorId", doctor_id);//医生
                map.put("hospitalId", hosiptalId);//医院
                map.put("type", "1");//处方类型
                map.put("doctorAdvice", doctorAdvice);//医生建议
                map.put("diagnosis", diagnosis);//诊断
                map.put("data", drug);// 药
                map.put("only", "2");//处方来源
                map.put("time", time);//开单时间
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 填充数据
     */
    private void setData() {
        // code and time are kept in fields because submitPrescription posts them back. time stays
        // raw epoch seconds, while the view shows the date formatted by time().
        code = prescription.getCode();
        tvPrescription.setText(code);
        tvDoctorName.setText("医生姓名: "+prescription.getDoctorInfo().getDoctorName());
        tvPatientName.setText(prescription.getUserInfo().getUserName());
        tvAge.setText(age(prescription.getUserInfo().getUserBirthday()));
        time = prescription.getTime();
        tvTime.setText(time(prescription.getTime()));
        hosiptalId = prescription.getDoctorInfo().getHospital_id();
    }


    @Override
    public void onClick(View v) {
        // Only add buttons have this activity as their listener. Remove buttons share the same id
        // but get their own listener in sortHotelViewItem.
        if (v.getId() == R.id.btn_addHotel) {
            addViewItem(v);
        }
    }

    /**
     * 添加子项
     */
    private void addViewItem(View v) {
        //当 addView的数目为0的时候，默认在第一行添加一个新增按钮
        if (addView.getChildCount() == 0) {
            // The first call, from onCreate with a null view, builds one row whose button adds.
            // Later calls come from an add button: they append a fresh row and relabel every row.
            View view = View.inflate(this, R.layout.item_hotel_evaluate, null);
            //取出子item的"新增"Button
            Button btn_add = view.findViewById(R.id.btn_addHotel);
            btn_add.setText("+新增");
            btn_add.setTag("add");
            //给新增按钮设置添加点击事件
            btn_add.setOnClickListener(this);
            addView.addView(view);
        } else if (((String) v.getTag()).equals("add")) {
            //当按下的是新增按钮时
            View view = View.inflate(this, R.layout.item_hotel_evaluate, null);
            addView.addView(view);

            //重新设置子View的按钮
            sortHotelViewItem();
        }
    }

    /**
     * 重新设置子View 的按钮
     */
    private void sortHotelViewItem() {
        //除最后一行外都设为删除按钮
        for (int i = 0; i < addView.getChildCount(); i++) {
            // Each row first gets a remove label and a listener that drops it. The last row is
            // then relabeled as add, and its listener is replaced by this activity, since a view
            // keeps only its latest click listener. Example: with three rows, rows 0 and 1 remove
            // and row 2 adds.
            final View childAt = addView.getChildAt(i);
            //取出子item的“删除”Button
            Button btnRemove = (Button) childAt.findViewById(R.id.btn_addHotel);
            btnRemove.setText("-删除");
            btnRemove.setTag("remove");
            //给删除按钮设置点击事件
            btnRemove.setOnClickListener(new View.OnClickListener() {
                // childAt is captured per row, so each remove button drops its own row even after
                // the indexes shift.
                @Override
                public void onClick(View v) {
                    //将当前的View在父view中删除
                    addView.removeView(childAt);
                }
            });

            //如果是最后一行的话，需要添加"新增"
            if (i == addView.getChildCount() - 1) {
                //取出子view中的"新增"按钮
                Button btn_add = (Button) childAt.findViewById(R.id.btn_addHotel);
                btn_add.setText("+新增");
                btn_add.setTag("add");
                //给新增按钮设置点击事件
                btn_add.setOnClickListener(this);
            }
        }
    }

    /**
     * 拿到药方，整理成json串
     */
    private void printData() {
        // Builds one Pharmacy per row in on-screen order, keeping empty inputs as empty strings.
        // Gson writes each as an object with name, dosage, usage and total, so two rows give a
        // two-element JSON array.
        List<Pharmacy> pharmacyList = new ArrayList<>();
        for (int i = 0; i < addView.getChildCount(); i++) {
            View childAt = addView.getChildAt(i);
            EditText etDrugName = childAt.findViewById(R.id.et_drug_name);
            EditText etDrugSize = childAt.findViewById(R.id.et_drug_size);
            EditText etDrugUsage = childAt.findViewById(R.id.et_drug_usage);
            EditText etDrugNum = childAt.findViewById(R.id.et_drug_num);


            pharmacyList.add(new Pharmacy(etDrugName.getText().toString(), etDrugSize.getText().toString(), etDrugUsage.getText().toString(), etDrugNum.getText().toString()));

        }
        drug = new Gson().toJson(pharmacyList);


    }

    private void setViews() {
        //返回
        ivBack = findViewById(R.id.iv_back);
        //处方号
        tvPrescription = findViewById(R.id.tv_prescription);
        tvPrescription.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        //患者姓名
        tvPatientName = findViewById(R.id.tv_patient_name);
        tvPatientName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        //年龄
        tvAge = findViewById(R.id.tv_age);
        tvAge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        //时间
        tvTime = findViewById(R.id.tv_time);
        tvTime.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        //诊断
        etDiagnosis = findViewById(R.id.et_diagnosis);
        //医生意见
        etDoctorAdvice = findViewById(R.id.et_doctor_advice);
        //医生姓名
        tvDoctorName = findViewById(R.id.tv_doctor_name);

        addView = findViewById(R.id.ll_addView);
        //生成处方
        tvSubmitRecipe = findViewById(R.id.tv_submit_recipe);
    }

    private void setListeners() {
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //生成处方
        tvSubmitRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPrescription();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen goes away, so queued requests are not
        // processed afterwards.
        requestQueue.stop();
    }

    /**
     * Plain holder serialized by Gson in printData; its field names become the keys inside the
     * posted data value.
     */
    class Pharmacy {

        String name;
        //剂量
        String dosage;
        //用法
        String usage;
        //数量
        String total;

        public Pharmacy(String name, String dosage, String usage, String total) {
            this.name = name;
            this.dosage = dosage;
            this.usage = usage;
            this.total = total;
        }
    }

    /**
     * 由生日（yyyy-MM-dd）算年龄：当前年份减出生年份；生日未知（空或0000-00-00）时为0岁
     */
    private String age(String birthday) {
        // Takes only the first four characters as the birth year and ignores month and day. A
        // birth year 30 below the current year gives 30岁 even before that birthday. A non-numeric
        // prefix makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(birthday) || birthday.startsWith("0000")) return "0岁";
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return (year - Integer.parseInt(birthday.substring(0, 4))) + "岁";
    }

    private String time(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The value is read as epoch seconds. For example, 86400 becomes 86,400,000 ms, one day
        // after the epoch, and is shown as yyyy-MM-dd in the device time zone. A null or
        // non-numeric value makes parseLong throw NumberFormatException.
        Date date = new Date(Long.parseLong(time) * 1000);//*1000 是从秒转换为毫秒；
        return format.format(date);
    }

}
