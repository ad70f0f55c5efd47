// Stand-in for PictureSelector 2.x (PictureSelector): a small replacement written for this project.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the picture selector: opens the system gallery or camera for a result, reads
 * that result into LocalMedia entries, and shows picked or remote pictures full screen.
 */
public final class PictureSelector {

    private final WeakReference<Activity> mActivity;
    private final WeakReference<Fragment> mFragment;
    private int mThemeStyle;

    private PictureSelector(Activity activity, Fragment fragment) {
        mActivity = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
        PictureSelectionConfig.setAppContext(activity);
    }

    /** A selector whose results come back to the activity. */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /** A selector whose results come back to the fragment. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /** Options for picking from the gallery, e.g. openGallery(PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    /** Options for taking a photo with the camera. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /** Theme of the preview window (a full-screen, non-floating theme). */
    public PictureSelector themeStyle(int themeStyleId) {
        mThemeStyle = themeStyleId;
        return this;
    }

    /**
     * The pictures picked, read from the Intent given to onActivityResult. Never null; empty
     * when the Intent carries nothing usable.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // PictureSelector reads only the EXTRA_RESULT_SELECTION list here; this stub also accepts
        // Uris and a camera thumbnail, and compression may run during this call.
        return PictureResultReader.read(data);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    Fragment getFragment() {
        return mFragment.get();
    }

    /**
     * Shows the pictures full screen, one page each, starting at position. A page shows the
     * compressed copy when there is one, otherwise the path (a file, Uri or URL). A tap closes it.
     */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        final Activity activity = getActivity();
        if (activity == null || medias == null || medias.isEmpty()) {
            return;
        }
        final List<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            String compressPath = media.getCompressPath();
            paths.add(media.isCompressed() && !TextUtils.isEmpty(compressPath) ? compressPath : media.getPath());
        }

        // The preview is a Dialog over the calling activity, where PictureSelector starts a
        // separate preview activity.
        final Dialog dialog = mThemeStyle != 0
                ? new Dialog(activity, mThemeStyle)
                : new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(dialog.getContext());
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(dialog.getContext());
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(dialog.getContext());
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                String path = paths.get(index);
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(imageView.getContext()).load(path).into(imageView);
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                indicator.setText((index + 1) + "/" + paths.size());
            }
        });
        int start = Math.max(0, Math.min(position, paths.size() - 1));
        pager.setCurrentItem(start);
        indicator.setText((start + 1) + "/" + paths.size());

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }
}
