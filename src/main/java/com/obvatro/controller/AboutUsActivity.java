/*
 * Shows an about-us screen with a back button and an image carousel. onCreate binds the views,
 * fills the carousel's image list and starts it, then wires the back button. onStart and onStop
 * resume and pause the automatic cycling, so slides only advance while the screen is visible.
 */
package com.obvatro.controller;

import android.os.Bundle;
import android.widget.ImageView;

import com.obvatro.R;
import com.obvatro.tool.GlideImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends BaseActivity {

    private ImageView iv_back_aboutus;
    private Banner banner;
    /**
     * Holds the android.resource URIs handed to the banner; it is filled once in each onCreate, so
     * every new activity instance starts from an empty list.
     */
    private List<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aboutus);

        setViews();

        initBanner();

        setListeners();
    }

    private void setViews(){
        iv_back_aboutus = findViewById(R.id.iv_back_aboutus);
        banner = findViewById(R.id.banner);
    }

    private void initBanner(){
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        List<String> titles = null;
        banner.setBannerTitles(titles);
        banner.isAutoPlay(true);
        // Each slide stays for 2000 ms, i.e. two seconds, before auto-play moves on.
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(7);

        // Each entry builds an android.resource URI from this app's package name and a numeric
        // resource id; the resulting strings go to the banner's image loader.
        urls.add("android.resource://" + getPackageName() + "/2131230870");
        urls.add("android.resource://" + getPackageName() + "/2131231121");
        urls.add("android.resource://" + getPackageName() + "/2131231618");
        urls.add("android.resource://" + getPackageName() + "/2131231653");
        urls.add("android.resource://" + getPackageName() + "/2131230814");

        banner.setImages(urls);

        banner.start();
    }

    private void setListeners(){
        iv_back_aboutus.setOnClickListener(v -> finish());
    }

    @Override
    public void onStart() {
        //开始轮播
        super.onStart();
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        //结束轮播
        super.onStop();
        banner.stopAutoPlay();
    }

}
