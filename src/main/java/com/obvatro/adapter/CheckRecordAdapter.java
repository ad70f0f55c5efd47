/*
 * Binds each prescription-history record to one row of a BaseQuickAdapter list. The patient name,
 * issue date and drug description go into text views, the diagnosis view is hidden, and the button
 * always reads the same label. The adapter does not handle button taps itself; it registers them
 * with the view holder, and the caller receives them through BaseQuickAdapter's child-click
 * listener.
 */
package com.obvatro.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.CheckRecordEntity;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

/**
 * Description: 历史处方
 */
public class CheckRecordAdapter extends BaseQuickAdapter<CheckRecordEntity.DataBean, BaseViewHolder> {
    public CheckRecordAdapter(int layoutResId, List<CheckRecordEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckRecordEntity.DataBean item) {
        //姓名
        TextView tv_name = helper.getView(R.id.tv_name);
        //性别
        TextView tv_sex = helper.getView(R.id.tv_sex);
        //年龄
        TextView tv_age = helper.getView(R.id.tv_age);
        //诊断
        TextView tv_diagnosis = helper.getView(R.id.tv_diagnosis);
        //开具时间
        TextView tv_time = helper.getView(R.id.tv_time);
        //开具药品名称
        TextView tv_drug_name = helper.getView(R.id.tv_drug_name);
        //查看详情
        QMUIRoundButton btn_continue = helper.getView(R.id.btn_continue);
        String userName = item.getPatientName();
        // A null or empty name clears the text, so a recycled row shows no earlier patient's name.
        if (!TextUtils.isEmpty(userName)) {
            tv_name.setText(userName);
        } else {
            tv_name.setText("");
        }
        // The view is hidden on every bind, so this list never shows a diagnosis, even in a
        // recycled row.
        tv_diagnosis.setVisibility(View.GONE);
        tv_time.setText("开具日期：" + item.getStartTime());
        String productDesc = item.getProductDesc();
        // The drug text is cleared the same way as the name, so a recycled row never keeps the
        // previous record's drugs.
        if (!TextUtils.isEmpty(productDesc)) {
            tv_drug_name.setText(productDesc);
        } else {
            tv_drug_name.setText("");
        }
        btn_continue.setText("查看详情");
        // BaseQuickAdapter passes taps on this button to its item-child-click listener, along with
        // the row position.
        helper.addOnClickListener(R.id.btn_continue);
    }
}
