/*
 * Pages through the user's saved post-visit advice entries and hands a chosen one back to the
 * caller. Each onResume resets paging to page 1 and reloads, so entries added in
 * EditAdviceActivity appear on return. Scrolling to the end triggers the next page through
 * onLoadMoreRequested. refreshAdapter merges each result, decides whether more pages remain and
 * advances the page counter. Tapping a row posts its text on the POST_ADVICE LiveEventBus channel
 * and closes the screen.
 */
package com.obvatro.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.AdviceAdapter;
import com.obvatro.entity.AdviceEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionAdviceActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * A page that returns fewer than 13 rows is treated as the last one.
     */
    private static final int PAGE_SIZE = 13;

    private AdviceAdapter adviceAdapter;
    private QMUIRoundButton btnAdd;
    /**
     * Tracks the 1-based page number sent as pageIndex.
     */
    private PageInfo pageInfo = new PageInfo();
    private Object getAdviceObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminssion_advice_layout);
        initView();
        initEvent();
    }

    private void initEvent() {
        adviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            AdviceEntity.DataBean.ListBean item = adviceAdapter.getItem(position);
            if (item == null) return;
            String advice = item.getAdvice();
            // Observers of POST_ADVICE receive the advice text, and the screen then closes as if
            // Back had been pressed.
            LiveEventBus.get("POST_ADVICE", String.class).post(advice);
            onBackPressedSupport();
        });
        btnAdd.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            jumpTo(EditAdviceActivity.class, false);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here rebuilds the list from page 1 every time the screen becomes visible,
        // replacing the old rows through setNewData.
        pageInfo.reset();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getAdviceObj);
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utils.getUserId(this));
            jsonObject.put("pageIndex", pageInfo.page);
            jsonObject.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks go through refreshAdapter; a failure passes null.
        Disposable disposable = RxNet.request(ApiManager.getInstance().getAdvices(getRequestBody(jsonObject)), new RxNetCallBack<AdviceEntity.DataBean>() {
            @Override
            public void onSuccess(AdviceEntity.DataBean data) {
                refreshAdapter(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshAdapter(null);
            }
        });
        addDispose(getAdviceObj, disposable);
    }

    private void refreshAdapter(AdviceEntity.DataBean data) {
        adviceAdapter.setEnableLoadMore(true);
        if (data != null) {
            List<AdviceEntity.DataBean.ListBean> datas = data.getList();
            if (pageInfo.isFirstPage()) {
                adviceAdapter.setNewData(datas);
            } else {
                adviceAdapter.addData(datas);
            }
            // With 13 rows per page, a page of 13 leaves load-more open, while a page of 5 ends
            // it; passing true hides the end-of-list footer.
            if (datas.size() < PAGE_SIZE) {
                adviceAdapter.loadMoreEnd(true);
            } else {
                adviceAdapter.loadMoreComplete();
            }
            // The page advances only after a response with data, so a failed load retries the same
            // page; after page 1 succeeds, the next request asks for page 2.
            pageInfo.nextPage();
        } else {
            // A failed first page shows the empty view; a failed later page keeps the rows
            // already shown and marks load-more as failed.
            if (pageInfo.isFirstPage()) {
                adviceAdapter.setNewData(null);
            }
            adviceAdapter.setEnableLoadMore(true);
            adviceAdapter.loadMoreFail();
        }
    }

    private void initView() {
        btnAdd = findViewById(R.id.btn_add);
        initTopbar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adviceAdapter = new AdviceAdapter(R.layout.item_advice_layout, null);
        // Registers this activity as the load-more listener bound to the RecyclerView, which calls
        // onLoadMoreRequested near the end of the list.
        adviceAdapter.setOnLoadMoreListener(this, recyclerView);

        recyclerView.setAdapter(adviceAdapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);
        // The empty view appears whenever the adapter holds no rows, for example after a failed
        // first page.
        adviceAdapter.setEmptyView(emptyView);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        QMUITopBarLayout topBarLayout = findViewById(R.id.topbar);
        topBarLayout.setTitle("诊后建议");

        topBarLayout
                .addLeftBackImageButton()
                .setOnClickListener(v -> onBackPressedSupport());
    }

    @Override
    public void onLoadMoreRequested() {
        getData();
    }

    /**
     * Page counter starting at 1; isFirstPage decides whether results replace the list or are
     * appended.
     */
    private static class PageInfo {
        int page = 1;

        void nextPage() {
            page++;
        }

        void reset() {
            page = 1;
        }

        boolean isFirstPage() {
            return page == 1;
        }
    }
}
