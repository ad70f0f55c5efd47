/*
 * Stores the message and button text in fields and copies them into the views through initData.
 * initData does nothing until onCreate has found the views, so setters called before show() take
 * effect on creation.
 */
package com.obvatro.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvatro.R;

/**
 * A message dialog with a single button. The message and the button's text and listener may be
 * set before or after show().
 */
public class SelfDialogThree extends Dialog {

    private TextView tvMessage;
    private Button btnYes;
    private String messageStr;
    private String yesStr;
    private onYesOnclickListener yesOnclickListener;

    public SelfDialogThree(Context context) {
        super(context);
    }

    /** The button's text (null keeps 确定) and what a tap on it does. */
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
        initData();
    }

    public void setMessage(String message) {
        messageStr = message;
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android requires window features to be
        // requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.self_dialog_three_layout);
        // A tap outside does not close the dialog; back still can, since only
        // setCanceledOnTouchOutside is changed.
        setCanceledOnTouchOutside(false);
        tvMessage = findViewById(R.id.tv_message);
        btnYes = findViewById(R.id.btn_yes);
        // The tap only calls the listener; the dialog stays open unless the listener dismisses it.
        btnYes.setOnClickListener(v -> {
            if (yesOnclickListener != null) {
                yesOnclickListener.onYesClick();
            }
        });
        initData();
    }

    private void initData() {
        if (tvMessage != null && messageStr != null) {
            tvMessage.setText(messageStr);
        }
        if (btnYes != null && yesStr != null) {
            btnYes.setText(yesStr);
        }
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
