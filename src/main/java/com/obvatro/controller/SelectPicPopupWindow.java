/*
 * Builds a full-screen popup that holds the photo-source panel over a half-transparent backdrop.
 * The caller passes one click listener, which is attached to the two photo buttons only, and then
 * shows the window. Cancelling and closing are handled here, so the caller never sees cancelBtn
 * clicks.
 */
package com.obvatro.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obvatro.R;

/**
 * Bottom choice panel for a photo: 拍照 (takePhotoBtn) or 从相册选择 (pickPhotoBtn). Both buttons go to
 * the caller's listener, which tells them apart by id; 取消 and a tap on the dimmed area above the
 * panel only close the window.
 */
public class SelectPicPopupWindow extends PopupWindow {
    private View mMenuView;
    private Button btnTakePhoto, btnPickPhoto, btnCancel;

    /**
     * itemsOnClick must tell takePhotoBtn and pickPhotoBtn apart by view id, because both buttons
     * share it.
     */
    public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window's MATCH_PARENT size decides the layout's extent.
        mMenuView = inflater.inflate(R.layout.layout_select_pic_popup, null);
        btnTakePhoto = mMenuView.findViewById(R.id.takePhotoBtn);
        btnPickPhoto = mMenuView.findViewById(R.id.pickPhotoBtn);
        btnCancel = mMenuView.findViewById(R.id.cancelBtn);
        //取消按钮
        btnCancel.setOnClickListener(v -> dismiss());
        //设置按钮监听
        btnTakePhoto.setOnClickListener(itemsOnClick);
        btnPickPhoto.setOnClickListener(itemsOnClick);
        // The panel itself is clickable, so only a tap on the dimmed area reaches this listener.
        mMenuView.setOnClickListener(v -> dismiss());

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the back key closes the window instead of reaching the activity
        // underneath.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // 半透明黑色背景
        this.setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
