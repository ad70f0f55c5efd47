/*
 * Lists drug categories for the signed-in doctor and opens DrugsListActivity for a tapped one. The
 * doctor id is read from the "login" preferences when the view is created, and the category
 * request, sent with Volley, runs once in onLazyInitView. A code of 1 in the response refills the
 * drugClasses list that the adapter holds, so notifying the adapter shows the new rows.
 */
package com.obvatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.adapter.DrugsClassAdapter;
import com.obvatro.controller.DrugsListActivity;
import com.obvatro.entity.DrugClass;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugsRecommendedFragment extends BaseFragment {

	private RequestQueue requestQueue;
	private String id;
	private ListView lvDrugsClass;
	private DrugsClassAdapter drugsClassAdapter;
	private List<DrugClass> drugClasses = new ArrayList<>();
	private DrugClass drugClass;
	Gson gson;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_drugs, null);
		// Null when no "doctor_id" was saved; it is passed to the URL builder as it is.
		id = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("doctor_id", null);

		setViews();

		// Built on the application context, so queued requests refer to it rather than to the
		// activity.
		requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		gson = new Gson();
		setAdapter();
		setListener();

		return view;
	}

	private void setViews() {
		lvDrugsClass = view.findViewById(R.id.lv_drugs_class);
	}

	@Override
	public void onLazyInitView(Bundle savedInstanceState) {
		super.onLazyInitView(savedInstanceState);
		// 获取列表数据
		getDataList();
	}

	private void getDataList() {
		String url = HttpURl.getDrugsClass("cat_index", id);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				// Any other code leaves the previous rows untouched, and the error listener is
				// empty, so a failed request does the same.
				if (code == 1) {

					JSONArray data = jsonObject.getJSONArray("data");

					// Cleared only after the data array has been read, so a response without one
					// keeps the old rows.
					drugClasses.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject dataIn = data.getJSONObject(i);
						// Each entry is turned back into text and mapped by Gson onto DrugClass
						// fields.
						drugClass = gson.fromJson(dataIn.toString(), DrugClass.class);
						drugClasses.add(drugClass);
					}

					drugsClassAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, error -> {});

		requestQueue.add(stringRequest);
	}

	private void setAdapter() {
		drugsClassAdapter = new DrugsClassAdapter(getActivity(), drugClasses);
		lvDrugsClass.setAdapter(drugsClassAdapter);
	}

	private void setListener() {
		lvDrugsClass.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(getActivity(), DrugsListActivity.class);
			// position indexes drugClasses directly because the adapter shows that same list in
			// order.
			intent.putExtra("cat_id", drugClasses.get(position).getCat_id());
			intent.putExtra("count", drugClasses.get(position).getCount());
			startActivity(intent);
		});
	}
}
