/*
 * Plain holder of a card's type key, caption and drawable. getData is where cards are made, as
 * four fixed entries in this order: first scan, voice, video and batch.
 */
package com.obvatro.entity;

import com.obvatro.R;
import com.obvatro.http.BaseConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the gift settings screen (赠送设置). The cards are local: getData builds them, they
 * are not read from the server.
 */
public class ActivityEntity {

    private String type; //BaseConstant.ActivityType
    private String title;
    /**
     * A drawable resource id, valid only against this app's R.
     */
    private int resId; //drawable

    /**
     * Leaves type and title null and resId 0 until the setters are called.
     */
    public ActivityEntity() {
    }

    public ActivityEntity(String type, String title, int resId) {
        this.type = type;
        this.title = title;
        this.resId = resId;
    }

    /**
     * Returns a new list on every call, one entry per BaseConstant.ActivityType.
     */
    public static List<ActivityEntity> getData() {
        // A new list on every call, so a caller may change or reorder it without affecting other
        // callers.
        List<ActivityEntity> list = new ArrayList<>();
        list.add(new ActivityEntity(BaseConstant.ActivityType.ACTIVITY_TYPE_FIRST, "首次扫码赠送", R.drawable.activity_initial_send_picture));
        list.add(new ActivityEntity(BaseConstant.ActivityType.ACTIVITY_TYPE_VOICE, "购买电话问诊赠送", R.drawable.activity_voice_send_picture));
        list.add(new ActivityEntity(BaseConstant.ActivityType.ACTIVITY_TYPE_VIDEO, "购买视频问诊赠送", R.drawable.activity_video_send_picture));
        list.add(new ActivityEntity(BaseConstant.ActivityType.ACTIVITY_TYPE_BATCH, "批量赠送", R.drawable.activity_batch_send));
        return list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
