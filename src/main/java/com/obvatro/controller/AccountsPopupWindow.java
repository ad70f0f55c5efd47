/*
 * Full-screen popup that shows a layout with a close icon and a code image. The caller supplies
 * the click listener for the close icon and can set the picture through the public ivCode field.
 */
package com.obvatro.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obvatro.R;

public class AccountsPopupWindow extends PopupWindow {
    private View mMenuView;
    private ImageView ivClose;
    /**
     * Public so the creator can load an image into it after construction.
     */
    public ImageView ivCode;

    public AccountsPopupWindow(Context context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_gongzhonghao, null);
        //初始化控件
        ivClose = mMenuView.findViewById(R.id.iv_close);
        ivCode = mMenuView.findViewById(R.id.iv_code);

        //设置监听
        ivClose.setOnClickListener(listener);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup receive key events such as Back while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // ARGB colour with alpha 0x80 (128 of 255) over black, which dims the screen behind the
        // popup by about half.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);

    }
}
