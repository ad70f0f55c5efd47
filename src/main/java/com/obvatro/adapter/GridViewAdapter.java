/*
 * Backs a grid of pictures from a list of image addresses. getView reuses a recycled cell or
 * inflates item_gridview_pic, then hands that cell's ImageView and the address at its position to
 * LoadImage.getImage.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvatro.R;
import com.obvatro.utils.LoadImage;

import java.util.List;

/**
 * 病历图片: one cell per image address, loaded with LoadImage. The list is the caller's, refilled in
 * place, so notifyDataSetChanged shows the new images.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> imags;

    public GridViewAdapter(Context context, List<String> imags) {
        this.context = context;
        this.imags = imags;
    }

    @Override
    public int getCount() {
        return imags.size();
    }

    @Override
    public String getItem(int position) {
        return imags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids carry no meaning once the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell skips inflation, but its picture is loaded again on every call, whatever
        // address the cell showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_pic, parent, false);
        }
        ImageView ivPic = convertView.findViewById(R.id.item_iv_gridview_pic);
        LoadImage.getImage(ivPic, imags.get(position));
        return convertView;
    }
}
