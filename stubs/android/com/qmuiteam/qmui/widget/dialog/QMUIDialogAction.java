// Stand-in for QMUI Android 1.x (QMUIDialogAction): a small replacement written for this project.
package com.qmuiteam.qmui.widget.dialog;

/** One button of a QMUIDialog: its text, its kind and what a tap does. */
public class QMUIDialogAction {

    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    /** Called with the dialog and the index of the tapped action among the dialog's actions. */
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    private final int mIconRes;
    private final CharSequence mText;
    private final int mActionProp;
    private final ActionListener mListener;

    QMUIDialogAction(int iconRes, CharSequence text, int actionProp, ActionListener listener) {
        mIconRes = iconRes;
        mText = text;
        mActionProp = actionProp;
        mListener = listener;
    }

    int getIconRes() {
        return mIconRes;
    }

    CharSequence getText() {
        return mText;
    }

    int getActionProp() {
        return mActionProp;
    }

    void onClick(QMUIDialog dialog, int index) {
        if (mListener != null) {
            mListener.onClick(dialog, index);
        }
    }
}
