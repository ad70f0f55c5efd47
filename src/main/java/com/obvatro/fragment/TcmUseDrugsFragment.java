/*
 * Shows a paged list of the user's commonly used TCM drugs and lets the doctor tick some of them.
 * Ticked drugs are copied into the shared App.tcmStateLists before TCMPrescriptionActivity is
 * opened. Each time the fragment becomes visible, the page counter goes back to 1 and getData
 * posts a request. Its callback hands the list to updateAdapter, which rebuilds or extends
 * hotDrugs and advances PageInfo only when rows arrive. The adapter's load-more hook calls getData
 * again with the current page, and tick state lives on the HotDrug objects themselves.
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
import com.obvatro.controller.TCMPrescriptionActivity;
import com.obvatro.controller.Tcm2PrescriptionActivity;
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

/**
 * 中药处方--常用药品
 */
public class TcmUseDrugsFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private View view;
    private WestMedicalAdapter westMedicalAdapter;
    private QMUIRoundButton btnNext;
    /**
     * Key under which each list request is registered with addDispose; onDestroy cancels whatever
     * is held under it.
     */
    private Object getDataObj = new Object();
    private List<HotDrug> hotDrugs = new ArrayList<>();
    /**
     * Page counter sent as pageIndex. It starts at 1 and moves on only after a non-empty page has
     * been applied.
     */
    private PageInfo pageInfo = new PageInfo();
    /**
     * After the next button runs, this holds the course-length string of the last ticked drug in
     * list order, and it is sent on as an extra. When nothing is ticked the loop leaves it
     * unchanged, so it keeps the value from an earlier click or stays null.
     */
    private String fuyongtianshu;
    private static final int PAGE_SIZE = 20;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_use_drug_layout,container,false);
        initView();
        initRecyclerView();
        setListener();
        return view;
    }

    private void setListener() {
        // A tap on a child view of a row flips that drug's tick flag in place and redraws only
        // that row. Paging keeps the flag, because later pages append new HotDrug objects and
        // leave the old ones alone.
        westMedicalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            HotDrug item = westMedicalAdapter.getItem(position);
            if (item != null){
                item.setAdd(!item.isAdd());
                westMedicalAdapter.notifyItemChanged(position);
            }
        });
        //用药详情
        westMedicalAdapter.setOnItemClickListener((adapter, view, position) -> {
            HotDrug hotDrug = westMedicalAdapter.getItem(position);
            if (hotDrug == null)return;
            Intent intent = new Intent(requireContext(),DrugDetailsActivity.class);
            intent.putExtra("goods_id",hotDrug.getGoods_id());
            startActivity(intent);
        });
        btnNext.setOnClickListener(v -> {
            // A second tap that comes too quickly is ignored, so the shared list is not rebuilt
            // and the activity is not launched twice.
            if (DoubleUtils.isFastDoubleClick())return;
            //下一步
            App.tcmStateLists.clear();
            // Walks hotDrugs, which is the adapter's data list, so the toggled flags are seen here.
            for (int i = 0; i < hotDrugs.size(); i++){
                HotDrug hotDrug = hotDrugs.get(i);
                boolean add = hotDrug.isAdd();
                // A TcmStateList is built for every row, but it is filled and added only when the
                // drug is ticked.
                TcmStateList tcmCheckedInfo = new TcmStateList();
                if (add){//勾选成功
                    tcmCheckedInfo.setGoods_id(hotDrug.getGoods_id());
                    tcmCheckedInfo.setGoods_name(hotDrug.getGoods_name());
                    tcmCheckedInfo.setGuige(hotDrug.getGuige());
                    fuyongtianshu  = hotDrug.getFuyongtianshu();
                    tcmCheckedInfo.setFuyongtianshu(fuyongtianshu);
                    // Quantity defaults to the course length in days: "7" gives 7, while "0", an
                    // empty string or null give 1. A string that is not a plain integer makes
                    // parseInt throw NumberFormatException inside the click handler.
                    if (!TextUtils.isEmpty(fuyongtianshu)){
                        int parseInt = Integer.parseInt(fuyongtianshu);
                        if (parseInt == 0){
                            tcmCheckedInfo.setNum(1);
                        }else {
                            tcmCheckedInfo.setNum(parseInt);
                        }
                    }else {
                        tcmCheckedInfo.setNum(1);
                    }
                    tcmCheckedInfo.setShop_price(hotDrug.getShop_price());
                    App.tcmStateLists.add(tcmCheckedInfo);
                }
            }
            Intent intent = new Intent(requireActivity(),TCMPrescriptionActivity.class);
            // The patient id is read from a static field on Tcm2PrescriptionActivity, so the value
            // sent is whatever that field holds at click time.
            intent.putExtra("patient_id",Tcm2PrescriptionActivity.patientId);
            intent.putExtra("fuyongtianshu",fuyongtianshu);
            intent.putExtra("type",1);
            startActivityForResult(intent,10);
        });
    }

    private void initView() {
        btnNext = view.findViewById(R.id.btn_next);
    }

    private void initRecyclerView() {
        RecyclerView rvMedical = view.findViewById(R.id.rv_medical);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        rvMedical.setLayoutManager(linearLayoutManager);
        //设置适配器
        westMedicalAdapter = new WestMedicalAdapter(R.layout.item_west_medical_layout,null);
        // Binds load-more to rvMedical, so scrolling to the end calls onLoadMoreRequested.
        westMedicalAdapter.setOnLoadMoreListener(this,rvMedical);
        rvMedical.setAdapter(westMedicalAdapter);
        //空布局
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout,null,false);
        westMedicalAdapter.setEmptyView(emptyView);

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Every return to visibility reloads from page 1, which replaces all HotDrug objects and
        // so drops any ticks made before.
        pageInfo.reset();
        getData();
    }

    //获取数据
    private void getData() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", Utils.getUserId(requireContext()));
            object.put("pageIndex",pageInfo.page);
            object.put("pageSize",PAGE_SIZE);
            // catType "tcm" is what separates this request from the otherwise identical one in
            // UseDrugsFragment.
            object.put("catType","tcm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getUseDrugs(getRequestBody(object)), new RxNetCallBack<UseDrugEntity.DataBean>() {
            @Override
            public void onSuccess(UseDrugEntity.DataBean tcmUseDrugEntity) {
                List<UseDrugEntity.DataBean.ListBean> list = tcmUseDrugEntity.getList();
                updateAdapter(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                westMedicalAdapter.loadMoreFail();
            }
        });
        addDispose(getDataObj,disposable);
    }
    //更新适配器
    private void updateAdapter(List<UseDrugEntity.DataBean.ListBean> list) {
        // Page 1 clears hotDrugs and hands it to the adapter. Later pages add each new drug
        // through the adapter, whose data list is hotDrugs itself.
        westMedicalAdapter.setEnableLoadMore(true);
        //2\刷新完成
        int size = 0;
        // size is assigned inside the condition. A null or empty list falls to the else branch,
        // which ends load-more and changes neither the rows nor the page.
        if (null != list && (size = list.size()) > 0){
            if (pageInfo.isFirstPage()){
                // hotDrugs is cleared only when page 1 has rows; an empty page 1 leaves the
                // previous rows on screen.
                hotDrugs.clear();
                //下拉刷新
                for (int i = 0; i < size; i++){
                    UseDrugEntity.DataBean.ListBean listBean = list.get(i);
                    HotDrug tcmDrug = new HotDrug();
                    tcmDrug.setCpzl(listBean.getCpzl());
                    tcmDrug.setDanwei(listBean.getDanwei());
                    tcmDrug.setFuyongtianshu(listBean.getFuyongtianshu());
                    tcmDrug.setGoods_id(listBean.getGoods_id());
                    tcmDrug.setGoods_name(listBean.getGoods_name());
                    tcmDrug.setGoods_thumb(listBean.getGoods_thumb());
                    tcmDrug.setGuige(listBean.getGuige());
                    tcmDrug.setHanyupinyin(listBean.getHanyupinyin());
                    tcmDrug.setShop_price(listBean.getShop_price());
                    tcmDrug.setOtc(listBean.getOtc());
                    tcmDrug.setGoods_grade(listBean.getGoods_grade());
                    hotDrugs.add(tcmDrug);
                }
                westMedicalAdapter.setNewData(hotDrugs);
            }else {
                //加载更多
                for (int i = 0; i < size; i++){
                    UseDrugEntity.DataBean.ListBean listBean = list.get(i);
                    HotDrug tcmDrug = new HotDrug();
                    tcmDrug.setCpzl(listBean.getCpzl());
                    tcmDrug.setDanwei(listBean.getDanwei());
                    tcmDrug.setFuyongtianshu(listBean.getFuyongtianshu());
                    tcmDrug.setGoods_id(listBean.getGoods_id());
                    tcmDrug.setGoods_name(listBean.getGoods_name());
                    tcmDrug.setGoods_thumb(listBean.getGoods_thumb());
                    tcmDrug.setGuige(listBean.getGuige());
                    tcmDrug.setHanyupinyin(listBean.getHanyupinyin());
                    tcmDrug.setShop_price(listBean.getShop_price());
                    tcmDrug.setOtc(listBean.getOtc());
                    westMedicalAdapter.addData(tcmDrug);
                }
            }
            // This compares the total row count, not this page's count. If page 1 brings 12 rows,
            // loading ends here. Once 20 or more rows are shown, a short later page (20 + 5) still
            // calls loadMoreComplete, and the next request, returning nothing, ends loading
            // through the else branch.
            if (westMedicalAdapter.getData().size() < PAGE_SIZE){
                //如果不够一页，showLoadMaoreEnd
                westMedicalAdapter.loadMoreEnd(true);
            }else {
                //完成本次,MoreComplete
                westMedicalAdapter.loadMoreComplete();
            }
            // Advanced after every non-empty page, so the next load-more asks for the following
            // page.
            pageInfo.nextPage();
        }else {
            //没有数据
            westMedicalAdapter.setEnableLoadMore(true);
            westMedicalAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消订阅
        cancelDispose(getDataObj);
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page held in pageInfo, which the last successful updateAdapter has already
        // advanced.
        getData();
    }

    //分页信息
    private static class PageInfo {
        /**
         * Starts at 1; isFirstPage decides whether updateAdapter replaces the rows or appends to
         * them.
         */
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

}
