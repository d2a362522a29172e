/*
 * Shows the two choices offered during a conference: going back to it or leaving it. On creation
 * it adds itself to Configure's conference activity list, registers conference callbacks with the
 * JNI application object when one is available, and then wires the two buttons. The back key is
 * caught to offer quitting the whole app, which finishes every tracked activity, clears the ACache
 * store and ends the process.
 */
package com.mibevo.vidyosample.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mibevo.MibevoClientLib.LmiAndroidJniConferenceCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.SPUtils;

public class ExitConferenceActivity extends MyBaseActivity implements View.OnClickListener{
	private static final String TAG = "ExitConferenceActivity";
	/**
	 * Static, so it keeps the last ApplicationJni seen by any instance; it stays null when the
	 * application is of another type, and then no callbacks are registered.
	 */
	static ApplicationJni app;
	private LmiAndroidJniConferenceCallbacks conferenceCallbacks;
	private Button back_metting_btn, exit_btn;
	public ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.addConferenceActivity(this);
		setContentView(R.layout.activity_exit_conference);
		Application application = getApplication();
		if (application instanceof ApplicationJni)
			app = (ApplicationJni) application;
		if (app != null)
			// 信令初始
			constructJniInterface();
		//初始化控件
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		//返回会议
		back_metting_btn=(Button) findViewById(R.id.back_metting_btn);
		//退出会议
		exit_btn=(Button) findViewById(R.id.exit_btn);

		back_metting_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_metting_btn:
				// Records the "backConferences" status through SPUtils before this screen closes.
				SPUtils.toGoConferenceStatusSP("backConferences", this);
				finish();
				break;
			case R.id.exit_btn:
				// The screen is not finished here; it stays open after the leave call.
				app.LmiAndroidJniLeave();
				break;
		}
	}

	public void constructJniInterface() {
		// The arguments name the JoinConferenceActivity class path and its method names, so the
		// callbacks are bound to those methods and not to this class.
		conferenceCallbacks = new LmiAndroidJniConferenceCallbacks(
				"com/mibevo/vidyosample/activity/JoinConferenceActivity",
				"mibevoConferenceStatusCallback",
				"mibevoConferenceEventCallback",
				"mibevoConferenceShareEventCallback",
				"mibevoFeccCameraControl",
				"mibevoCameraSwitchCallback",
				"mibevoNotifyParticipantsChanged");
		app.LmiAndroidJniConferenceSetCallbacks(conferenceCallbacks);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("温馨提示")
					.setMessage("您确定要退出吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The tracked activities are finished and the cache cleared,
									// then the home screen is brought forward, and only after that
									// is the process ended.
									Configure.finishAllConference();
									Configure.finishAll();
									ACache aca = ACache.get(ExitConferenceActivity.this);
									aca.clear();
									Intent startMain = new Intent(
											Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			// Returning true consumes the back press, so the default back handling never runs.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
