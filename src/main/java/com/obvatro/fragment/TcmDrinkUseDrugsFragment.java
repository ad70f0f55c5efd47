/*
 * Shows a paged list of drugs fetched from the use-drugs endpoint, lets the user tick drugs, and
 * turns the ticked ones into a prescription list for the next screen. Each time the fragment
 * becomes visible the page counter resets and page 1 is requested, and scrolling to the end
 * requests the next page through onLoadMoreRequested. Responses are converted into HotDrug rows
 * held in hotDrugs, which the adapter displays. The next button reads the ticked rows, rebuilds
 * the shared App.tcmStateLists from them and opens TCMDrinkPrescriptionActivity with the patient
 * id taken from Tcm3PrescriptionActivity.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.app.App;
import com.obvatro.controller.DrugDetailsActivity;
import com.obvatro.controller.TCMDrinkPrescriptionActivity;
import com.obvatro.controller.Tcm3PrescriptionActivity;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.TcmStateList;
import com.obvatro.entity.UseDrugEntity;
import com.obvatro.entity.WestMedicalAdapter;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TcmDrinkUseDrugsFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Rows requested per page; updateAdapter also compares the adapter's total row count against
     * it to decide when to stop loading.
     */
    private static final int PAGE_SIZE = 20;
    private View view;
    private WestMedicalAdapter westMedicalAdapter;
    private QMUIRoundButton btnNext;

    /**
     * Key under which the list request is registered with addDispose, so onDestroy can cancel it
     * by the same key.
     */
    private Object getDataObj = new Object();
    private List<HotDrug> hotDrugs = new ArrayList<>();
    /**
     * Holds the daily-dose value of the last ticked drug read by the next button; it keeps that
     * value between taps and is sent as the "fuyongtianshu" extra.
     */
    private String fuyongtianshu;
    /**
     * Page to request next; starts at 1 and advances only after a response that carries rows.
     */
    private PageInfo pageInfo = new PageInfo();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_use_drug_layout, container, false);
        // initView and initRecyclerView must run before setListener, which dereferences btnNext
        // and westMedicalAdapter.
        initView();
        initRecyclerView();
        setListener();
        return view;
    }

    private void setListener() {
        // A tap on a row's child view flips that drug's ticked flag in place and redraws only that
        // row; the flag lives on the HotDrug, and reloading page 1 replaces the rows with new
        // HotDrug objects.
        westMedicalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            HotDrug hotDrug = westMedicalAdapter.getItem(position);
            if (hotDrug != null) {
                hotDrug.setAdd(!hotDrug.isAdd());
                westMedicalAdapter.notifyItemChanged(position);
            }
        });
        // A tap on the row itself opens the drug's detail screen by goods_id; a null item is
        // ignored.
        westMedicalAdapter.setOnItemClickListener((adapter, view, position) -> {
            HotDrug hotDrug = westMedicalAdapter.getItem(position);
            if (hotDrug == null)
                return;
            Intent intent = new Intent(requireContext(), DrugDetailsActivity.class);
            intent.putExtra("goods_id", hotDrug.getGoods_id());
            startActivity(intent);
        });
        //处方
        btnNext.setOnClickListener(view -> {
            // The second tap of a quick double tap is dropped so the next screen is not opened
            // twice.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Emptied first so each tap rebuilds the shared list from the current ticks instead of
            // appending to an earlier build.
            App.tcmStateLists.clear();
            for (int i = 0; i < hotDrugs.size(); i++) {
                HotDrug hotDrug = hotDrugs.get(i);
                boolean isAdd = hotDrug.isAdd();
                TcmStateList tcmStateList;
                if (isAdd) {
                    tcmStateList = new TcmStateList();
                    tcmStateList.setGoods_id(hotDrug.getGoods_id());
                    tcmStateList.setGoods_name(hotDrug.getGoods_name());
                    tcmStateList.setGuige(hotDrug.getGuige());
                    fuyongtianshu = hotDrug.getFuyongtianshu();
                    tcmStateList.setFuyongtianshu(fuyongtianshu);
                    // The quantity follows the daily-dose value: "7" gives 7, while an empty value
                    // or "0" gives 1.
                    if (!TextUtils.isEmpty(fuyongtianshu)) {
                        int fuyongtianshuInt = Integer.parseInt(fuyongtianshu);
                        if (fuyongtianshuInt == 0) {
                            tcmStateList.setNum(1);
                        } else {
                            tcmStateList.setNum(fuyongtianshuInt);
                        }
                    } else {
                        tcmStateList.setNum(1);
                    }
                    tcmStateList.setShop_price(hotDrug.getShop_price());
                    App.tcmStateLists.add(tcmStateList);
                }
            }
            // fuyongtianshu here is the last ticked drug's value, or whatever an earlier tap left
            // when nothing is ticked now.
            Intent intent = new Intent(requireActivity(), TCMDrinkPrescriptionActivity.class);
            intent.putExtra("patient_id", Tcm3PrescriptionActivity.patientId);
            intent.putExtra("fuyongtianshu", fuyongtianshu);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 10);
        });
    }

    private void initView() {
        btnNext = view.findViewById(R.id.btn_next);
    }

    private void initRecyclerView() {
        RecyclerView rvDrug = view.findViewById(R.id.rv_medical);
        rvDrug.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // Created with no data; rows arrive through updateAdapter, and passing rvDrug ties
        // load-more to that RecyclerView.
        westMedicalAdapter = new WestMedicalAdapter(R.layout.item_west_medical_layout, null);
        westMedicalAdapter.setOnLoadMoreListener(this, rvDrug);
        rvDrug.setAdapter(westMedicalAdapter);

        // Shown by the adapter while it has no rows.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout,
                null, false);
        westMedicalAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Every time the fragment becomes visible it restarts at page 1, so updateAdapter's
        // first-page branch replaces all rows.
        pageInfo.reset();
        getData();
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged; the request is still sent with whichever fields were
        // put.
        try {
            jsonObject.put("user_id", Utils.getUserId(requireContext()));
            jsonObject.put("pageIndex", pageInfo.page);
            jsonObject.put("pageSize", PAGE_SIZE);
            jsonObject.put("catType", "tcm");
            jsonObject.put("yaopin_type", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success only the list part of the response reaches updateAdapter; on failure the
        // message is toasted and load-more shows its failed state, leaving the page number and
        // rows unchanged.
        Disposable disposable = RxNet.request(ApiManager.getInstance().getUseDrugs(getRequestBody(jsonObject)), new RxNetCallBack<UseDrugEntity.DataBean>() {
            @Override
            public void onSuccess(UseDrugEntity.DataBean useDrugEntity) {
                List<UseDrugEntity.DataBean.ListBean> list = useDrugEntity.getList();
                updateAdapter(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                westMedicalAdapter.loadMoreFail();
            }
        });
        addDispose(getDataObj, disposable);
    }

    private void updateAdapter(List<UseDrugEntity.DataBean.ListBean> list) {
        // Load-more is switched on again on every response before its end, complete or more state
        // is set below.
        westMedicalAdapter.setEnableLoadMore(true);

        if (list != null && list.size() > 0) {
            // Page 1 rebuilds hotDrugs and hands that list to the adapter; later pages append one
            // row at a time through the adapter.
            if (pageInfo.isFirstPage()) {
                hotDrugs.clear();
                for (int i = 0; i < list.size(); i++) {
                    HotDrug hotDrug = new HotDrug();
                    hotDrug.setCpzl(list.get(i).getCpzl());
                    hotDrug.setDanwei(list.get(i).getDanwei());
                    hotDrug.setFuyongtianshu(list.get(i).getFuyongtianshu());
                    hotDrug.setGoods_id(list.get(i).getGoods_id());
                    hotDrug.setGoods_name(list.get(i).getGoods_name());
                    hotDrug.setGoods_thumb(list.get(i).getGoods_thumb());
                    hotDrug.setGuige(list.get(i).getGuige());
                    hotDrug.setHanyupinyin(list.get(i).getHanyupinyin());
                    hotDrug.setShop_price(list.get(i).getShop_price());
                    hotDrug.setOtc(list.get(i).getOtc());
                    hotDrug.setGoods_grade(list.get(i).getGoods_grade());
                    hotDrugs.add(hotDrug);
                }
                westMedicalAdapter.setNewData(hotDrugs);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    HotDrug hotDrug = new HotDrug();
                    hotDrug.setCpzl(list.get(i).getCpzl());
                    hotDrug.setDanwei(list.get(i).getDanwei());
                    hotDrug.setFuyongtianshu(list.get(i).getFuyongtianshu());
                    hotDrug.setGoods_id(list.get(i).getGoods_id());
                    hotDrug.setGoods_name(list.get(i).getGoods_name());
                    hotDrug.setGoods_thumb(list.get(i).getGoods_thumb());
                    hotDrug.setGuige(list.get(i).getGuige());
                    hotDrug.setHanyupinyin(list.get(i).getHanyupinyin());
                    hotDrug.setShop_price(list.get(i).getShop_price());
                    hotDrug.setOtc(list.get(i).getOtc());
                    // the adapter's data list is hotDrugs itself, so this also adds to hotDrugs
                    westMedicalAdapter.addData(hotDrug);

                }
            }
            // Compares the total row count, not this page's size: a first page of 12 rows ends
            // loading at once, while after a full first page of 20 later pages keep it open and
            // only a following empty response ends it.
            if (westMedicalAdapter.getData().size() < PAGE_SIZE)
                westMedicalAdapter.loadMoreEnd(true);
            else
                westMedicalAdapter.loadMoreComplete();
            // Advances only when rows arrived, so a failed or empty response leaves the next
            // request on the same page.
            pageInfo.nextPage();
        } else {
            // An empty or null list leaves the rows and page number untouched and stops further
            // loads.
            westMedicalAdapter.setEnableLoadMore(true);
            westMedicalAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the list request registered under getDataObj.
        cancelDispose(getDataObj);
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the list reaches its end; requests pageInfo.page, which
        // updateAdapter has already advanced.
        getData();
    }

    /**
     * Page counter; isFirstPage is what makes updateAdapter replace rows rather than append them.
     */
    private static class PageInfo{
        int page = 1;
        void nextPage(){page++;}
        void reset(){page = 1;}
        boolean isFirstPage(){return page == 1;}
    }
}
