/*
 * Shows a patient's urine output records as a list that grows one page at a time as the user
 * scrolls. onCreate reads patient_id from the launching intent, sends the first request and binds
 * the adapter to the weights list. Each successful response appends parsed Weight entries to that
 * same list and tells the adapter to redraw. The scroll listener flags when the last row is
 * visible; when scrolling stops there, it raises page and calls getData again, so page and the
 * list are shared by the listener and the network callbacks.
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
import com.obvatro.adapter.UrieOutputAdapter;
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

public class UrineOutputActivity extends BaseActivity implements View.OnClickListener
{
    private UrieOutputAdapter adapter;
    private String patient_id;
    private RequestQueue queue;
    private Gson gson;
    private Weight weight;
    /**
     * Owned by this activity and handed to the adapter. Responses only append to it, so rows from
     * earlier pages stay in place.
     */
    private List<Weight> weights = new ArrayList<>();
    /**
     * 1-based page number sent with each request. It is raised before each bottom fetch and
     * lowered again if that fetch fails.
     */
    private int page = 1;
    /**
     * Written by onScroll and read by onScrollStateChanged.
     */
    private boolean isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urine_output);
        patient_id = getIntent().getStringExtra("patient_id");
        // Injection must come before setAdapter, setListener and the iv_back line, which all use
        // injected views.
        x.view().inject(this);

        queue = Volley.newRequestQueue(this.getApplicationContext());
        gson = new Gson();

        // getData runs before setAdapter, but Volley delivers the response on the main thread
        // after onCreate returns, so adapter is set by the time onResponse uses it.
        getData();
        setAdapter();
        setListener();
        iv_back.setOnClickListener(this);
    }

    @ViewInject(R.id.lv_urine_output_list)
    private ListView lv;
    private void setListener() {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
//                监听是否滑动到底部
                if(scrollState==SCROLL_STATE_IDLE && isBottom)
                {
                    // Every idle stop at the bottom fetches the next page number. A reply with an
                    // empty data array still leaves page raised.
                    page++;
                    getData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last visible row is the last row, e.g. first 5 + visible 5 ==
                // total 10. An empty list (0 + 0 == 0) also counts as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    isBottom = true;
                }
                else
                {
                    isBottom = false;
                }
            }
        });
    }

    private void setAdapter() {
        adapter = new UrieOutputAdapter(this, weights);
        lv.setAdapter(adapter);

    }

    private void getData()
    {
        String url = HttpURl.getUrineOutput(patient_id);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    JSONObject jb = new JSONObject(response);
                    int code = jb.getInt("code");

                    // Any other code leaves the list untouched and does not lower page.
                    if (code == 0)
                    {
                        JSONArray jsonArray = jb.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // Each array element is turned back into JSON text and mapped by Gson
                            // onto a Weight.
                            weight = gson.fromJson(jsonArray.getString(i).toString(), Weight.class);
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
            public void onErrorResponse(VolleyError error) {
                // The page did not arrive: the next scroll to the bottom asks for it again.
                page--;
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                map.put("patient_id", patient_id);
                // page is read when Volley builds the request body, so it carries the value
                // current at send time. pagenum fixes the page size at 10 rows.
                map.put("page", page + "");
                map.put("pagenum","10");

                return map;
            }
        };

        queue.add(request);
    }

    @ViewInject(R.id.iv_back_urine_output)
    private ImageView iv_back;
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_urine_output:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
