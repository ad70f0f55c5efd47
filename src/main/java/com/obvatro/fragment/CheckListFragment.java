/*
 * Paged list of a patient's check records for the current doctor. Each visible event resets paging
 * to page 1 and loads it, and the adapter's load-more callback fetches the next page with the same
 * query. refreshAdapter replaces rows on page 1 and appends afterwards, ends load-more once a page
 * comes back short, and advances the page counter only after a successful response. Tapping a
 * row's child view opens CheckPreviewActivity with that record as an extra.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvatro.R;
import com.obvatro.adapter.CheckRecordAdapter;
import com.obvatro.controller.CheckPreviewActivity;
import com.obvatro.entity.CheckRecordEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
	private View view;
	private Object getCheckRecordObj = new Object();
	/**
	 * Taken from the "act" argument, defaulting to 0 when absent.
	 */
	private int act;
	private CheckRecordAdapter checkRecordAdapter;
	/**
	 * Rows per request; a response shorter than this is treated as the last page.
	 */
	private static final int PAGE_SIZE = 10;
	private String patientId;
	private PageInfo pageInfo = new PageInfo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_checklist_layout, container, false);
		getIntentData();
		initView();
		setListener();
		return view;
	}

	private void setListener() {
		checkRecordAdapter.setOnItemChildClickListener((adapter, view, position) -> {
			CheckRecordEntity.DataBean item = checkRecordAdapter.getItem(position);
			if (item == null) {
				return;
			}
			// Only the row's child views lead here; plain row clicks have no listener in this
			// fragment.
			Intent intent = new Intent(requireActivity(), CheckPreviewActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
		});
	}

	@Override
	public void onSupportVisible() {
		super.onSupportVisible();
		// Restarting at page 1 makes the first response replace whatever rows were shown before.
		pageInfo.reset();
		getData();
	}

	private void getData() {
		// act 0 requests "checkValid" records; any other value requests "check".
		String type = act == 0 ? "checkValid" : "check";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("doctorId", Utils.getUserId(requireContext()));
			// 1-based page from PageInfo; load-more calls reuse the current value.
			jsonObject.put("pageIndex", pageInfo.page);
			jsonObject.put("pageSize", PAGE_SIZE);
			jsonObject.put("patientId", patientId);
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Disposable disposable = RxNet.request(ApiManager.getInstance().getCheckRecord(getRequestBody(jsonObject)), new RxNetCallBack<List<CheckRecordEntity.DataBean>>() {
			@Override
			public void onSuccess(List<CheckRecordEntity.DataBean> dataBeans) {
				refreshAdapter(dataBeans);
			}

			@Override
			public void onFailure(int code, String msg) {
				refreshAdapter(null);
			}
		});
		addDispose(getCheckRecordObj, disposable);
	}

	private void refreshAdapter(List<CheckRecordEntity.DataBean> data) {
		// Load-more is re-enabled on every response, success or failure.
		checkRecordAdapter.setEnableLoadMore(true);
		if (data != null) {
			// Example: 23 records with a page size of 10 arrive as 10, 10 and 3 rows; the first
			// replaces, the next two append, the 3-row page is short and ends load-more, and the
			// counter finishes at 4.
			if (pageInfo.isFirstPage()) {
				checkRecordAdapter.setNewData(data);
			} else {
				checkRecordAdapter.addData(data);
			}
			if (data.size() < PAGE_SIZE) {
				//不够一页时结束加载更多，且不显示没有更多数据布局
				checkRecordAdapter.loadMoreEnd(true);
			} else {
				checkRecordAdapter.loadMoreComplete();
			}
			// Advancing only on success means the next load-more asks for the following page; with
			// exactly 20 records the third request returns 0 rows, which appends nothing and ends
			// load-more.
			pageInfo.nextPage();
		} else {
			// A failure shows the load-more failure. The page stays the same, so a retry asks for
			// it again; only a failed first page clears the rows, a later one keeps those loaded.
			if (pageInfo.isFirstPage()) {
				checkRecordAdapter.setNewData(null);
			}
			checkRecordAdapter.setEnableLoadMore(true);
			checkRecordAdapter.loadMoreFail();
		}

	}

	private void initView() {
		RecyclerView rvCheck = view.findViewById(R.id.rv_check);
		rvCheck.setLayoutManager(new LinearLayoutManager(requireContext()));
		checkRecordAdapter = new CheckRecordAdapter(R.layout.item_prescription_record2, null);
		// Binds load-more to this RecyclerView so scrolling near the end calls
		// onLoadMoreRequested.
		checkRecordAdapter.setOnLoadMoreListener(this, rvCheck);
		rvCheck.setAdapter(checkRecordAdapter);
		View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout, null, false);
		checkRecordAdapter.setEmptyView(emptyView);
	}

	private void getIntentData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			act = arguments.getInt("act", 0);
			patientId = arguments.getString("patientId");
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// Uses the page already advanced by the last successful response.
		getData();
	}

	/**
	 * Page counter starting at 1; isFirstPage decides between replacing and appending rows.
	 */
	private static class PageInfo {
		int page = 1;

		void nextPage() {
			page += 1;
		}

		void reset() {
			page = 1;
		}

		boolean isFirstPage() {
			return page == 1;
		}
	}
}
