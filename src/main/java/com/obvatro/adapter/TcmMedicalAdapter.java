/*
 * Binds each TcmStateList item to one list row through BaseQuickAdapter's convert, filling name,
 * spec, price, the otc text, an add button and a five-icon grade row. Every field is written on
 * every call, with empty text clearing its view, because BaseQuickAdapter reuses row holders and a
 * skipped view would keep the previous item's content. The add button's look follows getState, and
 * its clicks are registered with the adapter so the hosting screen receives them with the row
 * position. convert picks which grade icons are visible, and setImageResoures picks which drawable
 * all five use.
 */
package com.obvatro.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.TcmStateList;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class TcmMedicalAdapter extends BaseQuickAdapter<TcmStateList, BaseViewHolder> {

    /**
     * layoutResId must contain every id looked up in convert (root_view, tv_tcm_name,
     * tv_tcm_guige, tv_price, tv_cj, btn_add, iv_star1 to iv_star5), or getView returns nothing
     * for it.
     */
    public TcmMedicalAdapter(int layoutResId, List<TcmStateList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TcmStateList item) {
        //加载数据
        QMUIRelativeLayout qmuiRelativeLayout = helper.getView(R.id.root_view);
        TextView tvTcmName = helper.getView(R.id.tv_tcm_name);
        TextView tvGuiGe = helper.getView(R.id.tv_tcm_guige);
        TextView tvPrice = helper.getView(R.id.tv_price);
        TextView tvCj = helper.getView(R.id.tv_cj);

        QMUIRoundButton btnAdd = helper.getView(R.id.btn_add);

        ImageView ivStar1 = helper.getView(R.id.iv_star1);
        ImageView ivStar2 = helper.getView(R.id.iv_star2);
        ImageView ivStar3 = helper.getView(R.id.iv_star3);
        ImageView ivStar4 = helper.getView(R.id.iv_star4);
        ImageView ivStar5 = helper.getView(R.id.iv_star5);

        // A disabled QMUIRoundButton is drawn faded, which is how the "已勾选" state below looks
        // different from the active one.
        btnAdd.setChangeAlphaWhenDisable(true);
        // The radius is given in dp and turned into pixels for the screen density, so 10dp becomes
        // 30px on a density-3 screen.
        qmuiRelativeLayout.setRadius(QMUIDisplayHelper.dpToPx(10));
        if (!TextUtils.isEmpty(item.getGoods_name())) {
            tvTcmName.setText(item.getGoods_name());
        } else {
            // Cleared rather than left alone, since a recycled row would otherwise still show the
            // last item's name.
            tvTcmName.setText("");
        }
        // The empty check must come before substring(0, 1), which throws on an empty string; for
        // example "1盒" is shown and "2盒" leaves the view blank.
        if (!TextUtils.isEmpty(item.getGuige())) {
            String guige = item.getGuige();
            // 规格仅在以 "1" 开头时展示
            if (guige.substring(0, 1).equals("1") ){
                tvGuiGe.setText(guige);
            }else {
                tvGuiGe.setText("");
            }
        } else {
            tvGuiGe.setText("");
        }
        if (!TextUtils.isEmpty(item.getShop_price())) {
            // The price string is shown unformatted after the currency sign, so "12.5" becomes
            // "￥12.5".
            tvPrice.setText("￥"+item.getShop_price());
        } else {
            tvPrice.setText("");
        }
        if (!TextUtils.isEmpty(item.getOtc())) {
            tvCj.setText(item.getOtc());
        } else {
            tvCj.setText("");
        }
        // Only state 0 gets the active button; any other value, negative ones included, takes the
        // default branch.
        switch (item.getState()) {
            case 0:
                btnAdd.setEnabled(true);
                btnAdd.setText("加入处方");
                btnAdd.setBackgroundResource(R.drawable.btn_checked_bg);
                btnAdd.setTextColor(Color.WHITE);
                break;
            default:
                // A disabled view does not fire its click listener, so the btn_add click
                // registered at the end of convert only reaches the host while the state is 0.
                btnAdd.setEnabled(false);
                btnAdd.setText("已勾选");
                btnAdd.setBackgroundResource(R.drawable.btn_normal_bg);
                // parseColor reads this as an ARGB hex string, with FF as the alpha byte, making
                // the text fully opaque.
                btnAdd.setTextColor(Color.parseColor("#FF3ACF6B"));
                break;
        }
        // Grade codes "1" to "5" show that many stars with icon_start. Codes "11" to "15" show
        // (code − 10) icons with icon_moon, so "13" shows three moons. INVISIBLE rather than GONE
        // keeps all five slots, so the row width does not shift between grades. An empty grade
        // hides all five, as an unknown one does.
        if (!TextUtils.isEmpty(item.getGoods_grade())) {
            // Matching is exact string equality, so values such as "05" or " 5" fall to default
            // and hide every icon.
            switch (item.getGoods_grade()) {
                case "5":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.VISIBLE);
                    ivStar4.setVisibility(View.VISIBLE);
                    ivStar5.setVisibility(View.VISIBLE);
                    // Each case sets the drawable as well as the visibility, because a recycled
                    // row may have been showing moons and now needs stars, or the other way round.
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, true);
                    break;
                case "4":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.VISIBLE);
                    ivStar4.setVisibility(View.VISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, true);
                    break;
                case "3":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.VISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, true);
                    break;
                case "2":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.INVISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, true);
                    break;
                case "1":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.INVISIBLE);
                    ivStar3.setVisibility(View.INVISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, true);
                    break;
                case "11":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.INVISIBLE);
                    ivStar3.setVisibility(View.INVISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, false);
                    break;
                case "12":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.INVISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, false);
                    break;
                case "13":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.VISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, false);
                    break;
                case "14":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.VISIBLE);
                    ivStar4.setVisibility(View.VISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, false);
                    break;
                case "15":
                    ivStar1.setVisibility(View.VISIBLE);
                    ivStar2.setVisibility(View.VISIBLE);
                    ivStar3.setVisibility(View.VISIBLE);
                    ivStar4.setVisibility(View.VISIBLE);
                    ivStar5.setVisibility(View.VISIBLE);
                    setImageResoures(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, false);
                    break;
                default:
                    ivStar1.setVisibility(View.INVISIBLE);
                    ivStar2.setVisibility(View.INVISIBLE);
                    ivStar3.setVisibility(View.INVISIBLE);
                    ivStar4.setVisibility(View.INVISIBLE);
                    ivStar5.setVisibility(View.INVISIBLE);
                    // No drawable is set here; it does not matter, because all five icons are
                    // invisible.
                    break;
            }
        } else {
            ivStar1.setVisibility(View.INVISIBLE);
            ivStar2.setVisibility(View.INVISIBLE);
            ivStar3.setVisibility(View.INVISIBLE);
            ivStar4.setVisibility(View.INVISIBLE);
            ivStar5.setVisibility(View.INVISIBLE);
        }
        // This routes btn_add taps to the adapter's item-child click listener, where the host
        // finds the tapped row by position.
        helper.addOnClickListener(R.id.btn_add);
    }

    /**
     * Sets the same drawable on all five icons: icon_start when isStar is true and icon_moon when
     * it is false. It never changes visibility, so the caller decides how many icons show, and the
     * order of the two calls makes no difference.
     */
    private void setImageResoures(ImageView ivStar1, ImageView ivStar2, ImageView ivStar3, ImageView ivStar4, ImageView ivStar5, boolean isStar) {
        if (isStar) {
            ivStar1.setImageResource(R.drawable.icon_start);
            ivStar2.setImageResource(R.drawable.icon_start);
            ivStar3.setImageResource(R.drawable.icon_start);
            ivStar4.setImageResource(R.drawable.icon_start);
            ivStar5.setImageResource(R.drawable.icon_start);
        } else {
            ivStar1.setImageResource(R.drawable.icon_moon);
            ivStar2.setImageResource(R.drawable.icon_moon);
            ivStar3.setImageResource(R.drawable.icon_moon);
            ivStar4.setImageResource(R.drawable.icon_moon);
            ivStar5.setImageResource(R.drawable.icon_moon);
        }
    }

}
