/*
 * Lets a doctor search one drug category by keyword and add a found drug to their common drugs.
 * onCreate reads cat_id from the intent and doctor_id from the "login" preferences, builds the
 * Volley queue and Gson, and then wires the views and listeners. search and addToUsed run only
 * from user events after that. Search results go into drugLists, the same list the adapter wraps,
 * so clearing and refilling it and then calling notifyDataSetChanged redraws the rows. The add
 * request goes through RxNet, and its Disposable is filed under addToUsedObj so that onDestroy can
 * cancel it.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.DrugsListAdapter;
import com.obvatro.entity.DrugList;
import com.obvatro.http.ApiManager;
import com.obvatro.http.HttpURl;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the drugs of one category (the cat_id extra) by keyword. The results are shown like
 * DrugsListActivity's rows: a tap opens the details, 加入常用药 adds the drug to the common list.
 */
public class SearchDrugsActivity extends BaseActivity {

    /**
     * Sent as pagenum while page is always "1", so each search asks only for the first page of up
     * to this many rows.
     */
    private static final String PAGE_NUM = "20";

    private EditText etSearch;
    private TextView tvNoData;
    private ListView lvDrugs;
    /**
     * Final and handed to the adapter in setViews, so it is cleared and refilled in place and
     * never replaced; a new list would not reach the adapter.
     */
    private final List<DrugList> drugLists = new ArrayList<>();
    private DrugsListAdapter drugsListAdapter;
    private RequestQueue requestQueue;
    private Gson gson;
    private String cat_id;
    private String doctor_id;
    /**
     * Key under which each add request's Disposable is registered, so that onDestroy can cancel
     * all of them with one cancelDispose call.
     */
    private final Object addToUsedObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_drugs);

        Intent intent = getIntent();
        cat_id = intent.getStringExtra("cat_id");
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // This is null when no doctor_id was stored; JSONObject.put with a null value then leaves
        // user_id out of the add body.
        doctor_id = sp.getString("doctor_id", null);

        // Built on the application context, so the queue does not keep this activity alive.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // setViews must run first, because setListeners uses etSearch and drugsListAdapter, which
        // it creates.
        setViews();
        setListeners();
    }

    private void setViews() {
        TextView tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitle.setText("搜索药品");
        etSearch = findViewById(R.id.et_search);
        tvNoData = findViewById(R.id.tv_no_data);
        lvDrugs = findViewById(R.id.lv_drugs_list);
        drugsListAdapter = new DrugsListAdapter(this, drugLists);
        lvDrugs.setAdapter(drugsListAdapter);
    }

    private void setListeners() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        // The keyboard's search key runs the same search as the button. Returning true consumes
        // it; any other action returns false and gets the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        // The adapter reports a row index into drugLists, its own backing list, so the index
        // always matches the row that was tapped.
        drugsListAdapter.setOnItemClickListener(i -> addToUsed(drugLists.get(i)));
    }

    /**
     * POSTs goods.php?act=goods_list&cat_id= with the keyword; code 1 and data[] give the rows,
     * which replace the earlier results.
     */
    private void search() {
        // Trimmed, so input of only spaces counts as empty: a toast is shown and no request is
        // sent.
        String keyword = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.toastShortMessage("请输入药品名称");
            return;
        }
        // cat_id goes in the URL; the keyword and the paging values travel in the POST body from
        // getParams.
        String url = HttpURl.getDrugsList("goods_list", cat_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // The list is cleared before the code is checked. A reply with a code other than
                // 1, or without data, therefore ends with an empty list and the no-data text
                // shown.
                drugLists.clear();
                if (jsonObject.getInt("code") == 1 && jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned back into JSON text and parsed by Gson into a
                        // DrugList.
                        drugLists.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), DrugList.class));
                    }
                }
                drugsListAdapter.notifyDataSetChanged();
                tvNoData.setVisibility(drugLists.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                // A reply that is not valid JSON fails in the JSONObject constructor, before the
                // clear, so the earlier rows stay on screen.
                e.printStackTrace();
            }
        }, volleyError -> ToastUtil.toastShortMessage("搜索失败，请稍后再试")) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs form-encoded as the POST body.
                Map<String, String> maps = new HashMap<>();
                maps.put("keyword", keyword);
                maps.put("page", "1");
                maps.put("pagenum", PAGE_NUM);
                return maps;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addToUsed(DrugList drugList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", doctor_id);
            jsonObject.put("goods_id", drugList.getGoods_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().addDrug(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.toastLongMessage("添加成功");
                // Changes the DrugList object the adapter is already showing, so the row shows it
                // as added without another search.
                drugList.setAdd(true);
                drugsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int error, String msg) {
                // Shows the message RxNet passes on failure; the row stays unmarked.
                ToastUtil.toastLongMessage(msg);
            }
        });
        addDispose(addToUsedObj, disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending add requests are cancelled, so their callbacks do not update the adapter after
        // the screen is gone.
        cancelDispose(addToUsedObj);
    }
}
