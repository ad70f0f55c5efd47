/*
 * Fetches a URL asynchronously with one shared OkHttpClient and streams the body to a temporary
 * file, which is renamed into place once complete; the listener hears progress, then success or
 * failure.
 */
package com.obvatro.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file into external storage under "Download" + saveDir + fileName, so that
 * download("…", "/download/", "a.pdf", l) writes <external>/Download/download/a.pdf. The listener is
 * called on OkHttp's worker thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Creates the single instance on first use, so every download shares one client and its
     * connection pool.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and cancelled calls end here, before any file is touched.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as failure; the response is closed
                // before that is reported.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                // saveDir is appended to the path as it is, so it needs its own leading slash.
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Download" + saveDir);
                File file = new File(dir, fileName);
                // Written to a temporary name first, so a broken download never looks finished.
                File part = new File(dir, fileName + ".part");
                byte[] buf = new byte[8192];
                try (InputStream is = body.byteStream()) {
                    // This is inside the try so that a failed mkdirs goes through the same cleanup
                    // and failure report.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported at all.
                    long total = body.contentLength();
                    long sum = 0;
                    try (FileOutputStream fos = new FileOutputStream(part)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // The sum is computed in long to avoid overflow: 500,000 of
                                // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25. Successive
                                // chunks of up to 8 KB may repeat the same percentage.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                        fos.flush();
                    }
                    if (file.exists()) {
                        // An existing file of the same name is removed first so the rename can
                        // replace it.
                        file.delete();
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot rename " + part);
                    }
                } catch (IOException e) {
                    part.delete();
                    listener.onDownloadFailed();
                    return;
                } finally {
                    response.close();
                }
                // Reached only when the whole body was written and renamed.
                listener.onDownloadSuccess();
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度，百分比
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
