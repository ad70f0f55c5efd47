/*
 * Two-level check picker: a parent list of check categories and a child list of check items for
 * one patient. Each time the fragment becomes visible it loads the categories and then the items.
 * Tapping a category stores its id in pid and reloads the items, and a name posted on the
 * "SEARCH_CHECK" bus reloads them filtered by that name. Items already in
 * OpenInspectionActivity.dataBeans get status 1, and tapping an item marks it and posts it on
 * "POST_CHECK_ITEM". Both request kinds are tracked under their own tag objects and cancelled in
 * onDestroyView.
 */
package com.obvatro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obvatro.R;
import com.obvatro.adapter.CheckAdapter;
import com.obvatro.adapter.ChildCheckAdapter;
import com.obvatro.adapter.NewCheckAdapter;
import com.obvatro.adapter.NewChildCheckAdapter;
import com.obvatro.controller.OpenInspectionActivity;
import com.obvatro.entity.CheckEntity;
import com.obvatro.entity.NewCheckKindListEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFragment extends BaseFragment {
	private View view;
	private String type;
	private String pid, patientId;
	private NewCheckAdapter newCheckAdapter;
	private ChildCheckAdapter childCheckAdapter;
	private NewChildCheckAdapter newChildCheckAdapter;
	/**
	 * Distinct objects used only as tags, keeping the two request kinds apart in the dispose
	 * manager.
	 */
	private Object getCheckListObj = new Object();
	private Object getChildCheckObj = new Object();
	private String TYPE;
	/**
	 * Scratch reference reused by deDuplication for the item being compared.
	 */
	private NewCheckKindListEntity.DataBean dataBean;
	private CheckAdapter checkAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_check_layout, container, false);
		getIntentData();
		initView();
		setListener();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops callbacks from reaching adapters whose RecyclerViews are gone.
		cancelDispose(getCheckListObj);
		cancelDispose(getChildCheckObj);
	}

	private void getIntentData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			type = arguments.getString("type");
			TYPE = arguments.getString("TYPE");
			patientId = arguments.getString("patientId");
			Log.e("TAG", "type: " + type);
			Log.e("TAG", "TYPE: " + TYPE);
			Log.e("TAG", "patientId: " + patientId);
		}

	}

	@Override
	public void onLazyInitView(Bundle savedInstanceState) {
		super.onLazyInitView(savedInstanceState);
		// Registered in onLazyInitView, which Fragmentation runs once, so one observer is added;
		// the view lifecycle owner removes it when the view is destroyed.
		observerSearchEvent();
	}

	private void observerSearchEvent() {
		LiveEventBus.get("SEARCH_CHECK", String.class).observe(getViewLifecycleOwner(), name -> {
			getChildCheck(name);
		});
	}

	@Override
	public void onSupportVisible() {
		super.onSupportVisible();
		// Runs on every return to visibility, so categories and items are fetched again each time.
		initData();
	}

	private void initData() {
		getData();
	}

	private void getData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// level "1" asks for the top-level categories; type comes from the fragment arguments.
			jsonObject.put("level", "1");
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Disposable disposable = RxNet.request(ApiManager.getInstance().getCheckList(getRequestBody(jsonObject)), new RxNetCallBack<List<CheckEntity.DataBean>>() {
			@Override
			public void onSuccess(List<CheckEntity.DataBean> dataBeans) {
				checkAdapter.setNewData(dataBeans);
				// Items load only when at least one category came back; name is null so no name
				// filter is sent, and pid is whatever category was last tapped (null before any
				// tap).
				if (dataBeans != null && dataBeans.size() > 0) {
					getChildCheck(null);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtil.toastShortMessage(msg);
			}
		});
		addDispose(getCheckListObj, disposable);
	}

	private void getChildCheck(String name) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Both ids are sent as integers, so the user id and the patientId argument must be
			// numeric strings.
			jsonObject.put("doctorId", Integer.parseInt(Utils.getUserId(getContext())));
			jsonObject.put("flag", TYPE);
			jsonObject.put("patientId", Integer.parseInt(patientId));
			jsonObject.put("pid", pid);
			jsonObject.put("type", type);
			// Null and empty names both skip the name field, so the category click's empty string
			// and the initial null load send the same unfiltered query.
			if (!TextUtils.isEmpty(name)) {
				jsonObject.put("name", name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Disposable disposable = RxNet.request(ApiManager.getInstance().getCheckKindList(getRequestBody(jsonObject)), new RxNetCallBack<List<NewCheckKindListEntity.DataBean>>() {
			@Override
			public void onSuccess(List<NewCheckKindListEntity.DataBean> dataBeans) {
				Log.e("TAG", "onSuccess: " + dataBeans.size());
				// The new list goes into the adapter first; deDuplication then changes status on
				// those same objects and redraws.
				newChildCheckAdapter.setNewData(dataBeans);
				deDuplication(dataBeans);
			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtil.toastShortMessage(msg);
			}
		});
		addDispose(getChildCheckObj, disposable);
	}

	/**
	 * Marks each returned item whose id matches any entry in OpenInspectionActivity.dataBeans with
	 * status 1; unmatched items keep the status they arrived with. Example: returned ids 3, 5, 7
	 * and stored ids 5, 9 give status 1 to item 5 only.
	 */
	private void deDuplication(List<NewCheckKindListEntity.DataBean> data) {
		if (data == null || data.size() <= 0) {
			return;
		}
		// Nothing stored means nothing to mark, so the adapter is not redrawn.
		if (OpenInspectionActivity.dataBeans.isEmpty()) return;
		for (int i = 0; i < data.size(); i++) {
			dataBean = data.get(i);
			for (int j = 0; j < OpenInspectionActivity.dataBeans.size(); j++) {
				NewCheckKindListEntity.DataBean bean = OpenInspectionActivity.dataBeans.get(j);
				if (dataBean.getId() == bean.getId()) {
					dataBean.setStatus(1);
				}
			}
		}
		newChildCheckAdapter.notifyDataSetChanged();
	}

	private void initView() {
		initRecyclerView();
	}

	private void initRecyclerView() {
		RecyclerView rvCheckParent = view.findViewById(R.id.rv_check_parent);
		rvCheckParent.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
		rvCheckParent.setAdapter(checkAdapter = new CheckAdapter(R.layout.item_check_parent_layout, null));
		RecyclerView rvCheckChild = view.findViewById(R.id.rv_check_child);
		rvCheckChild.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
		rvCheckChild.setAdapter(newChildCheckAdapter = new NewChildCheckAdapter(R.layout.item_child_check_layout, null));
		View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout, null, false);
		// Shown in the item list when a query returns no items.
		newChildCheckAdapter.setEmptyView(emptyView);
	}

	private void setListener() {

		checkAdapter.setOnItemClickListener((adapter, view, position) -> {
			// The category id becomes the pid string sent with every later item request, searches
			// included.
			pid = checkAdapter.getItem(position).getId() + "";
			Log.e("TAG", "pid: " + pid);
			checkAdapter.setDefSelect(position);
			getChildCheck("");
		});
		newChildCheckAdapter.setOnItemChildClickListener((adapter, view, position) -> {
			NewCheckKindListEntity.DataBean item = newChildCheckAdapter.getItem(position);
			if (item == null) return;
			// The status is set on the adapter's own object, so the mark lasts until the next item
			// load replaces the list.
			item.setStatus(1);
			newChildCheckAdapter.notifyItemChanged(position);
			LiveEventBus.get("POST_CHECK_ITEM", NewCheckKindListEntity.DataBean.class).post(item);
		});
	}
}
