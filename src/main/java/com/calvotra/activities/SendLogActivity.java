/*
 * Starts after a crash without showing a screen. It writes the collected log to a file and sends
 * that file with the subject "<last login> crashed". It then opens LoginActivity in a fresh task
 * and finishes. With no saved login, the subject is just " crashed".
 */
package com.calvotra.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.calvotra.utilities.ExceptionLogger;
import com.calvotra.utilities.LogSender;

public class SendLogActivity extends Activity {

	private LogSender	logSender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String logFilePath = ExceptionLogger.extractLogToFile(SendLogActivity.this);
		logSender = new LogSender(SendLogActivity.this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SendLogActivity.this);
		String userAccount = prefs.getString("last_login_data", "");

		String subject = userAccount + " crashed";

		logSender.sendLogFiles(subject, logFilePath);

		Intent intent = new Intent(SendLogActivity.this, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK removes every activity left in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
