/*
 * Shows one remote file, given by the url and filename extras, and lets the user either download
 * it or open a copy already on external storage. onSubscribeUi derives the extension from the url
 * and shows the name with a type icon chosen from suffix lists in resources. It then checks
 * whether the file exists at getFilePath and sets isFinish and the button label to match. The
 * single button follows isFinish: it either opens the local file in another app, or requests
 * storage permissions and downloads behind a progress dialog. Download callbacks hop to the UI
 * thread, update isFinish and the label, and on success open the file at once.
 */
package com.obvatro.controller;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.app.FileUtil;
import com.obvatro.utils.DownloadUtil;
import com.obvatro.utils.OpenFileUtils;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检查单详情界面
 */
public class OpenFileActivity extends BaseActivity {


    private TextView tvFileName;
    private ImageView ivFileLogo;
    private QMUIRoundButton btnOpen;
    /**
     * Directory argument passed to DownloadUtil. getFilePath builds the local path by itself, so
     * both must point to the same place for the exists check and openFile to find a downloaded
     * file.
     */
    final String saveDir = "/download/";

    /**
     * filename and ext together form the local file name used by both downloadFile and
     * getFilePath; ext is set in onSubscribeUi.
     */
    private String filename, ext, url;
    private ProgressDialog progressDialog;
    /**
     * True once the file is known to be on disk; it decides whether a tap opens or downloads.
     */
    private boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file_layout);
        // initView must come first: it finds the views onSubscribeUi writes to and builds the
        // dialog. onSubscribeUi sets filename before its last step, initTopbar, uses it for the
        // title.
        initView();
        onSubscribeUi();
        initListener();
    }

    private void initView() {
        tvFileName = findViewById(R.id.tv_file_name);
        ivFileLogo = findViewById(R.id.iv_file_logo);
        btnOpen = findViewById(R.id.btn_open);

        // The dialog is built once here but shown only when a download starts.
        initProgressDialog();
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = this.findViewById(R.id.topbar);
        // Falls back to a fixed title when no filename extra was passed.
        if (!TextUtils.isEmpty(filename)) {
            topbar.setTitle(filename);
        } else {
            topbar.setTitle("检查单详情");
        }
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    protected void onSubscribeUi() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            filename = intent.getStringExtra("filename");
            if (!TextUtils.isEmpty(url)) {
                // ext is the suffix that ends the file's name in the url, before any query:
                // "files/report.pdf", "report.pdf?t=1" and "file?id=1&name=a.pdf" give "pdf". A
                // url whose name has no dot gives an empty ext.
                Matcher suffix = Pattern.compile("\\.(\\w+)(?=$|[?#&])").matcher(url);
                // find() takes the first qualifying suffix, so "a.txt?x=b.pdf" gives "txt".
                ext = suffix.find() ? suffix.group(1) : "";
                if (!TextUtils.isEmpty(ext)) {
                    // The shown name gets the extension appended, e.g. filename "report" with ext
                    // "pdf" shows "report.pdf".
                    tvFileName.setText(filename + "." + ext);
                } else {
                    tvFileName.setText(filename);
                }
                // The icon is chosen from the shown name, so the suffix check sees the appended
                // extension.
                int fileTypeImageId = fileTypeImageId(tvFileName.getText().toString());
                ivFileLogo.setImageResource(fileTypeImageId);
            }
        }

        // A file already at the local path skips the download: the label offers to open it, and
        // isFinish routes taps to openFile.
        if (FileUtil.isExist(getFilePath())) {
            isFinish = true;
            btnOpen.setText("其他方式打开");
        } else {
            isFinish = false;
            btnOpen.setText("查看");
        }

        initTopbar();
    }

    protected void initListener() {
        btnOpen.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }

            if (isFinish) {
                openFile();
            } else {
                download(url);
            }

        });
    }

    private void openFile() {
        // Returns silently, with no toast, when external storage isn't mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(getFilePath());
        try {
            OpenFileUtils.openFile(this, file);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastShortMessage("没有合适的程序执行当前操作");
        }

    }

    private void download(final String url) {
        // With no url there is nothing to fetch, so the tap does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        // Both storage permissions are requested together, and the callback receives a single
        // granted flag; a refusal only shows a toast.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) { //用户授权了
                downloadFile(url);
            } else {
                ToastUtil.toastShortMessage("没有授权无法打开");
            }
        });
    }

    private void downloadFile(String url) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Saves as filename.ext, the same name that getFilePath ends with.
        DownloadUtil.get().download(url, saveDir, filename + "." + ext, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {//下载成功之后更新页面
                // Each callback is wrapped in runOnUiThread, so field and view updates run on the
                // main thread whatever thread DownloadUtil reports from.
                runOnUiThread(() -> {
                    isFinish = true;
                    dismissProgress();
                    btnOpen.setText("其他方式打开");
                    // Opens straight after a successful download, so a single tap both downloads
                    // and opens the file.
                    openFile();
                });
            }

            /**
             * @param progress 百分比
             */
            @Override
            public void onDownloading(int progress) {
                runOnUiThread(() -> {
                    updateProgress(progress);
                });

            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(() -> {
                    // isFinish stays false, so tapping the retry label starts a new download.
                    isFinish = false;
                    dismissProgress();
                    btnOpen.setText("重试");
                    ToastUtil.toastShortMessage("下载失败");
                });

            }
        });
    }

    private String getFilePath() {
        // e.g. filename "report" and ext "pdf" give <external
        // storage>/Download/download/report.pdf; an empty ext leaves a trailing dot, as in
        // "report.".
        return Environment.getExternalStorageDirectory().getPath() + "/Download/download/" + filename + "." + ext;
    }

    /**
     * Only the file name is lowercased, so a suffix entry matches only if it is written in
     * lowercase. A null name never matches.
     */
    private static boolean checkSuffix(String fileName, String[] fileSuffix) {
        for (String suffix : fileSuffix) {
            if (fileName != null && fileName.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private int fileTypeImageId(String filename) {
        // Suffix groups are tried in this fixed order and the first match wins; a name that
        // matches none gets the generic icon at the end.
        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_image_file_suffix))) {
            return R.drawable.rc_file_icon_picture;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_file_file_suffix))) {
            return R.drawable.rc_file_icon_file;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_video_file_suffix))) {
            return R.drawable.rc_file_icon_video;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_audio_file_suffix))) {
            return R.drawable.rc_file_icon_audio;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_word_file_suffix))) {
            return R.drawable.rc_file_icon_word;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_excel_file_suffix))) {
            return R.drawable.rc_file_icon_excel;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_ppt_file_suffix))) {
            return R.drawable.rc_file_icon_ppt;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_pdf_file_suffix))) {
            return R.drawable.rc_file_icon_pdf;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_apk_file_suffix))) {
            return R.drawable.rc_file_icon_apk;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_key_file_suffix))) {
            return R.drawable.rc_file_icon_key;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_numbers_file_suffix))) {
            return R.drawable.rc_file_icon_numbers;

        }

        if (checkSuffix(filename, getResources().getStringArray(R.array.rc_pages_file_suffix))) {
            return R.drawable.rc_file_icon_pages;

        }

        return R.drawable.rc_file_icon_else;
    }

    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // A horizontal bar with max 100, matching the percent values that onDownloading passes in.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        // Not cancelable, so back can't close it during a download; only the success or failure
        // callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
    }

    private void dismissProgress() {
        // Dismisses only while the dialog is visible, so a callback arriving after it is already
        // hidden does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            // Takes a percentage, e.g. 45 fills the bar 45 of its 100 steps.
            progressDialog.setProgress(progress);
        }
    }
}
