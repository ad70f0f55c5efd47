/*
 * Shows a patient's prescription records, either western or traditional, in the same way as
 * PrescriptionFragment. Its settings come from WestPrescriptionActivity's static fields, and
 * fragment arguments override them where present. getIntentData fixes patientId, act, type and
 * isGone before setAdapter hands them to the adapter, so arguments must be supplied before the
 * view is created. Each time the fragment becomes visible, getData clears the list and refetches
 * all records in one request. onDataUpdate then shows either the list or the no-data text.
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
import com.obvatro.adapter.PrescriptionRecordsAdapter2;
import com.obvatro.controller.WestPrescriptionActivity;
import com.obvatro.entity.PrescriptionRecord;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionFragment2 extends SupportFragment {
    /**
     * Values for type: TYPE_TCM maps to diagnose type 2, and any other value, including null, maps
     * to 1.
     */
    public static final String TYPE_MEDICINE = "type_medicine";
    public static final String TYPE_TCM = "type_tcm";

    private ListView lvPrescription;
    private String type;

    private PrescriptionRecordsAdapter2 adapter;
    private boolean isBottom;
    private List<PrescriptionRecord> prescriptionRecords = new ArrayList<>();

    private RequestQueue requestQueue;
    private Gson gson;
    View view;
    private String act;
    private String patientId;
    private TextView tvNoData;
    /**
     * Read from the isGone argument, false when absent, and passed to the adapter once. Its effect
     * is decided inside PrescriptionRecordsAdapter2.
     */
    private boolean isGone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container supplies layout params without the
        // view being added to it here.
        view = inflater.inflate(R.layout.fragment_prescription2, container, false);
        requestQueue = Volley.newRequestQueue(requireActivity().getApplicationContext());
        gson = new Gson();
        getIntentData();
        initView();
        setAdapter();
        setListener();
        return view;
    }

    private void getIntentData() {
        // WestPrescriptionActivity's static values are the defaults, kept whenever there are no
        // arguments.
        patientId = WestPrescriptionActivity.patientId;
        Log.e("TAG", "getIntentData: "+ patientId );
        act = WestPrescriptionActivity.act;
        type = WestPrescriptionActivity.type;
        Bundle arguments = getArguments();
        if (arguments != null) {
            String id = arguments.getString("patientId");
            // TextUtils.isEmpty treats null and empty alike, so a missing or empty patientId
            // argument keeps WestPrescriptionActivity.patientId. act and type follow the same
            // rule.
            if (!TextUtils.isEmpty(id)) patientId = id;
            String actArg = arguments.getString("act");
            if (!TextUtils.isEmpty(actArg)) act = actArg;
            String typeArg = arguments.getString("type");
            if (!TextUtils.isEmpty(typeArg)) type = typeArg;
            isGone = arguments.getBoolean("isGone", false);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Refetches each time the fragment becomes visible, so switching back to it reloads from
        // the server.
        getData();
    }

    private void initView() {
        lvPrescription = (ListView) view.findViewById(R.id.lv_prescription_list);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
    }

    private void setAdapter() {
        adapter = new PrescriptionRecordsAdapter2(requireActivity(), prescriptionRecords, patientId, type, isGone);
        lvPrescription.setAdapter(adapter);
    }

    private void getData() {
        SharedPreferences sp = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        String userId = sp.getString("doctor_id", null);
        // Unlike PrescriptionFragment's switch, this equals check accepts a null type and maps it
        // to 1.
        String diagnoseType = TYPE_TCM.equals(type) ? "2" : "1";
        // Always page 1 with a size of 10000, so a single request returns the full record list.
        String path = HttpURl.getPrescriptionRecords(act, userId, patientId, diagnoseType, 1, 10000);
        Log.d("hex", "prescription record:" + path);
        // Emptied and redrawn before the request so that records from a previous visit are not
        // shown while loading.
        prescriptionRecords.clear();
        adapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, path,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A non-200 code or a missing data key leaves the list empty. onDataUpdate
                        // runs on every path, including parse errors and network failures, so the
                        // no-data view always matches the result.
                        if (jsonObject.getInt("code") == 200 && jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String prescriptionRecordData = jsonArray.getString(i);
                                PrescriptionRecord prescriptionRecord = gson.fromJson(prescriptionRecordData, PrescriptionRecord.class);
                                prescriptionRecords.add(prescriptionRecord);
                            }
                        }
                        onDataUpdate();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onDataUpdate();
                    }
                }, volleyError -> onDataUpdate());
        requestQueue.add(stringRequest);
    }

    private void onDataUpdate() {
        adapter.notifyDataSetChanged();
        setNoDataView();
    }

    private void setNoDataView() {
        // Shows the no-data text instead of the list when there are no records, so only one of the
        // two is visible.
        if (prescriptionRecords.size() <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
            lvPrescription.setVisibility(View.GONE);
        } else {
            lvPrescription.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
    }

    private void setListener() {

    }
}
