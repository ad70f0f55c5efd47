/*
 * Shows the result files of one checked item, fetched from getCheckItem by the row id on every
 * resume. A tap on a row's child view needs a file url; when doctorFlag is "0" it also asks
 * clearCheckUnread to mark the file read. The file opens at once, without waiting for that answer.
 * Each request is stored under its own key object so onDestroy can cancel both.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.CheckItemDetailAdapter;
import com.obvatro.entity.CheckItemDetailEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查结果：the result files of one checked item of a report. Started by ReportDetailActivity with
 * the check row's "id" and its item name under "name". Rows read "项目n" and carry a dot until the
 * doctor has opened them; 查看 marks the file read and opens it, a picture in ImageShower and any
 * other file in OpenFileActivity.
 */
public class CheckItemDetailActivity extends BaseActivity {
    /**
     * The check row id from the intent; 0 when the extra is missing.
     */
    private int id;
    /**
     * Used as the title and as the prefix of downloaded file names; null when the extra is
     * missing.
     */
    private String name;
    private CheckItemDetailAdapter checkItemDetailAdapter;
    /**
     * Key objects for addDispose and cancelDispose, one for each kind of request, so onDestroy
     * cancels both.
     */
    private Object getCheckItemObj = new Object();
    private Object clearCheckUnreadObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_item_detail_layout);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
        initTopbar();
        initRecyclerView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on return, so the dots follow what was opened meanwhile.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getCheckItemObj);
        cancelDispose(clearCheckUnreadObj);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        // Falls back to 检查结果 when no name was passed.
        topbar.setTitle(TextUtils.isEmpty(name) ? "检查结果" : name);
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Created with null data; getData fills it on the first onResume.
        checkItemDetailAdapter = new CheckItemDetailAdapter(R.layout.item_check_item_detail_layout, null);
        recyclerView.setAdapter(checkItemDetailAdapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);
        checkItemDetailAdapter.setEmptyView(emptyView);
    }

    private void initEvent() {
        checkItemDetailAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // A quick second tap is ignored, so one file does not open twice.
            if (DoubleUtils.isFastDoubleClick()) return;
            CheckItemDetailEntity.DataBean item = checkItemDetailAdapter.getItem(position);
            if (item == null) return;
            if (TextUtils.isEmpty(item.getPathUrl())) {
                ToastUtil.toastShortMessage("暂无检验检查结果");
                return;
            }
            // Only unread rows ("0") send a request. Opening does not wait for it, so a failed
            // clear keeps the dot but the file still opens.
            if (TextUtils.equals(item.getDoctorFlag(), "0")) {
                clearUnread(item, position);
            }
            openResult(item);
        });
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getCheckItem(getRequestBody(jsonObject)), new RxNetCallBack<List<CheckItemDetailEntity.DataBean>>() {
            @Override
            public void onSuccess(List<CheckItemDetailEntity.DataBean> data) {
                checkItemDetailAdapter.setNewData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastShortMessage(msg);
                // A failed load empties the list, so rows from an earlier load do not stay on
                // screen.
                checkItemDetailAdapter.setNewData(null);
            }
        });
        addDispose(getCheckItemObj, disposable);
    }

    /**
     * 清除未读标记: the dot goes once the server has stored the read.
     */
    private void clearUnread(CheckItemDetailEntity.DataBean item, int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().clearCheckUnread(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Changes the held item directly, so the row redraws without a refetch.
                item.setDoctorFlag("1");
                checkItemDetailAdapter.notifyItemChanged(position);
            }

            // A failure is silent: the dot stays until a later refetch shows what the server
            // holds.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
        addDispose(clearCheckUnreadObj, disposable);
    }

    /**
     * A url with a picture suffix opens in ImageShower; anything else is downloaded and opened
     * by OpenFileActivity, under a name that is unique per result file.
     */
    private void openResult(CheckItemDetailEntity.DataBean item) {
        String url = item.getPathUrl();
        // Lower-cased, so an upper-case ending such as "A.JPG" still matches a lower-case ".jpg"
        // in rc_image_file_suffix.
        String lower = url.toLowerCase();
        boolean isImage = false;
        for (String suffix : getResources().getStringArray(R.array.rc_image_file_suffix)) {
            if (lower.endsWith(suffix)) {
                isImage = true;
                break;
            }
        }
        if (isImage) {
            ArrayList<String> images = new ArrayList<>();
            images.add(url);
            Intent intent = new Intent(this, ImageShower.class);
            intent.putStringArrayListExtra("imagePath", images);
            // The start index in the image list, which here holds a single image.
            intent.putExtra("ID", 0);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OpenFileActivity.class);
            intent.putExtra("url", url);
            // A name of "血常规" and an id of 12 give "血常规_12"; a null name gives "null_12".
            intent.putExtra("filename", name + "_" + item.getId());
            startActivity(intent);
        }
    }
}
