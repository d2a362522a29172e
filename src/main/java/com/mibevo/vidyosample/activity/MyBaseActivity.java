/*
 * Gives each subclass a background thread, started in onCreate, that every second sends message 1
 * to a main-thread handler. The handler reads the "loginStatusSP" preference and shows an offline
 * toast whenever it equals STATUS_LOGGED_OUT. onDestroy sets destroyed, which stops the loop.
 */
package com.mibevo.vidyosample.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

public class MyBaseActivity extends Activity{
	private int i = 0;
	/**
	 * Volatile, so the polling thread sees onDestroy's write and leaves its loop within about one
	 * sleep interval.
	 */
	private volatile boolean destroyed;
	TextView tvShow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(new ThreadShow()).start(); 
	}
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==1){ 
				SharedPreferences user_name = getSharedPreferences("loginStatusSP", Context.MODE_PRIVATE);
				String loginStatus = user_name.getString("loginStatusSP", "");
				if(loginStatus.equals("STATUS_LOGGED_OUT")){
					Toast.makeText(MyBaseActivity.this, "你已离线！请重新登录！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	class ThreadShow implements Runnable { 
		@Override
		public void run() {
			// The exception is caught inside the loop, so an interrupted sleep does not stop the
			// polling; only destroyed does.
			while (!destroyed) { 
				try {
					Thread.sleep(1000);
					Message msg = new Message(); 
					msg.what=1;
					handler.sendMessage(msg); 
				} catch (Exception e) { 
					e.printStackTrace(); 
					System.out.println("thread error..."); 
				} 
			} 
		} 
	}

}
