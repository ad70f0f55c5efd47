/*
 * Shows the Chinese-medicine cart in a list view, one row per entry, with each row's visibility
 * set by the entry's state. Count and delete taps are passed to a ModifyCountInterface that the
 * owner sets. Count taps also pass the row position and the count view, so the owner can change
 * the data and the shown number. Rows are reused through a ViewHolder that looks up its views
 * once, when the row is inflated.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.TcmStateList;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.List;

public class TcmDrugAdapter extends BaseAdapter {

    private Context context;
    private List<TcmStateList> tcmDrugs;

    /**
     * Called by every row's add, sub and delete taps, so it has to be set before those taps can
     * happen.
     */
    private ModifyCountInterface modifyCountInterface;

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    public TcmDrugAdapter(Context context, List<TcmStateList> tcmDrugs) {
        this.context = context;
        this.tcmDrugs = tcmDrugs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tcmDrugs.size();
    }

    @Override
    public TcmStateList getItem(int position) {
        return tcmDrugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the parent's layout params
            // apply to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tcm_shopping_cart, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TcmStateList drug = tcmDrugs.get(position);

        // State 1 shows the row and fills it. State 0 collapses it with GONE so it takes no space,
        // while the entry stays in the list and in getCount.
        if (drug.getState() == 1) {
            holder.rlTcm.setVisibility(View.VISIBLE);

            holder.tvTcmName.setText(drug.getGoods_name());
            holder.tvTcmSize.setText(drug.getGuige());
            holder.tvTcmOtc.setText(drug.getOtc());
            holder.tvTcmId.setText(drug.getGoods_id());
            // Concatenating with "" turns the count into text, e.g. 3 shows "3".
            holder.tvTcmShowNum.setText(drug.getNum() + "");
        } else if (drug.getState() == 0) {
            holder.rlTcm.setVisibility(View.GONE);

        }

        // The listeners are replaced on every bind and capture the current position and this
        // holder's count view, so a recycled row reports its present position.
        holder.ivAdd.setOnClickListener(v -> modifyCountInterface.doIncrease(position, holder.tvTcmShowNum));
        holder.ivSub.setOnClickListener(v -> modifyCountInterface.doDecrease(position, holder.tvTcmShowNum));
        holder.ivTcmDelete.setOnClickListener(v -> modifyCountInterface.childDelete(position));

        return convertView;
    }

    /**
     * 增加、减少、删除接口
     */
    public interface ModifyCountInterface {
        /**
         * Receives the row position and the view showing its count, so the implementer can update
         * that number.
         */
        void doIncrease(int position, View showCountView);

        void doDecrease(int position, View showCountView);

        /**
         * Receives only the position; removing the entry is left to the implementer.
         */
        void childDelete(int position);
    }

    public static class ViewHolder {
        QMUIAlphaImageButton ivSub;
        QMUIAlphaImageButton ivAdd;
        TextView tvTcmName;
        TextView tvTcmSize;
        TextView tvTcmOtc;
        TextView tvTcmId;
        TextView tvTcmShowNum;
        QMUIAlphaImageButton ivTcmDelete;
        RelativeLayout rlTcm;

        /**
         * Looks up each child view once per inflated row.
         */
        public ViewHolder(View view) {
            ivSub = view.findViewById(R.id.iv_sub);
            ivAdd = view.findViewById(R.id.iv_add);
            tvTcmName = view.findViewById(R.id.tv_tcm_name);
            tvTcmSize = view.findViewById(R.id.tv_tcm_size);
            tvTcmOtc = view.findViewById(R.id.tv_tcm_otc);
            tvTcmId = view.findViewById(R.id.tv_tcm_id);
            tvTcmShowNum = view.findViewById(R.id.tv_tcm_show_num);
            ivTcmDelete = view.findViewById(R.id.iv_tcm_delete);
            rlTcm = view.findViewById(R.id.rl_tcm);
        }
    }

}
