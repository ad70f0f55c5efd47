/*
 * Lets the doctor browse and search western drugs for a patient and tick the ones to prescribe.
 * Results come back through Volley POST requests and are put into hotDrugs, the adapter's backing
 * list. refreshAdapter then marks any drug already in checkDrugs before redrawing. Tapping a row's
 * child view toggles that drug in checkDrugs, and tapping the row opens its details. Next either
 * hands the selection back to the caller as a result, when isFinish is set, or starts
 * PrescribeActivity with it, and this screen closes in both cases.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.WestMedicalAdapter;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WestMedicalActivity extends BaseActivity {

    private QMUIRoundButton btnSearch, btnNext;
    private EditText etSearch;
    private RequestQueue requestQueue;
    private List<HotDrug> hotDrugs = new ArrayList<>();
    /**
     * Holds the ticked drugs; it is seeded from the "checkDrugs" extra so a caller can reopen the
     * screen with earlier picks, and it is what Next sends on.
     */
    private List<HotDrug> checkDrugs = new ArrayList<>();
    private WestMedicalAdapter westMedicalAdapter;
    private String patientId, doctor_id;
    private Gson gson;
    /**
     * Chosen by the caller through the "isFinish" extra; it decides whether Next returns a result
     * or opens PrescribeActivity.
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

            List<HotDrug> list = (List<HotDrug>) intent.getSerializableExtra("checkDrugs");
            if (list != null && list.size() > 0) {
                // The extra's items are copied into the existing list, so the field stays the same
                // instance that the click handlers change.
                checkDrugs.clear();
                checkDrugs.addAll(list);
            }

        }
        SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
        // doctor_id is read from the "login" preferences and put into every request URL on this
        // screen.
        doctor_id = login.getString("doctor_id", null);
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // initView creates the views and the adapter that initEvent attaches listeners to, so this
        // order is required; initData then starts the first load.
        initView();
        initEvent();
        initData();

    }

    private void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressedSupport());

        //监听文本改变事件
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box disables the search button and reloads the full list; any text
                // enables the button again.
                if (TextUtils.isEmpty(s.toString())) {
                    btnSearch.setEnabled(false);
                    getMedicalData();
                } else {
                    btnSearch.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //响应键盘的搜索按钮
        etSearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchKeyWord = etSearch.getText().toString();
                // The keyboard's search key fires only for non-empty text, and returning false
                // still lets the editor run its own handling.
                if (!TextUtils.isEmpty(searchKeyWord)) {
                    seek(searchKeyWord);
                }
            }
            return false;
        });

        btnSearch.setOnClickListener(v -> {
            // DoubleUtils ignores a second tap that follows the first too closely, so one press
            // sends at most one search.
            if (DoubleUtils.isFastDoubleClick()) return;
            //搜索
            String searchKeyWord = etSearch.getText().toString();
            seek(searchKeyWord);
        });

        westMedicalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            HotDrug item = westMedicalAdapter.getItem(position);
            if (item != null) {
                // The row's flag is flipped. Example: the first tap on a drug sets add to true and
                // appends it to checkDrugs, and a second tap sets it to false and removes it.
                // List.remove(Object) drops the first element that HotDrug.equals matches.
                boolean add = !item.isAdd();
                item.setAdd(add);
                if (add) {
                    checkDrugs.add(item);
                } else {
                    checkDrugs.remove(item);
                }
                // Only the toggled row is redrawn, not the whole list.
                westMedicalAdapter.notifyItemChanged(position);
            }
        });

        westMedicalAdapter.setOnItemClickListener((adapter, view, position) -> {
            HotDrug item = westMedicalAdapter.getItem(position);
            if (item == null) return;
            Intent intent = new Intent(WestMedicalActivity.this, DrugDetailsActivity.class);
            intent.putExtra("goods_id", item.getGoods_id());
            startActivity(intent);
        });

        btnNext.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            if (isFinish) {
                Intent intent = new Intent();
                intent.putExtra("patient_id", patientId);
                // An ArrayList is Serializable, so the cast holds, and each HotDrug inside must be
                // serializable too for the extra to be written.
                intent.putExtra("list", (Serializable) checkDrugs);
                setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent(WestMedicalActivity.this, PrescribeActivity.class);
                intent.putExtra("patient_id", patientId);
                intent.putExtra("list", (Serializable) checkDrugs);
                startActivity(intent);
            }
            // Runs on both paths, so this screen always closes after Next, whether it returned a
            // result or opened PrescribeActivity.
            onBackPressedSupport();
        });
    }

    private void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        QMUILinearLayout llSearch = findViewById(R.id.ll_search);
        btnSearch = findViewById(R.id.btn_search);
        etSearch = findViewById(R.id.et_search);
        btnNext = findViewById(R.id.btn_next);

        // The search bar's corner radius is 44 dp, converted to pixels.
        llSearch.setRadius(QMUIDisplayHelper.dpToPx(44));
        btnSearch.setChangeAlphaWhenPress(true);
        btnSearch.setChangeAlphaWhenDisable(true);
        initRecyclerView();

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_medical);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // hotDrugs is shared with the adapter, so both loaders clear and refill it in place and
        // then notify.
        westMedicalAdapter = new WestMedicalAdapter(R.layout.item_west_medical_layout, hotDrugs);
        recyclerView.setAdapter(westMedicalAdapter);

    }


    private void initData() {
        getMedicalData();
    }

    private void getMedicalData() {
        // Every parameter goes in the query string: a fixed page 1 with up to 100 items, and
        // yaopinType=1. This POST sends no form body.
        String url = "https://api.example/app_api/prescription" +
                ".php?act=yaoGoods&doctorId=" + doctor_id + "&userId=" + patientId + "&yaopinType=1&hospitalId=" + null + "&page=1&pageLimit=100";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Here success is code 200; on any other code, hotDrugs keeps its previous
                // contents.
                if (jsonObject.getInt("code") == 200) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    Log.e("medical==", data.toString());

                    hotDrugs.clear();
                    for (int i = 0; i < data.length(); i++) {
                        HotDrug hotDrug = gson.fromJson(data.getJSONObject(i).toString(), HotDrug.class);
                        hotDrugs.add(hotDrug);

                    }
                    refreshAdapter();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        requestQueue.add(request);
    }

    /**
     * 刷新适配器用法
     */
    private void refreshAdapter() {
        // Every loaded drug is compared with every checked drug by goods_id, so 100 loaded and 3
        // checked means 300 comparisons. Matches get their flag set, and no flag is ever cleared
        // here.
        if (checkDrugs.size() > 0) {
            for (int i = 0; i < hotDrugs.size(); i++) {
                HotDrug hotDrug = hotDrugs.get(i);
                for (int j = 0; j < checkDrugs.size(); j++) {
                    if (TextUtils.equals(checkDrugs.get(j).getGoods_id(), hotDrug.getGoods_id())) {
                        hotDrug.setAdd(true);
                    }
                }
            }
        }
        // The whole list is redrawn because its contents were replaced.
        westMedicalAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索方法
     */
    private void seek(String keyWord) {
        // doctorId goes in the URL, while the keyword travels as a POST form field through
        // getParams.
        String url = "https://api.example/app_api/prescription.php?act=search&doctorId=" + doctor_id;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                Log.d("hex", "onResponse = " + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") == 200) {
                    // A 200 reply without a "data" key shows a Chinese toast meaning "no search
                    // results yet" and leaves the current list on screen.
                    if (!jsonObject.has("data")) {
                        ToastUtil.toastLongMessage("暂无搜索结果");
                        return;
                    }
                    // The list is cleared only once a "data" array is present, and the search
                    // results then replace whatever was shown before.
                    hotDrugs.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.e("pp", jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HotDrug hotDrug = gson.fromJson(jsonArray.getJSONObject(i).toString(), HotDrug.class);
                        hotDrugs.add(hotDrug);
                    }
                    refreshAdapter();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("keyword", keyWord);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


}
