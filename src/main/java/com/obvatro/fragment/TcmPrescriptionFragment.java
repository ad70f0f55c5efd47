/*
 * Shows a patient's prescription records in a ListView, reloading them with one Volley GET each
 * time the fragment becomes visible. Patient id, act and type default to static values on
 * Tcm2PrescriptionActivity and are replaced by non-empty fragment arguments. The response's data
 * array is parsed record by record with Gson into prescriptionRecords, the list the adapter was
 * built with, and onDataUpdate then redraws and switches between the list and the no-data text.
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
import com.obvatro.controller.Tcm2PrescriptionActivity;
import com.obvatro.entity.PrescriptionRecord;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcmPrescriptionFragment extends SupportFragment {
    public static final String TYPE_TCM = "type_tcm";
    private ListView lvPrescription;
    private TextView tvNoData;

    private String patientId;
    private String act;
    private String type;

    private PrescriptionRecordsAdapter2 adapter;
    private boolean isBottom;
    /**
     * Taken from the "isGone" argument, false when absent, and handed to the adapter.
     */
    private boolean isGone;
    private List<PrescriptionRecord> prescriptionRecords = new ArrayList<>();
    private RequestQueue requestQueue;
    Gson gson;
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prescription2, container,false);
        // The queue is bound to the application context rather than the activity.
        requestQueue = Volley.newRequestQueue(requireActivity().getApplicationContext());
        gson = new Gson();
        // getIntentData must run before setAdapter, which captures patientId, type and isGone at
        // construction; reassigning these fields later does not reach the adapter.
        getIntentData();
        initView();
        setAdapter();
        setListener();
        return view;
    }

    private void getIntentData() {
        patientId = Tcm2PrescriptionActivity.patientId;
        act = Tcm2PrescriptionActivity.act;
        type = Tcm2PrescriptionActivity.type;
        Bundle bundle = getArguments();
        if (bundle != null){
            String patientId2 = bundle.getString("patientId");
            // A missing or empty argument keeps the activity's value; the same holds for act and
            // type below.
            if (!TextUtils.isEmpty(patientId2))
            patientId = patientId2;

            String act2 = bundle.getString("act");
            if (!TextUtils.isEmpty(act2))
            act = act2;

            String type2 = bundle.getString("type");
            if (!TextUtils.isEmpty(type2))
            type = type2;
            isGone = bundle.getBoolean("isGone", false);
        };
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // No paging here: every visibility refetches the whole record list.
        getData();
    }

    private void initView() {
        lvPrescription = view.findViewById(R.id.lv_prescription_list);
        tvNoData = view.findViewById(R.id.tv_no_data);
    }

    private void setAdapter() {
        adapter = new PrescriptionRecordsAdapter2(requireActivity(),prescriptionRecords,patientId,type,isGone);
        lvPrescription.setAdapter(adapter);
    }

    private void setListener() {

    }

    private void getData() {
        SharedPreferences loginPreferences = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // null when no doctor_id is stored; passed as is to the URL builder.
        String doctorId = loginPreferences.getString("doctor_id", null);
        // Always requests page 1 with up to 100 records.
        String url = HttpURl.getPrescriptionRecords(act, doctorId, patientId, "2", 1, 100);
        Log.d("hex", "prescription record:" + url);
        // Cleared when the request is sent, not when the response arrives, so old records are gone
        // even if this request fails; the list is told at once, and a failure shows the no-data
        // text.
        prescriptionRecords.clear();
        adapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("333",jsonObject.toString());
                int code = jsonObject.getInt("code");
                // Records are added only for code 200 with a data field; any other code leaves the
                // list empty, so the no-data text shows.
                if(code == 200 && jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String recordJson = jsonArray.getString(i);
                        // Each array element is taken as a string and parsed into its own
                        // PrescriptionRecord.
                        PrescriptionRecord record = gson.fromJson(recordJson, PrescriptionRecord.class);
                        prescriptionRecords.add(record);
                    }
                }
                // Skipped when the response is not valid JSON; the catch below refreshes the view
                // then.
                onDataUpdate();
            } catch (JSONException e) {
                e.printStackTrace();
                onDataUpdate();
            }
        }, error -> onDataUpdate());
        requestQueue.add(stringRequest);
    }

    private void onDataUpdate() {
        adapter.notifyDataSetChanged();
        setNoDataView();
    }

    private void setNoDataView() {
        // An empty list hides the ListView and shows the no-data text; any rows reverse that.
        if(prescriptionRecords.size() <= 0){
            tvNoData.setVisibility(View.VISIBLE);
            lvPrescription.setVisibility(View.GONE);
        }else{
            lvPrescription.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
    }
}
