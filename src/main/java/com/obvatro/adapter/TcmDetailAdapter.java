/*
 * Binds one Chinese-medicine drug row in a quick adapter, showing name, specification, otc text,
 * id and days. The gone flag chooses between a read-only layout that shows the full amount text
 * and an editable layout with sub, add and delete controls. The unit is taken as the last
 * character of the specification.
 */
package com.obvatro.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.TcmStateList;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.List;

/**
 * 中药
 */
public class TcmDetailAdapter extends BaseQuickAdapter<TcmStateList, BaseViewHolder> {

    private boolean gone;

    public TcmDetailAdapter(int layoutResId, List<TcmStateList> data, boolean gone) {
        super(layoutResId, data);
        this.gone = gone;
    }

    @Override
    protected void convert(BaseViewHolder helper, TcmStateList item) {

        TextView tvTcmName = helper.getView(R.id.tv_tcm_name);
        TextView tvTcmSize = helper.getView(R.id.tv_tcm_size);
        TextView tvTcmOtc = helper.getView(R.id.tv_tcm_otc);
        TextView tvTcmId = helper.getView(R.id.tv_tcm_id);
        TextView tvTcmShowNum = helper.getView(R.id.tv_tcm_show_num);
        TextView tvTcmNumber = helper.getView(R.id.tv_tcm_number);
        QMUIAlphaImageButton ivTcmDelete = helper.getView(R.id.iv_tcm_delete);

        tvTcmName.setText(item.getGoods_name());
        tvTcmSize.setText(item.getGuige());
        tvTcmOtc.setText(item.getOtc());
        tvTcmId.setText(item.getGoods_id());
        tvTcmShowNum.setText(item.getFuyongtianshu());
        Log.e(TAG, "convert: "+item.getFuyongtianshu() );
        // When gone is set, the delete button is INVISIBLE, the edit area is hidden and the amount
        // text is shown; otherwise the reverse.
        if (gone) {
            ivTcmDelete.setVisibility(View.INVISIBLE);
            helper.setVisible(R.id.rl_edit, false);
            helper.setVisible(R.id.tv_tcm_number, true);
        } else {
            ivTcmDelete.setVisibility(View.VISIBLE);
            helper.setVisible(R.id.rl_edit, true);
            helper.setVisible(R.id.tv_tcm_number, false);
        }

        // 单位
        String guige = item.getGuige();
        if (!TextUtils.isEmpty(guige)) {
            // Only the last character is kept, e.g. "10g" gives "g". The amount becomes the days
            // value followed by that unit, e.g. 7 and "g" give "7g".
            guige = guige.substring(guige.length() - 1);
            helper.setText(R.id.tv_danwei, guige);
            tvTcmNumber.setText(item.getFuyongtianshu() + guige);
        }

        // 点击事件
        helper.addOnClickListener(R.id.iv_sub);
        helper.addOnClickListener(R.id.iv_add);
        helper.addOnClickListener(R.id.iv_tcm_delete);

    }
}
