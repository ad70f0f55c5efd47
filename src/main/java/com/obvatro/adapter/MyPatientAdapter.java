/*
 * Fills a ListView of patients. Each row shows a name, age, gender icon, synopsis, photo and an
 * unread count badge. getView inflates item_mypatient only when there is no view to reuse and
 * keeps its six views in a tagged ViewHolder. It fills them from the Patient at that position
 * inside a single try block. getCount and getItem treat a null list as empty.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

//该类用于绑定数据 和 提取
public class MyPatientAdapter extends BaseAdapter {

    private Context context;
    /**
     * The initial empty list is replaced by the constructor argument, which may be null.
     */
    private List<Patient> patients = new ArrayList<>();

    public MyPatientAdapter(Context context, List<Patient> patients) {
        this.context = context;
        this.patients = patients;
    }

    @Override
    public int getCount() {
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be within range.
        if (patients != null && patients.size() != 0) {
            return patients.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //遍历行 并绑定数据加载到视图中去
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mypatient, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.patientName = convertView.findViewById(R.id.item_tv_patient_name);
            viewHolder.patientAge = convertView.findViewById(R.id.item_tv_patient_age);
            viewHolder.patientGender = convertView.findViewById(R.id.item_iv_patient_gender);
            viewHolder.patientDescription = convertView.findViewById(R.id.item_tv_patientDescription);
            viewHolder.patientPhoto = convertView.findViewById(R.id.item_iv_patient);
            viewHolder.tvUnreadMessage = convertView.findViewById(R.id.tv_unread_message);
            convertView.setTag(viewHolder);
        }
        // The tag is read on both paths; it was set when this view was first inflated.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Any exception while binding, such as a year that is not a number, ends the binding early.
        // The row is then returned with only the fields set so far.
        try {
            Patient patient = patients.get(position);

            // A null alias shows the placeholder name.
            if (patient.getAlias() != null) {
                viewHolder.patientName.setText(patient.getAlias());
            } else {
                viewHolder.patientName.setText("未知");
            }

            // No birthday, one shorter than a year, or "0000-00-00" stands for an unknown birthday
            // and is shown as 0 years.
            if (patient.getBirthday() != null && patient.getBirthday().length() >= 4 && !patient.getBirthday().equals("0000-00-00")) {
                String birthday = patient.getBirthday();
                Date curDate = new Date(System.currentTimeMillis());//获取当前time
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String time = simpleDateFormat.format(curDate);
                // Only the first four characters of today's date and of the birthday are compared,
                // so months and days are ignored. A birthday starting with year Y-30 gives 30 even
                // if that birthday falls later in year Y.
                String curTime = time.substring(0, 4);
                String pTime = birthday.substring(0, 4);
                int age = Integer.parseInt(curTime) - Integer.parseInt(pTime);
                viewHolder.patientAge.setText(age + "岁");
            } else {
                viewHolder.patientAge.setText("0岁");
            }

            // A null synopsis clears the text, so a reused row does not keep the previous
            // patient's.
            if (patient.getSynopsis() != null) {
                viewHolder.patientDescription.setText(patient.getSynopsis());
            } else {
                viewHolder.patientDescription.setText("");
            }

            // An empty or missing photo address shows the default photo, as the loader would keep
            // the earlier patient's.
            if (!TextUtils.isEmpty(patient.getFace_img())) {
                x.image().bind(viewHolder.patientPhoto, patient.getFace_img());
            } else {
                viewHolder.patientPhoto.setImageResource(R.drawable.morentouxiang);
            }

            if (patient.getSex() != null) {
                // Sex "1" picks the male icon and any other non-null value the female icon; null
                // shows the shaded icon.
                viewHolder.patientGender.setImageResource(patient.getSex().equals("1") ? R.drawable.male : R.drawable.female);
            } else {
                viewHolder.patientGender.setImageResource(R.drawable.yinyingmale);
            }

            // total is an unread count held as a string. "0" or none hides the badge but keeps its
            // space.
            if (patient.getTotal() != null && !patient.getTotal().equals("0")) {
                viewHolder.tvUnreadMessage.setVisibility(View.VISIBLE);
                viewHolder.tvUnreadMessage.setText(patient.getTotal());
            } else {
                viewHolder.tvUnreadMessage.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {

        }
        return convertView;
    }

    /**
     * Caches the six row views, so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView patientName;
        TextView patientAge;
        ImageView patientGender;
        TextView patientDescription;
        ImageView patientPhoto;
        TextView tvUnreadMessage;
    }

}
