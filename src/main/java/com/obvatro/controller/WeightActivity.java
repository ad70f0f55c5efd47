/*
 * Shows one patient's weight records in a list that loads ten records per page. onCreate reads the
 * patient_id extra, sends the request for page 1, binds the adapter to the weights list and wires
 * the listeners. Each response parses its records, appends them to that same list and notifies the
 * adapter. Letting the list come to rest at its end raises page and requests the next page.
 */
package com.obvatro.controller;

import android.content.Intent;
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
import com.obvatro.adapter.WeightAdapter;
import com.obvatro.entity.Weight;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightActivity extends BaseActivity {

    private ListView lvWeight;
    private ImageView ivBack;
    /**
     * The adapter is given this exact list instance, and responses only append to it, so each new
     * page lands below the pages already shown.
     */
    private List<Weight> weights = new ArrayList<>();
    private WeightAdapter adapter;
    private String patient_id;
    private Gson gson;
    private RequestQueue queue;
    private Weight weight;
    /**
     * Starts at 1 and only ever grows; getParams reads its current value when Volley builds the
     * request body.
     */
    private int page = 1;
    /**
     * onScroll writes this on every scroll event, and onScrollStateChanged reads it once scrolling
     * stops.
     */
    private boolean isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        Intent intent = getIntent();
        patient_id = intent.getStringExtra("patient_id");
        ivBack = findViewById(R.id.iv_back_weight);
        lvWeight = findViewById(R.id.lv_weight_list);
        gson = new Gson();
        queue = Volley.newRequestQueue(getApplicationContext());
        // Volley calls back on the main thread after onCreate has returned, so setAdapter has
        // already run by the time the first response uses adapter.
        sendRequestGetData();
        setAdapter();
        setListener();
    }

    private void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvWeight.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: page 1 is loaded, and the user flings to the last row and stops; page
                // becomes 2 and a second request asks for page 2 with pagenum 10. Every further
                // stop at the bottom sends one more page request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom){
                    page++;
                    sendRequestGetData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 3 and visibleItemCount 7 with 10 rows gives 3 + 7 =
                // 10, so the last row is on screen and isBottom becomes true.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount){
                    isBottom = true;
                }else{
                    isBottom = false;
                }
            }
        });
    }

    private void setAdapter() {
        adapter = new WeightAdapter(WeightActivity.this, weights);
        lvWeight.setAdapter(adapter);
    }

    private void sendRequestGetData() {
        String url = HttpURl.getWeight(patient_id);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 0 adds records; any other code leaves the list and adapter
                    // untouched.
                    if (object.getInt("code") == 0){
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into a JSON string and mapped by
                            // Gson onto a Weight; the weight field ends up holding only the last
                            // record parsed.
                            weight = gson.fromJson(array.getString(i).toString(), Weight.class);
                            weights.add(weight);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> param = new HashMap<>();
                // These values go in the POST form body, while patient_id also goes into the URL
                // built by HttpURl.getWeight.
                param.put("patient_id",patient_id);
                param.put("page",page + "");
                param.put("pagenum","10");
                return param;
            }
        };
        queue.add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The Activity is finished, and the call still falls through to the default key
            // handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
