/*
 * Binds each assistant entry to a row with a portrait, alias, role badge, user name and the text
 * from getAttending. Every field is written on every bind. Empty strings clear the text, and a
 * missing portrait URL resets the image, so a recycled row keeps nothing from the entry it showed
 * before. Images load through GlideEngine when there is a URL and come from a resource otherwise.
 */
package com.obvatro.adapter;

import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.AssistantEntity;
import com.obvatro.utils.GlideEngine;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

public class AssistantAdapter extends BaseQuickAdapter<AssistantEntity.DataBean.ListBean, BaseViewHolder> {

    public AssistantAdapter(@LayoutRes int layoutResId, @Nullable List<AssistantEntity.DataBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AssistantEntity.DataBean.ListBean item) {
        QMUIRadiusImageView ivAvatar = helper.getView(R.id.iv_avatar);
        TextView tvAlias = helper.getView(R.id.tv_alias);
        ImageView ivLabel = helper.getView(R.id.iv_label);
        TextView tvUserName = helper.getView(R.id.tv_user_name);
        TextView tvAttending = helper.getView(R.id.tv_attending);
        QMUIRelativeLayout rootView = helper.getView(R.id.root_view);

        // The 5 dp radius is converted to pixels each time a row is bound.
        rootView.setRadius(QMUIDisplayHelper.dpToPx(5));

        String faceImg = item.getFace_img();
        if (!TextUtils.isEmpty(faceImg)) {
            // The default portrait is passed as the placeholder. With an empty URL no load starts:
            // the row's earlier load is cleared and the layout's portrait shows.
            GlideEngine.loadImageWithPlaceholder(ivAvatar, Uri.parse(faceImg), R.drawable.rc_default_portrait);
        } else {
            // Clearing first cancels any Glide request still pending for this reused view, so a
            // late load for an earlier entry cannot replace the default portrait set next.
            Glide.with(ivAvatar.getContext()).clear(ivAvatar);
            ivAvatar.setImageResource(R.drawable.morentouxiang);
        }
        // Writing an empty string in the else branch keeps a recycled row from showing the
        // previous entry's alias.
        String alias = item.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            tvAlias.setText(alias);
        } else {
            tvAlias.setText("");
        }
        String type = item.getType();
        // A null type throws NullPointerException from the string switch. Any value other than
        // doctor, assistant or nurse shows no label.
        switch (type) {
            case "doctor":
                ivLabel.setImageResource(R.drawable.label_doctor);
                break;
            case "assistant":
                ivLabel.setImageResource(R.drawable.label_assistant);
                break;
            case "nurse":
                ivLabel.setImageResource(R.drawable.label_nurse);
                break;
            default:
                ivLabel.setImageDrawable(null);
                break;
        }
        String userName = item.getUser_name();
        // Like alias, each text below is set when non-empty and cleared otherwise.
        if (!TextUtils.isEmpty(userName)) {
            tvUserName.setText(userName);
        } else {
            tvUserName.setText("");
        }
        String attending = item.getAttending();
        if (!TextUtils.isEmpty(attending)) {
            tvAttending.setText(attending);
        } else {
            tvAttending.setText("");
        }
    }
}
