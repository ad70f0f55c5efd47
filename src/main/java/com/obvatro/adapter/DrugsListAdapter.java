/*
 * Fills each ListView row with one DrugList entry. getView inflates a row once, caches its child
 * views in a viewHolder kept as the row's tag, and on every call rewrites the row from the entry
 * at that position: name, price, specification, the otc text, a Glide-loaded thumbnail, the rating
 * icons and the add button. A grade string picks how many rating icons show and whether they are
 * stars or moons. Taps on the add button go to the OnItemClickListener with the row position,
 * while a tap on the row itself opens DrugDetailsActivity for that entry's goods_id. drugLists is
 * shared by getCount, getItem and getView, so all three must see the same list.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.controller.DrugDetailsActivity;
import com.obvatro.entity.DrugList;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class DrugsListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller's later edits show once the adapter is
     * refreshed. Every position passed to getView or getItem must be below its size.
     */
    private List<DrugList> drugLists;
    private Context context;
    /**
     * Optional; while it is null, add-button taps are dropped. It is read at tap time, so setting
     * it after rows are bound still takes effect.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public DrugsListAdapter(Context context, List<DrugList> drugLists) {

        this.context = context;
        this.drugLists = drugLists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // lookups are cached. A recycled row gets its viewHolder back through getTag, which saves
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_drug_list, null);
            holder = new viewHolder();
            //绑定ViewHolder
            holder.tvDrugPrice = convertView.findViewById(R.id.tv_drug_price);
            holder.tvDrugSpecifications = convertView.findViewById(R.id.tv_drug_specifications);
            holder.tvDrugName = convertView.findViewById(R.id.tv_drug_name);
            holder.ivDrugPhoto = convertView.findViewById(R.id.iv_drug_photo);
            holder.ivEvaluation = convertView.findViewById(R.id.iv_evaluation);
            holder.tvOtc = convertView.findViewById(R.id.tv_otc);
            holder.ivStar1 = convertView.findViewById(R.id.iv_star1);
            holder.ivStar2 = convertView.findViewById(R.id.iv_star2);
            holder.ivStar3 = convertView.findViewById(R.id.iv_star3);
            holder.ivStar4 = convertView.findViewById(R.id.iv_star4);
            holder.ivStar5 = convertView.findViewById(R.id.iv_star5);
            holder.btnAdd = convertView.findViewById(R.id.btn_add);

            //将viewHolder 绑定到View上
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // Fields are set on each call, not only at inflation, because a recycled row still carries
        // what its last entry showed.
        DrugList drugList = drugLists.get(position);

        holder.tvDrugName.setText(drugList.getGoods_name());

        holder.tvDrugPrice.setText("￥ " + drugList.getShop_price());

        holder.tvDrugSpecifications.setText("规格: " + drugList.getGuige());
        String otc = drugList.getOtc();

        // A null or empty otc clears the text instead of leaving it unset, so a reused row does
        // not keep the previous entry's line.
        if (!TextUtils.isEmpty(otc)) {
            holder.tvOtc.setText("生产厂家:" + otc);
        } else {
            holder.tvOtc.setText("");
        }

        // The stub drawable shows while the image loads and stays if the load fails. Glide also
        // replaces any request still pending on this ImageView, so a reused row does not end up
        // with the old thumbnail.
        Glide.with(context)
                .load(drugList.getGoods_thumb())
                .error(R.drawable.icon_stub)
                .placeholder(R.drawable.icon_stub)
                .into(holder.ivDrugPhoto);

        String evaluation = drugList.getGoods_grade();

        //判断评分标准
        if (!TextUtils.isEmpty(evaluation)) {
            // The rating layout is made visible first and hidden again only in the default branch,
            // so any recognised code leaves it shown.
            holder.ivEvaluation.setVisibility(View.VISIBLE);
            // Codes "1" to "5" show that many star icons, and "11" to "15" show as many moon icons
            // as the last digit. For example, "13" makes icons one to three visible, sets four and
            // five INVISIBLE and gives all five the moon image.
            switch (evaluation) {
                case "5":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.VISIBLE);
                    holder.ivStar4.setVisibility(View.VISIBLE);
                    holder.ivStar5.setVisibility(View.VISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, true);
                    break;
                case "4":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.VISIBLE);
                    holder.ivStar4.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden icons' space, so the visible
                    // ones stay in the same positions.
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, true);
                    break;
                case "3":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.VISIBLE);
                    holder.ivStar4.setVisibility(View.INVISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, true);
                    break;
                case "2":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.INVISIBLE);
                    holder.ivStar4.setVisibility(View.INVISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, true);
                    break;
                case "1":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.INVISIBLE);
                    holder.ivStar3.setVisibility(View.INVISIBLE);
                    holder.ivStar4.setVisibility(View.INVISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, true);
                    break;
                case "11":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.INVISIBLE);
                    holder.ivStar3.setVisibility(View.INVISIBLE);
                    holder.ivStar4.setVisibility(View.INVISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, false);
                    break;
                case "12":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.INVISIBLE);
                    holder.ivStar4.setVisibility(View.INVISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, false);
                    break;
                case "13":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.VISIBLE);
                    holder.ivStar4.setVisibility(View.INVISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, false);
                    break;
                case "14":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.VISIBLE);
                    holder.ivStar4.setVisibility(View.VISIBLE);
                    holder.ivStar5.setVisibility(View.INVISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, false);
                    break;
                case "15":
                    holder.ivStar1.setVisibility(View.VISIBLE);
                    holder.ivStar2.setVisibility(View.VISIBLE);
                    holder.ivStar3.setVisibility(View.VISIBLE);
                    holder.ivStar4.setVisibility(View.VISIBLE);
                    holder.ivStar5.setVisibility(View.VISIBLE);
                    setImageResoures(holder.ivStar1, holder.ivStar2, holder.ivStar3, holder.ivStar4, holder.ivStar5, false);
                    break;

                // Any other non-empty code, such as "6" or "10", hides the whole rating layout.
                default:
                    holder.ivEvaluation.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            // A null or empty grade also hides the rating layout.
            holder.ivEvaluation.setVisibility(View.INVISIBLE);
        }
        //判断是否已经添加
        if (drugList.isAdd()) {
            // Entries already added get the normal background, a fixed text colour and the added
            // label. The others get the checked background, white text and the add label.
            holder.btnAdd.setBackgroundResource(R.drawable.btn_normal_bg);
            holder.btnAdd.setTextColor(Color.parseColor("#FF3ACF6B"));
            holder.btnAdd.setText("已添加");
        } else {
            holder.btnAdd.setBackgroundResource(R.drawable.btn_checked_bg);
            holder.btnAdd.setTextColor(Color.WHITE);
            holder.btnAdd.setText("加入常用药");
        }
        // The listener is replaced on every bind, and the lambda captures this call's position, so
        // a recycled button reports the row it now shows.
        holder.btnAdd.setOnClickListener(view -> {
            // Taps the library flags as a fast repeat are ignored, so one double tap does not
            // report the same position twice.
            if (DoubleUtils.isFastDoubleClick()){
                return;
            }
            if (onItemClickListener!=null){
                // The receiver gets the row position, not a goods id, and has to map it through
                // the same list.
                onItemClickListener.onClick(position);
            }

        });

        convertView.setOnClickListener(v -> {
            Intent intent= new Intent(context, DrugDetailsActivity.class);
            // The list is read again at tap time, so the goods_id sent belongs to whatever entry
            // sits at this position when the row is tapped.
            intent.putExtra("goods_id",drugLists.get(position).getGoods_id());
            context.startActivity(intent);
        });

        return convertView;
    }

    /**
     * 填充星星或月亮图标
     */
    private void setImageResoures(ImageView ivStar1, ImageView ivStar2, ImageView ivStar3, ImageView ivStar4, ImageView ivStar5, boolean isStar) {
        // All five images are set whether they are visible or not, so a row reused from the other
        // icon type never mixes stars and moons.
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

    @Override
    public int getCount() {
        return drugLists.size();
    }

    @Override
    public DrugList getItem(int position) {
        return drugLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id changes whenever entries before it are added
        // or removed.
        return position;
    }

    /**
     * Holds the cached child views of one inflated row and is stored as its tag. Each field is set
     * once at inflation and used without a null check, so the row layout must contain every id
     * looked up.
     */
    static class viewHolder {
        TextView tvDrugName;
        TextView tvDrugSpecifications;
        TextView tvDrugPrice;
        TextView tvOtc;
        ImageView ivDrugPhoto;
        /**
         * Shown or hidden as one unit, apart from the five icons' own visibility.
         */
        LinearLayout ivEvaluation;
        ImageView ivStar1;
        ImageView ivStar2;
        ImageView ivStar3;
        ImageView ivStar4;
        ImageView ivStar5;
        QMUIRoundButton btnAdd;
    }

    /**
     * Callback for add-button taps; the int passed is the row position.
     */
    public interface OnItemClickListener{
        void onClick(int id);
    }
}
