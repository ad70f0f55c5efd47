// Stand-in for QMUI Android 1.x (rounded corner support of its layouts): a small replacement
// written for this project.
package com.qmuiteam.qmui.layout;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to a rounded rectangle through its outline (Android 5.0 and later). */
public class QMUIRadiusHelper {

    private final View mView;
    private int mRadius;

    public QMUIRadiusHelper(View view) {
        mView = view;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = Math.max(0, radius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyOutline();
        }
        mView.invalidate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyOutline() {
        if (mRadius > 0) {
            mView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
                }
            });
            mView.setClipToOutline(true);
        } else {
            mView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            mView.setClipToOutline(false);
        }
        mView.invalidateOutline();
    }
}
