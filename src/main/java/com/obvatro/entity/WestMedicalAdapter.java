/*
 * Binds each HotDrug in a list to one row of a list view through the BaseQuickAdapter library. For
 * each row, convert looks up the row's views by id and fills in the thumbnail, name, spec, price
 * and manufacturer text. It then shows zero to five rating icons, picking their image through
 * setImageResoures, and sets the add button's state from isAdd. Rows are reused across items, so
 * every branch writes each view explicitly to stop values from a previous item showing through.
 * Taps on the add button are registered as child clicks, to be handled by whoever owns the
 * adapter.
 */
package com.obvatro.entity;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.utils.GlideEngine;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

//药品adapter
public class WestMedicalAdapter extends BaseQuickAdapter<HotDrug, BaseViewHolder> {

    /**
     * The layout passed in must contain every view id that convert looks up.
     */
    public WestMedicalAdapter(int layoutResId, List<HotDrug> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, HotDrug item) {
        QMUIRelativeLayout root_view = helper.getView(R.id.root_view);
        ImageView iv_image = helper.getView(R.id.iv_image);
        TextView tv_medical_name = helper.getView(R.id.tv_medical_name);
        TextView tv_guige = helper.getView(R.id.tv_guige);
        TextView tv_price = helper.getView(R.id.tv_price);
        TextView tv_otc = helper.getView(R.id.tv_otc);
        ImageView iv_star1 = helper.getView(R.id.iv_star1);
        ImageView iv_star2 = helper.getView(R.id.iv_star2);
        ImageView iv_star3 = helper.getView(R.id.iv_star3);
        ImageView iv_star4 = helper.getView(R.id.iv_star4);
        ImageView iv_star5 = helper.getView(R.id.iv_star5);
        QMUIRoundButton btn_add = helper.getView(R.id.btn_add);


        // Ten density-independent pixels are converted to pixels, so the corner rounding looks the
        // same on every screen density.
        root_view.setRadius(QMUIDisplayHelper.dpToPx(10));
        // Makes the button look faded when it is disabled for an item that has already been added.
        btn_add.setChangeAlphaWhenDisable(true);

        // goods_thumb is appended as-is to a fixed base URL, and the drawable resource is passed
        // along to GlideEngine.
        GlideEngine.loadImageWithPlaceholder(iv_image, Uri.parse("https://images.example/" + item.getGoods_thumb()), R.drawable.rc_image_error);

        String goods_name = item.getGoods_name();
        if (!TextUtils.isEmpty(goods_name)) {
            tv_medical_name.setText(goods_name);
        } else {
            // An empty string is written rather than skipping the call, which clears a name left
            // over from a reused row.
            tv_medical_name.setText("");
        }
        String guige = item.getGuige();
        if (!TextUtils.isEmpty(guige)) {
            tv_guige.setText("规格 " + guige);
        } else {
            // A missing spec shows the label followed by 无 instead of a blank line.
            tv_guige.setText("规格 无");
        }

        String shop_price = item.getShop_price();
        if (!TextUtils.isEmpty(shop_price)) {
            // The price text is shown unformatted after the currency sign, so "12.5" becomes
            // ￥12.5.
            tv_price.setText("￥" + shop_price);
        } else {
            tv_price.setText("");
        }
        String otc = item.getOtc();
        if (!TextUtils.isEmpty(otc)) {
            // The otc value appears after the 生产厂家: label.
            tv_otc.setText("生产厂家:" + otc);
        } else {
            tv_otc.setText("");
        }

        // An empty grade skips the switch and hides all five stars, as "0" does.
        String goods_grade = item.getGoods_grade();

        // 为空不显示
        if (!TextUtils.isEmpty(goods_grade)) {
            // Grades "1" to "5" show that many icon_start images, and "11" to "15" show their last
            // digit's count of icon_moon images. For example, "13" makes stars one to three
            // visible as moons. Stars beyond the count are INVISIBLE rather than GONE, so they
            // keep their space and the row's layout does not shift.
            switch (goods_grade) {
                case "5":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.VISIBLE);
                    iv_star4.setVisibility(View.VISIBLE);
                    iv_star5.setVisibility(View.VISIBLE);
                    // All five images are reset, including hidden ones, because a reused row may
                    // still hold the other icon from its previous item.
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, true);
                    break;
                case "4":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.VISIBLE);
                    iv_star4.setVisibility(View.VISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, true);
                    break;
                case "3":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.VISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, true);
                    break;
                case "2":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.INVISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, true);
                    break;
                case "1":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.INVISIBLE);
                    iv_star3.setVisibility(View.INVISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, true);
                    break;
                case "11":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.INVISIBLE);
                    iv_star3.setVisibility(View.INVISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, false);
                    break;
                case "12":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.INVISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, false);
                    break;
                case "13":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.VISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, false);
                    break;
                case "14":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.VISIBLE);
                    iv_star4.setVisibility(View.VISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, false);
                    break;
                case "15":
                    iv_star1.setVisibility(View.VISIBLE);
                    iv_star2.setVisibility(View.VISIBLE);
                    iv_star3.setVisibility(View.VISIBLE);
                    iv_star4.setVisibility(View.VISIBLE);
                    iv_star5.setVisibility(View.VISIBLE);
                    setImageResoures(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, false);
                    break;
                // Also catches unlisted values such as "6" or "10". No image is set here because
                // no star is visible.
                case "0":
                default:
                    iv_star1.setVisibility(View.INVISIBLE);
                    iv_star2.setVisibility(View.INVISIBLE);
                    iv_star3.setVisibility(View.INVISIBLE);
                    iv_star4.setVisibility(View.INVISIBLE);
                    iv_star5.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            iv_star1.setVisibility(View.INVISIBLE);
            iv_star2.setVisibility(View.INVISIBLE);
            iv_star3.setVisibility(View.INVISIBLE);
            iv_star4.setVisibility(View.INVISIBLE);
            iv_star5.setVisibility(View.INVISIBLE);
        }

        // Both branches set enabled state, text, background and text colour together, so a reused
        // row never mixes the two looks.
        if (item.isAdd()) {
            btn_add.setEnabled(false);
            btn_add.setText("已勾选");
            btn_add.setBackgroundResource(R.drawable.btn_normal_bg);
            // The leading FF is the alpha byte, so the colour is fully opaque.
            btn_add.setTextColor(Color.parseColor("#FF3ACF6B"));
        } else {
            btn_add.setEnabled(true);
            btn_add.setText("加入处方");
            btn_add.setBackgroundResource(R.drawable.btn_checked_bg);
            btn_add.setTextColor(Color.WHITE);
        }
        // A disabled button does not respond to taps, so an item already marked added cannot be
        // added again from its row.
        helper.addOnClickListener(R.id.btn_add);
    }

    /**
     * A single flag picks one icon for all five stars: icon_start when true, icon_moon when false.
     * Visibility is left for the caller to set.
     */
    private void setImageResoures(ImageView iv_star1, ImageView iv_star2, ImageView iv_star3, ImageView iv_star4, ImageView iv_star5, boolean isStar) {

        if (isStar) {
            iv_star1.setImageResource(R.drawable.icon_start);
            iv_star2.setImageResource(R.drawable.icon_start);
            iv_star3.setImageResource(R.drawable.icon_start);
            iv_star4.setImageResource(R.drawable.icon_start);
            iv_star5.setImageResource(R.drawable.icon_start);
        } else {
            iv_star1.setImageResource(R.drawable.icon_moon);
            iv_star2.setImageResource(R.drawable.icon_moon);
            iv_star3.setImageResource(R.drawable.icon_moon);
            iv_star4.setImageResource(R.drawable.icon_moon);
            iv_star5.setImageResource(R.drawable.icon_moon);
        }

    }
}
