/*
 * Lists the drugs of one category, twenty rows a page, and loads more as the user scrolls.
 * getDrugsListData posts the page number and page size with Volley, appends each parsed DrugList
 * to drugLists and refreshes the adapter. The scroll listener raises page when scrolling stops at
 * the bottom, while the isLoading and isLastPage flags keep requests one at a time and end them
 * after a short page. A row tap opens DrugDetailsActivity with that row's goods_id, and the
 * adapter's own item callback sends an add request through RxNet, marking the row as added on
 * success.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsListView;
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
import com.obvatro.tool.RequestManager;
import com.obvatro.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugsListActivity extends BaseActivity {

    private ListView lvDrugsList;
    /**
     * Shared by the adapter and every page reply: pages are appended in the order they arrive, and
     * row positions index straight into this list.
     */
    private List<DrugList> drugLists = new ArrayList<>();
    private DrugsListAdapter drugsListAdapter;

    private ImageView ivBack_MedicalRecords;
    private ImageView ivSearchDrugs;
    private TextView tvTopTitle;
    private RequestQueue requestQueue;
    /**
     * A scratch field, overwritten for each row parsed; the list keeps the objects.
     */
    private DrugList drugList;
    private Gson gson;
    private String cat_id;
    private String doctor_id;
    private String count;
    /**
     * Set by onScroll and read once scrolling stops.
     */
    private boolean isBottom;
    // isLoading: a page is on the way; isLastPage: a page came back short of 20 rows, the last one.
    private boolean isLoading, isLastPage;
    /**
     * Starts at 1; it is raised before each further request and lowered again if that request
     * fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_list);

        Intent intent = getIntent();
        cat_id = intent.getStringExtra("cat_id");
        count = intent.getStringExtra("count");

        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // Null when no doctor_id was saved under "login"; add requests use it as user_id.
        doctor_id = sp.getString("doctor_id", null);

        RequestManager.initVolley(getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        setViews();
        setListeners();

        // setAdapter runs right after this, still inside onCreate, and Volley delivers replies
        // later on the main thread, so drugsListAdapter is already set when the callback uses it.
        getDrugsListData();
        setAdapter();

    }

    private void getDrugsListData() {
        String url = HttpURl.getDrugsList("goods_list", cat_id);
        isLoading = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, s -> {
            isLoading = false;
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                Log.e("list:", jsonObject.toString());
                if (code == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Example: a page of 20 rows keeps paging on, while a page of 7 sets
                    // isLastPage and later stops at the bottom ask for nothing more.
                    isLastPage = jsonArray.length() < 20;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        drugList = gson.fromJson(jsonArray.getJSONObject(i).toString(), DrugList.class);
                        drugLists.add(drugList);
                    }
                    // Rows are only appended; nothing here clears drugLists, so the pages pile up
                    // in order.
                    drugsListAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            // The page did not come: the counter steps back, so the next stop at the bottom asks
            // for it again.
            isLoading = false;
            // Example: a stop at the bottom of page 2 sets page to 3; if that request fails, page
            // goes back to 2, and the next idle stop raises it to 3 again.
            page--;
            ToastUtil.toastShortMessage("加载失败，请稍后再试");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                maps.put("page", page + "");
                maps.put("pagenum", "20");
                return maps;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void setViews() {
        lvDrugsList = (ListView) findViewById(R.id.lv_drugs_list);
        ivBack_MedicalRecords = (ImageView) findViewById(R.id.iv_back_medicalrecords);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText("药品列表");
        ivSearchDrugs = (ImageView) findViewById(R.id.iv_search_drugs);

    }

    private void setListeners() {
        lvDrugsList.setOnItemClickListener((adapterView, view, position, l) -> {
            Intent intent = new Intent(this, DrugDetailsActivity.class);
            intent.putExtra("goods_id", drugLists.get(position).getGoods_id());
            Log.e("点击药品：", drugLists.get(position).toString());
            startActivity(intent);
        });

        ivBack_MedicalRecords.setOnClickListener(v -> finish());

        lvDrugsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The next page is requested only once scrolling has stopped with the last row
                // visible, none is on the way and the last page has not come yet.
                if (i == SCROLL_STATE_IDLE) {
                    if (isBottom && !isLoading && !isLastPage) {
                        page++;
                        getDrugsListData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible row, i1 the count of visible rows and i2 the total. With
                // 20 rows, first row 15 and 5 visible, 15 + 5 = 20 marks the bottom. An empty list
                // gives 0 + 0 = 0, so it counts as the bottom too.
                if (i + i1 == i2) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }
        });

        ivSearchDrugs.setOnClickListener(v -> {
            Intent intent = new Intent(this,SearchDrugsActivity.class);
            intent.putExtra("cat_id",cat_id);
            startActivity(intent);
        });
    }

    private void setAdapter() {
        drugsListAdapter = new DrugsListAdapter(this, drugLists);
        lvDrugsList.setAdapter(drugsListAdapter);
        // This is apart from the row tap set in setListeners: the adapter reports an index i from
        // its own control, and that row goes to addToUsed.
        drugsListAdapter.setOnItemClickListener(i -> addToUsed(drugLists.get(i)));
    }

    private Object addToUsedObj = new Object();

    /**
     * Sends user_id and goods_id as a request body through ApiManager.addDrug. On success it flags
     * the row as added and redraws the list, so the adapter can show the new state; on failure it
     * toasts the server's message.
     */
    private void addToUsed(DrugList drugList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",doctor_id);
            jsonObject.put("goods_id", drugList.getGoods_id());
        }catch (JSONException e){
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().addDrug(getRequestBody(jsonObject)), new RxNetCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                ToastUtil.toastLongMessage("添加成功");
                drugList.setAdd(true);
                drugsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int error, String msg) {
                ToastUtil.toastLongMessage(msg);
            }
        });
        // The disposable is stored under addToUsedObj, the same key onDestroy passes to
        // cancelDispose.
        addDispose(addToUsedObj,disposable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(addToUsedObj);
        requestQueue.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen here, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
