/*
 * Binds each HotDrug to an editable row. Text fields are filled only from non-empty values, the
 * number field only from a positive fuyongtianshu, and the usage field from hanyupinyin. The edit
 * button and delete icon are registered as child clicks, so BaseQuickAdapter reports them to its
 * item-child click listener rather than this class handling them.
 */
package com.obvatro.adapter;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.HotDrug;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class HotDrugAdapter extends BaseQuickAdapter<HotDrug, BaseViewHolder> {
    public HotDrugAdapter(int layoutResId, List<HotDrug> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotDrug item) {

        TextView tvDrugName = helper.getView(R.id.tv_drug_name);
        TextView tvDrugSize = helper.getView(R.id.tv_drug_size);
        TextView tvPrice = helper.getView(R.id.tv_price);
        TextView tvId = helper.getView(R.id.tv_id);
        TextView tvDanwei = helper.getView(R.id.tv_danwei);
        EditText etDrugNum = helper.getView(R.id.et_drug_num);
        EditText etDrugUsage = helper.getView(R.id.et_drug_usage);
        // TYPE_NULL turns off typing through the soft keyboard; setText below still fills the
        // field.
        etDrugUsage.setInputType(InputType.TYPE_NULL);

        String goodsName = item.getGoods_name();
        if (!TextUtils.isEmpty(goodsName)){
            tvDrugName.setText(goodsName);
        }
        String guige = item.getGuige();
        if (!TextUtils.isEmpty(guige)){
            tvDrugSize.setText(guige);
        }
        String shopPrice = item.getShop_price();
        if (!TextUtils.isEmpty(shopPrice)){
            tvPrice.setText(shopPrice);
        }
        String goodsId = item.getGoods_id();
        if (!TextUtils.isEmpty(goodsId)){
            tvId.setText(goodsId);
        }
        String danwei = item.getDanwei();
        if (!TextUtils.isEmpty(danwei)){
            tvDanwei.setText(danwei);
        }
        // The unit is written to tvDanwei and then hidden, so it stays in the row's views without
        // being shown.
        tvDanwei.setVisibility(View.INVISIBLE);
        String fuyongtianshu = item.getFuyongtianshu();
        if (!TextUtils.isEmpty(fuyongtianshu)){
            // parseInt throws NumberFormatException on text that is not a whole number. A value
            // such as "0" or "-2" is parsed but leaves etDrugNum as it was.
            int mFuyongtianshu= Integer.parseInt(fuyongtianshu);
            if (mFuyongtianshu>0){
                etDrugNum.setText(String.valueOf(mFuyongtianshu));
            }

        }
        String hanyupinyin = item.getHanyupinyin();
        if (!TextUtils.isEmpty(hanyupinyin)){
            etDrugUsage.setText(hanyupinyin);
        }

        QMUIRoundButton btnEdit = helper.getView(R.id.btn_edit);
        // The edit button is hidden yet still registered below; an INVISIBLE view receives no
        // taps.
        btnEdit.setVisibility(View.INVISIBLE);
        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.iv_delete);


    }
}
