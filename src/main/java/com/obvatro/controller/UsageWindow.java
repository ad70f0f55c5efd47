/*
 * Builds a popup for choosing a count and a unit. It inflates one of two layouts according to
 * screen orientation and wires minus and plus controls that step the number shown in tvShowNum.
 * The radio group, count text, unit spinner and OK button are public fields for the caller to read
 * and wire. The popup spans the full width, wraps its height, takes focus and sits on a
 * translucent dark background.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvatro.R;

public class UsageWindow extends PopupWindow
{
    public View mMenuView;
    public RadioGroup rgNumOfDay;
    public TextView tvShowNum;
    public Button btnOk;
    public Spinner sUnit;
    private Context mcontext;

    public UsageWindow(final Context mcontext)
    {
        super(mcontext);
        this.mcontext = mcontext;

        // 1.加载XML为View
        LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 判断当前为横竖屏，加载不同的xml
        int orientation = mcontext.getResources().getConfiguration().orientation;
        // Only landscape and portrait pick a layout; mMenuView is assigned in those two cases
        // alone, and the findViewById calls below need it set.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            mMenuView = inflater.inflate(R.layout.activity_usage_landscape, null);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            mMenuView = inflater.inflate(R.layout.activity_usage, null);
        }
        rgNumOfDay = mMenuView.findViewById(R.id.rg_num_of_day);
        tvShowNum = mMenuView.findViewById(R.id.tv_show_num);
        btnOk = mMenuView.findViewById(R.id.btn_ok);
        sUnit = mMenuView.findViewById(R.id.s_unit);

        TextView ivSub = mMenuView.findViewById(R.id.iv_sub);
        ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The count is parsed from the displayed text on each tap, so tvShowNum is the
                    // only store of the value. Text that is not an integer throws
                    // NumberFormatException, which leaves the text as it is.
                    Integer currentNum = Integer.valueOf(tvShowNum.getText().toString());
                    // 1 is the floor: from 2 a tap shows 1, and from 1 nothing changes.
                    if (1 == currentNum) {
                        return;
                    }

                    currentNum -= 1;
                    tvShowNum.setText(String.valueOf(currentNum));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView ivAdd = mMenuView.findViewById(R.id.iv_add);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Integer currentNum = Integer.valueOf(tvShowNum.getText().toString());
                    // Only the lower bound is checked; each tap adds 1 with no ceiling, e.g. 3
                    // becomes 4.
                    currentNum += 1;
                    tvShowNum.setText(String.valueOf(currentNum));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup take key and touch focus from the window beneath it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // ARGB colour with alpha 0x80, a half-opaque black behind the content.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);

    }
}
