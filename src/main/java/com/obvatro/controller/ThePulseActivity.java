/*
 * Lists a patient's pulse records, loading ten at a time as the user scrolls. onCreate reads
 * patient_id, injects the annotated views with xUtils and requests page 1. getData posts
 * patient_id, page and pagenum as form parameters, appends each parsed Weight to weights and
 * notifies the adapter. The scroll listener flags when the last row is visible and, once scrolling
 * stops there, increments page and loads the next batch; a failed load steps page back.
 */
package com.obvatro.controller;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.ThePulseAdapter;
import com.obvatro.entity.Weight;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ThePulseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled by x.view().inject in onCreate, so these views are null before that call.
     */
    @ViewInject(R.id.iv_back_the_pulse)
    private ImageView ivBackThePulse;

    @ViewInject(R.id.lv_the_pulse_list)
    private ListView lvThePulse;


    private RequestQueue queue;
    private ThePulseAdapter adapter;
    private Gson gson;

    private List<Weight> weights = new ArrayList<>();
    /**
     * Holds only the most recently parsed record; each one is also appended to weights.
     */
    private Weight weight;
    private String patient_id;
    /**
     * The page most recently requested, starting at 1.
     */
    private int page = 1;
    /**
     * Recomputed on every onScroll call and read when scrolling stops.
     */
    private boolean isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_pulse);
        patient_id = getIntent().getStringExtra("patient_id");
        x.view().inject(this);
        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // getData runs before setAdapter, but Volley delivers the response on the main thread
        // after onCreate returns, so the adapter exists by then.
        getData();
        setAdapter();
        setListener();
        ivBackThePulse.setOnClickListener(this);
    }


    private void setListener() {
        lvThePulse.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page is requested only when scrolling comes to rest with the last row
                // visible.
                if (scrollState == SCROLL_STATE_IDLE && isBottom){
                    page++;
                    getData();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 30 with 5 rows visible out of 35 gives 30 + 5 == 35,
                // so the list is at the bottom. A list short enough to fit on screen also
                // satisfies this.
                if (firstVisibleItem + visibleItemCount == totalItemCount){
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }
        });
    }

    private void setAdapter() {
        adapter = new ThePulseAdapter(this,weights);
        lvThePulse.setAdapter(adapter);
    }

    private void getData() {
        //脉搏记录
        String thePulseUrl = HttpURl.getThePulse(patient_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, thePulseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // For this endpoint 0 signals success.
                    if (code == 0){
                        JSONArray dataPulse = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataPulse.length(); i++) {
                            // Each element's string form is parsed as a Weight; rows are only ever
                            // appended, so pages pile up below each other.
                            weight = gson.fromJson(dataPulse.getString(i).toString(), Weight.class);
                            weights.add(weight);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The page did not arrive: the next scroll to the bottom asks for it again.
                page--;
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> startParams = new HashMap<>();
                startParams.put("patient_id",patient_id);
                // page is read when Volley builds the request body, so it carries the value
                // current at send time.
                startParams.put("page", page+"");
                // Ten records per page.
                startParams.put("pagenum", "10");
                return startParams;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back_the_pulse:
                // The back icon closes the screen.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and then still passes the event to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
