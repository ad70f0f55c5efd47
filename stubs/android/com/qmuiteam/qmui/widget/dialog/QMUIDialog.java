// Stand-in for QMUI Android 1.x (QMUIDialog and its builders): a small replacement written for
// this project.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

import java.util.ArrayList;
import java.util.List;

/** A plain dialog without a window title; its builders supply title, body and action buttons. */
public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    /** A dialog whose body is a message text. */
    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {

        private CharSequence mMessage;
        private QMUISpanTouchFixTextView mTextView;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /** The message view of the dialog last created, or null before create is called. */
        public QMUISpanTouchFixTextView getTextView() {
            return mTextView;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context) {
            mTextView = new QMUISpanTouchFixTextView(context);
            mTextView.setText(mMessage);
            mTextView.setTextColor(0xFF333333);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTextView.setLineSpacing(0, 1.2f);
            mTextView.setPadding(dp(context, 24), dp(context, 16), dp(context, 24), dp(context, 16));
            parent.addView(mTextView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A dialog listing items of which one is checked. A tap checks the item and calls the
     * listener with the dialog and the item's index; the dialog stays open until dismissed.
     */
    public static class CheckableDialogBuilder extends QMUIDialogBuilder<CheckableDialogBuilder> {

        private final List<CharSequence> mItems = new ArrayList<>();
        private DialogInterface.OnClickListener mOnItemClickListener;
        private int mCheckedIndex = -1;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            if (items != null) {
                for (CharSequence item : items) {
                    mItems.add(item);
                }
            }
            mOnItemClickListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, LinearLayout parent, Context context) {
            final List<CheckedTextView> rows = new ArrayList<>();
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorSingle});
            int checkMarkRes = a.getResourceId(0, 0);
            a.recycle();
            for (int i = 0; i < mItems.size(); i++) {
                final int index = i;
                CheckedTextView row = new CheckedTextView(context);
                row.setText(mItems.get(i));
                row.setTextColor(0xFF333333);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(context, 48));
                row.setPadding(dp(context, 24), 0, dp(context, 24), 0);
                row.setBackgroundColor(Color.TRANSPARENT);
                if (checkMarkRes != 0) {
                    row.setCheckMarkDrawable(checkMarkRes);
                }
                row.setChecked(i == mCheckedIndex);
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckedIndex = index;
                        for (int j = 0; j < rows.size(); j++) {
                            rows.get(j).setChecked(j == index);
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(dialog, index);
                        }
                    }
                });
                rows.add(row);
                parent.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
