/*
 * Lists the doctor's saved prescription templates three at a time and lets the doctor start a new
 * prescription, open one from a template, or delete a template. Becoming visible resets paging,
 * requests page 1 and empties the shared App.tcmStateLists; scrolling to the end requests the next
 * page. List and delete results come back through callbacks that change the adapter's rows, and
 * each kind of request is registered under its own key so onDestroy can cancel both. The patient
 * id for new and template-based prescriptions comes from Tcm3PrescriptionActivity.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.MobanAdapter;
import com.obvatro.app.App;
import com.obvatro.controller.NewTcmDrinkPrescriptionActivity;
import com.obvatro.controller.TCMDrinkPrescriptionActivity;
import com.obvatro.controller.Tcm3PrescriptionActivity;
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

public class TcmDrinkUsePrescriptionFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener{
    private View view;
    private QMUIRoundButton btnNewCF;
    private MobanAdapter mobanAdapter;
    /**
     * Templates per page; refreshAdapter compares each returned page's size against it.
     */
    private static final int PAGE_SIZE = 3;
    private PageInfo pageInfo = new PageInfo();
    /**
     * Separate keys let list and delete requests be cancelled independently; onDestroy cancels
     * both.
     */
    private Object getMobanObj = new Object();
    private Object deleteItemObj =  new Object();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.use_prescription_layout, container, false);
        getIntentData();
        initView();
        setListener();
        return view;
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("type");
        }

    }

    private void setListener() {
        // A quick double tap is ignored; otherwise a blank new prescription opens for the current
        // patient.
        btnNewCF.setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()){return;}
            Intent intent = new Intent(requireActivity(), NewTcmDrinkPrescriptionActivity.class);
            intent.putExtra("patient_id", Tcm3PrescriptionActivity.patientId);
            startActivity(intent);
        });
        // Each template row has two buttons, and the clicked view's id picks between opening the
        // template and deleting it; other child views do nothing.
        mobanAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            MobanEntity.DataBean bean = mobanAdapter.getItem(position);
            if (bean == null) {
                return;
            }
            if (view.getId() == R.id.btn_use) {
                startDetail(bean.getMoban_id());
            }else if (view.getId() == R.id.btn_del) {
                deleteItem(bean, position);

            }
        });
    }

    private void initView() {
        btnNewCF = view.findViewById(R.id.btn_new_chufang);
        RecyclerView rvMoban = view.findViewById(R.id.rv_moban);
        rvMoban.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        mobanAdapter = new MobanAdapter(R.layout.item_chuangji_layout, null);
        // Load-more is attached without a RecyclerView argument; onLoadMoreRequested fetches the
        // next page.
        mobanAdapter.setOnLoadMoreListener(this);
        rvMoban.setAdapter(mobanAdapter);

        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout,
                null, false);
        mobanAdapter.setEmptyView(emptyView);
    }

    private void startDetail(int moban_id) {
        Intent intent = new Intent(requireActivity(), TCMDrinkPrescriptionActivity.class);
        // The template id is passed as a string extra, not an int.
        intent.putExtra("template_id", String.valueOf(moban_id));
        intent.putExtra("patient_id", Tcm3PrescriptionActivity.patientId);
        startActivity(intent);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Returning to this screen restarts at page 1, so refreshAdapter replaces the rows.
        pageInfo.reset();
        getData();
        // Empties the shared App.tcmStateLists, which TcmDrinkUseDrugsFragment's next button
        // fills.
        App.tcmStateLists.clear();
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctor_id", Utils.getUserId(requireContext()));
            // yaopin_type is sent as the number 3 here.
            jsonObject.put("yaopin_type", 3);
            jsonObject.put("pageIndex", pageInfo.page);
            jsonObject.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failure toasts the message and passes null, which refreshAdapter treats as a failed
        // load.
        Disposable disposable = RxNet.request(ApiManager.getInstance().getMoban(getRequestBody(jsonObject)), new RxNetCallBack<List<MobanEntity.DataBean>>() {
            @Override
            public void onSuccess(List<MobanEntity.DataBean> dataBeans) {
                refreshAdapter(dataBeans);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                refreshAdapter(null);
            }
        });
        addDispose(getMobanObj, disposable);
    }

    private void deleteItem(MobanEntity.DataBean bean, final int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctor_id", Utils.getUserId(requireContext()));
            // The template to delete is identified by its moban_id together with the doctor id.
            jsonObject.put("moban_id", bean.getMoban_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().deleteMoban(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Removes the template's row where it is now: an earlier delete or a reload may
                // have moved it since the tap, or dropped it.
                int at = mobanAdapter.getData().indexOf(bean);
                if (at >= 0) mobanAdapter.remove(at);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(deleteItemObj, disposable);
    }

    /**
     * A null list marks load-more as failed; on the first page it also clears the rows. A non-null
     * list, even an empty one, advances the page.
     */
    private void refreshAdapter(List<MobanEntity.DataBean> beans) {
        // Load-more is switched on again on every response before its state is set below.
        mobanAdapter.setEnableLoadMore(true);

        if (beans != null) {
            if (pageInfo.isFirstPage()) {
                mobanAdapter.setNewData(beans);
            } else {
                mobanAdapter.addData(beans);
            }

            // Compares this page's size, not the total: a page of 3 keeps loading open, while 2 or
            // 0 rows end it.
            if (beans.size() < PAGE_SIZE){
                mobanAdapter.loadMoreEnd(true);
            }
            else
                mobanAdapter.loadMoreComplete();
            pageInfo.nextPage();
        } else {
            if (pageInfo.isFirstPage()) {
                mobanAdapter.setNewData(null);
            }
            mobanAdapter.setEnableLoadMore(true);
            mobanAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving for good also empties the shared list and cancels both kinds of request.
        App.tcmStateLists.clear();
        cancelDispose(getMobanObj);
        cancelDispose(deleteItemObj);
    }

    /**
     * Page counter reset on every visibility; isFirstPage decides between replacing and appending
     * rows.
     */
    private static class PageInfo{
        int page = 1;
        void nextPage(){page++;}
        void reset(){page = 1;}
        boolean isFirstPage(){return page == 1;}
    }
}
