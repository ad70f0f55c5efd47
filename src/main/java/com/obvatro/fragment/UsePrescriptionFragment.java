/*
 * Shows the current doctor's MobanEntity items in a paged list, with buttons to use or delete each
 * one and a button that opens NewPrescriptionActivity. Each time the fragment becomes visible,
 * paging resets and getData requests page 1. refreshAdapter then either replaces or appends the
 * rows and advances the page. Load-more callbacks from the adapter call getData again with the
 * current page. PageInfo is the paging state that getData and refreshAdapter share, and onDestroy
 * cancels the request handles registered under the two key objects.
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
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.MobanAdapter;
import com.obvatro.controller.NewPrescriptionActivity;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.controller.WestPrescriptionActivity;
import com.obvatro.entity.MobanEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsePrescriptionFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Sent as pageSize and also used as the end test: a page of 3 rows allows further loading,
     * while a page of 2 rows ends load-more.
     */
    private static final int PAGE_SIZE = 3;
    private View view;
    private QMUIRoundButton btnNewCF;
    private MobanAdapter mobanAdapter;
    private PageInfo pageInfo = new PageInfo();
    /**
     * This field and deleteItemObj are passed as keys to addDispose and cancelDispose, one for
     * list loads and one for deletes.
     */
    private Object getMobanObj = new Object();
    private Object deleteItemObj = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.use_prescription_layout, container, false);
        initView();
        setListener();
        return view;
    }

    private void setListener() {
        btnNewCF.setOnClickListener(v -> {
            // A tap that DoubleUtils flags as a fast repeat is dropped, so a quick double tap
            // starts the activity only once.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(requireActivity(), NewPrescriptionActivity.class);
            // The patient id comes from a static field of WestPrescriptionActivity and is read at
            // tap time.
            intent.putExtra("patient_id", WestPrescriptionActivity.patientId);
            startActivity(intent);
        });
        mobanAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            MobanEntity.DataBean item = mobanAdapter.getItem(position);
            // A null item is ignored, so the tap does nothing.
            if (item == null) {
                return;
            }
            if (view.getId() == R.id.btn_use) {
                startDetail(item.getMoban_id());
            } else if (view.getId() == R.id.btn_del) {
                deleteItem(item, position);
            }
        });
    }

    private void initView() {
        btnNewCF = view.findViewById(R.id.btn_new_chufang);
        RecyclerView rvMoban = view.findViewById(R.id.rv_moban);
        rvMoban.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts with no data, and rows arrive only through refreshAdapter.
        mobanAdapter = new MobanAdapter(R.layout.item_chuangji_layout, null);
        mobanAdapter.setOnLoadMoreListener(this);
        rvMoban.setAdapter(mobanAdapter);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout, null, false);
        mobanAdapter.setEmptyView(emptyView);
    }

    private void startDetail(int moban_id) {
        Intent intent = new Intent(requireActivity(), PrescribeActivity.class);
        // moban_id is sent as a String under the key template_id.
        intent.putExtra("template_id", String.valueOf(moban_id));
        intent.putExtra("patient_id", WestPrescriptionActivity.patientId);

        startActivity(intent);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Starting again from page 1 makes the next result replace the list rather than append to
        // it.
        pageInfo.reset();
        getData();
    }

    private void getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("doctor_id", Utils.getUserId(requireContext()));
            json.put("yaopin_type", 1);
            // The 1-based page number comes from PageInfo and is advanced only after a successful
            // response.
            json.put("pageIndex", pageInfo.page);
            json.put("pageSize", PAGE_SIZE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getMoban(getRequestBody(json)), new RxNetCallBack<List<MobanEntity.DataBean>>() {
            @Override
            public void onSuccess(List<MobanEntity.DataBean> list) {
                refreshAdapter(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                refreshAdapter(null);
            }
        });
        addDispose(getMobanObj, disposable);
    }

    private void deleteItem(MobanEntity.DataBean item, int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("doctor_id", Utils.getUserId(requireContext()));
            json.put("moban_id", item.getMoban_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().deleteMoban(getRequestBody(json)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Once the server confirms the deletion, the template's row is removed where it is
                // now: an earlier delete or a reload may have moved it since the tap, or dropped it.
                int at = mobanAdapter.getData().indexOf(item);
                // A negative index means the row is no longer in the adapter, and then nothing is
                // removed.
                if (at >= 0) mobanAdapter.remove(at);
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
        addDispose(deleteItemObj, disposable);

    }

    /**
     * Example: page 1 returns 3 rows, so setNewData is called, load-more completes and the page
     * becomes 2. Page 2 then returns 1 row, so it is appended, load-more ends because 1 < 3, and
     * the page becomes 3.
     */
    private void refreshAdapter(List<MobanEntity.DataBean> list) {
        mobanAdapter.setEnableLoadMore(true);
        if (list != null) {
            if (pageInfo.isFirstPage()) {
                mobanAdapter.setNewData(list);
            } else {
                mobanAdapter.addData(list);
            }
            if (list.size() < PAGE_SIZE) {
                mobanAdapter.loadMoreEnd(true);
            } else {
                mobanAdapter.loadMoreComplete();
            }
            // The page advances only on success, so after a failure the next load-more asks for
            // the same pageIndex again.
            pageInfo.nextPage();
        } else {
            // A null result marks load-more as failed. On the first page it also clears the list,
            // which shows the empty view; a later page keeps the rows already loaded.
            if (pageInfo.isFirstPage()) {
                mobanAdapter.setNewData(null);
            }
            mobanAdapter.setEnableLoadMore(true);
            mobanAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // This runs when the adapter reaches its load-more point and requests whatever page
        // PageInfo currently holds.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both keys are cancelled here, so requests still in flight from list loads or deletes are
        // cancelled along with the fragment.
        cancelDispose(getMobanObj);
        cancelDispose(deleteItemObj);
    }

    /**
     * This is a 1-based page counter: getData sends it as pageIndex, and refreshAdapter uses
     * isFirstPage to choose between replacing and appending.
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
