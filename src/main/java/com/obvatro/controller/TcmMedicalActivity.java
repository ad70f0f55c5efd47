/*
 * Shows a searchable drug list for one patient, lets the doctor tick entries, and hands the ticked
 * set on through App.tcmStateLists. onCreate merges the "checkDrugs" extra and App.tcmStateLists
 * into checkDrugs and reads doctor_id from the "login" preferences. getInfo then resolves the
 * hospital id, and only its successful response starts getMedicalData. getMedicalData and seek
 * both refill hotDrugs, the adapter's backing list, and refreshAdapter re-ticks any row already in
 * checkDrugs. The next button copies checkDrugs into App.tcmStateLists, then returns RESULT_OK
 * when isFinish is set or opens TCMPrescriptionActivity with typeActivity 2.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.TcmMedicalAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.Prescription;
import com.obvatro.entity.TcmStateList;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcmMedicalActivity extends BaseActivity {

    /**
     * From the "patient_id" extra; used as userId in getInfo and passed on by the next button in
     * both branches.
     */
    private String patientId;
    /**
     * From the "login" preferences, null when nothing is stored there; it goes as is into every
     * request URL.
     */
    private String doctor_id;

    private Gson gson;
    /**
     * A queue of its own for this activity, created on the application context.
     */
    private RequestQueue requestQueue;

    private TcmMedicalAdapter tcmMedicalAdapter;
    /**
     * Backing list of the adapter, held by reference; it is also the tag of list and search
     * requests, so cancelAll(hotDrugs) never touches getInfo.
     */
    private List<TcmStateList> hotDrugs = new ArrayList<>();

    /**
     * The doctor's ticked entries, compared with rows by goods_id in removeItem and
     * refreshAdapter.
     */
    private List<TcmStateList> checkDrugs = new ArrayList<>();

    private QMUIRoundButton btnSearch;
    private EditText etSearch;
    private QMUIRoundButton btnNext;
    /**
     * Filled only by a successful getInfo response and placed into the getMedicalData and seek
     * URLs.
     */
    private String hospitalId;
    /**
     * True makes the next button return a result instead of opening the prescription screen.
     */
    private boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_west_medical_layout);
        Intent intent = getIntent();
        if (intent != null) {
            patientId = intent.getStringExtra("patient_id");
            isFinish = intent.getBooleanExtra("isFinish", false);
            // Unchecked cast; when the extra is missing getSerializableExtra returns null, which
            // is checked next.
            List<TcmStateList> drugs = (List<TcmStateList>) intent.getSerializableExtra("checkDrugs");
            if (drugs != null) {
                // An empty passed-in list changes nothing; a non-empty one is copied in.
                if (drugs.size() > 0) {
                    checkDrugs.clear();
                    checkDrugs.addAll(drugs);
                }
            }

        }
        // The shared selection is appended after the passed-in list, so both show as ticked once
        // refreshAdapter runs.
        checkDrugs.addAll(App.tcmStateLists);
        //获取医生id
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        doctor_id = preferences.getString("doctor_id", null);
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // initView must come first because initEvent attaches listeners to the views and adapter
        // it creates; initData goes last so responses find the adapter.
        initView();
        initEvent();
        initData();
    }

    private void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            onBackPressedSupport();
        });
        // The watcher only toggles the search button, except that emptying the field reloads the
        // full list.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //查询所有药品
                if (TextUtils.isEmpty(s.toString())){
                    btnSearch.setEnabled(false);
                    // Reloading here also cancels an in-flight search through the shared hotDrugs
                    // tag.
                    getMedicalData();
                } else {
                    btnSearch.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's search action searches only for non-empty text; returning false does not
        // consume the action.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                String keyWord = etSearch.getText().toString();
                if (!TextUtils.isEmpty(keyWord)){
                    seek(keyWord);
                }
            }
            return false;
        });
        btnSearch.setOnClickListener(v -> {

            // A tap that follows the previous one within DoubleUtils' interval is ignored, so one
            // search is sent.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            String keyWord = etSearch.getText().toString();
            // The watcher keeps this button enabled only while there is text, so the keyword is
            // normally non-empty.
            seek(keyWord);
        });
        //点击状态
        tcmMedicalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            TcmStateList item = tcmMedicalAdapter.getItem(position);
            if (item != null){
                // State 0 is unticked and 1 ticked; the row and checkDrugs are updated together so
                // refreshAdapter can restore the tick after a reload.
                if (item.getState() == 0) {
                    item.setState(1);
                    addItem(item);
                } else {
                    item.setState(0);
                    removeItem(item);

                }
                // Only the tapped row is redrawn.
                tcmMedicalAdapter.notifyItemChanged(position);
            }

        });
        // A tap on the row body opens DrugDetailsActivity for its goods_id without changing the
        // selection.
        tcmMedicalAdapter.setOnItemClickListener((adapter, view, position) -> {
            TcmStateList item = tcmMedicalAdapter.getItem(position);
            if (item == null) {
                return;
            }
            Intent intent1 = new Intent(TcmMedicalActivity.this, DrugDetailsActivity.class);
            intent1.putExtra("goods_id", item.getGoods_id());
            startActivity(intent1);
        });
        btnNext.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Refilled, not replaced: the sheet and its adapters hold this same list object.
            App.tcmStateLists.clear();
            App.tcmStateLists.addAll(checkDrugs);
            // With isFinish only a result is set; the selection travels through App.tcmStateLists.
            if (isFinish){
                Intent intent = new Intent();
                intent.putExtra("patient_id", patientId);
                setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent(this, TCMPrescriptionActivity.class);
                intent.putExtra("patient_id", patientId);
                // typeActivity 2 is passed to TCMPrescriptionActivity, which reads it there.
                intent.putExtra("typeActivity", 2);
                startActivity(intent);
            }
            // Closes this screen in both branches, after the result is set or the next activity
            // has been started.
            onBackPressedSupport();
        });
    }

    /**
     * contains() depends on TcmStateList's equals to avoid a duplicate; an empty list simply takes
     * the item.
     */
    private void addItem(TcmStateList item) {
        if (!checkDrugs.isEmpty()) {
            if (!checkDrugs.contains(item))
                checkDrugs.add(item);
        } else {
            checkDrugs.add(item);
        }
    }

    /**
     * Removes by index every entry whose goods_id equals the item's, as the loop walks forward.
     */
    private void removeItem(TcmStateList item) {
        if (!checkDrugs.isEmpty()) {
            for (int j = 0; j < checkDrugs.size(); j++) {
                if (TextUtils.equals(checkDrugs.get(j).getGoods_id(), item.getGoods_id())) {
                    checkDrugs.remove(j);
                }
            }
        }
    }

    private void initView() {
        //沉浸式状态栏
        QMUIStatusBarHelper.translucent(this);
        // The status bar is made translucent and set to light mode so dark icons show over the
        // layout.
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        QMUILinearLayout llSearch = findViewById(R.id.ll_search);
        btnSearch = findViewById(R.id.btn_search);
        etSearch = findViewById(R.id.et_search);
        btnNext = findViewById(R.id.btn_next);

        // The search box gets corners of 44 dp converted to pixels.
        llSearch.setRadius(QMUIDisplayHelper.dpToPx(44));
        btnSearch.setChangeAlphaWhenPress(true);
        // A disabled search button is drawn faded, which signals an empty field.
        btnSearch.setChangeAlphaWhenDisable(true);

        //设置RecyclerView
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_medical);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // hotDrugs is handed over by reference; responses clear and refill it in place and notify,
        // so it must stay the same object.
        tcmMedicalAdapter = new TcmMedicalAdapter(R.layout.item_tcm_medical_layout, hotDrugs);
        recyclerView.setAdapter(tcmMedicalAdapter);
    }

    private void initData() {
        //获取医院id
        getInfo();
    }
    /**
     * 获取医院id
     */
    private void getInfo(){
        // GET for the patient's record under this doctor; a 200 response's "data" is parsed as
        // Prescription to reach the doctor's hospital id.
        String url = "https://prescription-api.example/app_api/prescription.php?act=getInfo&userId=" + patientId + "&doctorId=" + doctor_id;
        StringRequest sr = new StringRequest(url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    Prescription prescription = gson.fromJson(jsonObject.getString("data"), Prescription.class);
                    hospitalId = prescription.getDoctorInfo().getHospital_id();
                    // The first list load starts only here, so it always has a hospitalId.
                    getMedicalData();
                }
            } catch (JSONException e) {
                // A JSON error is only printed; the list stays empty until the field is cleared or
                // a search runs.
                e.printStackTrace();
            }
        }, error -> {

        });
        requestQueue.add(sr);
    }

    /**
     * 获取中药数据
     */

    private void getMedicalData() {
        // One page of up to 10000 entries (page=1, pageLimit=10000) carries the whole list, so
        // there is no paging.
        String url = "https://prescription-api.example/app_api/prescription.php?act=yaoGoods&doctorId=" + doctor_id + "&hospitalId=" + hospitalId + "&yaopinType=2&page=1&pageLimit=10000";
        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The raw response is logged at error level under "TCM_Medical".
                Log.e("TCM_Medical",jsonObject.toString());
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Cleared only once a 200 arrives, so a failed request leaves the previous
                    // rows visible.
                    hotDrugs.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every element becomes a fresh TcmStateList; ticks on old row objects are
                        // not carried over except through refreshAdapter.
                        TcmStateList tcmStateList = gson.fromJson(jsonArray.getJSONObject(i).toString(), TcmStateList.class);
                        hotDrugs.add(tcmStateList);
                    }
                    refreshAdapter();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        // The list shows the answer to the latest request only: an older one still on its way is
        // dropped, so that two result sets are never mixed.
        requestQueue.cancelAll(hotDrugs);
        // Tagging with hotDrugs lets the next load or search cancel this one.
        sr.setTag(hotDrugs);
        requestQueue.add(sr);
    }

    /**
     * Marks state 1 on each loaded row whose goods_id equals that of some entry in checkDrugs,
     * never setting 0. For example, checkDrugs {A} and rows A, B give A ticked and B as parsed.
     */
    private void refreshAdapter(){
        if (checkDrugs.size() > 0) {
            for (int i = 0; i < hotDrugs.size(); i++) {
                TcmStateList tcmStateList = hotDrugs.get(i);
                for (int j = 0; j < checkDrugs.size(); j++) {
                    if (TextUtils.equals(checkDrugs.get(j).getGoods_id(), tcmStateList.getGoods_id())) {
                        tcmStateList.setState(1);
                    }
                }
            }
        }

        // A single full redraw once every row has been checked.
        tcmMedicalAdapter.notifyDataSetChanged();
    }


    private void seek(String text){
        // Like getMedicalData plus a keyword that Uri.encode escapes, so spaces and non-ASCII text
        // survive in the query.
        String url = "https://prescription-api.example/app_api/prescription.php?act=ypSearch&doctorId=" + doctor_id + "&hospitalId=" + hospitalId + "&yaopinType=2&page=1&pageLimit=10000&keyword=" + Uri.encode(text);
        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    hotDrugs.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TcmStateList tcmStateList = gson.fromJson(jsonArray.getJSONObject(i).toString(), TcmStateList.class);
                        hotDrugs.add(tcmStateList);
                    }
                    refreshAdapter();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        // The shared tag cancels any full-list load or earlier search still pending, so an older
        // reply cannot replace this one.
        requestQueue.cancelAll(hotDrugs);
        sr.setTag(hotDrugs);
        requestQueue.add(sr);
    }
}
