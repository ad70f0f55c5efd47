/*
 * Shows a scrolling chat between the logged-in doctor and the current patient, and lets the doctor
 * send text and open prescription screens. onCreate builds a Volley queue and reads the doctor and
 * hospital ids from the "login" preferences. It then wires views and listeners, starts the first
 * fetch and attaches the adapter. Fetched and locally sent messages share the msg_infos list that
 * the adapter renders, so each change to it is followed by notifyDataSetChanged. A send shows its
 * row at once and removes it again if the server rejects it or the request fails.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.ConsultationAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.Msg_info;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊页面
 */
public class ConsultationActivity extends BaseActivity {

    private ListView lvConsultation;
    private EditText etConsultation;
    private TextView tvConsultation_send;
    private ImageView ivBack_Consultation;
    /**
     * 处方
     */
    private ImageView ivPrescription;

    private LinearLayout llPrescription;

    /**
     * Options in the prescription panel; each one opens another screen that receives the patient
     * id, then hides the panel.
     */
    private RadioButton raWritePrescription, raPicturesPrescription, raTcmPrescription, raSelectDrugs;

    private ConsultationAdapter consultationAdapter;

    /**
     * patient_id is read from App.patient_info when the activity object is built, so that value
     * must already be set by then; doctor_id is only filled in during onCreate.
     */
    private String doctor_id, patient_id = App.patient_info.getPatient_id();
    private String hospitalId;//判断是否有中医处方

    //创建一个消息的实体类
    private Msg_info msg_info;

    //创建消息的集合
    private List<Msg_info> msg_infos = new ArrayList<>();

    //创建一个请求队列
    private RequestQueue queue;
    private Gson gson;
    /**
     * Panel state for ivPrescription: 0 means llPrescription is hidden and 1 means it is shown;
     * every path that hides the panel sets it back to 0.
     */
    private int FLAG;
    /**
     * Set by the scroll listener while the last row is in view, and read when scrolling stops to
     * decide whether to refetch.
     */
    boolean isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consultation);

        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();

        // Either id is null if its key was never saved under "login".
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        doctor_id = sharedPreferences.getString("doctor_id", null);
        hospitalId = sharedPreferences.getString("hospital_id", null);

        // Views must be found before listeners can be attached to them. The adapter is created
        // after getData queues its request, which is still in time because Volley delivers the
        // response later on the main thread.
        setViews();
        setListeners();
        getData();
        setAdapter();

        FLAG = 0;
    }

    private void getData() {
        String url = HttpURl.getConsultContent(doctor_id, patient_id);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 0 replaces the list; any other code, or a parse error, leaves the
                    // messages on screen as they were.
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        msg_infos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            msg_info = gson.fromJson(data.toString(), Msg_info.class);
                            // Each item is inserted at the front, so the list ends in reverse of
                            // the server order: a response of [a, b, c] is shown as c, b, a.
                            msg_infos.add(0, msg_info);
                            App.msg_infos.clear();
                            App.msg_infos.add(msg_info);
                        }
                        consultationAdapter.notifyDataSetChanged();
                        // Moves to the last row so the view rests at the bottom of the
                        // conversation.
                        lvConsultation.setSelection(lvConsultation.getCount() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        queue.add(stringRequest);
    }

    private void setViews() {

        ivBack_Consultation = (ImageView) findViewById(R.id.iv_back_consultation);

        lvConsultation = (ListView) findViewById(R.id.lv_consultation);

        etConsultation = (EditText) findViewById(R.id.et_consultation);

        tvConsultation_send = (TextView) findViewById(R.id.tv_consultation_send);

        ivPrescription = (ImageView) findViewById(R.id.iv_prescription);

        llPrescription = (LinearLayout) findViewById(R.id.ll_prescription);

        raWritePrescription = (RadioButton) findViewById(R.id.ra_write_prescription);

        raPicturesPrescription = (RadioButton) findViewById(R.id.ra_pictures_prescription);

        raTcmPrescription = (RadioButton) findViewById(R.id.ra_tcm_prescription);

        raSelectDrugs = (RadioButton) findViewById(R.id.ra_select_drugs);

    }

    private void setListeners() {
        ivBack_Consultation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });

        tvConsultation_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(); // 发送消息

            }
        });

        lvConsultation.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The whole conversation is fetched again each time a scroll comes to rest with
                // the last row in view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isBottom == true) {
                    getData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With first visible row 5, 10 rows visible and 15 in total, 5 + 10 = 15, so the
                // list counts as being at its bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }
        });

        ivPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first tap shows the panel and sets FLAG to 1; the next tap hides it and sets
                // FLAG back to 0.
                if (FLAG == 0) {
                    llPrescription.setVisibility(View.VISIBLE);
                    FLAG = 1;
                } else if (FLAG == 1) {
                    llPrescription.setVisibility(View.GONE);
                    FLAG = 0;
                }
            }
        });

        etConsultation.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llPrescription.setVisibility(View.GONE);
                FLAG = 0;
                // Returning false leaves the touch unconsumed, so the field still handles it as
                // usual once the panel has been closed.
                return false;
            }
        });

        raWritePrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(HandwrittenPrescriptionActivity.class, false); // 开处方
                llPrescription.setVisibility(View.GONE);
                FLAG = 0;
            }
        });

        raPicturesPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(PrescriptionPhotosActivity.class, false);   // 开处方
                llPrescription.setVisibility(View.GONE);
                FLAG = 0;
            }
        });

        raTcmPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored hospital id of "4" may open the TCM screen; any other id shows a
                // no-permission toast, and the panel stays open.
                if (hospitalId.equals("4")) {
                    jumpTo(TCMPrescriptionActivity.class, false);   // 开中医处方
                    llPrescription.setVisibility(View.GONE);
                    FLAG = 0;
                } else {
                    toast("暂无权限");
                }

            }
        });

        raSelectDrugs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(PrescribeActivity.class, false); //开医嘱
                llPrescription.setVisibility(View.GONE);
                FLAG = 0;
            }
        });
    }

    private void sendMessage() {
        // The text is captured once, so the request body and the local row carry the same content
        // even after the field is cleared below.
        final String content = etConsultation.getText().toString();
        // The row shown for the message, taken back out of the list if the send fails.
        final Msg_info sent = new Msg_info();

        String url = HttpURl.sendInfo(doctor_id, patient_id);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // A non-zero code takes the local row back out and shows the server's message,
                    // or a default failure text when the reply has no message.
                    if (code != 0) {
                        msg_infos.remove(sent);
                        consultationAdapter.notifyDataSetChanged();
                        toast(jsonObject.optString("message", "发送失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure also withdraws the local row and shows the failure
                // text.
                msg_infos.remove(sent);
                consultationAdapter.notifyDataSetChanged();
                toast("发送失败");
            }
        }) {

            // Sent as a form body with the doctor id, the patient id and the captured content.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("doctor_id", doctor_id);
                params.put("patient_id", patient_id);
                params.put("content", content);
                return params;
            }
        };

        queue.add(request);

        // The row is added after the request is queued, yet it still appears before any reply,
        // because the listeners run later on the main thread. Empty text adds no row.
        if (content.length() > 0) {
            // Local time in seconds, taken by integer division: 1234567 ms becomes "1234".
            sent.setMsg_time(String.valueOf(System.currentTimeMillis() / 1000));

            sent.setMsg_content(content);

            sent.setMsg_type("1");

            msg_infos.add(sent);

            consultationAdapter.notifyDataSetChanged();

            etConsultation.setText("");

            lvConsultation.setSelection(lvConsultation.getCount() - 1);


        }
    }

    private void setAdapter() {
        // The adapter holds the same list object that getData and sendMessage change, so those
        // methods only need notifyDataSetChanged to refresh the rows.
        consultationAdapter = new ConsultationAdapter(ConsultationActivity.this, msg_infos);

        lvConsultation.setAdapter(consultationAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == (KeyEvent.KEYCODE_BACK)) {

            this.finish();
        }

        // Back closes the activity first, and the key event is then still passed on to the base
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void jumpTo(Class<?> clazz, boolean isFinish) {
        // Overrides the base version so that each opened screen receives patient_id as an extra;
        // with isFinish false, this screen stays underneath it.
        startActivity(new Intent(this, clazz).putExtra("patient_id", patient_id));
        if (isFinish) {
            this.finish();
        }
    }
}
