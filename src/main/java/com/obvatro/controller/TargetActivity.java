/*
 * Lists a patient's readings one type at a time, with paged loading. Checking a radio button calls
 * showReading, which resets page and both lists, raises shown, and picks the address and a new
 * adapter over bloodPressures or weights; getData then loads page 1. Scrolling to the end and
 * stopping loads the next page into the same lists. Each request captures url, page and shown when
 * it is built, so a reply for a reading the user has already left is dropped.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.ACXueTangAdapter;
import com.obvatro.adapter.BloodPressureAdapter;
import com.obvatro.adapter.BloodUricAcidAdapter;
import com.obvatro.adapter.BreathingAdapter;
import com.obvatro.adapter.OxygenSaturtionAdapter;
import com.obvatro.adapter.PCXueTangAdapter;
import com.obvatro.entity.BloodPressure;
import com.obvatro.entity.Weight;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者指标: the patient's readings. 体重, 心率 and 出量 open their own screens; the other readings
 * (血压, 空腹血糖, 餐后血糖, 呼吸, 尿酸, 血氧饱和度) are listed here, one at a time, ten per page.
 */
public class TargetActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvWeight, tvThePulse, tvUrineOutput;
    private RadioGroup rgTarget;
    private ListView lvTarget;
    /**
     * Taken from the intent; it is sent in each address and body and passed on to the screens that
     * open.
     */
    private String patient_id;
    private RequestQueue queue;
    private Gson gson;
    /** 血压 rows; every other reading is a Weight (time, val). */
    private List<BloodPressure> bloodPressures = new ArrayList<>();
    private List<Weight> weights = new ArrayList<>();
    private BaseAdapter adapter;
    /** Address of the reading shown now. */
    private String url;
    /**
     * 1-based page of the reading shown now; showReading sets it back to 1 and the scroll listener
     * raises it.
     */
    private int page = 1;
    /**
     * Updated on every onScroll; true while the last row is visible.
     */
    private boolean isBottom;
    /** Counts the readings shown, so a late reply for an earlier one is recognised. */
    private int shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        patient_id = getIntent().getStringExtra("patient_id");
        ivBack = findViewById(R.id.iv_back_target);
        tvWeight = findViewById(R.id.tv_target_weight);
        tvThePulse = findViewById(R.id.tv_target_the_pulse);
        tvUrineOutput = findViewById(R.id.tv_target_urine_output);
        rgTarget = findViewById(R.id.rg_target);
        lvTarget = findViewById(R.id.lv_target_list);
        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        setListener();
        // The check comes after setListener, so the change listener fires and loads 血压 when the
        // screen first opens.
        rgTarget.check(R.id.rb_target_blood_pressure);
    }

    private void setListener() {
        ivBack.setOnClickListener(v -> finish());
        tvWeight.setOnClickListener(v -> open(WeightActivity.class));
        tvThePulse.setOnClickListener(v -> open(ThePulseActivity.class));
        tvUrineOutput.setOnClickListener(v -> open(UrineOutputActivity.class));
        rgTarget.setOnCheckedChangeListener((group, checkedId) -> showReading(checkedId));
        lvTarget.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that comes to rest at the bottom loads more. For example, with 10
                // rows, the first visible at 4 and 6 visible, 4+6==10, so the next idle state asks
                // for page 2. An empty list also counts as the bottom (0+0==0).
                if (scrollState == SCROLL_STATE_IDLE && isBottom) {
                    page++;
                    getData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    /**
     * Every detail screen gets the same patient_id extra.
     */
    private void open(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("patient_id", patient_id);
        startActivity(intent);
    }

    /**
     * Lists the reading of the checked button from its first page.
     */
    private void showReading(int checkedId) {
        page = 1;
        // Raised before any request, so replies that belong to the previous reading carry an older
        // count and are ignored.
        shown++;
        // Both lists are emptied in place. The new adapter wraps the same list objects, so later
        // pages append to them.
        bloodPressures.clear();
        weights.clear();
        switch (checkedId) {
            case R.id.rb_target_blood_pressure:
                url = HttpURl.getXueYa(patient_id);
                adapter = new BloodPressureAdapter(this, bloodPressures);
                break;
            case R.id.rb_target_ac_xuetang:
                url = HttpURl.getACXueTAng(patient_id);
                adapter = new ACXueTangAdapter(this, weights);
                break;
            case R.id.rb_target_pc_xuetang:
                url = HttpURl.getPCXueTAng(patient_id);
                adapter = new PCXueTangAdapter(this, weights);
                break;
            case R.id.rb_target_breathing:
                url = HttpURl.getBreathing(patient_id);
                adapter = new BreathingAdapter(this, weights);
                break;
            case R.id.rb_target_uric_acid:
                url = HttpURl.getBloodUricAcid(patient_id);
                adapter = new BloodUricAcidAdapter(this, weights);
                break;
            case R.id.rb_target_oxygen_saturation:
                url = HttpURl.getOxygenSaturation(patient_id);
                adapter = new OxygenSaturtionAdapter(this, weights);
                break;
            // An unknown id returns before setAdapter and getData: the lists are already emptied,
            // and url and adapter stay as they were.
            default:
                return;
        }
        lvTarget.setAdapter(adapter);
        getData();
    }

    private void getData() {
        // These copies are taken now, so a later scroll or tab change cannot alter this request's
        // parameters or its check. For example, built with shown 3, then the user switches tabs
        // and shown becomes 4; the reply sees 3 != 4 and is dropped.
        final String requestUrl = url;
        final int requestPage = page;
        final int requestShown = shown;
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a reading no longer shown is dropped.
                if (requestShown != shown) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // Here code 0 means success; any other code leaves the list as it is.
                    if (object.getInt("code") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // The reading type is found by comparing the captured address with the
                            // 血压 address rebuilt from patient_id; only that one is parsed as
                            // BloodPressure.
                            if (requestUrl.equals(HttpURl.getXueYa(patient_id))) {
                                // getString(i) gives the element's JSON text for Gson.
                                bloodPressures.add(gson.fromJson(array.getString(i), BloodPressure.class));
                            } else {
                                weights.add(gson.fromJson(array.getString(i), Weight.class));
                            }
                        }
                        // Rows are appended, so page 2 appears below page 1.
                        adapter.notifyDataSetChanged();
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
                param.put("page", requestPage + "");
                // Ten rows per page, matching the page step of the scroll listener.
                param.put("pagenum", "10");
                return param;
            }
        };
        queue.add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen here; every key is still passed on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
