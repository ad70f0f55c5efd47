/*
 * Wraps Universal Image Loader with one shared set of display options. getImage shows a URL in an
 * ImageView asynchronously, while saveBitmap loads synchronously, writes a JPEG into the app's
 * image download folder, asks the media scanner to index it and reports the outcome through a
 * Handler.
 */
package com.obvatro.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.obvatro.R;
import com.obvatro.app.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;

public class LoadImage {
	/**
	 * RGB_565 drops alpha to use half the memory per pixel of ARGB_8888; empty and failed URLs
	 * share one fallback drawable.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.load_bg_ss)
			.showImageForEmptyUri(R.drawable.morentouxiang)
			.showImageOnFail(R.drawable.morentouxiang)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();

	public static void getImage(ImageView imageView, String imageUrl) {
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	public static void saveBitmap(String imageUrl, final Handler mHandler) {
		// loadImageSync blocks until the image is loaded, so saveBitmap must not run on the main
		// thread.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl,
				options);
		int code = 0;
		if (bitmap != null) {
			// The file name is the text after the last slash, e.g. .../photos/b.jpg saves as
			// b.jpg, replacing any earlier copy.
			File file = new File(
					App.getInstance().getDownFileStorePath("/image/"),
					imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				code = 1;
			} catch (Exception e) {
			}
			// 通知媒体库扫描新保存的图片
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			App.applicationContext.sendBroadcast(intent);
		}
		// The handler gets what 1 only when the JPEG was written, and 0 when loading returned null
		// or writing threw.
		mHandler.sendEmptyMessage(code);
	}
}
