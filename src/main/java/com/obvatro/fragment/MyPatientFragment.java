/*
 * Shows the signed-in doctor's patients in a pull-to-refresh list that is loaded from the server
 * one page at a time. The doctor id is read from the "login" preferences when the view is created
 * and goes into the request URL. updateList posts page and pagenum as form fields and appends the
 * parsed patients to the patients list that the adapter draws. A pull refresh empties the list and
 * resets page to 1. Stopping a scroll at the bottom of the list increments page and fetches the
 * next batch. updateList needs the queue, Gson, adapter and views that onCreateView sets up.
 */
package com.obvatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.MyPatientAdapter;
import com.obvatro.app.App;
import com.obvatro.controller.ParticularsActivity;
import com.obvatro.controller.SearchActivity;
import com.obvatro.entity.Patient;
import com.obvatro.http.HttpURl;
import com.obvatro.utils.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPatientFragment extends BaseFragment {
    private MyPatientAdapter adapter;

    Gson gson;

    /**
     * Set on every scroll event to whether the last row is on screen, and read when scrolling
     * stops to decide whether to load the next page.
     */
    private boolean isBottom;
    private ListView lvMyPatient;
    private ImageView ivTopSearch;

    private RequestQueue requestQueue;
    /**
     * Shared with the adapter, so any change must be followed by notifyDataSetChanged. It grows
     * across pages and is emptied only by a pull refresh.
     */
    private List<Patient> patients = new ArrayList<>();
    private Patient patient;
    /**
     * Page number, starting at 1, sent with each request. A refresh resets it to 1 and each
     * bottom-of-list load increments it first.
     */
    private int page = 1;
    /**
     * Sent as the pagenum form field, so each request asks for 20 patients.
     */
    String pagenum = "20";
    RefreshableView refreshableView;
    private String id;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mypatient, null);
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // May be null if no login was saved, and it is passed as-is into the patient list URL.
        id = sharedPreferences.getString("doctor_id", null);
        setViews();
        requestQueue = Volley.newRequestQueue(requireActivity().getApplicationContext());
        gson = new Gson();
        setAdapter();
        setListeners();

        // Clearing and notifying before the reload empties the screen while page 1 is fetched
        // again, so rows from earlier pages are neither kept nor duplicated.
        refreshableView.setOnRefreshListener(() -> {
            try {
                patients.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                updateList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1);
        return view;
    }

    private void setViews() {
        lvMyPatient = view.findViewById(R.id.lv_myPatient);
        ivTopSearch = view.findViewById(R.id.iv_top_search);
        refreshableView = view.findViewById(R.id.refreshable_view);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Loads the first page here, with page still 1, rather than in onCreateView.
        updateList();
    }

    private void updateList() {
        String getPatientListPath = HttpURl.getPatientList(id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getPatientListPath,
                response -> {
                    // Ends the refresh animation on every response, whether or not the body parses
                    // or reports success.
                    refreshableView.finishRefreshing();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("患者列表：", "" + jsonObject.toString());
                        // Only code 0 counts as success, and any other code leaves the list
                        // unchanged.
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // App.patients is rebuilt from the whole local list, not just this
                            // page, so after pages 1 and 2 it holds the patients of both.
                            App.patients.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject patientJson = jsonArray.getJSONObject(i);
                                patient = gson.fromJson(patientJson.toString(), Patient.class);
                                patients.add(patient);
                            }
                            App.patients.addAll(patients);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, volleyError ->  refreshableView.finishRefreshing()) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body. For example, the second bottom-of-list
                // load after a refresh sends page=3 and pagenum=20.
                Map<String, String> map = new HashMap<>();
                map.put("page", "" + page);
                map.put("pagenum", pagenum);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void setListeners() {
        ivTopSearch.setOnClickListener(view -> {
            startActivity(new Intent(requireActivity(), SearchActivity.class));
            // The hosting activity is finished after the search screen is launched, so leaving
            // search does not return to it.
            requireActivity().finish();
        });

        lvMyPatient.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(requireActivity(), ParticularsActivity.class);
            // The click position indexes patients directly, which lines up with the rows because
            // the adapter was built on this same list.
            intent.putExtra("patient_id", patients.get(i).getPatient_id());
            intent.putExtra("patient", patients.get(i));
            startActivity(intent);
        });

        lvMyPatient.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only once the scroll comes to rest at the bottom, so one fling
                // produces one request rather than one per scroll callback.
                if (scrollState == SCROLL_STATE_IDLE && isBottom) {
                    page++;
                    updateList();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The first visible index plus the visible count equals the total only when the
                // last row is showing. For example, rows 15 to 19 of 20 give 15 + 5 == 20. An
                // empty list gives 0 + 0 == 0 and also counts as the bottom.
                isBottom = (i + i1) == i2;
            }
        });

        lvMyPatient.setOnItemLongClickListener((adapterView, view, i, l) -> {
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }

    private void setAdapter() {
        try {
            // The adapter is built on the same patients list that updateList fills. A failure here
            // is only logged, and the list view is then left without an adapter.
            adapter = new MyPatientAdapter(requireActivity(), patients);
            lvMyPatient.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
