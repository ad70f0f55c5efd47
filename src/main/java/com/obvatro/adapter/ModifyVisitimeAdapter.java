/*
 * Shows visit time slots in a RecyclerView, each row a slot label with a checkbox.
 * onBindViewHolder reads the slot text and the check flag from the Visit_time_all at that
 * position. NormalHolder looks up both views once, when the row is created.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.Visit_time_all;

import java.util.List;

public class ModifyVisitimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Visit_time_all> mDatas;

    public ModifyVisitimeAdapter(Context mContext, List<Visit_time_all> mDatas){
        this.mContext=mContext;
        this.mDatas=mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row use the parent's layout
        // params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.modify_visit_time, parent, false);
        return new NormalHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalHolder vh=(NormalHolder)holder;
        vh.tvTime.setText(mDatas.get(position).getSlot());

        // Both branches set the checkbox, so a recycled row never keeps the previous slot's check
        // state.
        if(mDatas.get(position).isCheck()){
            vh.ck.setChecked(true);
        }else{
            vh.ck.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // mDatas must be non-null, since its size is read directly.
        return mDatas.size();
    }

    public class NormalHolder extends RecyclerView.ViewHolder{

        public TextView tvTime;

        private CheckBox ck;

        public NormalHolder(View view){
            super(view);

            tvTime=(TextView) view.findViewById(R.id.tv_modify_visit);
            ck =(CheckBox) view.findViewById(R.id.ck);
        }
    }
}
