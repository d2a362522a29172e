/*
 * Runs a two-stage sign-in screen. The server, user name and password go as an XML UserLogon
 * request from a background task, and a reply holding an <id> element is parsed into a UserLogon
 * whose fields are cached and then used for a second login through the native ApplicationJni
 * layer. Results return on the main thread through message_handler: GET_ENGAGEMENT_STATUS starts
 * the native login, and the native status callback posts Intent_info, which opens MainActivity.
 * The loginStatus flag links the stages: it is set only after the first stage succeeds, blocks
 * repeat presses, and is required by intentMain.
 */
package com.mibevo.vidyosample.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibevo.MibevoClientLib.LmiAndroidJniLoginCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.UserLogon;
import com.mibevo.vidyosample.receiverbroadcast.ReceiveBroadCast;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.HttpUtil;
import com.mibevo.vidyosample.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;

import org.apache.http.conn.ConnectTimeoutException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.parser.XmlTreeBuilder;
import org.jsoup.select.Elements;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Result codes; only FailServer is ever stored in PF, and OK and FailLOGIN are not read here.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int FailLOGIN = 1003;
	/**
	 * Created in onCreate on the main thread, so messages sent from the task or the native status
	 * callback are handled on that thread.
	 */
	static Handler message_handler;
	/**
	 * 1000 is the neutral value. doInBackground sets FailServer on a connect timeout, and it goes
	 * back to 1000 only after a successful reply.
	 */
	private int PF = 1000;
    private static final int  Broad_Cast=11;//广播信息
    /**
     * Set true once the first-stage reply is parsed. While true, the login button does nothing,
     * and intentMain needs it true before it switches screens.
     */
    private boolean loginStatus=false;
	/**
	 * Static and assigned only when the Application is an ApplicationJni; constructJniInterface,
	 * strat_login and setupVideo all use it.
	 */
	static ApplicationJni app;
	private EditText pwd_edit;
	private EditText username_edit;
	private EditText serverAdress;
	private Button viplogin_btn;
	private RelativeLayout back_re;
	public static final int GET_ENGAGEMENT_STATUS = 3;
	public static final int Intent_info=4;
	// 保存服务器返回的值
	private UserLogon userlogin_res;
	// 用于接收服务器返回的值
	private String strUserName;// 用户名
	private String strPass;// 密码
	Timer engagementTimer;
	/**
	 * Custom broadcast action shared by signedOutCallback and registerBoradcastReceiver.
	 */
	private final String ACTION_NAME = "12";
	private LmiAndroidJniLoginCallbacks loginCallbacks;
	public ReceiveBroadCast mBroadcastReceiver = new ReceiveBroadCast(this);
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		findViewById(R.id.calvotra_login).setVisibility(View.GONE);
		Configure.addActivity(LoginActivity.this);
		// The handler must exist before the JNI callbacks are registered, because the signed-in
		// callback posts to it.
		message_handler = new MessageHandler(this);
		Application application = getApplication();
		if (application instanceof ApplicationJni) {
			app = (ApplicationJni) application;
			app.LmiAndroidJniInitialize();
		}
		if (app != null) {
			Log.d(TAG, "ApplicationJni has been set correct!!!");
			constructJniInterface();
		}
		// Marker string naming the current screen; onResume sets it again and intentMain clears it
		// before leaving.
		ApplicationJni.setLogin_status("LoginActivity");
		initControls();
		setupVideo();	
	}

	private void initControls() {
		serverAdress = (EditText) findViewById(R.id.serverAdress);
		username_edit = (EditText) findViewById(R.id.username);
		pwd_edit = (EditText) findViewById(R.id.password);
		viplogin_btn = (Button) findViewById(R.id.viplogin_btn);// 登录
		back_re = (RelativeLayout) findViewById(R.id.login_back_title);
		back_re.setOnClickListener(this);
		viplogin_btn.setOnClickListener(this);
		// 读取之前的数据
		SharedPreferences user = getSharedPreferences("login_serverAddress_sp", Context.MODE_PRIVATE);
		String serverAdress_sp = user.getString("login_serverAddress_sp", "");
		SharedPreferences user_name = getSharedPreferences("login_strUserName_sp", Context.MODE_PRIVATE);
		String strUserName_sp = user_name.getString("login_strUserName_sp", "");
		// Restores the last server and user name saved by onClick; with nothing saved the default
		// "" leaves the fields empty.
		if (serverAdress_sp != null || !serverAdress_sp.equals("")) {
			serverAdress.setText("" + serverAdress_sp);
		}
		if (strUserName_sp != null || !strUserName_sp.equals("")) {
			username_edit.setText("" + strUserName_sp);
		}

	}
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viplogin_btn:
			// Without a connection, only a dialog is shown and nothing is stored or sent.
			if (!Configure.checkNet(this)) {
				Configure.showDialog(LoginActivity.this, "您的网络没连接好，请检查后重试！");
			} else {
				if (!loginStatus) {// login mibevo
					String server = serverAdress.getText().toString();
					strUserName = username_edit.getText().toString();
					strPass = pwd_edit.getText().toString();
					// 利用sharepreference 存储服务器地址和用户名，记录
					SharedPreferences userinfo = getSharedPreferences("login_serverAddress_sp", Context.MODE_PRIVATE);
					userinfo.edit().putString("login_serverAddress_sp", server).commit();

					SharedPreferences user_name = getSharedPreferences("login_strUserName_sp", Context.MODE_PRIVATE);
					user_name.edit().putString("login_strUserName_sp", strUserName).commit();

					// Both lengths must be 2 to 32 inclusive: "ab" passes, "a" or a 33-character
					// name shows the toast and no request is sent.
					if (strPass.length() < 2 || strPass.length() > 32
							|| strUserName.length() < 2 || strUserName.length() > 32) {
						Toast.makeText(this, "用户名和密码位数必须在2-32之间",
								Toast.LENGTH_SHORT).show();
					} else {
						LoginTask logintask_ref = new LoginTask(this);
						// Argument order matters: doInBackground reads params[0] as server,
						// params[1] as name and params[2] as password.
						logintask_ref.execute(server, strUserName, strPass);
					}
				}
			}
			break;
		case R.id.login_back_title:
			ApplicationJni.setLogin_status("LoadingActivity");
			Intent intent = new Intent(LoginActivity.this, LoadingActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
			break;
		}
	}

	/** 用户自定义的异步任务类，用于向服务器发送登陆请求 */
	public class LoginTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pdialog;

		public LoginTask(Context context) {
			// The button keeps this text until onPostExecute puts "登陆" back on a failure path.
			viplogin_btn.setText("正在登陆...");
		}

		@Override
		protected String doInBackground(String... params) {
			String str_result = "";
			try {
				String getPortal = "";
				Log.e("标记  =================", "服务器="
						+ params[0] + "账号" + params[1]);
				// 对密码进行md5加密
				String pwd_tomd5 = Configure.getMD5(params[2]);
				// ==============start 连接第一个userLogon方法
				StringBuffer strxml = new StringBuffer();
				strxml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				strxml.append("<Request>\n");
				strxml.append("<UserLogon>\n");
				strxml.append("<LoginName>").append(TextUtils.htmlEncode(params[1])).append("</LoginName>\n");
				strxml.append("<LoginPwd>").append(pwd_tomd5).append("</LoginPwd>\n");
				strxml.append("</UserLogon>\n");
				strxml.append("</Request>");
				Log.d("传递的stringxml参数", strxml.toString());
				// One time string is used to build both the portal URL and the userLogon URL.
				String gmt = HttpUtil.getStringContent_getgmt();
				String url_login = HttpUtil.getUrl(params[0], "getMibevoPortal",
						gmt);
				Log.d("url_login==", url_login);
				// For this fixed address the portal GET is skipped and the XML is posted directly;
				// getPortal stays "", so the check below does not post a second time.
				if (params[0].equals("http://portal.example")) {
					str_result = login_get_entity( strxml,gmt,url_login, params);
				} else {
						getPortal = HttpUtil.httpGetResquest(url_login);
					// An "ERROR" or empty GET reply is returned as is, so onPostExecute shows the
					// portal or network toast.
					if (getPortal.equals("ERROR") || getPortal.equals("")) {
						str_result=getPortal;
						return str_result;
					}
				}
				if (getPortal != null&&!getPortal.equals("")) {
					 str_result = login_get_entity( strxml,gmt,url_login, params);
				}

			} catch (ConnectTimeoutException e) {
				// 超时提示在 onPostExecute 中显示
				PF = FailServer;
			} catch (Exception e) {
				// Any other failure returns the empty result, which onPostExecute reports as a
				// portal or network error.
				e.printStackTrace();
			}
			return str_result;
		}

		/**
		 * Builds the userLogon URL with the same time string, posts the XML body to it, and
		 * returns the raw reply.
		 */
		private String login_get_entity( StringBuffer strxml,String gmt, String url_login,
				String... params) throws Exception {
			String url_logon = HttpUtil.getUrl(params[0], "userLogon", gmt);
			Log.d("url_login==", url_login);
			String str_result = HttpUtil.httppostUrl(strxml.toString(),
					url_logon, LoginActivity.this);
			Log.d("str_result==", str_result);
			return str_result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String str_result) {
			// The checks below are separate ifs, not else-ifs, so one result can trigger several
			// toasts. A timeout gives "" with PF at FailServer, which shows both this toast and
			// the timeout toast.
			if (("".equals(str_result))
					|| str_result == null || str_result.equals("")
					|| str_result.equals("ERROR") || str_result == "ERROR"
					|| (str_result.length() > 134 && !str_result.contains("<id>"))) {
				Toast.makeText(LoginActivity.this, "门户地址有误,或网络链接超时!",
						Toast.LENGTH_LONG).show();
				viplogin_btn.setText("登陆");
			}
			// A reply of exactly 134 characters is treated as a wrong name or password; longer
			// replies are judged by whether they contain "<id>".
			if (str_result.length() == 134) {
				Log.d("+===登陆失败！==", "");
				Toast.makeText(LoginActivity.this, "用户名或密码错误!",
						Toast.LENGTH_SHORT).show();
				viplogin_btn.setText("登陆");
			}
			if (PF == FailServer) {
				Toast.makeText(LoginActivity.this, "服务器响应超时!",
						Toast.LENGTH_SHORT).show();
				viplogin_btn.setText("登陆");
			}
			// Only a reply longer than 134 characters that contains "<id>" counts as success and
			// moves to the second stage.
			if (str_result.length() > 134 && str_result.contains("<id>")) {
				// 解析服务器返回的值保存
				userlogin_res = save_userinfo_return(str_result);
				ACache acache_ref = ACache.get(LoginActivity.this);
				acache_ref.put("userid", userlogin_res.getId());
				acache_ref.put("loginname", userlogin_res.getLoginName());
				acache_ref.put("username", userlogin_res.getName());
				acache_ref.put("useremail", userlogin_res.getEmail());
				acache_ref.put("MibevoLoginName", userlogin_res.getMibevoLoginName());
				acache_ref.put("MibevoLoginPwd",userlogin_res.getMibevoLoginPwd());
				acache_ref.put("MibevoPortal",userlogin_res.getMibevoPortal());
				acache_ref.put("MibevoExtension", userlogin_res.getMibevoExtension());
				acache_ref.put("joinConferenceUrlb", userlogin_res.getJoinConferenceUrl());
				// The typed password is cached in plain form as loginpass, next to the
				// server-supplied fields.
				acache_ref.put("loginpass", strPass);
				// Starting the native login is routed through the handler, so strat_login runs
				// only after userlogin_res has been filled.
				message_handler.sendEmptyMessage(GET_ENGAGEMENT_STATUS);// 登陆状态
				PF = 1000;
				loginStatus=true;				
			}
		}
	}

	/**
	 * save_userinfo_return 保存用户返回的信息
	 * */
	private UserLogon save_userinfo_return(String str_result) {
		// Parsed with the XML tree builder; every UserLogon element is visited, so with several of
		// them later values overwrite earlier ones.
		Elements eles = Jsoup.parse(str_result, "", new Parser(new XmlTreeBuilder())).select("UserLogon");
		// A fresh object replaces the field on each call, so any tag missing from the reply leaves
		// its value unset.
		userlogin_res = new UserLogon();
		for (Element ele : eles) {
			List<Node> nodeList = ele.childNodes();
			// Child nodes include text nodes, whose names ("#text") never match the tags below, so
			// the Element casts apply only to element children.
			for (Node n : nodeList) {
				if (n.nodeName().equals("id")) {
					String id_con = ((Element) n).text();
					Log.d("id_con>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", id_con);
					userlogin_res.setId(id_con);
					Log.d("userlogin_res.getId()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
							userlogin_res.getId());
				}
				if (n.nodeName().equals("loginname")) {
					String loginname = ((Element) n).text();
					Log.d("id_con>>>>>>>>>>>>>>loginname>>>>>>>>>>>>>>>>",
							loginname);
					userlogin_res.setLoginName(loginname);
					Log.d("userlogin_res.getId()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
							userlogin_res.getLoginName());
				}
				if (n.nodeName().equals("name")) {
					userlogin_res.setName(((Element) n).text());
					Log.d("userlogin_res.getId()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
							userlogin_res.getName());
				}
				if (n.nodeName().equals("email")) {
					userlogin_res.setEmail(((Element) n).text());
					Log.d("userlogin_res.getId()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
							userlogin_res.getEmail());
				}
				if (n.nodeName().equals("vidyologinname")) {
					Log.d("mibevoLoginName", ((Element) n).text());
					userlogin_res.setMibevoLoginName(((Element) n)
							.text());
				}
				if (n.nodeName().equals("vidyologinpwd")) {
					userlogin_res.setMibevoLoginPwd(((Element) n)
							.text());
				}
				if (n.nodeName().equals("vidyoextension")) {
					Log.d("MibevoExtension", ((Element) n).text());
					userlogin_res.setMibevoExtension(((Element) n)
							.text());
				}
				if (n.nodeName().equals("vidyoportal")) {
					Log.d("mibevoPortal", ((Element) n).text());
					userlogin_res.setMibevoPortal(((Element) n)
							.text());
				}
				if (n.nodeName().equals("vidyoadminloginname")) {
					Log.d("MibevoAdminLoginName",((Element) n).text());
					userlogin_res.setMibevoAdminLoginName(((Element) n).text());
				}
				if (n.nodeName().equals("vidyoadminloginpwd")) {
					userlogin_res.setMibevoAdminLoginPwd(((Element) n).text());
				}
				// 保存服务器返回的joinconferenceurl
				if (n.nodeName().equals("joinconferenceurl")) {
					Log.d("++++++++=joinConferenceUrl",
							((Element) n).text());
					userlogin_res.setJoinConferenceUrl(((Element) n)
							.text());
				}
			}
		}
		return userlogin_res;
	}

	/**
	 * 
	 * @param returnMessage
	 *            门户返回
	 * @param mobile
	 *            服务器类型
	 */
	private void initResult(String returnMessage, String mobile) {

	}


	/**
	 * The callback target is given by class path and method name as strings, so renaming or moving
	 * mibevoLoginStatusCallback or this class must update them.
	 */
	public void constructJniInterface() {
		// Login
		loginCallbacks = new LmiAndroidJniLoginCallbacks(
				"com/mibevo/vidyosample/activity/LoginActivity",
				"mibevoLoginStatusCallback");
		Log.d("+==========loginCallbacks=====", loginCallbacks + "");
		app.LmiAndroidJniLoginSetCallbacks(loginCallbacks);
		
	}
	// 监听返回的登陆状态
	public void mibevoLoginStatusCallback(int loginStatus, int loginError,
			String loginMsg) {
		Log.d(TAG, "applicationJniLoginStatusCallback: loginStatus="
				+ loginStatus + ", loginError=" + loginError);
		// Only status 3 moves the flow forward, to mibevoSignedInCallback; status 2 is only
		// printed and other values are ignored.
		switch (loginStatus) {
		case 2:
			System.out.println("+=========login========STATUS_LOGGED_OUT");
			break;
		case 3:
			mibevoSignedInCallback(loginError, loginMsg);
			break;
		default:
			break;
		}
	}
	private void signedOutCallback(String loginMsg) {
		Log.d(TAG, "Signed Out received!");
		 // Registers a new receiver for ACTION_NAME on each call, then broadcasts an intent with
		 // that action and a "yaner" extra.
		 IntentFilter myIntentFilters = new IntentFilter();
	     //添加广播的Action
	     myIntentFilters.addAction(ACTION_NAME);
	     ReceiveBroadCast mBroadcastReceiver = new ReceiveBroadCast(this);
	     //注册自定义广播接收器
	     registerReceiver(mBroadcastReceiver , myIntentFilters);
	     Intent mIntent = new Intent(ACTION_NAME);
	     /* 发送广播 */
	     mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
	     sendBroadcast(mIntent);
	}
	/**
	 * 随新任务开始连接Vidyo start_login
	 * 
	 * @param
	 */
	@SuppressWarnings("static-access")
	private void strat_login() {
		// Uses the portal, name and password parsed by save_userinfo_return, so it must run after
		// a successful onPostExecute.
		Log.d("LmiAndroidJniLogin", "come  in");
		app.LmiAndroidJniLogin(userlogin_res.getMibevoPortal(), userlogin_res.getMibevoLoginName(), userlogin_res.getMibevoLoginPwd());
		Log.d("LmiAndroidJniLogin", "come  on");
	}
	public void sendBroadCasts() {
	  }

	/**
	 * Registers the shared mBroadcastReceiver field, unlike signedOutCallback, which creates its
	 * own receiver.
	 */
	public void registerBoradcastReceiver() {
	       IntentFilter myIntentFilter = new IntentFilter();
	         //添加广播的Action
	       myIntentFilter.addAction(ACTION_NAME);
	         //注册自定义广播接收器
	        registerReceiver(mBroadcastReceiver , myIntentFilter);
	  }
	/**
	 * Mibevo 登陆成功回调，通知跳转到主界面
	 * 
	 * @param loginMsg
	 * @param loginError
	 */
	private void mibevoSignedInCallback(int loginError, String loginMsg) {
		Log.d("LoginActivity", "Signed into Mibevo Portal.");
		// Posts instead of calling intentMain directly, so the screen switch happens on the
		// handler's main thread.
		message_handler.sendEmptyMessage(Intent_info);
	}
	
	/**
	 * A static class holding the activity explicitly, so it can call the activity's private
	 * methods.
	 */
	private static final class MessageHandler extends Handler {
		LoginActivity activity;
		public MessageHandler(LoginActivity activity) {
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so no login or
			// navigation starts from a closing screen.
			if (!activity.isFinishing()) {
				switch (msg.what) {
				case Broad_Cast:
					activity.sendBroadCasts();
					break;
				case GET_ENGAGEMENT_STATUS:
					// 门户登陆成功，启动连接Vidyo服务器
					activity.strat_login();
					break;
				case Intent_info:
					activity.intentMain();
				    break;
				}
			}
		}
	}

	/**
	 * 账号登陆成功，跳转到MainActivity界面
	 * 
	 * @param
	 */
	public void intentMain() {
		// Does nothing unless the portal stage succeeded. It resets the flag before finishing, so
		// a repeated Intent_info cannot start MainActivity twice.
		if(loginStatus == true){
		ApplicationJni.setLogin_status("");
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		loginStatus=false;
		finish();
		}else{
			return;
		}
	}

//===========开启服务器认证======================================
	private void setupVideo() {   
		// The CA file path may be null if copying failed, and it is passed to app.initialize
		// either way.
		String caFileName = writeCaCertificates(); 
		app.initialize(caFileName, this);
	}

	private String writeCaCertificates() {
		String result = null;
		try {
			InputStream caCertStream = getResources().openRawResource(
					R.raw.ca_certificates);
			File caCertDirectory;
			try {
				// If the internal directory cannot be resolved, it returns null before any file is
				// opened.
				String pathDir = Utils.getAndroidInternalMemDir(this);
				caCertDirectory = new File(pathDir);
			} catch (Exception e) {
				Log.e(TAG, "Something went wrong getting the pathDir");
				return result;
			}

			File caFile = new File(caCertDirectory, "ca-certificates.crt");
			FileOutputStream caCertFile = new FileOutputStream(caFile);
			byte[] buf = new byte[1024];
			int len;
			// Copies the raw resource in 1024-byte chunks until read returns -1, overwriting any
			// earlier ca-certificates.crt.
			while ((len = caCertStream.read(buf)) != -1) {
				caCertFile.write(buf, 0, len);
			}

			caCertStream.close();
			caCertFile.close();

			// The path is set only after both streams close; any exception before that leaves the
			// result null.
			result = caFile.getPath();
		} catch (Exception e) {
			// Ignore
		}
		return result;
	}
		/**
		 * 返回键回到LoadingActivity界面
		 */
	@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
	    	// Only the key-down event of Back is consumed, so the release event does not trigger a
	    	// second LoadingActivity start; other keys go to the default handling.
	    	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
	    		ApplicationJni.setLogin_status("");
	    		Intent intent=new Intent();
				intent.setClass(this, LoadingActivity.class);
				startActivity(intent);
				finish();
				return true;
				
			}else {
				return super.dispatchKeyEvent(event);
			}
		}
	    @Override
		protected void onResume() {
	    	// Restores the screen marker every time the activity returns to the foreground, since
	    	// intentMain and the back key clear it.
	    	ApplicationJni.setLogin_status("LoginActivity");
	    	Log.d("+======LoginActivity=====onresume=", "app."+ApplicationJni.getLogin_status());
			super.onResume();
		}

}
