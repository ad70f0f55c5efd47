/*
 * A RelativeLayout that stacks a zoomable TouchImageView under a centered round progress bar and
 * loads an image into it by URL through Universal Image Loader. Both constructors call init, which
 * creates the two child views and two listeners that share the same progress bar. setUrl hands the
 * address to the loader. The listeners then show a small preview and the bar when loading starts,
 * update the bar's percentage as bytes arrive, and hide it when loading completes, fails or is
 * cancelled.
 */
package com.obvatro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvatro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 *自定义ImageView
 *
 */
public class UrlTouchImageView extends RelativeLayout {

    protected Context mContext;			//上下文
    /**
     * RGB_565 decodes at two bytes per pixel and drops alpha. Memory and disc caching let a
     * repeated URL load without downloading it again.
     */
    private DisplayImageOptions options=new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new SimpleBitmapDisplayer())//可以设置成圆角图片
            .build();
    protected TouchImageView mImageView;			//图片展现的View
    protected RoundProgressBar roundProgressBar;    //下载进度
    private MyImageLoadingListener myImageLoadingListener;
    private MyImageLoadingProgressListener myImageLoadingProgressListener;
    public UrlTouchImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();
    }

    public UrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    public void setOnclick(TouchImageView.Onclick onclick){
        mImageView.setOnclick(onclick);
    }

    public TouchImageView getImageView(){
        return mImageView;
    }

    protected void init(){
        mImageView = new TouchImageView(mContext);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(relParams);

        // The image is added first and the progress bar second, so the bar is drawn on top of the
        // image.
        addView(mImageView);

        roundProgressBar=new RoundProgressBar(mContext);
        // These LayoutParams values are raw pixels, so the bar's physical size varies with screen
        // density.
        RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(
                80, 80);
        relParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        roundProgressBar.setLayoutParams(relParams1);
        addView(roundProgressBar);

        // Both listeners hold the same bar, so progress updates and visibility changes act on one
        // view.
        myImageLoadingListener=new MyImageLoadingListener(roundProgressBar);
        myImageLoadingProgressListener=new MyImageLoadingProgressListener(roundProgressBar);
    }
    /**
     * 设置URL
     * @param imageUrl
     */
    public void setUrl(String imageUrl){
        displayImage(mImageView, imageUrl);
    }

    public void setScaleType(ImageView.ScaleType type){
        mImageView.setScaleType(type);
    }
    //显示图片
    private void displayImage(ImageView imageView, String picPath) {
        ImageLoader.getInstance().displayImage(picPath, imageView,
                options, myImageLoadingListener, myImageLoadingProgressListener);
    }

    private class MyImageLoadingListener implements ImageLoadingListener {

        private RoundProgressBar bar;

        private MyImageLoadingListener(RoundProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            bar.setVisibility(View.GONE);
        }

        /**
         * Switches the view to MATRIX scaling once the full image is shown, replacing the
         * FIT_CENTER set when loading started.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.MATRIX);
            bar.setVisibility(View.GONE);
        }

        /**
         * On any failure the view falls back to the bundled morentouxiang drawable, scaled with
         * FIT_CENTER, and the bar is hidden whatever the failure type.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ImageView) view).setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.morentouxiang));
            bar.setVisibility(View.GONE);

            switch (failReason.getType()) {
                case IO_ERROR:// 下载错误
                    break;
                case DECODING_ERROR:// 图片无法显示
                    break;
                case NETWORK_DENIED:// 网络有问题，无法下载
                    break;
                case OUT_OF_MEMORY:// 图片太大无法显示
                    break;
                case UNKNOWN:// 未知的错误
                    break;
            }
        }

        @Override
        public void onLoadingStarted(String uri, View view) {
            // Synchronously loads a preview by replacing every "big" in the URI with "small", for
            // example ".../big/12.jpg" becomes ".../small/12.jpg". The call blocks until that
            // image loads or fails.
            Bitmap bm= ImageLoader.getInstance().loadImageSync(uri.replace("big", "small"));// 获得小图
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
            // If the preview cannot be loaded, the view keeps whatever it already showed.
            if(bm!=null){
                ((ImageView) view).setImageBitmap(bm);
            }
            bar.setVisibility(View.VISIBLE);
        }

    }

    private class MyImageLoadingProgressListener implements ImageLoadingProgressListener {

        private RoundProgressBar roundProgressBar;

        public MyImageLoadingProgressListener(RoundProgressBar roundProgressBar){
            this.roundProgressBar=roundProgressBar;
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current,
                                     int total) {
            // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0 makes
            // this division throw ArithmeticException.
            roundProgressBar.setProgress(current * 100 / total);
        }
    }
}
