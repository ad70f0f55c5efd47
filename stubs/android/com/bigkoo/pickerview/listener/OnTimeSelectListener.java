// Stand-in for Android-PickerView 4.x (OnTimeSelectListener): a small replacement written for this
// project.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the time picked when the user confirms the picker. */
public interface OnTimeSelectListener {
    /**
     * @param date the picked time (fields not shown by the picker keep the value of the initial
     *             date)
     * @param v    the confirm button
     */
    void onTimeSelect(Date date, View v);
}
