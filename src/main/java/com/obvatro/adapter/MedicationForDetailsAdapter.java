/*
 * Fills a ListView with medication detail rows, each showing four text fields from one
 * MedicationForDetails entry. getView inflates item_medication_for_details only when there is no
 * view to reuse, and caches the four TextViews in a tagged ViewHolder. It writes three of the
 * values through setTextData, which turns null into empty text. The fourth value, the spec, gets a
 * unit suffix.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.MedicationForDetails;

import java.util.List;

public class MedicationForDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<MedicationForDetails>medicationForDetailsList;
    public MedicationForDetailsAdapter(Context context,List<MedicationForDetails>medicationForDetailsList){
        this.context=context;
        this.medicationForDetailsList=medicationForDetailsList;
    }


    @Override
    public int getCount() {
        return medicationForDetailsList.size();
    }

    @Override
    public MedicationForDetails getItem(int position) {
        return medicationForDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is local, so each call works on the holder tied to its own row view.
        ViewHolder viewHolder;
        if(convertView==null){
            convertView=View.inflate(context,R.layout.item_medication_for_details,null);
            viewHolder= new ViewHolder();
            viewHolder.tv_yaoming=convertView.findViewById(R.id.tv_yaoming);
            viewHolder.tv_guige=convertView.findViewById(R.id.tv_guige);
            viewHolder.tv_shengyu=convertView.findViewById(R.id.tv_shengyu);
            viewHolder.tv_yongfa=convertView.findViewById(R.id.tv_yongfa);
            convertView.setTag(viewHolder);//优化进行缓存
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        MedicationForDetails medicationForDetails=medicationForDetailsList.get(position);
        this.setTextData(viewHolder.tv_yaoming,medicationForDetails.getYaoming());
        // The spec is written directly, not through setTextData, with the unit suffix appended: a
        // value of 5 shows as 5(g/mg).
        viewHolder.tv_guige.setText(medicationForDetails.getGuige()+"(g/mg)");
        this.setTextData(viewHolder.tv_shengyu,medicationForDetails.getShengyu());
        this.setTextData(viewHolder.tv_yongfa,medicationForDetails.getYongfa());
        return convertView;
    }

    private class ViewHolder{
        TextView tv_yaoming;
        TextView tv_guige;
        TextView tv_shengyu;
        TextView tv_yongfa;
    }
    /**
     * Null becomes empty text, so a reused row never keeps the previous entry's value.
     */
    private void setTextData(TextView textView,String stringData){
        if(stringData!=null){
            textView.setText(stringData);
        }else{
            stringData="";
            textView.setText(stringData);
        }
    }
}
