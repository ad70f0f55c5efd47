/*
 * Lists a patient's medication records page by page through Volley and switches to a drug list for
 * one record. When scrolling comes to rest at the end, the next page is requested and its rows are
 * appended. A tap on a row fetches that record's drugs, replaces the detail list and hides the
 * records list. Both lists share one title and one back path: back() leaves the details first, and
 * the system back key goes through it as well.
 */
package com.obvatro.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.MedicationAdapter;
import com.obvatro.adapter.MedicationForDetailsAdapter;
import com.obvatro.entity.MedicationForDetails;
import com.obvatro.entity.MedicationRecords;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药记录: the patient's medication records by date, twenty per page. Tapping one shows its drugs
 * in place of the list; back returns to the list.
 */
public class RecordsActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvRecords;
    private ListView lvDetails;
    /**
     * Given to recordsAdapter in onCreate; rows are appended here and notifyDataSetChanged redraws
     * them.
     */
    private List<MedicationRecords> medicationRecordsList = new ArrayList<>();
    private List<MedicationForDetails> medicationForDetailsList = new ArrayList<>();
    private MedicationAdapter recordsAdapter;
    private MedicationForDetailsAdapter detailsAdapter;
    private String patient_id;
    private RequestQueue queue;
    private Gson gson;
    /**
     * 1-based page number, raised before each further request.
     */
    private int page = 1;
    /**
     * True while the last row is on screen; set in onScroll and read when scrolling stops.
     */
    private boolean isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        patient_id = getIntent().getStringExtra("patient_id");
        ivBack = findViewById(R.id.iv_back_records);
        tvTitle = findViewById(R.id.tv_records_title);
        lvRecords = findViewById(R.id.lv_records_list);
        lvDetails = findViewById(R.id.lv_records_details);
        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        recordsAdapter = new MedicationAdapter(this, medicationRecordsList);
        lvRecords.setAdapter(recordsAdapter);
        detailsAdapter = new MedicationForDetailsAdapter(this, medicationForDetailsList);
        lvDetails.setAdapter(detailsAdapter);
        setListener();
        getRecords();
    }

    private void setListener() {
        ivBack.setOnClickListener(v -> back());
        lvRecords.setOnItemClickListener((parent, view, position, id) ->
                getDetails(medicationRecordsList.get(position).getYongyao_id()));
        lvRecords.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that comes to rest at the bottom loads more. The page number is
                // raised before the request is sent, whether or not it succeeds.
                if (scrollState == SCROLL_STATE_IDLE && isBottom) {
                    page++;
                    getRecords();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 rows, the first visible at 12 and 8 on screen, 12 + 8 = 20 sets
                // isBottom. An empty list gives 0 + 0 == 0, so it is true then as well.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    /**
     * 用药记录列表
     */
    private void getRecords() {
        // patient_id goes both into the url and into the POST fields.
        String url = HttpURl.getMedicationRecords(patient_id);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 0 counts as success here. Other codes, bad JSON and network errors
                    // leave the list as it was.
                    if (object.getInt("code") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Appended, not replaced, because each answer is one more page.
                            medicationRecordsList.add(gson.fromJson(array.getString(i), MedicationRecords.class));
                        }
                        recordsAdapter.notifyDataSetChanged();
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
                Map<String, String> param = new HashMap<>();
                param.put("patient_id", patient_id);
                param.put("page", page + "");
                // Page size, sent with each page number.
                param.put("pagenum", "20");
                return param;
            }
        };
        queue.add(request);
    }

    /**
     * 用药详情
     */
    private void getDetails(String yongyao_id) {
        String url = HttpURl.getMedicationForDetails(yongyao_id);
        // This constructor makes a GET, so the record id travels only in the url.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        // Cleared only after a successful answer, so the previous record's drugs
                        // stay until new ones arrive, and a failure keeps the records list on
                        // screen.
                        medicationForDetailsList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            medicationForDetailsList.add(gson.fromJson(array.getString(i), MedicationForDetails.class));
                        }
                        detailsAdapter.notifyDataSetChanged();
                        tvTitle.setText("用药详情");
                        lvRecords.setVisibility(View.GONE);
                        lvDetails.setVisibility(View.VISIBLE);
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

    /**
     * From the drugs back to the list; from the list, closes the screen.
     */
    private void back() {
        // Which list is visible is the only state that tells the two views apart.
        if (lvDetails.getVisibility() == View.VISIBLE) {
            tvTitle.setText("用药记录");
            lvDetails.setVisibility(View.GONE);
            lvRecords.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The system back key takes the same path, so it leaves the details before closing the
        // screen.
        back();
    }
}
