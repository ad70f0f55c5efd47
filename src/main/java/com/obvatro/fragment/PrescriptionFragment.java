/*
 * Lists a patient's earlier prescription records, either western or traditional, and tells the
 * doctor how many can be reused. The caller configures the fragment with the chained setType,
 * setAct and setPatientId before it is attached. This is needed because setAdapter passes
 * patientId and type to the adapter once, in onCreateView, and getData reads them on every
 * onResume. Each resume empties the list and refetches all records in one request. Whatever the
 * outcome, onDataUpdate then redraws the list, the count tip and the empty-state view.
 */
package com.obvatro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvatro.adapter.PrescriptionRecordsAdapter;
import com.obvatro.entity.PrescriptionRecord;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionFragment extends BaseFragment {
    /**
     * Accepted values for setType: getData maps TYPE_MEDICINE to diagnose type 1 and TYPE_TCM to
     * 2.
     */
    public static final String TYPE_MEDICINE = "type_medicine";
    public static final String TYPE_TCM = "type_tcm";
    private Context mContext;
    private ListView lvPrescription;
    private TextView tvCountTip;
    private String type;

    private PrescriptionRecordsAdapter adapter;
    private boolean isBottom;
    private int page = 1;
    /**
     * Shared with the adapter, and emptied before every fetch and refilled from the response.
     */
    private List<PrescriptionRecord> prescriptionRecords = new ArrayList<>();

    private RequestQueue requestQueue;
    Gson gson;
    View view;
    private String act;
    private String patientId;
    private TextView tvNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prescription, null);
        mContext = getActivity().getApplicationContext();
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        gson = new Gson();
        initView();
        setAdapter();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume keeps the records current after returning from another
        // screen, at the cost of a full reload.
        getData();
    }

    private void setCountTip() {
        if (tvCountTip != null) {
            // The tip is hidden when there are no records. Otherwise the count is formatted into
            // it, so 3 records put 3 in the message.
            if (prescriptionRecords.size() <= 0) {
                tvCountTip.setVisibility(View.GONE);
            } else {
                tvCountTip.setText(String.format("您可使用%d个续方，再根据患者现状进行调整", prescriptionRecords.size()));
                tvCountTip.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns this so calls can be chained, for example new
     * PrescriptionFragment().setType(TYPE_TCM).setAct(a).setPatientId(p). It must be called before
     * the view is created for the adapter to see the value.
     */
    public PrescriptionFragment setType(String type) {
        this.type = type;
        return this;
    }

    public PrescriptionFragment setAct(String act) {
        this.act = act;
        return this;
    }

    public PrescriptionFragment setPatientId(String patientId) {
        this.patientId = patientId;
        return this;
    }

    private void initView() {
        lvPrescription = (ListView) view.findViewById(R.id.lv_prescription_list);
        tvCountTip = (TextView) view.findViewById(R.id.tv_count_tip);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
    }

    private void setAdapter() {
        adapter = new PrescriptionRecordsAdapter(getActivity(), prescriptionRecords, patientId, type);
        lvPrescription.setAdapter(adapter);
    }

    private void getData() {
        SharedPreferences sp = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        // The doctor id comes from the login preferences and may be null.
        String userId = sp.getString("doctor_id", null);
        String diagnoseType;
        // type must be set before the first resume, because switching on a null String throws a
        // NullPointerException. Any unrecognised value falls back to diagnose type 1.
        switch (type) {
            case TYPE_MEDICINE:
                diagnoseType = "1";
                break;
            case TYPE_TCM:
                diagnoseType = "2";
                break;
            default:
                diagnoseType = "1";
        }
        // Requests up to 10000 records on page 1, so one response carries the whole history. page
        // is not changed anywhere in this class.
        String path = HttpURl.getPrescriptionRecords(act, userId, patientId, diagnoseType, page, 10000);
        Log.d("hex", "prescription record:" + path);
        // Cleared and redrawn before the request so that stale records are not shown while
        // loading.
        prescriptionRecords.clear();
        adapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 200 with a data key fills the list. Every other outcome,
                            // including parse and network errors, still reaches onDataUpdate, so
                            // the tip and the empty-state view reflect the empty list.
                            if (jsonObject.getInt("code") == 200 && jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is read back as JSON text and handed to Gson to
                                    // build a PrescriptionRecord.
                                    String prescriptionRecordData = jsonArray.getString(i);
                                    PrescriptionRecord prescriptionRecord = gson.fromJson(prescriptionRecordData, PrescriptionRecord.class);
                                    prescriptionRecords.add(prescriptionRecord);
                                }
                                onDataUpdate();
                            } else {
                                onDataUpdate();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onDataUpdate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onDataUpdate();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * The single redraw point for every request outcome. Each step reads only prescriptionRecords,
     * so their order does not matter.
     */
    private void onDataUpdate() {
        adapter.notifyDataSetChanged();
        setCountTip();
        setNoDataView();
    }

    private void setNoDataView() {
        // Swaps the list for the no-data text when it is empty, so only one of the two is visible
        // at a time.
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
