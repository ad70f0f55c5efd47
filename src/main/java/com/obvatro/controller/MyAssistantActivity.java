/*
 * Lists the logged-in doctor's assistants in pages of ten, each fetched by requestData with the
 * stored doctor id, the current page index and the page size. Pull-to-refresh resets the page
 * counter to 1 and turns load-more off while it runs; reaching the list end calls
 * onLoadMoreRequested for the next page. Both success and failure go through refreshAdapter, which
 * replaces rows for page 1, appends them for later pages, and advances the counter only on
 * success. Requests are registered under requestObj so onDestroy can cancel them.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvatro.R;
import com.obvatro.adapter.AssistantAdapter;
import com.obvatro.entity.AssistantEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAssistantActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout swipeLayout;
    private String doctorId;

    /**
     * Holds the 1-based index of the page the next request will ask for.
     */
    private PageInfo pageInfo = new PageInfo();

    private AssistantAdapter assistantAdapter;
    private static final int PAGE_SIZE = 10;
    /**
     * Key object that groups this screen's disposables for addDispose and cancelDispose.
     */
    private Object requestObj = new Object();

    private static class PageInfo{
        int page = 1;

        void nextPage(){
            page++;
        }

        void reset(){
            page = 1;
        }

        boolean isFirstPage(){
            return page == 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_assistant_layout);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        //设置下拉刷新监听器
        swipeLayout.setOnRefreshListener(()->{
            assistantAdapter.setEnableLoadMore(false); //下拉刷新后不允许加载更多.
            // Resetting before the request makes it ask for page 1 and makes refreshAdapter treat
            // the reply as a first page, replacing the rows rather than appending.
            pageInfo.reset();
            requestData();
        });
    }

    private void initData() {
        SharedPreferences share = getSharedPreferences("login", Context.MODE_PRIVATE);
        // With no stored id this is null, and org.json drops a key put with a null value, so the
        // body then has no user_id.
        doctorId = share.getString("doctor_id", null);
        //这里手动调用，以显示下拉刷新的头部.
        swipeLayout.setRefreshing(true);
        requestData();
    }

    private void requestData() {
        // For the second page the body is {"user_id": id, "pageIndex": 2, "pageSize": 10}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", doctorId);
            jsonObject.put("pageIndex", pageInfo.page);
            jsonObject.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks go to refreshAdapter; a null model is how a failure is signalled.
        Disposable disposable = RxNet.request(ApiManager.getInstance()
                .getMyAssistant(getRequestBody(jsonObject)),
                new RxNetCallBack<AssistantEntity.DataBean>() {
                    @Override
                    public void onSuccess(AssistantEntity.DataBean model) {
                        refreshAdapter(model);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        refreshAdapter(null);
                    }
                });

        addDispose(requestObj, disposable);
    }

    /**
     * isFirstPage still sees the index that was requested, because nextPage runs only at the end
     * of a successful reply.
     */
    private void refreshAdapter(AssistantEntity.DataBean model) {
        swipeLayout.setRefreshing(false);
        assistantAdapter.setEnableLoadMore(true); //请求结束后就允许加载更多
        if (model != null){
            List<AssistantEntity.DataBean.ListBean> list = model.getList();
            if (pageInfo.isFirstPage()){ //刚进入页面加载第一页时
                assistantAdapter.setNewData(list);
            }else {  //加载更多
                assistantAdapter.addData(list);
            }
            //因为每一页都会有十条item，当item小于十条时，就代表没有更多的数据了
            if (list.size() < PAGE_SIZE){
                // A short page means no more data: 7 rows ends loading, with true hiding the end
                // footer, while 10 rows completes this load and allows the next one.
                assistantAdapter.loadMoreEnd(true); //结束上拉加载更多
            }else {
                assistantAdapter.loadMoreComplete(); //完成本次加载
            }
            // Advancing only here means a failed page is asked for again with the same index.
            pageInfo.nextPage();
        }else {
            // A failed first page shows the empty view; a failed later page keeps the rows
            // already shown.
            if (pageInfo.isFirstPage()) {
                // Clearing the data lets the adapter show the empty view set in initRecyclerView.
                assistantAdapter.setNewData(null);
            }
            assistantAdapter.setEnableLoadMore(true); //重新允许点击加载更多. 网络请求挂了不应该直接让其禁止加载更多
            // Shows the load-more failure footer; a retry calls onLoadMoreRequested, which
            // requests the same page again.
            assistantAdapter.loadMoreFail(); //上拉加载更多时请求失败
        }
    }

    private void initView() {
        initTopbar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        swipeLayout = findViewById(R.id.swipe_layout);
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no data; registering this activity as the load-more listener routes
        // end-of-list events to onLoadMoreRequested.
        assistantAdapter = new AssistantAdapter(R.layout.item_assistant_layout, null);
        assistantAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(assistantAdapter);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);

        assistantAdapter.setEmptyView(emptyView);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this); //设置状态栏透明
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle("我的助理");
        mTopBar.addLeftBackImageButton().setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running, so its callback does not reach the adapter after
        // teardown.
        cancelDispose(requestObj);
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses the page index already advanced by the last successful reply.
        requestData();
    }
}
