/*
 * Shows a paged list of the user's commonly used Western drugs, twenty per request, and lets the
 * doctor tick drugs. The ticked HotDrug objects are passed to PrescribeActivity. Visibility resets
 * the page and requests page 1. Responses go through updateAdapter, which turns each list entry
 * into a HotDrug, replaces the rows on page 1, appends them on later pages and then advances
 * PageInfo. Load-more calls getData with the current page. Unlike the TCM variant, this one sends
 * no catType and leaves App.tcmStateLists alone; the selection travels in the Intent instead.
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
import com.obvatro.controller.DrugDetailsActivity;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.controller.WestPrescriptionActivity;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.UseDrugEntity;
import com.obvatro.entity.WestMedicalAdapter;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 西医处方--常用药品
 */
public class UseDrugsFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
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
     * Refilled from the adapter rows on each next-button click, and this same list object is put
     * into the Intent.
     */
    private List<HotDrug> checkDrugs = new ArrayList<>();//选中的列表
    private PageInfo pageInfo = new PageInfo();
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

    //事件监听
    private void setListener() {
        // Flips the tick flag on the row's HotDrug and redraws that row; the next button later
        // filters on this flag.
        westMedicalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            HotDrug item = westMedicalAdapter.getItem(position);
            if (item != null){
                item.setAdd(!item.isAdd());
                westMedicalAdapter.notifyItemChanged(position);
            }
        });
        // Tapping the row itself, not one of its child views, opens the drug's detail page by
        // goods_id.
        westMedicalAdapter.setOnItemClickListener((adapter, view, position) -> {
            HotDrug hotDrug = westMedicalAdapter.getItem(position);
            if (hotDrug == null)return;
            Intent intent = new Intent(requireContext(),DrugDetailsActivity.class);
            intent.putExtra("goods_id",hotDrug.getGoods_id());
            startActivity(intent);
        });
        btnNext.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick())return;
            // Cleared first, so drugs ticked on an earlier click and unticked since are not sent
            // again.
            checkDrugs.clear();
            //下一步
            List<HotDrug> data = westMedicalAdapter.getData();
            for (int i = 0; i < data.size(); i++){
                HotDrug hotDrug = data.get(i);
                if (hotDrug.isAdd()){
                    checkDrugs.add(hotDrug);
                }
            }
            Intent intent = new Intent(requireActivity(),PrescribeActivity.class);
            intent.putExtra("patient_id",WestPrescriptionActivity.patientId);
            // The cast selects the Serializable overload of putExtra for the list.
            intent.putExtra("list", (Serializable) checkDrugs);
            intent.putExtra("typeActivity",1);
            startActivityForResult(intent,10);
        });
    }

    private void initView() {
        btnNext = view.findViewById(R.id.btn_next);
    }

    //常用药品列表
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
        // Each return to visibility reloads page 1, which replaces every HotDrug object and so
        // clears every tick.
        pageInfo.reset();
        getData();
    }

    //获取数据
    private void getData() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", Utils.getUserId(requireContext()));
            object.put("pageIndex",pageInfo.page);
            // No catType is sent, which is what separates this request from the TCM list's.
            object.put("pageSize",PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getUseDrugs(getRequestBody(object)), new RxNetCallBack<UseDrugEntity.DataBean>() {
            @Override
            public void onSuccess(UseDrugEntity.DataBean dataBean) {
                List<UseDrugEntity.DataBean.ListBean> list = dataBean.getList();
                updateAdapter(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                // The page counter is left as it is, so the next load-more retries the failed
                // page.
                westMedicalAdapter.loadMoreFail();
            }
        });
        addDispose(getDataObj,disposable);
    }

    //更新适配器
    private void updateAdapter(List<UseDrugEntity.DataBean.ListBean> list) {
        westMedicalAdapter.setEnableLoadMore(true);
        //2\刷新完成
        int size = 0;
        // A null or empty list falls to the else branch, which ends load-more and leaves the rows
        // and the page counter unchanged.
        if (null != list && (size = list.size()) > 0){
            if (pageInfo.isFirstPage()){
                // Cleared only when page 1 has rows; an empty page 1 keeps the rows from before.
                hotDrugs.clear();
                //下拉刷新
                for (int i = 0; i < size; i++){
                    UseDrugEntity.DataBean.ListBean listBean = list.get(i);
                    HotDrug hotDrug = new HotDrug();
                    hotDrug.setCpzl(listBean.getCpzl());
                    hotDrug.setDanwei(listBean.getDanwei());
                    hotDrug.setFuyongtianshu(listBean.getFuyongtianshu());
                    hotDrug.setGoods_id(listBean.getGoods_id());
                    hotDrug.setGoods_name(listBean.getGoods_name());
                    hotDrug.setGoods_thumb(listBean.getGoods_thumb());
                    hotDrug.setGuige(listBean.getGuige());
                    hotDrug.setHanyupinyin(listBean.getHanyupinyin());
                    hotDrug.setShop_price(listBean.getShop_price());
                    hotDrug.setOtc(listBean.getOtc());
                    hotDrug.setGoods_grade(listBean.getGoods_grade());
                    hotDrugs.add(hotDrug);
                }
                westMedicalAdapter.setNewData(hotDrugs);
            }else {
                //加载更多
                for (int i = 0; i < size; i++){
                    UseDrugEntity.DataBean.ListBean listBean = list.get(i);
                    HotDrug hotDrug = new HotDrug();
                    hotDrug.setCpzl(listBean.getCpzl());
                    hotDrug.setDanwei(listBean.getDanwei());
                    hotDrug.setFuyongtianshu(listBean.getFuyongtianshu());
                    hotDrug.setGoods_id(listBean.getGoods_id());
                    hotDrug.setGoods_name(listBean.getGoods_name());
                    hotDrug.setGoods_thumb(listBean.getGoods_thumb());
                    hotDrug.setGuige(listBean.getGuige());
                    hotDrug.setHanyupinyin(listBean.getHanyupinyin());
                    hotDrug.setShop_price(listBean.getShop_price());
                    hotDrug.setOtc(listBean.getOtc());
                    // The adapter's data is hotDrugs itself (setNewData above), so addData adds
                    // the row to it once.
                    westMedicalAdapter.addData(hotDrug);
                }
            }
            // This checks the total row count, not this page's count. Page 1 with 12 rows ends
            // loading here. With 20 rows shown, a later page of 5 makes 25, so loadMoreComplete
            // runs, and the next, empty, response ends loading through the else branch.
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
