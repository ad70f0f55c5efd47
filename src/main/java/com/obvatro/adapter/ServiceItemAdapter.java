/*
 * Shows editable service rows, each with a price field, time text, an enable checkbox and an
 * optional close button. Edits go straight into the bound item: the price through a text watcher
 * and the enabled state through the check listener, so the list data holds the user's changes.
 * Each bind first detaches the previous listeners, then sets the values, then attaches new
 * listeners bound to the current item. The close button's visibility is one adapter-wide flag,
 * changed by setCloseVisible.
 */
package com.obvatro.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.ServiceEntity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class ServiceItemAdapter extends BaseQuickAdapter<ServiceEntity.DataBean, BaseViewHolder> {

    /**
     * Applies to every row and is changed only through setCloseVisible.
     */
    private boolean isCloseVisible;

    public ServiceItemAdapter(int layoutResId, List<ServiceEntity.DataBean> data, boolean isCloseVisible) {
        super(layoutResId, data);
        this.isCloseVisible = isCloseVisible;
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceEntity.DataBean item) {

        QMUIAlphaImageButton btnClose = helper.getView(R.id.btn_close);
        QMUIRelativeLayout rlMoney = helper.getView(R.id.rl_money);
        EditText tvMoney = helper.getView(R.id.tv_money);
        TextView tvTime = helper.getView(R.id.tv_time);
        CheckBox cbStatus = helper.getView(R.id.cb_status);

        rlMoney.setRadius(QMUIDisplayHelper.dpToPx(4));

        // GONE removes the button's space, whereas INVISIBLE would keep it.
        if (isCloseVisible) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
        }

        // A recycled row still carries the watcher and check listener of the item it showed
        // before. They are taken off before the new values are set, so those values are not
        // written into the old item.
        TextWatcher oldWatcher = (TextWatcher) tvMoney.getTag(R.id.tv_money);
        if (oldWatcher != null) {
            tvMoney.removeTextChangedListener(oldWatcher);
        }
        cbStatus.setOnCheckedChangeListener(null);

        // Set while no watcher is attached, so filling the field doesn't call setPrice.
        tvMoney.setText(String.valueOf(item.getPrice()));
        String times = item.getTimes();
        // picture counts in 次 and voice or video in 分钟. Other types, or empty times, show no
        // time.
        tvTime.setText("");
        switch (item.getType()) {
            case "picture":
                if (!TextUtils.isEmpty(times)) {
                    tvTime.setText(times + "次");
                }
                break;
            case "voice":
            case "video":
                if (!TextUtils.isEmpty(times)) {
                    tvTime.setText(times + "分钟");
                }
                break;
        }

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field stores 0. Other text must parse as an int, e.g. "150" stores
                // 150, and text that doesn't parse throws from parseInt.
                if (TextUtils.isEmpty(s)) {
                    item.setPrice(0);
                } else {
                    item.setPrice(Integer.parseInt(s.toString()));
                }
            }
        };
        tvMoney.addTextChangedListener(watcher);
        // Kept in the view's tag under the tv_money id so the next bind of this view can find it
        // and remove it.
        tvMoney.setTag(R.id.tv_money, watcher);

        // The checked state is set before the listener is attached, so setting it isn't written
        // back into the item.
        cbStatus.setChecked(item.isEnable());
        cbStatus.setOnCheckedChangeListener((buttonView, isChecked) -> item.setEnable(isChecked));

        // The close tap is reported through the quick adapter's item-child click listener rather
        // than handled here.
        helper.addOnClickListener(R.id.btn_close);
    }

    /**
     * Rebinds the rows through notifyDataSetChanged so the new visibility takes effect at once.
     */
    public void setCloseVisible(boolean closeVisible) {
        isCloseVisible = closeVisible;
        notifyDataSetChanged();
    }

    public boolean isCloseVisible() {
        return isCloseVisible;
    }
}
