/*
 * Shows the logged-in doctor's pending prescriptions as a paged list with pull-to-refresh, and
 * opens the prescribing screen for a tapped row. onResume and the swipe gesture reset the page
 * counter to 1 and fetch. The adapter's load-more callback fetches the next page using the same
 * counter. Every response, success or failure, goes through refreshAdapter, which advances the
 * counter only on success, so a failed page is requested again. Request subscriptions are stored
 * under one key object, and onDestroy passes that key to cancelDispose.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.PendingPrescriptionAdapter;
import com.obvatro.entity.PendingPrescription;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingPrescriptionActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Sent as pageSize and also used as the end-of-data test: a page with fewer rows than this
     * stops load-more.
     */
    private static final int PAGE_SIZE = 15;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private ImageView backView;
    private PendingPrescriptionAdapter pendingPrescriptionAdapter;
    /**
     * One-based index of the page the next request asks for.
     */
    private PageInfo pageInfo = new PageInfo();
    /**
     * Serves only as the grouping key passed to addDispose and cancelDispose for this screen's
     * requests.
     */
    private Object getPendingPrescriptionObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_prescription);
        setView();
        setListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getPendingPrescriptionObj);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from PrescribeActivity reloads the list from page
        // 1; the spinner is turned off again in refreshAdapter.
        swipeLayout.setRefreshing(true);
        pageInfo.reset();
        getPendingPrescriptionList2();
    }

    private void setListener() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        backView.setOnClickListener((v) -> onBackPressedSupport());
        // getItem can return null for a position with no data row, so the tap is ignored in that
        // case.
        pendingPrescriptionAdapter.setOnItemClickListener((adapter, view, position) -> {
            PendingPrescription.Item item = pendingPrescriptionAdapter.getItem(position);
            if (item == null) {
                return;
            }
            Log.i("kenshin", "open pending prescription: " + item);
            Intent intent = new Intent(this, PrescribeActivity.class);
            intent.putExtra("order_id", item.order_id);
            intent.putExtra("patient_id", item.user_id);
            intent.putExtra("isGone", true);
            startActivity(intent);
        });
        swipeLayout.setOnRefreshListener(() -> {
            // Load-more is turned back on because a short page earlier may have ended it.
            pendingPrescriptionAdapter.setEnableLoadMore(true);
            pageInfo.reset();
            getPendingPrescriptionList2();
        });
    }

    private void setView() {
        recyclerView = findViewById(R.id.recyclerView);
        swipeLayout = findViewById(R.id.swipe_layout);
        backView = findViewById(R.id.backView);
        TextView tvTitle = findViewById(R.id.tv_top_title);
        tvTitle.setText("待开处方列表");

        // The adapter starts with no rows, so the empty view set below shows until the first page
        // arrives.
        pendingPrescriptionAdapter = new PendingPrescriptionAdapter(R.layout.pending_presription_item, null);
        pendingPrescriptionAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(pendingPrescriptionAdapter);
        View empty = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);
        pendingPrescriptionAdapter.setEmptyView(empty);
    }

    //旧版接口：只构建请求，未加入请求队列
    private void getPendingPrescriptionList() {
        StringRequest pendingRequest = new StringRequest(Request.Method.POST,
                "https://api.example/app_api/chufang.php",
                response -> {
                    try {
                        Log.e("待开处方：=", response);
                        Gson gson = new Gson();
                        PendingPrescription pendingPrescription = gson.fromJson(response, PendingPrescription.class);
                        if (pendingPrescription.code == 200) {
                            pendingPrescriptionAdapter.setNewData(pendingPrescription.data);
                        }
                    }catch (Exception e){
                        Log.i("kenshin", "JSONException", e);
                    }
                }, error -> Log.d("kenshin", "onErrorResponse = " + error.toString())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("act", "dai_chufang");
                String doctor_id = getSharedPreferences("login", MODE_PRIVATE).getString("doctor_id", "");
                params.put("doctor_id", doctor_id);
                return params;
            }
        };
    }

    private void getPendingPrescriptionList2() {
        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whichever
            // fields were already put.
            json.put("doctor_id", Utils.getUserId(this));
            json.put("pageIndex", pageInfo.page);
            json.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getPendingPrescription(getRequestBody(json)), new RxNetCallBack<List<PendingPrescription.Item>>() {
            @Override
            public void onSuccess(List<PendingPrescription.Item> result) {
                refreshAdapter(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshAdapter(null);
            }
        });
        // Stored under the screen's key object, so cancelDispose in onDestroy covers this request.
        addDispose(getPendingPrescriptionObj, disposable);
    }

    /**
     * A null result means the request failed. Example: page 1 returns 15 rows, so the data is
     * replaced, load-more completes and page becomes 2. Page 2 then returns 4 rows, so they are
     * appended, load-more ends and page becomes 3.
     */
    private void refreshAdapter(List<PendingPrescription.Item> result) {
        swipeLayout.setRefreshing(false);
        pendingPrescriptionAdapter.setEnableLoadMore(true);
        if (result != null) {
            if (pageInfo.isFirstPage()) {
                pendingPrescriptionAdapter.setNewData(result);
            } else {
                pendingPrescriptionAdapter.addData(result);
            }
            // A page of exactly PAGE_SIZE rows leaves load-more open, so one more request is made;
            // if it returns an empty list, that list is below 15 and ends load-more.
            if (result.size() < PAGE_SIZE) {
                pendingPrescriptionAdapter.loadMoreEnd(true);
            } else {
                pendingPrescriptionAdapter.loadMoreComplete();
            }
            // Advanced only after success, so the next load-more asks for the following page.
            pageInfo.nextPage();
        } else {
            // A failed first page clears the list; a failed later page keeps the rows already
            // shown. Load-more is marked failed.
            if (pageInfo.isFirstPage()) {
                pendingPrescriptionAdapter.setNewData(null);
            }
            pendingPrescriptionAdapter.setEnableLoadMore(true);
            pendingPrescriptionAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is not reset here, so this asks for the page after the last one that loaded.
        getPendingPrescriptionList2();
    }

    /**
     * isFirstPage decides whether a response replaces the adapter's data or is appended to it.
     */
    private static class PageInfo{
        int page = 1;

        void nextPage(){
            page ++;
        }

        void reset(){
            page = 1;
        }

        boolean isFirstPage(){
            return page == 1;
        }
    }
}
