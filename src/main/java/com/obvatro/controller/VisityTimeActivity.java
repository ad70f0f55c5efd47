/*
 * Lists the logged-in doctor's visit times and hands them on for editing. onCreate reads doctor_id
 * from the login preferences, sends one POST for the schedule and binds VisitAdapter to
 * visit_times. The response callback appends parsed Visit_time entries to that same list. Tapping
 * tv_time opens ModifyVisitTimeActivity with the loaded list and closes this screen.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.obvatro.adapter.VisitAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.Visit_time;
import com.obvatro.http.HttpURl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VisityTimeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.lv_visit_time)
    ListView lvVisitTime;

    @ViewInject(R.id.tv_time)
    TextView tvTime;

    @ViewInject(R.id.iv_back_visitytime)
    ImageView iv_back;

    private RequestQueue queue;
    private List<Visit_time> visit_times = new ArrayList<>();
    private String id;
    private Gson gson;
    private Visit_time visit_time;
    private VisitAdapter visitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visity_time);
        x.view().inject(this);

        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // null when no login has stored a doctor_id, and that value goes into the request
        // parameters as it is.
        id = sharedPreferences.getString("doctor_id", null);
        queue = Volley.newRequestQueue(this.getApplicationContext());
        gson = new Gson();
        iv_back.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        // The request is queued before the adapter exists, but Volley delivers the response on the
        // main thread after onCreate returns, so visitAdapter is set by then.
        getData();
        setAdaper();
    }

    private void getData()
    {
        String url = HttpURl.getVisitTime();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    Log.w("kenshin","onResponse");
                    JSONObject jb = new JSONObject(response);
                    int code = jb.getInt("code");

                    // Any other code adds no rows, yet still reaches notifyDataSetChanged below.
                    if (code == 0)
                    {
                        // Missing, null or empty data means no visit time is set yet.
                        JSONArray jsonArray = jb.optJSONArray("data");
                        if (jsonArray == null || jsonArray.length() == 0){
                            Toast.makeText(VisityTimeActivity.this, "暂无出诊时间, 请安排", Toast.LENGTH_SHORT).show();
                            // With an empty array the loop below does nothing and the adapter
                            // still refreshes.
                            jsonArray = new JSONArray();
                        }

                        // A malformed entry throws JSONException into the catch, which clears
                        // App.visit_times, not this screen's list.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // getJSONObject requires each element to be a JSON object. Each one is
                            // written back to text and mapped by Gson onto a Visit_time.
                            visit_time = gson.fromJson(jsonArray.getJSONObject(i).toString(), Visit_time.class);
                            visit_times.add(visit_time);
                        }
                    }
                    visitAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    App.visit_times.clear();
                    Log.w("kenshin","JSONException", e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("kenshin","onErrorResponse", error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                // The doctor id is the only parameter sent.
                map.put("doctor_id", id);
                return map;
            }
        };
        queue.add(request);
    }

    private void setAdaper()
    {
        visitAdapter = new VisitAdapter(this, visit_times);
        lvVisitTime.setAdapter(visitAdapter);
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

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_visitytime:
                finish();
                break;

            case R.id.tv_time:
                Intent intent = new Intent(VisityTimeActivity.this,ModifyVisitTimeActivity.class);
                // The cast compiles because the field is an ArrayList, and every Visit_time must
                // also be Serializable for the extra to be written. A tap before the response
                // arrives sends an empty list.
                intent.putExtra("visit_times",(Serializable) visit_times);
                startActivity(intent);
                // This screen closes after launching the editor, so going back from the editor
                // does not return here.
                finish();
                break;
        }
    }
}
