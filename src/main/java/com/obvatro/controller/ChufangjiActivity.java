/*
 * Lists the logged-in doctor's prescription templates, with a footer add button that only shows an
 * informational dialog. The doctor id comes from the "login" preferences and is sent in two Volley
 * POST requests. "moban_list" fills chufangjiList, the list handed to ChufangjiAdapter, and
 * "moban_add" stores the returned "param" text as addTip for the dialog. onCreate injects the
 * annotated views, adds the footer, attaches listeners and the adapter, and only then sends the
 * requests.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.ChufangjiAdapter;
import com.obvatro.entity.Chufangji;
import com.obvatro.http.HttpURl;
import com.obvatro.utils.SelfDialogThree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 处方集
 */
public class ChufangjiActivity extends BaseActivity {
    /**
     * Filled by x.view().inject in onCreate, as is lvChufangji below.
     */
    @ViewInject(R.id.iv_back)
    private ImageView ivBack;
    @ViewInject(R.id.lv_chufangji)
    private ListView lvChufangji;
    /**
     * Lives in the footer that setView inflates, not in the activity layout, so it is looked up in
     * that footer.
     */
    private ImageView ivAdd;
    private List<Chufangji> chufangjiList = new ArrayList<>();
    private ChufangjiAdapter adapter;
    private Context mContext;
    private RequestQueue requestQueue;
    /**
     * Message of the add dialog. It stays null until a moban_add response arrives with code 200
     * and a data object.
     */
    private String addTip;
    /**
     * The "patient_id" extra, passed on to ChufangjiAdapter.
     */
    private String patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chufangji);
        patientId = getIntent().getStringExtra("patient_id");
        mContext = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Injection must come before setView, which adds the footer to lvChufangji, and before
        // setListeners, which needs ivAdd from that footer.
        x.view().inject(this);
        setView();
        setListeners();
        setAdapter();
        requestChufangji();
        requestChufangjiAddTip();
    }

    /**
     * Posts act "moban_add" with the doctor id and keeps data.param as the tip. Any other code, a
     * parse error or a network error leaves addTip as it was.
     */
    private void requestChufangjiAddTip() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        final String doctorId = sharedPreferences.getString("doctor_id", null);
        String url = HttpURl.getChufangjiAddTip(doctorId);
        Log.d("hex", "getChufangjiAddTip:" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("hex", "chufangjiaddtip:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200 && jsonObject.has("data")) {
                        JSONObject dataJO = jsonObject.getJSONObject("data");
                        if (dataJO == null) return;
                        addTip = dataJO.optString("param");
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
            // Volley sends these entries as the form body of the POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("act", "moban_add");
                params.put("doctor_id", doctorId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void setView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.footview_chufangji, null);
        ivAdd = view.findViewById(R.id.iv_add);
        lvChufangji.addFooterView(view);
    }

    /**
     * The list is cleared when the request is built, not when the response arrives, and the
     * adapter is notified only from the response handler. With code 200 and a data array, each
     * element is parsed by Gson into a Chufangji and appended. Any other code still notifies the
     * adapter, which then shows the emptied list.
     */
    private void requestChufangji() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        final String doctorId = sharedPreferences.getString("doctor_id", null);
        String url = HttpURl.getChufangji(doctorId);
        Log.d("hex", "getChufangji:" + url);
        chufangjiList.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("hex", "chufangji:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200 && jsonObject.has("data")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson = new Gson();
                            Chufangji chufangji = gson.fromJson(jsonArray.getString(i), Chufangji.class);
                            chufangjiList.add(chufangji);
                        }
                        onDataUpdate();
                    } else {
                        onDataUpdate();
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("act", "moban_list");
                params.put("doctor_id", doctorId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    // 处方集数据更新
    private void onDataUpdate() {
        // Does nothing if the adapter has not been created yet. In onCreate, setAdapter runs
        // before either request is sent.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows addTip in a SelfDialogThree whose confirm button only dismisses it. If the tip
        // request has not succeeded yet, addTip is still null when passed to setMessage.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("hex", "template add click");
                final SelfDialogThree selfDialogThree = new SelfDialogThree(mContext);
                selfDialogThree.setMessage(addTip);
                selfDialogThree.setYesOnclickListener(null, new SelfDialogThree
                        .onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        selfDialogThree.dismiss();
                    }
                });
                selfDialogThree.show();
            }
        });
    }

    /**
     * The adapter receives the same chufangjiList instance that requestChufangji fills, along with
     * the patient id.
     */
    private void setAdapter() {
        adapter = new ChufangjiAdapter(chufangjiList, this, patientId);
        lvChufangji.setAdapter(adapter);
    }
}
