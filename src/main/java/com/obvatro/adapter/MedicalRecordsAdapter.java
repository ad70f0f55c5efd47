/*
 * Lists medical record dates in a ListView, one text view per row. getView reuses convertView
 * through a ViewHolder kept in its tag. It turns each record's seconds timestamp into a
 * yyyy年MM月dd日 date, which is shown in red when the record's state is "0".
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
import com.obvatro.entity.MedicalRecords;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MedicalRecordsAdapter extends BaseAdapter {

    private Context context;
    private List<MedicalRecords> medicalRecordsList;
    /**
     * Holds the holder of the most recently bound row; getView reassigns it on every call before
     * using it.
     */
    private ViewHolder viewHolder;

    public MedicalRecordsAdapter(Context context,List<MedicalRecords> medicalRecordsList){
        this.context=context;
        this.medicalRecordsList=medicalRecordsList;
    }


    @Override
    public int getCount() {
        return medicalRecordsList.size();
    }

    @Override
    public MedicalRecords getItem(int position) {
        return medicalRecordsList.get(position);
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
        MedicalRecords medicalRecords=medicalRecordsList.get(position);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
        // getTime is a string of seconds. Long.parseLong throws on a non-numeric string, and the
        // multiplication is done in long, so "1700000000" becomes 1700000000000 ms.
        Date date=new Date(Long.parseLong(medicalRecords.getTime())*1000);
        // getState must not be null. State "0" wraps the date in a font tag, which Html.fromHtml
        // renders as red text.
        if(medicalRecords.getState().equals("0")){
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
