/*
 * Binds rows of a selectable patient list. A check box and the row background both reflect the
 * item's checked flag, followed by avatar, alias, sex, age and synopsis. Every field is set on
 * both branches, so recycled rows never show stale data. The checked flag is only read here;
 * changing it and refreshing the list happen outside this adapter.
 */
package com.obvatro.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.Patient;
import com.obvatro.utils.GlideEngine;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientAdapter extends BaseQuickAdapter<Patient, BaseViewHolder> {
    public PatientAdapter(int layoutResId, List<Patient> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Patient item) {
        ConstraintLayout rootView = helper.getView(R.id.root_view);
        CheckBox cbStatus = helper.getView(R.id.cb_status);
        QMUIRadiusImageView ivAvatar = helper.getView(R.id.iv_avatar);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvSex = helper.getView(R.id.tv_sex);
        TextView tvAge = helper.getView(R.id.tv_age);
        TextView tvSynopsis = helper.getView(R.id.tv_synopsis);
        // The background follows the same flag as the check box, so the whole row shows the
        // selection state.
        boolean isChecked = item.isChecked();
        cbStatus.setChecked(isChecked);
        if (isChecked) {
            rootView.setBackgroundColor(Color.parseColor("#FFEAFFF1"));
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }

        String faceImage = item.getFace_img();
        // The avatar is loaded only when a face image URL is present. The placeholder shows while
        // it loads, and in place of a missing one.
        if (!TextUtils.isEmpty(faceImage)) {
            GlideEngine.loadImageWithPlaceholder(ivAvatar, Uri.parse(faceImage), R.drawable.morentouxiang);
        } else {
            // Clearing cancels any pending Glide load on this recycled view, so a late result
            // cannot replace the default avatar.
            Glide.with(ivAvatar.getContext()).clear(ivAvatar);
            ivAvatar.setImageResource(R.drawable.morentouxiang);
        }
        String alias = item.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            tvName.setText(alias);
        } else {
            tvName.setText("");
        }
        // Only "1" maps to 男. Any other value, including null, shows 女.
        if (TextUtils.equals(item.getSex(), "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }
        String birthday = item.getBirthday();
        // No birthday, one shorter than a year, or "0000-00-00" shows 0岁. Any other birthday must
        // start with a four-digit numeric year.
        if (birthday != null && birthday.length() >= 4 && !birthday.equals("0000-00-00")) {
            // Age counts calendar years only. The birthday's month and day are ignored, so the
            // shown age is one higher than the completed years until this year's birthday has
            // passed.
            birthday = birthday.substring(0, 4);
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String time = formatter.format(curDate);
            tvAge.setText((Integer.parseInt(time.substring(0, 4)) - Integer.parseInt(birthday)) + "岁");
        } else {
            tvAge.setText("0岁");
        }
        // An empty synopsis is reset to "" rather than left as the recycled row's text.
        String synopsis = item.getSynopsis();
        if (!TextUtils.isEmpty(synopsis)) {
            tvSynopsis.setText(synopsis);
        } else {
            tvSynopsis.setText("");
        }
    }
}
