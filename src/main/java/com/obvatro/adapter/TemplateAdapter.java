/*
 * Shows prescription templates as a list of names, adding the description in full-width brackets
 * when there is one. Tapping a row starts PrescribeActivity with that template's id and the
 * patient id given to the constructor. The list can be replaced with setTemplateList, and a null
 * list counts as empty in getCount and getItem.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.entity.Template;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {

    private List<Template> templateList;
    private Context context;
    /**
     * Goes unchanged into every Intent this adapter starts, so all templates in one list open for
     * the same patient.
     */
    private String patientId;


    public TemplateAdapter(List<Template> templateList, Context context, String patientId) {
        this.templateList = templateList;
        this.context = context;
        this.patientId = patientId;
    }

    /**
     * Only swaps the reference; the ListView shows the new list once notifyDataSetChanged is
     * called.
     */
    public void setTemplateList(List<Template> templateList) {
        this.templateList = templateList;
    }

    @Override
    public int getCount() {
        return templateList != null ? templateList.size() : 0;
    }

    @Override
    public Template getItem(int position) {
        return templateList != null ? templateList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are inflated only when the ListView has no recycled row to offer; after that
            // the ViewHolder stored in the tag saves repeated findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_template, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_template_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Template template = templateList.get(position);
        String templateName;
        // An empty description leaves only the name; otherwise name "A" with description "B" shows
        // as "A（B）".
        if (TextUtils.isEmpty(template.getMoban_describe()))
            templateName = template.getMoban_name();
        else
            templateName = template.getMoban_name() + "（" + template.getMoban_describe() + "）";
        holder.tvName.setText(templateName);
        // The listener is set again on every bind so that it holds this position's template, not
        // the one from the row's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("hex","template click");
                Intent intent = new Intent(context, PrescribeActivity.class);
                // PrescribeActivity receives the ids under the keys "template_id" and
                // "patient_id".
                intent.putExtra("template_id", template.getMoban_id());
                intent.putExtra("patient_id", patientId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
    }
}
