/*
 * Lists one patient's prescription records of kind "3" using a Volley GET. onCreateView builds the
 * request queue, settles patientId, act and type, and binds the adapter to prescriptionRecords.
 * After that, onSupportVisible calls getData, which clears and refills that same list in place,
 * calls notifyDataSetChanged and toggles the no-data text.
 */
package com.obvatro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.NewPrescriptionRecordsAdapter;
import com.obvatro.controller.Tcm3PrescriptionActivity;
import com.obvatro.entity.PrescriptionRecord;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中药饮片处方记录 (chufangType 3) for one patient, reloaded each time the fragment becomes
 * visible. The rows open TCMDrinkPrescriptionActivity.
 */
public class TcmDrinkPrescriptionFragment extends SupportFragment {
    private ListView lvPrescription;
    private TextView tvNoData;

    private String patientId;
    private String act;
    private String type;

    private NewPrescriptionRecordsAdapter adapter;
    /**
     * False unless the arguments carry it; passed to the adapter when the adapter is built.
     */
    private boolean isGone;
    /**
     * The same list handed to the adapter; it is refilled in place on every load.
     */
    private List<PrescriptionRecord> prescriptionRecords = new ArrayList<>();
    private RequestQueue requestQueue;
    private Gson gson;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prescription2, container, false);
        // A new queue on every onCreateView, built on the application context rather than the
        // activity.
        requestQueue = Volley.newRequestQueue(requireActivity().getApplicationContext());
        gson = new Gson();
        // Must run before setAdapter, which hands patientId, type and isGone to the adapter.
        getIntentData();
        initView();
        setAdapter();
        return view;
    }

    private void getIntentData() {
        // Static values from Tcm3PrescriptionActivity are defaults. Non-empty arguments override
        // them, and isGone is false unless it is passed.
        patientId = Tcm3PrescriptionActivity.patientId;
        act = Tcm3PrescriptionActivity.act;
        type = Tcm3PrescriptionActivity.type;
        Bundle bundle = getArguments();
        if (bundle != null) {
            String patientId2 = bundle.getString("patientId");
            if (!TextUtils.isEmpty(patientId2)) patientId = patientId2;
            String act2 = bundle.getString("act");
            if (!TextUtils.isEmpty(act2)) act = act2;
            String type2 = bundle.getString("type");
            if (!TextUtils.isEmpty(type2)) type = type2;
            isGone = bundle.getBoolean("isGone", false);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every visible transition, so returning to this fragment reloads the records.
        getData();
    }

    private void initView() {
        lvPrescription = view.findViewById(R.id.lv_prescription_list);
        tvNoData = view.findViewById(R.id.tv_no_data);
    }

    private void setAdapter() {
        adapter = new NewPrescriptionRecordsAdapter(requireActivity(), prescriptionRecords, patientId, type, isGone);
        lvPrescription.setAdapter(adapter);
    }

    private void getData() {
        SharedPreferences loginPreferences = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Null when no doctor id is stored; it is passed to the URL builder as is.
        String doctorId = loginPreferences.getString("doctor_id", null);
        // Kind "3" and the numbers 1 and 100 are fixed, and there is no further paging here.
        String url = HttpURl.getPrescriptionRecords(act, doctorId, patientId, "3", 1, 100);
        Log.d("hex", "prescription record:" + url);
        // Volley delivers both callbacks on the main thread, so the response handler can touch the
        // adapter and views directly. The error handler does nothing, which leaves the last rows
        // shown.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // Cleared before the code check, so a reply whose code is not 200 empties the list
                // and shows the no-data text.
                prescriptionRecords.clear();
                if (code == 200 && jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned back into a string and parsed by Gson into a
                        // PrescriptionRecord.
                        prescriptionRecords.add(gson.fromJson(jsonArray.getString(i), PrescriptionRecord.class));
                    }
                }
                adapter.notifyDataSetChanged();
                setNoDataView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Exactly one of the list or the no-data text is visible at a time.
     */
    private void setNoDataView() {
        if (prescriptionRecords.size() <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
            lvPrescription.setVisibility(View.GONE);
        } else {
            lvPrescription.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
    }
}
