/*
 * Lists reports for the signed-in doctor in pages of ten, with an optional filter by user name.
 * search resets the page to 1, remembers the name and calls getData. getData posts a JSON body and
 * passes the answer to refreshAdapter. The adapter's load-more callback calls getData with the
 * remembered name to fetch the next page. PageInfo is the shared page counter: refreshAdapter
 * replaces the rows on page 1, appends them on later pages, and then advances the counter. Each
 * resume reloads from page 1 with no filter, and a tapped report is passed whole to
 * ReportDetailActivity.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.ReportAdapter;
import com.obvatro.entity.ReportEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Rows asked for per page. A page with fewer rows than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;
    private QMUIRoundButton btnSearch;
    private EditText etSearch;
    private ReportAdapter reportAdapter;
    private String title;
    /**
     * Supplies the pageIndex field. It starts at 1, search resets it, and refreshAdapter advances
     * it after each non-null page.
     */
    private PageInfo pageInfo = new PageInfo();
    /**
     * The name of the current search ("" for none), kept so later pages use the same filter.
     */
    private String searchName = "";
    /**
     * Key passed to addDispose in getData and to cancelDispose in onDestroy.
     */
    private Object getReportListObj = new Object();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getReportListObj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list_layout);
        Intent intent = getIntent();
        // Title for the top bar. It is null when the extra is absent, and initTopbar then uses a
        // default title.
        if (intent != null)
            title = intent.getStringExtra("title");
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts again from page 1 with an empty name, replacing whatever rows were
        // loaded.
        initData();
    }

    private void initData() {
        search("");
    }

    private void getData(String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctorId", Utils.getUserId(this));
            // Every list request sends the fixed status value 2.
            jsonObject.put("orderStatus", 2);
            jsonObject.put("pageIndex", pageInfo.page);
            jsonObject.put("pageSize", PAGE_SIZE);
            // An empty string when no filter is set.
            jsonObject.put("userName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getReportList(getRequestBody(jsonObject)), new RxNetCallBack<List<ReportEntity.DataBean>>() {
            @Override
            public void onSuccess(List<ReportEntity.DataBean> data) {
                refreshAdapter(data);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        addDispose(getReportListObj, disposable);
    }

    private void refreshAdapter(List<ReportEntity.DataBean> list) {
        // Load-more is switched back on after every answer, in both branches below.
        reportAdapter.setEnableLoadMore(true);
        if (list != null) {
            // Page 1 replaces the rows and later pages append. For example, page 1 brings 10 rows,
            // the counter moves to 2, and the next load appends to those 10.
            if (pageInfo.isFirstPage())
                reportAdapter.setNewData(list);
            else
                reportAdapter.addData(list);

            // For example, 10 rows calls loadMoreComplete, so the adapter may ask for more. 7 rows
            // calls loadMoreEnd(true), so no further pages are requested.
            if (list.size() < PAGE_SIZE)
                reportAdapter.loadMoreEnd(true);
            else
                reportAdapter.loadMoreComplete();
            // The counter advances even after the last, short page; the next search resets it.
            pageInfo.nextPage();
        } else {
            // A null list clears every row, including earlier pages, and marks load-more as
            // failed.
            reportAdapter.setNewData(null);
            reportAdapter.setEnableLoadMore(true);
            reportAdapter.loadMoreFail();
        }
    }

    private void initEvent() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search button is enabled only while the field has text. Clearing the field
                // reloads the unfiltered list at once.
                if (!TextUtils.isEmpty(s)) {
                    btnSearch.setEnabled(true);
                } else {
                    btnSearch.setEnabled(false);
                    search("");
                }
            }
        });

        // The keyboard search action hides the keyboard and searches only when the field has text.
        // Returning false leaves the event to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String s = etSearch.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    QMUIKeyboardHelper.hideKeyboard(btnSearch);
                    search(s);
                }
            }
            return false;
        });

        btnSearch.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            QMUIKeyboardHelper.hideKeyboard(btnSearch);
            String s = etSearch.getText().toString();
            // The button searches with the field text as typed, not trimmed. With an empty field
            // it reloads the unfiltered list.
            search(s);
        });

        reportAdapter.setOnItemClickListener((adapter, view, position) -> {
            ReportEntity.DataBean item = reportAdapter.getItem(position);
            if (item == null) return;

            Intent intent = new Intent(ReportListActivity.this, ReportDetailActivity.class);
            // The whole DataBean goes as a Serializable extra, which ReportDetailActivity reads
            // back under "item".
            intent.putExtra("item", item);
            startActivity(intent);
        });
    }

    /**
     * Order matters: the name is stored and the page reset before getData reads pageInfo.page, so
     * the request asks for page 1 of the new filter.
     */
    private void search(String name) {
        searchName = name;
        pageInfo.reset();
        getData(name);
    }

    private void initView() {
        initTopbar();
        QMUILinearLayout linearLayout = findViewById(R.id.ll_search);
        btnSearch = findViewById(R.id.btn_search);
        etSearch = findViewById(R.id.et_search);

        // Rounds the search box with a 44dp corner radius, converted to pixels.
        linearLayout.setRadius(QMUIDisplayHelper.dpToPx(44));
        btnSearch.setChangeAlphaWhenPress(true);
        btnSearch.setChangeAlphaWhenDisable(true);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        reportAdapter = new ReportAdapter(R.layout.item_report_layout, null);
        // Registers this activity's onLoadMoreRequested as the load-more callback for this
        // RecyclerView.
        reportAdapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(reportAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);
        reportAdapter.setEmptyView(view);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        if (!TextUtils.isEmpty(title))
            mTopBar.setTitle(title);
        else
            mTopBar.setTitle("问诊列表");
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    @Override
    public void onLoadMoreRequested() {
        // Subsequent pages keep the name of the search that loaded page 1.
        getData(searchName);
    }

    /**
     * 1-based page counter shared by three methods: getData reads it, refreshAdapter checks for
     * the first page and advances it, and search resets it.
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
