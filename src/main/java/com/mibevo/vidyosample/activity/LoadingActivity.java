/*
 * Serves as the entry screen and router: it reads the login status other screens record in
 * ApplicationJni and forwards to the matching screen. When opened from a link it takes the
 * "confid" query value as the meeting number and host plus path as the portal, saves both through
 * SPUtils and passes them on as extras. Without a link it routes by status and clears it; when
 * nothing matches it stays put and offers its two buttons. Two back presses within 2.5 seconds
 * clear the ACache and exit.
 */
package com.mibevo.vidyosample.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.SPUtils;

public class LoadingActivity extends Activity implements View.OnClickListener {
	ApplicationJni app;
	private Button join_metting_btn,viplogin_btn;
	/**
	 * True for 2500 ms after the first back press; a second press in that window exits.
	 */
	private boolean is2CallBack=false;
	String currentStatus="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loading);
		super.onCreate(savedInstanceState);
		Configure.addActivity(this);
		initButton();
		// Read once, before any routing, so the branches below all see the same value.
		currentStatus=ApplicationJni.getLogin_status();
		Intent intent=getIntent();
		String scheme=intent.getScheme();
		Uri uri=intent.getData();
		System.out.println("scheme:"+scheme);
		if(uri!=null){
			String host=uri.getHost();
			String dataString=intent.getDataString();
			String confid=uri.getQueryParameter("confid");
			String path=uri.getPath();
			String encodedPath=uri.getEncodedPath();
			String queryString=uri.getQuery();
			String no=confid;
			// Drops one trailing slash from the path and joins it to the host with a colon: host
			// "meet" and path "/portal/" give "meet:/portal".
			String portor=host+":"+(path.endsWith("/") ? path.substring(0, path.length()-1) : path);
			System.out.println("----------------------->portor"+portor);
			SPUtils.toEmailSP(no, LoadingActivity.this);
			SPUtils.toEmailPotralSP(portor, LoadingActivity.this);
			// With no recorded screen, a link opens the join form.
			if(currentStatus==null|| "".equals(currentStatus)|| "null".equals(currentStatus)){
				currentStatus="LoadingActivity";
			}
			// The LoadingActivity and LoginActivity statuses both send the link's number and
			// portal to the join form, prefilled.
			if(currentStatus.equals("LoadingActivity")){
				startActivity(new Intent(LoadingActivity.this,JoinConferenceLoginActicity.class).putExtra("email_no", no).putExtra("email_portor", portor));
				finish();
			}
			if(currentStatus.equals("LoginActivity")){
				startActivity(new Intent(LoadingActivity.this,JoinConferenceLoginActicity.class).putExtra("email_no", no).putExtra("email_portor", portor));
				finish();
			}
			if(currentStatus.equals("MainActivity")){
				// MainActivity receives the same values under different extra names.
				startActivity(new Intent(LoadingActivity.this,MainActivity.class).putExtra("email_no_main", no).putExtra("email_portor_main", portor));
				finish();
			}
			// During a conference the link's values are only saved through SPUtils above; the
			// conference screen is reopened with the "backConferences" flag set.
			if(currentStatus.equals("JoinConferenceActivity")){
				SPUtils.toGoConferenceStatusSP("backConferences", LoadingActivity.this);
				startActivity(new Intent(LoadingActivity.this,JoinConferenceActivity.class).putExtra("intentKey", "loginsuccessConference"));
				finish();
			}
		}else{
			// Without a link, each branch clears the status as it starts its screen, so the next
			// plain launch shows this screen.
			if(currentStatus.equals("LoginActivity")){
				startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
				ApplicationJni.setLogin_status("");
				finish();
			}
			if(currentStatus.equals("MainActivity")){
				startActivity(new Intent(LoadingActivity.this,MainActivity.class));
				ApplicationJni.setLogin_status("");
				finish();
			}
			if(currentStatus.equals("JoinConferenceActivity")){
				SPUtils.toGoConferenceStatusSP("backConferences", LoadingActivity.this);
				startActivity(new Intent(LoadingActivity.this,JoinConferenceActivity.class).putExtra("intentKey", "loginsuccessConference"));
				ApplicationJni.setLogin_status("");
				finish();
			}
			if(currentStatus.equals("JoinConferenceLoginActicity")){
				ApplicationJni.setLogin_status("");
				startActivity(new Intent(LoadingActivity.this,JoinConferenceLoginActicity.class));
				finish();
			}
		}
	}

	private void initButton() {
		join_metting_btn = (Button) findViewById(R.id.join_metting_btn);
		viplogin_btn = (Button) findViewById(R.id.viplogin_btn);
		join_metting_btn.setOnClickListener(this);
		viplogin_btn.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		// Both buttons clear the status before replacing this screen, so a later plain launch does
		// not reroute.
		switch (v.getId()) {
		case R.id.join_metting_btn:
				ApplicationJni.setLogin_status("");
				Intent intent1=new Intent();
				intent1.setClass(this, JoinConferenceLoginActicity.class);
				startActivity(intent1);
				finish();
			break;
		case R.id.viplogin_btn:
			   ApplicationJni.setLogin_status("");
			   Intent intent2 = new Intent();
			   intent2.setClass(this, LoginActivity.class);
			   startActivity(intent2);
			   finish();
			   break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!is2CallBack){
				is2CallBack=true;
				Toast.makeText(LoadingActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				ApplicationJni.setLogin_status("");
				Handler mHandler=new Handler();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
							is2CallBack=false;
					}
				}, 2500);
			}else{
				// Clears every ACache entry, including the cached portal and meeting data, before
				// Configure.exit.
				ACache mache= ACache.get(this);
				mache.clear();
				Configure.exit();
			}
		}
		// Returns true for every key, so no key press, including the first back press, reaches the
		// default handling.
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
