/*
 * Shows a paged list of the doctor's TCM prescription templates, three per request, with buttons
 * to use a template, delete one or start a new prescription. onSupportVisible resets the page,
 * requests page 1 and empties the shared App.tcmStateLists, which TcmUseDrugsFragment fills;
 * onDestroy empties it as well. Every response, failed or not, goes through refreshAdapter. It
 * replaces rows on page 1, appends them on later pages and advances the page only when a list
 * arrives. List loads and deletes are registered under separate keys, and onDestroy cancels both.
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
import com.obvatro.controller.NewTcmPrescriptionActivity;
import com.obvatro.controller.TCMPrescriptionActivity;
import com.obvatro.controller.Tcm2PrescriptionActivity;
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

/**
 * 中医用药处方
 */
public class TcmUsePrescriptionFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private View view;
    private QMUIRoundButton btnNewCF;
    private MobanAdapter mobanAdapter;
    /**
     * Three templates per request; a page with fewer than three ends load-more.
     */
    private static final int PAGE_SIZE = 3;
    private PageInfo pageInfo = new PageInfo();
    /**
     * Keys for addDispose, one per request kind, so onDestroy can cancel list loads and deletes
     * separately.
     */
    private Object getMobanObj = new Object();
    private Object deleteItemObj =new Object();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.use_prescription_layout,container,false);
        getIntentData();
        initView();
        setListener();
        return view;
    }

    //获取传值
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            bundle.getString("type");
        }
    }

    private void setListener() {
        //新建处方
        btnNewCF.setOnClickListener(v -> {
            // A too-quick second tap is ignored, so the new-prescription screen opens once.
            if (DoubleUtils.isFastDoubleClick())return;
            //中药新建处方
            Intent intent = new Intent(requireActivity(),NewTcmPrescriptionActivity.class);
            // The patient id is read from Tcm2PrescriptionActivity's static field at click time.
            intent.putExtra("patient_id",Tcm2PrescriptionActivity.patientId);
            startActivity(intent);
        });
        mobanAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            MobanEntity.DataBean item = mobanAdapter.getItem(position);
            if (item == null)return;
            // Both buttons share one child-click listener and are told apart by view id; taps on
            // other child views do nothing.
            if (view.getId() == R.id.btn_use){
                //使用 --进入详情页面
                startDetail(item.getMoban_id());
            }else if (view.getId() == R.id.btn_del){
                //删除模板
                deleteItem(item,position);
            }
        });
    }

    private void initView() {
        btnNewCF = view.findViewById(R.id.btn_new_chufang);

        RecyclerView rvMoban = view.findViewById(R.id.rv_moban);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        rvMoban.setLayoutManager(linearLayoutManager);
        //设置适配器
        mobanAdapter = new MobanAdapter(R.layout.item_chuangji_layout,null);
        mobanAdapter.setOnLoadMoreListener(this);
        rvMoban.setAdapter(mobanAdapter);
        //空布局
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_view_layout,null,false);
        mobanAdapter.setEmptyView(emptyView);

    }

    //使用，开始使用
    private void startDetail(int mobanId) {
        //中药，转到详情页
        Intent intent = new Intent(requireActivity(), TCMPrescriptionActivity.class);
        // The entity's int template id is sent as a String extra.
        intent.putExtra("template_id", String.valueOf(mobanId));
        intent.putExtra("patient_id", Tcm2PrescriptionActivity.patientId);
        startActivity(intent);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        pageInfo.reset();
        getData();
        // Clears the drug selection that TcmUseDrugsFragment may have left, each time this list
        // becomes visible.
        App.tcmStateLists.clear();
    }

    //获取模板接口
    private void getData() {
        JSONObject object = new JSONObject();
        try {
            // The template list is filtered by doctor_id, filled from the same Utils.getUserId
            // value the drug lists send as user_id.
            object.put("doctor_id", Utils.getUserId(requireContext()));
            object.put("yaopin_type",2);
            object.put("pageIndex",pageInfo.page);
            object.put("pageSize",PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getMoban(getRequestBody(object)), new RxNetCallBack<List<MobanEntity.DataBean>>() {
            @Override
            public void onSuccess(List<MobanEntity.DataBean> dataBeans) {
                refreshAdapter(dataBeans);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                // A failed request is passed on as a null list. The page counter stays as it is,
                // so the next load-more asks for the same page again.
                refreshAdapter(null);
            }
        });
        addDispose(getMobanObj,disposable);
    }

    //删除模板
    private void deleteItem(MobanEntity.DataBean item, int position) {
        JSONObject object = new JSONObject();
        try {
            object.put("doctor_id",Utils.getUserId(requireContext()));
            // The template is identified only by moban_id; the tapped position is not sent.
            object.put("moban_id",item.getMoban_id());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().deleteMoban(getRequestBody(object)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Removes the template's row where it is now, not at the position of the tap: an
                // earlier delete or a reload may have moved it since, or dropped it.
                int at = mobanAdapter.getData().indexOf(item);
                if (at >= 0) mobanAdapter.remove(at);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(deleteItemObj,disposable);
    }

    //刷新适配器
    private void refreshAdapter(List<MobanEntity.DataBean> dataBeans) {
        mobanAdapter.setEnableLoadMore(true);
        // A null list means no usable data. Load-more is marked failed; on the first page the rows
        // are cleared, which shows the empty view, a later page keeps the rows already loaded.
        if (dataBeans != null){
            //请求成功
            if (pageInfo.isFirstPage()){
                //下拉刷新
                mobanAdapter.setNewData(dataBeans);
            }else {
                //加载更多
                mobanAdapter.addData(dataBeans);
            }
            // Uses this page's count: 3 rows keep load-more open, while 2 or 0 end it. A full last
            // page costs one more request, which comes back empty and ends it.
            if (dataBeans.size() < PAGE_SIZE){
                //如果不够一页
                mobanAdapter.loadMoreEnd(true);
            }else {
                mobanAdapter.loadMoreComplete();
            }
            //页码++
            pageInfo.nextPage();
        }else {
            //请求失败
            if (pageInfo.isFirstPage()){
                mobanAdapter.setNewData(null);
            }
            mobanAdapter.setEnableLoadMore(true);
            mobanAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Fetches the page pageInfo holds, which was advanced after the last successful response.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared TCM selection when the fragment is destroyed, as onSupportVisible does
        // when it appears.
        App.tcmStateLists.clear();
        //取消订阅
        cancelDispose(getMobanObj);
        cancelDispose(deleteItemObj);
    }

    //分页
    private static class PageInfo{
        /**
         * Starts at 1; isFirstPage decides between replacing and appending rows.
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
