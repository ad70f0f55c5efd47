/*
 * Shows the signed-in doctor's patients in a ListView, loaded page by page through Volley, and
 * lets a keyword search replace them. The doctor id comes from the "login" preferences. The
 * patients list is shared by the adapter, both response handlers and the item click. After each
 * parsed response, App.patients is refilled with the whole list. Scrolling to the bottom loads the
 * next page, until a search sets isSearch. Tapping a patient opens ParticularsActivity and closes
 * this screen, and Back opens HospitalHomePageActivity.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.obvatro.adapter.MyPatientAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.Patient;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private ListView LvSearchResultShow;
    private TextView tvSearch;
    private EditText etSearch;
    private List<Patient> patients = new ArrayList<>();
    private Patient patient;
    /**
     * True while the last row is visible. onScroll sets it and onScrollStateChanged reads it when
     * scrolling stops.
     */
    private  boolean  isBottom;
    /**
     * Set once a keyword search has replaced the list. The search answer is not paged, so paging
     * stops; otherwise the next page of all patients would be appended to the matches.
     */
    private boolean isSearch;
    Gson gson;
    /**
     * 1-based page sent as "page". It is raised before each further load and lowered again by the
     * error handler when that load fails.
     */
    private  int page = 1;
    String id;
    private MyPatientAdapter adapter;
    private  RequestQueue requestQueue;
    /**
     * Page size sent as "pagenum"; it is a string because form parameters are strings.
     */
    String pagenum = "20";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // Null when no doctor id is stored. The value goes into both the URL and the doctor_id
        // form field.
        id = sp.getString("doctor_id",null);
        // One queue serves both the page requests and the search requests.
        requestQueue=Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        setViews();
        // The request runs asynchronously, and Volley delivers its answer on the main thread after
        // onCreate returns. By then setAdapter has created the adapter.
        updateList();
        setAdapter();
        setListeners();
    }

    private void setViews() {
        LvSearchResultShow = findViewById(R.id.search_result_show_lv);
        etSearch = findViewById(R.id.et_search);
        tvSearch = findViewById(R.id.tv_search);
    }
    private void updateList() {
        // The search uses the same URL; the form fields tell the two apart: page and pagenum here,
        // keyword there.
        String url = HttpURl.searchPatient(id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 0 is handled. Any other code, or JSON that fails to parse, leaves
                    // the list as it was.
                    if(code==0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i <array.length();i++){
                            patient = gson.fromJson(array.getJSONObject(i).toString(),Patient.class);
                            // Rows are appended, so each page extends the list. App.patients is
                            // then refilled with the whole local list.
                            patients.add(patient);
                            App.patients.clear();
                            App.patients.addAll(patients);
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
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so the page value is read at that
                // moment.
                Map<String, String> map = new HashMap<>();
                map.put("doctor_id", id);
                map.put("page", "" + page);
                map.put("pagenum", pagenum);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    private void setListeners() {
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shown rows so only matches appear. isSearch then stops scroll paging
                // for the rest of this activity.
                patients.clear();
                adapter.notifyDataSetChanged();
                isSearch = true;
                String url = HttpURl.searchPatient(id);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if(code==0) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    patient = gson.fromJson(array.getJSONObject(i).toString(), Patient.class);
                                    patients.add(patient);
                                    App.patients.clear();
                                    App.patients.addAll(patients);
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

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The keyword is read and trimmed when the request is sent, and an empty
                        // keyword is still sent.
                        String name=etSearch.getText().toString().trim();
                        Map<String, String> map = new HashMap<>();
                        map.put("doctor_id", id);
                        map.put("keyword", name);
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }
        });
        // The row id is called id1 so that it does not hide the id field used below.
        LvSearchResultShow.setOnItemClickListener((parent, view, position, id1) -> {
            Intent intent = new Intent(SearchActivity.this, ParticularsActivity.class);
            // Passes both the patient id and the whole Patient. finish closes this screen, so Back
            // from the details does not return here.
            intent.putExtra("patient_id", patients.get(position).getPatient_id());
            intent.putExtra("patient", patients.get(position));
            startActivity(intent);
            finish();
        });
        LvSearchResultShow.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads only when scrolling comes to rest with the last row shown, so one fling
                // triggers at most one request.
                if (i ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isBottom && !isSearch) {
                        page++;
                        updateList();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The parameters are first visible row, visible count and total count. For
                // example, 12 + 8 == 20 means the last of 20 rows is on screen. An empty list (0 +
                // 0 == 0) also counts as the bottom.
                if (i + i1 == i2) {
                    isBottom=true;
                } else {
                    isBottom=false;
                }
            }
        });
    }
    private void setAdapter() {
        adapter = new MyPatientAdapter(this,patients);
        LvSearchResultShow.setAdapter(adapter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens the home page and finishes this screen, and super.onKeyDown still
                // runs afterwards.
                Intent intent = new Intent(SearchActivity.this, HospitalHomePageActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
