// Stand-in for Banner 1.x (com.youth.banner.Banner): a small replacement written for this project.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: a ViewPager with one page per image, each page's view made and filled by
 * the ImageLoader, dot indicators, optional titles and auto-play.
 *
 * <p>Call the setters, then {@link #start()} to build the pages. Styles: 0 no indicator,
 * 1 dots, 2 page number, 3 title, 4 dots and title, 5 dots inside the title bar. Indicator
 * gravity: 5 left, 6 centre, 7 right.
 */
public class Banner extends FrameLayout {

    private static final int STYLE_NONE = 0;
    private static final int STYLE_CIRCLE = 1;
    private static final int STYLE_NUMBER = 2;
    /**
     * Style 3 here shows only the title, without the page number that Banner 1.x shows beside the
     * title for this value.
     */
    private static final int STYLE_TITLE = 3;
    private static final int STYLE_CIRCLE_TITLE = 4;
    private static final int STYLE_CIRCLE_TITLE_INSIDE = 5;
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;

    private final ViewPager mViewPager;
    private final LinearLayout mBottomBar;
    private final TextView mTitleView;
    private final LinearLayout mIndicator;
    private final TextView mNumberView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final List<Object> mImages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private ImageLoader mImageLoader;
    private int mBannerStyle = STYLE_CIRCLE;
    private int mIndicatorGravity = Gravity.CENTER;
    private int mDelayTime = 2000;
    private boolean mAutoPlay = true;
    private boolean mPlaying;

    /**
     * From the last page the task jumps back to page 0 with no animation, unlike Banner 1.x, which
     * pads its pager with extra pages so that auto-play loops on smoothly. For example, with 3
     * images on page 2 it computes (2 + 1) % 3 = 0, which is an instant jump.
     */
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = mImages.size();
            if (!mPlaying || count <= 1) {
                return;
            }
            int next = (mViewPager.getCurrentItem() + 1) % count;
            mViewPager.setCurrentItem(next, next != 0);
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        // The AttributeSet goes only to FrameLayout. None of Banner's own XML attributes, such as
        // the delay, auto-play or indicator size, are read here, unlike Banner 1.x, so these
        // values must be set in code.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;

        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (10 * density);
        mBottomBar.setPadding(padding, padding / 2, padding, padding / 2);
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setSingleLine();
        mBottomBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.addView(mIndicator, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mNumberView = new TextView(context);
        mNumberView.setTextColor(Color.WHITE);
        mNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mBottomBar.addView(mNumberView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** Titles shown with the title styles; null means none. */
    public Banner setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    /** Time each page stays before auto-play moves on, in milliseconds. */
    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /** 5 left, 6 centre, 7 right. */
    public Banner setIndicatorGravity(int type) {
        if (type == GRAVITY_LEFT) {
            mIndicatorGravity = Gravity.START;
        } else if (type == GRAVITY_RIGHT) {
            mIndicatorGravity = Gravity.END;
        } else {
            mIndicatorGravity = Gravity.CENTER;
        }
        return this;
    }

    /** The images, each handed as is to ImageLoader.displayImage. */
    public Banner setImages(List<?> imageUrls) {
        mImages.clear();
        if (imageUrls != null) {
            mImages.addAll(imageUrls);
        }
        return this;
    }

    /** Builds the pages from the images and starts auto-play when it is on. */
    public Banner start() {
        final List<Object> images = new ArrayList<>(mImages);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Context context = container.getContext();
                ImageView imageView = mImageLoader != null
                        ? mImageLoader.createImageView(context) : new ImageView(context);
                if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mImageLoader != null) {
                    mImageLoader.displayImage(context, images.get(position), imageView);
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildIndicator();
        updateIndicator(0);
        if (mAutoPlay) {
            startAutoPlay();
        }
        return this;
    }

    /** Starts (or restarts) moving to the next page every delay time. */
    public void startAutoPlay() {
        if (!mAutoPlay) {
            return;
        }
        // Nothing in this stub pauses auto-play while the user touches the pager, unlike Banner
        // 1.x, which stops it on touch down and starts it again on release.
        mPlaying = true;
        mHandler.removeCallbacks(mAutoPlayTask);
        mHandler.postDelayed(mAutoPlayTask, mDelayTime);
    }

    public void stopAutoPlay() {
        mPlaying = false;
        mHandler.removeCallbacks(mAutoPlayTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private boolean showsDots() {
        return mBannerStyle == STYLE_CIRCLE || mBannerStyle == STYLE_CIRCLE_TITLE
                || mBannerStyle == STYLE_CIRCLE_TITLE_INSIDE;
    }

    private boolean showsTitle() {
        return mBannerStyle == STYLE_TITLE || mBannerStyle == STYLE_CIRCLE_TITLE
                || mBannerStyle == STYLE_CIRCLE_TITLE_INSIDE;
    }

    private void buildIndicator() {
        mIndicator.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        int margin = (int) (3 * density);
        if (showsDots()) {
            for (int i = 0; i < mImages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = margin;
                params.rightMargin = margin;
                mIndicator.addView(dot, params);
            }
        }
        boolean titleBar = showsTitle() && !mTitles.isEmpty();
        mTitleView.setVisibility(titleBar ? VISIBLE : GONE);
        mNumberView.setVisibility(mBannerStyle == STYLE_NUMBER ? VISIBLE : GONE);
        mIndicator.setVisibility(showsDots() ? VISIBLE : GONE);
        mBottomBar.setBackgroundColor(titleBar ? 0x44000000 : Color.TRANSPARENT);
        mBottomBar.setGravity((titleBar ? Gravity.END : mIndicatorGravity) | Gravity.CENTER_VERTICAL);
        mBottomBar.setVisibility(mBannerStyle == STYLE_NONE || mImages.isEmpty() ? GONE : VISIBLE);
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
        if (position < mTitles.size()) {
            mTitleView.setText(mTitles.get(position));
        }
        if (!mImages.isEmpty()) {
            mNumberView.setText((position + 1) + "/" + mImages.size());
        }
    }
}
