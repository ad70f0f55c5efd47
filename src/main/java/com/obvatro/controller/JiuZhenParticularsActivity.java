/*
 * Shows the details of one medical record for one patient. onCreate reads doctor_id from the
 * "login" preferences and the record and patient ids from the intent. It then requests the patient
 * info, and that request's response handler starts the record-detail request, so the two calls run
 * in sequence. The record response fills the date, name, age and sex fields and refills the shared
 * image list behind the grid. Tapping a grid cell opens ImageShower with the whole image list and
 * the tapped position.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obvatro.adapter.GridViewAdapter;
import com.obvatro.entity.Bingli_info;
import com.obvatro.entity.Patient_info;
import com.obvatro.http.HttpURl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiuZhenParticularsActivity extends BaseActivity {
    private TextView tv_JiuZhenParticulars_Date;
    private TextView tv_JiuZhenParticulars_Name;
    private TextView tv_JiuZhenParticulars_Age;
    private TextView tv_JiuZhenParticulars_Gender;
    private ImageView iv_JiuZhenParticulars_Back;
    private GridView gv_JiuZhenParticulars_checkList;
    /**
     * This exact list instance is held by GridViewAdapter and also sent to ImageShower. It is
     * refilled in place rather than replaced, so the adapter keeps seeing the current images, and
     * the ArrayList cast in the click handler holds.
     */
    private List<String> imags = new ArrayList<>();
    private List<Bingli_info> bingli_infos = new ArrayList<>();
    private GridViewAdapter gridViewAdapter;
    private RequestQueue queue;
    private Gson gson;
    private String bingli_id, patient_id;
    private Bingli_info bingli_info;
    private Patient_info patient_info;
    private String doctor_id;
    /**
     * birth, sex and alias are filled from the patient response only when its code is 0.
     */
    private String birth;
    private String sex;
    private String alias;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiuzhenparticulars);
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        // Null when no login has stored the key; the value is placed into the patient-info URL as
        // is.
        doctor_id = preferences.getString("doctor_id",null);
        setViews();
        setListeners();
        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        Intent intent = getIntent();
        bingli_id = intent.getStringExtra("bingli_id");
        patient_id = intent.getStringExtra("patient_id");
        // The request starts before setAdapter, but Volley delivers responses later on the main
        // thread, after onCreate returns. So gridViewAdapter already exists when getData's handler
        // calls notifyDataSetChanged.
        getPatientData();
        setAdapter();
    }

    private void getPatientData() {
        String url = HttpURl.getPatientInfo(patient_id,doctor_id);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 0 parses the patient, but getData runs whatever the code is. A
                    // JSONException, such as a missing "code" key, skips getData entirely and
                    // leaves the record unloaded.
                    if (code == 0){
                        patient_info = gson.fromJson(jsonObject.getString("data").toString(),Patient_info.class);
                        birth = patient_info.getBirthday();
                        sex = patient_info.getSex();
                        alias = patient_info.getAlias();
                    }
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
    }

    private void getData() {
        String url = HttpURl.getPatientMedicalRecordDetails(bingli_id);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // The record endpoint is accepted with code 200 or 0, while the patient
                    // endpoint above accepts only 0.
                    if (code == 200 || code == 0){
                        bingli_info = gson.fromJson(jsonObject.getString("data").toString(),Bingli_info.class);
                        bingli_infos.add(bingli_info);
                        // Clearing before addAll keeps the grid showing only this record's images,
                        // even if the response handler ever runs again.
                        imags.clear();
                        imags.addAll(bingli_info.getImgs());
                        gridViewAdapter.notifyDataSetChanged();
                        // The pattern prints year, month and day separated by literal characters,
                        // in the device's default locale and time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

                        // The record time is treated as seconds and multiplied by 1000 for Date's
                        // milliseconds; for example, "1600000000" becomes 1600000000000 ms.
                        Date date = new Date(Long.parseLong(bingli_info.getTime())*1000);
                        tv_JiuZhenParticulars_Date.setText(sdf.format(date));
                        tv_JiuZhenParticulars_Name.setText(bingli_info.getName());
                        tv_JiuZhenParticulars_Age.setText((bingli_info.getAge())+"岁");
                        tv_JiuZhenParticulars_Gender.setText(bingli_info.getSex());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
    }

    private void setViews(){
        iv_JiuZhenParticulars_Back = (ImageView) findViewById(R.id.iv_back_jiuzhenparticulars);
        tv_JiuZhenParticulars_Date = (TextView) findViewById(R.id.tv_jiuzhenparticulars_date);
        tv_JiuZhenParticulars_Name = (TextView) findViewById(R.id.tv_jiuzhenparticulars_name);
        tv_JiuZhenParticulars_Age = (TextView) findViewById(R.id.tv_jiuzhenparticulars_age);
        tv_JiuZhenParticulars_Gender = (TextView) findViewById(R.id.tv_jiuzhenparticulars_gender);
        gv_JiuZhenParticulars_checkList = (GridView) findViewById(R.id.gv_jiuzhenparticulars_pic);
    }
    private void setAdapter() {
        gridViewAdapter = new GridViewAdapter(this, imags );
        gv_JiuZhenParticulars_checkList.setAdapter(gridViewAdapter);
    }

    private void setListeners() {
        iv_JiuZhenParticulars_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JiuZhenParticularsActivity.this.finish();
            }
        });
        gv_JiuZhenParticulars_checkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On each tap the selector is replaced with a fully transparent drawable (color
                // 0), so tapped cells show no highlight.
                gv_JiuZhenParticulars_checkList.setSelector(new ColorDrawable(0));
                Intent intent = new Intent(JiuZhenParticularsActivity.this,ImageShower.class);
                // The tapped position is sent as "ID" and serves as an index into the "imagePath"
                // list sent alongside it.
                intent.putExtra("ID",position);
                intent.putStringArrayListExtra("imagePath", (ArrayList<String>) imags );
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity explicitly, but the event is still passed to super
        // and its result is returned.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
