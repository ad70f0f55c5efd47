/*
 * Checks connectivity and, when no active network is reported, shows a dialog whose positive
 * button opens the system wireless settings.
 */
package com.obvatro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class NetworkUtil {
	public static void checkNetwork(final Activity activity) {
		try {
			ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			// A null active network is the only case that prompts; any non-null info, even one not
			// connected, shows nothing.
			if (info == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("亲, 现在没网");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("打开网络", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// On API levels above 10 the settings screen opens; on older ones the
							// tap only closes the dialog.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								activity.startActivity(intent);
							}
							dialog.cancel();
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
				builder.show();
			}
		} catch (Exception e) {
			// Any failure, such as a missing connectivity service, is printed and the method
			// returns without a dialog.
			ExceptionUtil.handleException(e);
		}
	}
}
