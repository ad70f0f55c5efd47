/*
 * Shows a patient's history in two switchable lists: visit records fetched page by page with
 * Volley, and consultation records fetched page by page through RxNet. The patient_id extra from
 * the starting intent goes with every request. Each list appends pages to its own backing list,
 * which its adapter reads. The consultation list loads and shows first, and tapping either radio
 * button resets that list's page counter, clears it and fetches page 1 again. A failed request
 * steps its page counter back so the same page is asked for again, and tapping a row opens a
 * detail screen for it.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.ConsultationRecordAdapter;
import com.obvatro.adapter.MedicalRecordsAdapter;
import com.obvatro.entity.ConsultionRecordEntity;
import com.obvatro.entity.MedicalRecords;
import com.obvatro.http.ApiManager;
import com.obvatro.http.HttpURl;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.tool.RequestManager;
import com.obvatro.utils.ButtonUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊人的就诊记录
 */
public class MedicalRecordsActivity extends BaseActivity {
    private RadioButton rbVisitRecord;
    private RadioButton rbConsultationRecord;
    /**
     * Backing list shared with MedicalRecordsAdapter. Visit pages are appended here, and the visit
     * radio button clears it.
     */
    private List<MedicalRecords> medicalRecordss = new ArrayList<>();
    private ListView lvMedicalRecords;
    private ListView lvConsultionRecords;
    private ImageView ivBack_MedicalRecords;
    private MedicalRecordsAdapter adapter;
    private RequestQueue requestQueue;
    /**
     * Holds only the last record parsed from a reply.
     */
    private MedicalRecords medicalRecords;
    private Gson gson;
    private String patient_id;
    private String birth;
    /**
     * Backing list for the consultation adapter. Pages are appended with addAll, and the
     * consultation radio button clears it.
     */
    private List<ConsultionRecordEntity.DataBean.ListBean> consultionRecordss = new ArrayList<>();
    /**
     * Stays null until the first non-empty consultation page arrives.
     */
    private ConsultationRecordAdapter consultationRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicalrecords);
        RequestManager.initVolley(getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // Sent with both record requests and passed on to the visit detail screen.
        patient_id = getIntent().getStringExtra("patient_id");
        setViews();
        // The consultation list starts visible and loads its first page here. The visit list stays
        // empty until its radio button asks for page 1.
        getConsultionRecord();
        lvMedicalRecords.setVisibility(View.GONE);
        lvConsultionRecords.setVisibility(View.VISIBLE);
        setListeners();
        // The visit adapter is attached before any visit request can be sent by a click or scroll,
        // so the reply handler's notifyDataSetChanged always has an adapter.
        setAdapter();
    }

    /**
     * Visit-record page number. The radio button resets it to 1, the scroll listener raises it and
     * the error handler lowers it.
     */
    private int page = 1;
    /**
     * 发送就诊人的就诊记录
     */
    private void sendMedicalRequst() {
        // Posts to the URL HttpURl builds from patient_id, with the page in the form parameters.
        String patientRecords = HttpURl.getPatientRecords(patient_id);
        Log.i("kenshin", "url = " + patientRecords);
        StringRequest request = new StringRequest(Request.Method.POST, patientRecords,
                (String response) -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        Log.e("jsonObj:", "" + jsonObj.toString());
                        // This endpoint signals success with code 0. Any other code leaves the
                        // list unchanged.
                        if (jsonObj.getInt("code") == 0) {
                            JSONArray jsonarray = jsonObj.getJSONArray("data");
                            // Each array element is parsed into a MedicalRecords and appended
                            // after the records already loaded.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                medicalRecords = gson.fromJson(jsonarray.getJSONObject(i).toString(), MedicalRecords.class);
                                medicalRecordss.add(medicalRecords);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, e -> {
            // The page did not arrive: the next scroll asks for it again.
            page--;
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map map = new HashMap();
                map.put("patient_id", patient_id);
                Log.i("kenshin", "patient_id = " + patient_id);
                // The page goes as a string, with a fixed page size of 20.
                map.put("page", page + "");
                map.put("pagenum", "20");
                return map;

            }
        };
        requestQueue.add(request);
    }


    /**
     * 寻找视图
     */
    private void setViews() {
        lvMedicalRecords = findViewById(R.id.lv_medicalRecords);
        lvConsultionRecords = findViewById(R.id.lv_consultionRecords);
        ivBack_MedicalRecords = findViewById(R.id.iv_back_medicalrecords);
        rbVisitRecord = findViewById(R.id.rb_visit_record);
        rbConsultationRecord = findViewById(R.id.rb_consultation_record);
        // The consultation list starts hidden here, and onCreate then shows it and hides the visit
        // list.
        lvConsultionRecords.setVisibility(View.GONE);
    }


    /**
     * 设置监听
     */
    private void setListeners() {
        //跳转到病例详情页面
        lvMedicalRecords.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MedicalRecordsActivity.this, JiuZhenParticularsActivity.class);
            // position indexes medicalRecordss, the same list the adapter shows.
            intent.putExtra("bingli_id", medicalRecordss.get(position).getBingli_id());
            intent.putExtra("patient_id", patient_id);
            intent.putExtra("birth", birth);
            startActivity(intent);
        });
        ivBack_MedicalRecords.setOnClickListener(v -> {
            finish();
        });
        // Each time the visit list comes to rest, it raises page and requests it, whatever the
        // scroll position.
        lvMedicalRecords.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    page++;
                    sendMedicalRequst();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //点击就诊记录
        rbVisitRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // Back to page 1, with the old rows cleared, before reloading.
                page = 1;
                if (medicalRecordss != null) {
                    medicalRecordss.clear();
                    adapter.notifyDataSetChanged();
                }
                sendMedicalRequst();
                lvConsultionRecords.setVisibility(View.GONE);
                lvMedicalRecords.setVisibility(View.VISIBLE);
            }
        });
        //点击问诊记录
        rbConsultationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the consultation paging before the list is cleared and page 1 is asked
                // for.
                wenPage = 1;
                if (consultionRecordss != null) {
                    consultionRecordss.clear();
                    // The adapter exists only after a non-empty page, so it may still be null
                    // here.
                    if (consultationRecordAdapter != null) {
                        consultationRecordAdapter.notifyDataSetChanged();
                    }
                }
                getConsultionRecord();
                lvMedicalRecords.setVisibility(View.GONE);
                lvConsultionRecords.setVisibility(View.VISIBLE);
            }
        });
        //问诊记录滑到底部的监听
        lvConsultionRecords.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next page only when the last row was visible as scrolling stopped.
                    if (isBottom) {
                        wenPage++;
                        getConsultionRecord();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: first 10 with 10 visible and 20 in total
                // gives true, and first 5 gives false.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        lvConsultionRecords.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, WenZhenParticularsActivity.class);
            // Passes the tapped consultation entry itself as the extra.
            intent.putExtra("list", consultionRecordss.get(position));
            startActivity(intent);
        });
    }

    /**
     * 设置就诊记录的适配器
     */
    private void setAdapter() {
        adapter = new MedicalRecordsAdapter(MedicalRecordsActivity.this, medicalRecordss);
        lvMedicalRecords.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this activity, and the event still goes to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by onScroll and read when scrolling stops.
     */
    private boolean isBottom;
    /**
     * Consultation page number, sent as pageIndex.
     */
    private int wenPage = 1;

    /**
     * Builds a JSON body with pageIndex, pageSize 20, patientId and status, passes it through
     * getRequestBody, and appends the returned list on success.
     */
    private void getConsultionRecord() {
        JSONObject object = new JSONObject();
        try {
            object.put("pageIndex", wenPage + "");
            object.put("pageSize", 20);
            object.put("patientId", patient_id);
            object.put("status", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getConsultionRecord(getRequestBody(object)), new RxNetCallBack<ConsultionRecordEntity.DataBean>() {

            @Override
            public void onSuccess(ConsultionRecordEntity.DataBean data) {
                Log.e("TAG", "onSuccess: " + data.toString());
                // An empty page leaves the list and adapter untouched. If the first page is empty,
                // no adapter is set at all.
                if (data.getList().isEmpty()) {
                    return;
                }
                consultionRecordss.addAll(data.getList());
                setConsultionRecordAdapter();
            }

            @Override
            public void onFailure(int i, String msg) {
                Log.e("TAG", "onFailure: " + msg);
                // The page did not arrive: the next scroll to the bottom asks for it again.
                wenPage--;
            }

        });

        // Registered under getConsultionRecordObj, so onDestroy can cancel it.
        addDispose(getConsultionRecordObj, disposable);
    }

    private Object getConsultionRecordObj = new Object();

    /**
     * Creates and attaches the adapter on the first call, and refreshes it each time new rows are
     * appended.
     */
    private void setConsultionRecordAdapter() {
        // Set once: a later page only notifies, so the list keeps its scroll position.
        if (consultationRecordAdapter == null) {
            consultationRecordAdapter = new ConsultationRecordAdapter(this, consultionRecordss);
            lvConsultionRecords.setAdapter(consultationRecordAdapter);
        }
        consultationRecordAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the consultation request registered under getConsultionRecordObj.
        cancelDispose(getConsultionRecordObj);
    }
}
