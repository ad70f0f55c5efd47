/*
 * Shows one consultation record that arrives as a serializable "list" extra: the description, the
 * creation time, the patient's age, sex, name and avatar, and a four-column grid of attached
 * images that open a full-screen preview when tapped. onCreate must have a non-null item before
 * initView runs, because setFiledData reads it. The grid adapter must also exist before the image
 * list is filled. getUserInfo sends an Rx request whose Disposable is stored under getUserInfoObj,
 * so onDestroy can cancel it.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.obvatro.R;
import com.obvatro.adapter.GridImageAdapter;
import com.obvatro.entity.ConsultionRecordEntity;
import com.obvatro.entity.UserInfoEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.GlideEngine;
import com.obvatro.widget.FullyGridLayoutManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WenZhenParticularsActivity extends BaseActivity {

    /**
     * The same list instance is handed to GridImageAdapter, so setFiledData refills it in place
     * instead of replacing it.
     */
    private List<LocalMedia> localMediaList = new ArrayList<>();
    private ConsultionRecordEntity.DataBean.ListBean item;
    private TextView tvDesc;
    private QMUITopBarLayout topBar;
    private QMUIRadiusImageView ivAvatar;
    private TextView tvUserName, tvAge, tvSex, tvCreateTime;
    private GridImageAdapter imageAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_zhen_particulars);
        Intent intent = getIntent();
        // Only an intent that is present but lacks the record leaves the screen at once; a null
        // intent skips this check and goes on with item still null.
        if (intent != null) {
            item = (ConsultionRecordEntity.DataBean.ListBean) intent.getSerializableExtra("list");
            if (item == null) {
                onBackPressedSupport();
                // The return keeps initView from running, because the view setup and setFiledData
                // need a record.
                return;
            }
        }


        initView();
        initEvent();
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        topBar = findViewById(R.id.topbar);
        topBar.addLeftBackImageButton().setOnClickListener(view ->
                onBackPressedSupport());
    }

    private void initView() {
        tvDesc = findViewById(R.id.tv_desc);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        tvAge = findViewById(R.id.tv_age);
        tvCreateTime = findViewById(R.id.tv_create_time);
        tvSex = findViewById(R.id.tv_sex);

        initTopbar();
        // initRecyclerView must come before setFiledData, which calls
        // imageAdapter.notifyDataSetChanged and would otherwise hit a null adapter.
        initRecyclerView();
        setFiledData();

    }

    private void setFiledData() {
        if (item == null) return;
        List<String> imageList = item.getImageList();
        // With no images, the grid keeps its empty list and the text fields are still filled
        // below.
        if (imageList != null && imageList.size() > 0) {
            localMediaList.clear();
            for (int i = 0; i < imageList.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                // Each remote image address is stored as both the path and the compressed path,
                // with the compressed flag set and an image MIME type, so the grid and the
                // previewer find the same source whichever field they read.
                localMedia.setCompressed(true);
                localMedia.setCompressPath(imageList.get(i));
                localMedia.setMimeType(PictureMimeType.ofImage());
                localMedia.setPath(imageList.get(i));

                localMediaList.add(localMedia);
            }
            imageAdapter.notifyDataSetChanged();
        }
        // String concatenation turns the description into text whatever its type.
        tvDesc.setText("" + item.getDesc());


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime is taken as seconds, turned into text, parsed as a long and multiplied by
        // 1000 for the milliseconds Date expects. For example, 1600000000 becomes 1600000000000. A
        // value that is not numeric throws NumberFormatException, which nothing here catches.
        Date date = new Date(Long.parseLong("" + item.getCreateTime()) * 1000);
        String dateAndTime = simpleDateFormat.format(date);

        // The formatted time follows a fixed Chinese label that reads "order time".
        tvCreateTime.setText("下单时间："+dateAndTime);

        if (item.getUsers() != null) {
            tvAge.setText(item.getUsers().getAge() + "岁");
            // The sex value is compared as text, so only "1" shows male and every other value,
            // including null, shows female.
            if (TextUtils.equals("" + item.getUsers().getSex(), "1")) {
                tvSex.setText("男");
            } else {
                tvSex.setText("女");
            }

            tvUserName.setText("" + item.getUsers().getAlias());
            GlideEngine.loadImage(ivAvatar, Uri.parse("" + item.getUsers().getFace_img()));
            // The top bar title is the patient's alias followed by a Chinese suffix meaning "'s
            // consultation record".
            topBar.setTitle(item.getUsers().getAlias() + "的问诊记录");
        }
    }

    private void initRecyclerView() {
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        int spanCount = 4;
        int spacing = 10;
        boolean includeEdge = false;
        // Ten dp between cells is converted to pixels for this screen; with includeEdge false, no
        // spacing is added at the outer edges of the grid.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, ScreenUtils.dip2px(this, spacing), includeEdge));

        imageAdapter = new GridImageAdapter(R.layout.item_image_layout, localMediaList);
        mRecyclerView.setAdapter(imageAdapter);
    }

    private void initEvent() {
        imageAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<LocalMedia> selectList = imageAdapter.getData();
            // The adapter's own data is what gets previewed, and the position indexes straight
            // into it.
            if (selectList.isEmpty()) return;
            previewPhotos(selectList, position);
        });
    }

    private void previewPhotos(List<LocalMedia> selectList, int position) {
        if (selectList.size() > 0) {
            //外部预览
            PictureSelector.create(this).themeStyle(R.style.picture_default_style).openExternalPreview(position, selectList);
        }
    }


    /**
     * This is used only as a key object for addDispose and cancelDispose.
     */
    private Object getUserInfoObj = new Object();


    private void getUserInfo() {
        JSONObject json = new JSONObject();
        try {
            // userType 0 is the only field in the request body.
            json.put("userType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getUserInfo(getRequestBody(json)), new RxNetCallBack<UserInfoEntity.DataBean>() {
            @Override
            public void onSuccess(UserInfoEntity.DataBean dataBean) {

                Log.e("TAG", "onSuccess: " + dataBean);
                tvAge.setText(dataBean.getAge());
                tvSex.setText(dataBean.getSex());

                GlideEngine.loadImage(ivAvatar, Uri.parse(dataBean.getFaceImage()));

                topBar.setTitle(dataBean.getUserName() + "的问诊记录");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.e("TAG", "onFailure: " + errorMsg);
            }
        });
        // Registering the Disposable under the key lets onDestroy cancel the request if the screen
        // closes before the reply arrives.
        addDispose(getUserInfoObj, disposable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whatever getUserInfo registered under getUserInfoObj; if nothing was registered,
        // there is nothing to cancel.
        cancelDispose(getUserInfoObj);
    }

    private String format1(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(time);
    }
}
