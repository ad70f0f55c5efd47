/*
 * Lists medication record dates in a ListView, using the same row layout and text view id as the
 * medical record list. getView reuses convertView through a tagged ViewHolder and converts each
 * record's seconds timestamp to a yyyy-MM-dd date. The date is shown in red when the record's
 * state is "0".
 */
package com.obvatro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.MedicationRecords;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MedicationAdapter extends BaseAdapter {
    private Context context;
    private List<MedicationRecords> medicationRecordsList;
    /**
     * Holds the holder of the last row bound; each getView call sets it before reading it.
     */
    private ViewHolder viewHolder;

    public MedicationAdapter(Context context,List<MedicationRecords> medicationRecordsList){
        this.context=context;
        this.medicationRecordsList=medicationRecordsList;
    }


    @Override
    public int getCount() {
        return medicationRecordsList.size();
    }

    @Override
    public MedicationRecords getItem(int position) {
        return medicationRecordsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_medicalrecords,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_MedicalRecords_date=convertView.findViewById(R.id.item_tv_medicalRecords_date);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        MedicationRecords medicationRecords=medicationRecordsList.get(position);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // The time string holds seconds. parseLong throws if it is not numeric, and the long
        // multiplication turns "1700000000" into 1700000000000 ms.
        Date date=new Date(Long.parseLong(medicationRecords.getTime())*1000);
        // getState must be non-null. State "0" wraps the date in a font tag that Html.fromHtml
        // renders as red text; other states show it plain.
        if(medicationRecords.getState().equals("0")){
            String timeWords="<font color='red'>"+sdf.format(date)+"</font>";
            viewHolder.tv_MedicalRecords_date.setText(Html.fromHtml(timeWords));
        }else{
            viewHolder.tv_MedicalRecords_date.setText(sdf.format(date));
        }


        return convertView;
    }
    private class ViewHolder{
        TextView tv_MedicalRecords_date;
    }
}
