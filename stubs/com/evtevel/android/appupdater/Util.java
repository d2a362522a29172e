// Stand-in for the appupdater library's update check.
package com.evtevel.android.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a newer version of the app. The description file's first line is the newest
 * versionCode; an optional second line is the URL of its APK (else the backup URL given to init).
 */
public class Util {
	static String descUrl, apkUrl;
	static int title, text;

	public static void init(String descriptionFileUrl, String backupApkUrl) {
		descUrl = descriptionFileUrl;
		apkUrl = backupApkUrl;
	}

	public static void setUpdateTitle(int stringRes) {
		title = stringRes;
	}

	public static void setUpdateText(int stringRes) {
		text = stringRes;
	}

	/** The installed versionCode, 0 if unknown. */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Fetches the description in the background; when it names a newer version, asks the user to get it. */
	public static void checkForUpdates(final int version, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(descUrl).openConnection();
					BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
					int newest = Integer.parseInt(r.readLine().trim());
					String url = r.readLine();
					r.close();
					if (newest > version)
						prompt(activity, url == null || url.trim().isEmpty() ? apkUrl : url.trim());
				} catch (Exception e) {
					// no answer or no version: nothing to offer
				}
			}
		}.start();
	}

	private static void prompt(final Activity activity, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing())
					return;
				TextView desc = new TextView(activity);
				desc.setText(text);
				desc.setTextColor(UIManager.descColor);
				desc.setBackgroundResource(UIManager.background);
				desc.setLayoutDirection(UIManager.rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				desc.setPadding(24, 24, 24, 24);
				new AlertDialog.Builder(activity).setIcon(UIManager.icon).setTitle(title).setView(desc)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});
	}
}
