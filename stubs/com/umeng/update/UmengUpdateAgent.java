// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): checks the file at R.string.update_url.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mibevo.vidyosample.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Reads the versionCode on the first line of the update file and answers on the main thread. */
	public static void update(final Context context) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			int status = 3;
			UpdateResponse response = null;
			try {
				// The update file is read from the URL in R.string.update_url, unlike the Umeng
				// SDK, which asks Umeng's own update server for the app key in the manifest.
				HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.update_url)).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String version = in.readLine().trim();
				in.close();
				int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				response = Integer.parseInt(version) > installed ? new UpdateResponse(version) : null;
				status = response != null ? 0 : 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final int result = status;
			final UpdateResponse update = response;
			handler.post(() -> {
				if (listener != null) {
					listener.onUpdateReturned(result, update);
				}
				if (result == 0 && autoPopup) {
					showUpdateDialog(context, update);
				}
			});
		}).start();
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("新版本：" + response.version).setPositiveButton("确定", null).show();
	}
}
