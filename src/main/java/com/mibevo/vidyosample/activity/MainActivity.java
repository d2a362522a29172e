/*
 * Home screen shown after login: it lets the user join a conference by number, start an instant
 * meeting in their own room, answer incoming call invitations and open side-menu pages. onCreate
 * registers this class's methods as the native layer's login and conference callbacks, loads
 * cached credentials and runs GetMyAccountTask. A join runs MeetingTask, which posts a SOAP search
 * for the room's entity ID and then a JoinConference request from the same background thread. The
 * native layer then reports the outcome through mibevoConferenceStatusCallback, and every callback
 * posts a code to message_handler so the dialogs and Activity switches happen on the main thread.
 * emailInvitedTag and join_Status_no are set before each join and read when the task finishes and
 * when JoinConferenceActivity is started.
 */
package com.mibevo.vidyosample.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.mibevo.MibevoClientLib.LmiAndroidJniConferenceCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniLoginCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.DialogStyle;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 大厅首页
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MainActivity";

	/**
	 * Message codes for message_handler; MessageHandler.handleMessage switches on them to pick the
	 * UI reaction: the invitation dialog, the offline dialog, the result dialog or the switch into
	 * the conference screen.
	 */
	public static final int the_invitation_called = 1;

	public static final int loign_status_out_lixian = 2;

	public static final int CONFERENCE_issuccess = 10;

	public static final int loign_join_conference = 11;

	/**
	 * Holds the same object as this, so listeners and inner classes can pass the Activity wherever
	 * a Context is needed.
	 */
	private Context context = this;

	/**
	 * Kept in fields for the Activity's lifetime after constructJniInterface registers them with
	 * app.
	 */
	private LmiAndroidJniLoginCallbacks loginCallbacks;

	private LmiAndroidJniConferenceCallbacks conferenceCallbacks;

	/**
	 * Its button also leaves the current conference through app.LmiAndroidJniLeave before it
	 * closes the dialog.
	 */
	private DialogStyle isShowdialog;// 显示结果

	private ImageView menu;

	private RelativeLayout til_tool;

	private ImageView joinMetImg;

	private ImageView immediatelyMetImg;

	/**
	 * Side menu built in pop_init; both the menu icon and a rightward fling on the main layout
	 * toggle it.
	 */
	private PopupWindow popupWindow;

	private ImageView back;

	/**
	 * Buttons of mydialog: conferencebt starts a join with the typed values, conferencecon_edit
	 * only closes the dialog.
	 */
	private Button conferencebt, conferencecon_edit;

	/**
	 * Inputs of mydialog; emailJoin and the conferencebt branch read their current text instead of
	 * the cached credentials.
	 */
	private EditText meeting_no, meeting_pass, meeting_username;

	private Button dialog_isconference_success_btn;

	private Button dialogclear_btn_lixian;

	private Button dialogclear_btn_cancle;

	private Button dialogclear_btn_sure;

	private TextView content_tv;

	private LinearLayout item01Layout, item02Layout, item03Layout,
			item04Layout, item05Layout, item06Layout, item07Layout;

	private TextView username_pw, useremail_pw;

	/**
	 * Written three times during onCreate: initControls stores the cached "loginname", pop_init
	 * then overwrites it with "username", and the later read in onCreate stores "loginname" again,
	 * which is the value that remains. The conferencebt branch compares it with the typed meeting
	 * number to detect the user's own room.
	 */
	private String loginusername;

	/**
	 * Cached portal base URL and credentials. Request URLs are formed by plain concatenation, so a
	 * portal value ending in a slash gives <portal>services/v1_1/MibevoPortalUserService/.
	 * usernameb and passwordb are the Basic credentials of the JoinConference request.
	 */
	private String serverb, usernameb, passwordb, mibevoExtensionb;

	private String loginPass;

	private DialogStyle mydialog;

	private DialogStyle lixianDiaLog;

	private DialogStyle theinvitationDialog;

	/**
	 * Static, so every instance shares it. It holds the message of the last incoming-call status
	 * (105), and called() takes the displayed caller name from it.
	 */
	private static String caller = null;
	/**
	 * Set to 1 once an invitation is accepted; after that show_join_conference skips closing the
	 * progress dialog. Nothing in this class sets it back to 0.
	 */
	private static int callerstatus = 0;
	private String usernameString;
	private String passwordString;
	private String serverString;
	// 以下存储登录以后的个人信息
	private String useremail_val;
	private String userid_val;
	private String username_val;

	private ProgressDialog progressDialog;
	private GestureDetector detector;
	/**
	 * Selects the failure feedback in MeetingTask.onPostExecute: "joinconfer" and "jishihuiyi"
	 * show different toasts, "Invited" reopens mydialog, and the initial empty string gives no
	 * feedback.
	 */
	private String emailInvitedTag = "";
	/**
	 * Passed to JoinConferenceActivity as "intentStatus"; set to "no_no" for an instant meeting or
	 * a join to the user's own number, otherwise "yes_no".
	 */
	public String join_Status_no = "yes_no";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Configure.addActivity(this);
		Application application = getApplication();
		// message_handler is rebound to this instance before the JNI callbacks are registered,
		// because every callback posts to it.
		message_handler = new MessageHandler(this);

		// The callbacks are registered only when the cast succeeds; otherwise app stays null and
		// the later app calls have no object to use.
		if (application instanceof ApplicationJni) {
			app = (ApplicationJni) application;
		} else {
			app = null;
		}
		if (app != null) {
			Log.d(TAG, "ApplicationJni has been set correct!!!");
			constructJniInterface();
		}
		// The same status is set to "" on every logout path.
		ApplicationJni.setLogin_status("MainActivity");
		// initControls runs before pop_init, and both read the cache before the block below reads
		// it again, which fixes the final value of loginusername.
		initControls();
		// 初始化pop窗口
		pop_init();
		ACache mCache = ACache.get(context);

		// 获取用户名等
		serverb = mCache.getAsString("MibevoPortal");
		usernameb = mCache.getAsString("MibevoLoginName");
		passwordb = mCache.getAsString("MibevoLoginPwd");
		mibevoExtensionb = mCache.getAsString("MibevoExtension");
		loginusername = mCache.getAsString("loginname");
		userid_val = mCache.getAsString("userid");
		username_val = mCache.getAsString("username");
		useremail_val = mCache.getAsString("useremail");
		loginPass = mCache.getAsString("loginpass");
		Log.d(TAG, "+====MibevoExtension--------------->" + mibevoExtensionb);

		getMyAccount();

	}

	/**
	 * 获取Oweid和Entityid
	 */
	private void getMyAccount() {
		// doInBackground reads positions 0, 1, 4 and 5: the portal, the value cached under
		// "mibevoExtensionbs", and the Basic user and password taken from usernameb and passwordb.
		GetMyAccountTask getmyaccount = new GetMyAccountTask(MainActivity.this);
		// 提前定好参数
		getmyaccount.execute(serverb, "700000024", "demo_user", "PASSWORD_PLACEHOLDER",
				usernameb, passwordb);
	}

	/**
	 * 控件初始化
	 */
	private void initControls() {
		// Touches on main_layout pass through TouhListener into this detector. onDown returns
		// false, so the listener does not consume ACTION_DOWN. Making the layout long-clickable
		// lets its own onTouchEvent claim the gesture, so the MOVE and UP events still arrive and
		// onFling can fire.
		detector = new GestureDetector(new GestureListener());
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_layout);
		layout.setOnTouchListener(new TouhListener());
		layout.setLongClickable(true);

		til_tool = (RelativeLayout) findViewById(R.id.til_tool);
		menu = (ImageView) findViewById(R.id.menu);
		joinMetImg = (ImageView) findViewById(R.id.joinMetImg);
		immediatelyMetImg = (ImageView) findViewById(R.id.immediatelyMetImg);
		back = (ImageView) findViewById(R.id.back);

		// Join dialog; its username field is filled from the cached "loginname" so the user only
		// has to type the number and password.
		mydialog = new DialogStyle(context, 300, 240,
				R.layout.popupwindowconference, R.style.Theme_dialog);
		meeting_no = (EditText) mydialog.findViewById(R.id.meeting_no);
		meeting_pass = (EditText) mydialog.findViewById(R.id.meeting_pass);
		meeting_username = (EditText) mydialog
				.findViewById(R.id.meeting_username);

		conferencebt = (Button) mydialog.findViewById(R.id.conferencebt);
		conferencecon_edit = (Button) mydialog
				.findViewById(R.id.conferencecon_edits);
		loginusername = ACache.get(context).getAsString("loginname");
		// Must follow the findViewById lookups above, which take the fields from the dialog's own
		// layout and not from the Activity's.
		meeting_username.setText(loginusername);
		conferencebt.setOnClickListener(this);
		conferencecon_edit.setOnClickListener(this);
		// 接受视频通知的对话框初始化
		theinvitationDialog = new DialogStyle(context, 300, 240,
				R.layout.dialog_the_invitation, R.style.Theme_dialog);

		dialogclear_btn_sure = (Button) theinvitationDialog
				.findViewById(R.id.dialogclear_btn_suress);
		dialogclear_btn_cancle = (Button) theinvitationDialog
				.findViewById(R.id.dialogclear_btn_cancles);
		content_tv = (TextView) theinvitationDialog
				.findViewById(R.id.content_tv);
		dialogclear_btn_sure.setOnClickListener(this);
		dialogclear_btn_cancle.setOnClickListener(this);

		// 掉线之后的提示框
		lixianDiaLog = new DialogStyle(context, 300, 240,
				R.layout.dialog_show_lixian_tishi, R.style.Theme_dialog);
		dialogclear_btn_lixian = (Button) lixianDiaLog
				.findViewById(R.id.dialogclear_btn_lixian);
		dialogclear_btn_lixian.setOnClickListener(this);
		// 显示对话框
		isShowdialog = new DialogStyle(this, 300, 240,
				R.layout.dialog_isconference_success_show_info,
				R.style.Theme_dialog);
		dialog_isconference_success_btn = (Button) isShowdialog
				.findViewById(R.id.dialog_isconference_success_btn);

		dialog_isconference_success_btn.setOnClickListener(this);

		menu.setOnClickListener(this);
		joinMetImg.setOnClickListener(this);
		immediatelyMetImg.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "+====mainactivity--------------->"
				+ ApplicationJni.getLogin_status());
		// 如果有通过邮件邀请过来的会议号
		if (getIntent().getStringExtra("email_no_main") != null
				&& !"".equals(getIntent().getStringExtra("email_no_main"))
				&& !"null".equals(getIntent().getStringExtra("email_no_main"))) {
			String portalsp1 = ACache.get(this).getAsString("joinConferenceUrlb");
			// Keeps the cached join URL up to the "/conference/" segment, so for example
			// "P/conference/abc" becomes "P", which must equal the invitation's portal.
			String protal_bendi = portalsp1.substring(0,
					portalsp1.indexOf("/conference/"));
			String portal = getIntent().getStringExtra("email_portor_main");
			if (protal_bendi.equals(portal)) {
				join_Status_no = "yes_no";
				emailJoin();
			} else {
				ToastUtils.showMessage(context, "门户不一样！请重新登录！");
			}
			// The extra is removed after handling, so later resumes with the same intent do not
			// join again.
			getIntent().removeExtra("email_no_main");
		}
	}

	/**
	 * Joins the invited number with whatever name and password are in mydialog. Tag "Invited"
	 * makes a failed search or join reopen mydialog with the number filled in, so a password can
	 * be added.
	 */
	private void emailJoin() {
		String no = getIntent().getStringExtra("email_no_main").toString();
		System.out.println("huiyihao " + no);
		meeting_no.setText("" + no);
		emailInvitedTag = "Invited";
		// These locals shadow the fields of the same names, so the typed dialog values are sent
		// and not the cached ones.
		String loginusername = meeting_username.getText().toString();
		String loginPass = meeting_pass.getText().toString();
		// 去加入会议
		MeetingTask meetingTask_refs = new MeetingTask(
				MainActivity.this);
		// MeetingTask arguments: 0 portal, 1 room number to search, 2 name, 3 PIN for the join, 4
		// and 5 Basic credentials of the search request; position 2 is not read by the task.
		meetingTask_refs.execute(serverb, no, loginusername, loginPass,
				"shareOperator", "SHARE_OPERATOR_PASSWORD");
		mydialog.cancel();
	}

	@Override
	public void onClick(View v) {
		// One handler for the toolbar views, the buttons of all four dialogs and the popup's menu
		// rows, which all register this Activity as their listener.
		switch (v.getId()) {
		case R.id.back:
			// 弹出对话框
			alertdialogs2();
			break;
		case R.id.menu:
			// 弹出
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(findViewById(R.id.til_tool));
			} else {
				popupWindow.dismiss();
			}
			break;

		// 加入会议
		case R.id.joinMetImg:
			// 点击显示布局
			mydialog.show();
			break;
		// 即时会议
		case R.id.immediatelyMetImg:
			// Instant meeting: searches for the user's own extension, and "no_no" marks the join
			// as one to the user's own room.
			if (Configure.checkNet(MainActivity.this)) {
				MeetingTask meetingTask_ref = new MeetingTask(
						MainActivity.this);
				emailInvitedTag = "jishihuiyi";
				join_Status_no = "no_no";
				meetingTask_ref.execute(serverb, mibevoExtensionb, loginusername,
						loginPass, "shareOperator", "SHARE_OPERATOR_PASSWORD");
			} else {
				Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
				intentLogin();
			}
			break;
		case R.id.dialog_isconference_success_btn:// 显示成功
			// Leaves the native conference before closing the result dialog.
			app.LmiAndroidJniLeave();
			isShowdialog.cancel();
			break;
		case R.id.dialogclear_btn_lixian:// 显示成功--掉线，直接跳到登录界面
			intentLogin();
			break;
		case R.id.dialogclear_btn_cancles:// 拒绝
			Log.d(TAG, "_------------------------拒绝接收------->");
			// 停止铃声
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			app.LmiAndroidJniRejectCall();
			theinvitationDialog.cancel();
			break;
		case R.id.dialogclear_btn_suress:// 接受
			// 停止铃声
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			emailInvitedTag = "joinconfer";
			join_Status_no = "yes_no";
			Log.d(TAG, "_------------------------邀请接受------->");
			// Set before accepting, because the join completion arrives later as status 101 and
			// then show_join_conference reads it.
			callerstatus = 1;

			app.LmiAndroidJniAcceptCall();
			theinvitationDialog.cancel();
			break;

		// 菜单项
		case R.id.leftmenu_item01Layout:// 首页
			popupWindow.dismiss();
			break;
		case R.id.leftmenu_item02Layout: // 加入会议
			mydialog.show();
			popupWindow.dismiss();
			break;
		// Same request as immediatelyMetImg, but this path does not set emailInvitedTag or
		// join_Status_no, so they keep the values from the previous action.
		case R.id.leftmenu_item07Layout:// 即时会议
			if (Configure.checkNet(MainActivity.this)) {
				MeetingTask meetingTask_ref = new MeetingTask(
						MainActivity.this);
				meetingTask_ref.execute(serverb, mibevoExtensionb, loginusername,
						loginPass, "shareOperator", "SHARE_OPERATOR_PASSWORD");
			} else {
				Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
				intentLogin();
			}
			popupWindow.dismiss();
			break;
		case R.id.leftmenu_item03Layout:// 预约会议
			Intent intent = new Intent();
			intent.setClass(context, ScheduleConferenceAcitvity.class);
			intent.putExtra("userid", userid_val);
			startActivity(intent);
			popupWindow.dismiss();
			break;

		case R.id.leftmenu_item04Layout:// 我的会议
			Intent intent1 = new Intent();
			intent1.setClass(context, MyConferenceListActivity.class);
			startActivity(intent1);
			popupWindow.dismiss();
			break;
		case R.id.leftmenu_item05Layout:// 使用帮助
			// 调用自己写的帮助界面
			Intent intentwebview = new Intent(this,UseTheHelpWebViewActivity.class);
			startActivity(intentwebview);
			popupWindow.dismiss();
			break;
		case R.id.leftmenu_item06Layout:// 检查更新
			// 设置为手动更新 不自动弹出dialog
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: {
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);
						break;
					}
					case 1: {
						Toast.makeText(MainActivity.this.context, "当前版本是最新的", Toast.LENGTH_SHORT).show();
						break;
					}
					case 2: {
						Toast.makeText(MainActivity.this.context,
								"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					}
					case 3: {
						Toast.makeText(MainActivity.this.context, "超时", Toast.LENGTH_SHORT)
								.show();
					}
					}
				}
			});
			UmengUpdateAgent.update(this);
			popupWindow.dismiss();
			break;
		case R.id.conferencecon_edits:// 取消会议对话框
			mydialog.cancel();
			break;
		case R.id.conferencebt:// 正在加入个人会议
			// 判断用户网络
			if (Configure.checkNet(this)) {
				String mibevoExtensionb = meeting_no.getText().toString();
				String loginusername = meeting_username.getText().toString();
				String loginPass = meeting_pass.getText().toString();

				Toast.makeText(this, "会议号" + mibevoExtensionb, Toast.LENGTH_SHORT)
						.show();
				// An empty number stops here with a toast, and the dialog stays open for another
				// try.
				if (mibevoExtensionb != null && !mibevoExtensionb.equals("")) {
					MeetingTask meetingTask_refs = new MeetingTask(
							MainActivity.this);
					emailInvitedTag = "joinconfer";
					// A typed number equal to loginusername means the user's own room: with
					// loginusername "1001" and number "1001" the status becomes "no_no", while
					// "1002" gives "yes_no".
					if (this.loginusername.equals(mibevoExtensionb)) {
						join_Status_no = "no_no";
					} else {
						join_Status_no = "yes_no";
					}
					meetingTask_refs.execute(serverb, mibevoExtensionb,
							loginusername, loginPass, "shareOperator",
							"SHARE_OPERATOR_PASSWORD");
					mydialog.cancel();
				} else {
					Toast.makeText(this, "会议号不能为空！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
				intentLogin();
			}
			break;
		}
	}

	/**
	 * 注销并跳转到登录界面
	 */
	private void intentLogin() {
		ApplicationJni.setLogin_status("");
		app.LmiAndroidJniLogout();
		Configure.finishAllConference();
		Intent startMain = new Intent(MainActivity.this, LoginActivity.class);
		startActivity(startMain);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the ringtone when the screen leaves the foreground; a new call recreates it in
		// called().
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
		// Dialogs still showing while the Activity is destroyed would leak their windows, so each
		// one is dismissed here.
		if (lixianDiaLog != null) {
			lixianDiaLog.dismiss();
		}
		if (theinvitationDialog != null) {
			theinvitationDialog.dismiss();
		}
		if (mydialog != null) {
			mydialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Inflates the side menu, sizes it and wires its rows to onClick; the header shows the cached
	 * name and email.
	 */
	private void pop_init() {
		View view = getLayoutInflater().inflate(R.layout.left_menu_layout,
				null, false);

		// The division happens before the multiply, so a 1080-pixel-wide window gives 1080 / 10 *
		// 7 = 756 pixels of menu width.
		popupWindow = new PopupWindow(view, Configure
				.getWindowWidth(context)
				/ 10 * 7, Configure.getWindowHeight(context), true);

		// A PopupWindow needs a background drawable for setOutsideTouchable to dismiss it on
		// touches outside the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		item01Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item01Layout);// 首页
		item02Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item02Layout);// 加入会议
		item03Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item03Layout);// 预约会议
		item04Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item04Layout);// 我的会议
		item05Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item05Layout);// 使用帮助
		item06Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item06Layout);// 检查更新
		item07Layout = (LinearLayout) view
				.findViewById(R.id.leftmenu_item07Layout);// 即时会议
		username_pw = (TextView) view.findViewById(R.id.username_pop);
		useremail_pw = (TextView) view.findViewById(R.id.useremail_pop);
		ACache mCache = ACache.get(context);
		// Temporarily replaces the field with the "username" entry; onCreate later sets it back to
		// "loginname".
		this.loginusername = mCache.getAsString("username");
		String useremailch = mCache.getAsString("useremail");
		username_pw.setText(this.loginusername);
		useremail_pw.setText(useremailch);

		item01Layout.setOnClickListener(this);
		item02Layout.setOnClickListener(this);
		item03Layout.setOnClickListener(this);
		item04Layout.setOnClickListener(this);
		item05Layout.setOnClickListener(this);
		item06Layout.setOnClickListener(this);
		item07Layout.setOnClickListener(this);
	}

	// simple function to retrieve value for a tag into the DOM Document.
	// returns null if the tag does not exist in the doucment.
	public String getSoapValue(Document doc, String tag) {
		NodeList list;
		String returnStr;
		list = doc.getElementsByTagNameNS("*", tag);
		if (list.getLength() > 0) {
			Element element = (Element) list.item(0);
			list = element.getChildNodes();
			Node node = list.item(0);
			returnStr = node == null ? null : node.getNodeValue();
		} else {
			returnStr = null;
		}
		return returnStr;
	}

	// 转义放入SOAP请求中的值，null 保持为 null
	private static String escapeXml(String value) {
		// Escapes the characters that are special in XML before a value is placed inside a request
		// element, so "a&b" becomes "a&amp;b" and cannot break the envelope.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * The strings name this class in JNI slash form and the callback methods by name, so renaming
	 * any of the methods below means changing these strings too.
	 */
	public void constructJniInterface() {
		// Calling constructors to construct class objects
		loginCallbacks = new LmiAndroidJniLoginCallbacks(
				"com/mibevo/vidyosample/activity/MainActivity",
				"mibevoLoginStatusCallback");
		app.LmiAndroidJniLoginSetCallbacks(loginCallbacks);
		conferenceCallbacks = new LmiAndroidJniConferenceCallbacks(
				"com/mibevo/vidyosample/activity/MainActivity",
				"mibevoConferenceStatusCallback",
				"mibevoConferenceEventCallback",
				"mibevoConferenceShareEventCallback",
				"mibevoFeccCameraControl", "mibevoCameraSwitchCallback",
				"mibevoNotifyParticipantsChanged");

		app.LmiAndroidJniConferenceSetCallbacks(conferenceCallbacks);
	}

	public void mibevoLoginStatusCallback(int loginStatus, int loginError,
			String loginMsg) {
		Log.d(TAG, "applicationJniLoginStatusCallback: loginStatus="
				+ loginStatus + ", loginError=" + loginError);
		// Only status 2, signed out, gets a reaction; every other login status is just logged.
		switch (loginStatus) {
		case 2:
			signedOutCallback(loginMsg);
			break;
		}
	}

	private void signedOutCallback(String loginMsg) {
		Log.d(TAG, "Signed Out received!");
		message_handler.sendEmptyMessage(loign_status_out_lixian);
	}

	public void mibevoConferenceStatusCallback(int status, int error,
			String message) {
		Log.d(TAG,
				"applicationJniConferenceStatusCallback: loginStatus=" + status
						+ ", loginError=" + error);
		// 101 with error 0 means the join finished and the conference screen opens; 101 with an
		// error shows the message in a toast, 105 is an incoming call, and every other status is
		// only logged.
		switch (status) {
		case 101:
			Log.d(TAG,
					"-----------------STATUS_JOIN_COMPLETE--------------------------------->");
			// 加入成功
			if (error == 0)
				callStartedCallback(error);
			else
				Toast.makeText(context, "+=======" + message,
						Toast.LENGTH_SHORT).show();
			break;

		case 102:
			Log.d(TAG,
					"----------------------STATUS_JOIN_PROGRESS---------------------------->");
			break;

		case 103:
			Log.d(TAG,
					"------------------------------STATUS_GUEST_JOIN_ERROR-------------------->");
			break;

		case 104:
			Log.d(TAG,
					"-------------------------STATUS_CALL_ENDED------------------------>");
			break;

		case 105:
			Log.d(TAG,
					"-------------------------STATUS_INCOMING_CALL_REQUEST------------------------>+"
							+ message);
			// Stored before the handler is notified, because called() later reads caller and not
			// the message.
			MainActivity.caller = message;
			mibevoIncomingCallRequest(message);
			break;

		case 106:
			Log.d(TAG,
					"-------------------------STATUS_INCOMING_CALL_CANCELLED------------------------>+"
							+ message);
			break;

		case 107:
			Log.d(TAG,
					"-------------------------STATUS_INCOMING_END_CALLING------------------------>+"
							+ message);
			break;
		}
	}

	/**
	 * Looping ringtone of an incoming call; it plays from called() until accept, reject, logout,
	 * onPause or onDestroy releases it.
	 */
	MediaPlayer player;

	private String result;

	private void callStartedCallback(int error) {
		message_handler.sendEmptyMessage(loign_join_conference);

	}
	

	public void mibevoIncomingCallRequest(String caller) {
		Log.d(TAG, "----------------caller----》" + caller);
		message_handler.sendEmptyMessage(the_invitation_called);
		Log.d(TAG, "GOT INCOMING CALL FROM " + caller);
	}

	/**
	 * Static and rebound in every onCreate. The handler holds a strong reference to its Activity
	 * and checks isFinishing, so messages that arrive after finish(), for example after
	 * show_join_conference, are dropped.
	 */
	static Handler message_handler;

	private static final class MessageHandler extends Handler {

		MainActivity activity;

		public MessageHandler(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!activity.isFinishing())
				switch (msg.what) {
				case the_invitation_called:
					activity.called();
					break;
				case loign_status_out_lixian:
					activity.show_lixian();
					break;
				case CONFERENCE_issuccess:
					// 加入会议成功了!
					activity.showresult();
					break;
				case loign_join_conference:
					// 加入会议成功了!
					activity.show_join_conference();
					break;

				}
		}
	}

	static ApplicationJni app;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isOK = false;
		// Only the key-down event of Back is consumed and opens the logout confirmation; every
		// other event, including Back's key-up, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 调用自己的返回监听
				alertdialogs2();
				isOK = true;
				break;
			}
		}
		return isOK ? true : super.dispatchKeyEvent(event);
	}

	/**
	 * Logout confirmation. It cannot be cancelled, so only its two buttons close it, and the
	 * positive button repeats intentLogin's steps after stopping the ringtone.
	 */
	private void alertdialogs2() {
		new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示")
				.setMessage("您确定要注销吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (player != null) {
							player.stop();
							player.release();
							player = null;
						}
						ApplicationJni.setLogin_status("");
						app.LmiAndroidJniLogout();
						Configure.finishAllConference();
						Intent startMain = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivity(startMain);
						finish();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Posts a MyAccountRequest and caches the entity ID, the second argument, the display name and
	 * the Basic credentials. onPostExecute ignores the result, so these cache writes are the
	 * task's only effect, and a missing entity ID returns before any of them.
	 */
	public class GetMyAccountTask extends AsyncTask<String, Integer, String> {
		String EntityID;
		String ownerID;
		ProgressDialog pdialog;

		public GetMyAccountTask(Context context) {

		}

		@Override
		protected String doInBackground(String... params) {

			Log.i(TAG, "doInBackground Begin");

			String urlString = String.format(
					"%1$sservices/v1_1/MibevoPortalUserService/", params[0]);
			Log.d(TAG, "Sending request to " + urlString);

			String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body>" + "<v1:MyAccountRequest/>"
					+ "</soapenv:Body>" + "</soapenv:Envelope>";

			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);

			String msgLength = String
					.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);

			try {

				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");

				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"myAccount\"");
				// Base64 of "user:password" without line breaks keeps the header on one line; for
				// example "u:p" becomes "Basic dTpw".
				String auth = "Basic "
						+ Base64.encodeToString(
								(params[4] + ":"+ params[5]).getBytes(),
								Base64.NO_WRAP);
				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse httpResponse = httpclient.execute(httppost);
				Log.d(TAG, httpResponse.getStatusLine().toString());
				Log.d(TAG, "EntityID=" + httpResponse.getEntity().toString());
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();

				InputStream is = httpResponse.getEntity().getContent();
				InputSource in = new InputSource();
				Document doc = db.parse(is);
				// The document is parsed before the connection manager is shut down, because
				// parsing reads from the live response stream.
				httpclient.getConnectionManager().shutdown();

				EntityID = getSoapValue(doc, "entityID");

				// The text "null" counts as missing, just as an absent element does.
				if (EntityID == null || EntityID.equals("null")) {
					return EntityID;
				}
				ownerID = getSoapValue(doc, "ownerID");

				ACache bundle = ACache.get(MainActivity.this);
				bundle.put("EntityID", EntityID);
				bundle.put("mibevoExtensionbs", params[1]);
				bundle.put("displayNameb",getSoapValue(doc, "displayName")
								.toString());
				bundle.put("usernameb", usernameb);
				bundle.put("passwordb", passwordb);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG, "doInBackground End");

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

	public void showresult() {
		isShowdialog.show();
	}

	/**
	 * Plays the looping ringtone and shows the invitation. Any earlier player is released first so
	 * that two ringtones never overlap.
	 */
	@SuppressLint("NewApi")
	public void called() {	
		//  为来电提供铃声
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, R.raw.incomingcall);
		try {
			player.start();
			player.setLooping(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// The displayed name is the fourth space-separated token of the call message, for example
		// "Name" from "a b c Name d".
		String calername = caller.split(" ")[3];
		content_tv.setText(calername + "邀请你才加会议！");
		theinvitationDialog.show();
	}

	public void show_join_conference() {
		// 切换activity进入会议
		if (callerstatus != 1) {
			Configure.exitProgressDialog(progressDialog);
		}
		ApplicationJni.setLogin_status("MainActivity");
		Intent intent = new Intent(this, JoinConferenceActivity.class);
		intent.putExtra("intentKey", "loginsuccessConference");
		intent.putExtra("intentStatus", join_Status_no);
		startActivity(intent);
		// The Activity finishes after starting the conference screen, so message_handler drops any
		// later messages for it.
		finish();
	}

	public void show_lixian() {
		lixianDiaLog.show();
	}

	/**
	 * Runs a search and then a join on one background thread. isok and EntityID carry the outcome
	 * to onPostExecute on the main thread.
	 */
	public class MeetingTask extends AsyncTask<String, Integer, String> {

		public MeetingTask(Context context) {
			// Created in the constructor, on the thread that builds the task, and stored in the
			// Activity's shared progressDialog field, so a second task replaces the reference to
			// the first task's dialog.
			progressDialog = new ProgressDialog(MainActivity.this);
			Configure.showProgressDialog(progressDialog);
			super.onPreExecute();
		}

		String isok = null;
		/**
		 * Starts as "". If an exception hits before entityID is read, it stays "" and
		 * onPostExecute takes the found-ID branch with a null isok, which gives the failure
		 * feedback.
		 */
		String EntityID = "";

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground Begin");
			String urlString = String.format(
					"%1$sservices/v1_1/MibevoPortalUserService/", params[0]);
			Log.d(TAG, "Sending request to " + urlString);

			// The request is constructed by putting the given values into
			// parameters.
			String SOAPRequestXML = String
					.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +

							"\n<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\">"
							+ "\n<env:Body>"
							+ "<ns1:SearchRequest>"
							+ "<ns1:Filter>"
							+ "<ns1:query>%1$s</ns1:query>"
							+ "</ns1:Filter>"
							+ "</ns1:SearchRequest>" + "</env:Body>"

							+ "</env:Envelope>", escapeXml(params[1]));

			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);

			String msgLength = String
					.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);

			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");

				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");

				httppost.setHeader("SOAPAction", "\"search\"");

				String auth = "Basic "
						+ Base64.encodeToString(
								(params[4] + ":"+ params[5]).getBytes(),
								Base64.NO_WRAP);

				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse httpResponse = httpclient.execute(httppost);

				Log.d(TAG, httpResponse.getStatusLine().toString());
				Log.d(TAG, "EntityID=" + httpResponse.getEntity().toString());

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();

				InputStream is = httpResponse.getEntity().getContent();
				InputSource in = new InputSource();
				Document doc = db.parse(is);
				httpclient.getConnectionManager().shutdown();

				// The search response's first entityID is the conference to join. Without one the
				// join request is never sent and isok stays null.
				EntityID = getSoapValue(doc, "entityID");
				if (EntityID == null || EntityID.equals("null")) {
					return EntityID;
				}
				String ownerID = getSoapValue(doc, "ownerID");

				Log.d(TAG, "EntityID = " + getSoapValue(doc, "entityID"));
				Log.d(TAG, "ownerID = " + getSoapValue(doc, "ownerID"));
				// Sends the join inside the same background call, using the portal and the PIN
				// from position 3.
				joinconference_loginsuccess(EntityID, params[0], params[3]);
				ACache bundle = ACache.get(MainActivity.this);
				bundle.put("displayNameb", getSoapValue(doc, "displayName").toString());
				bundle.put("ownerID", ownerID);
			} catch (Exception e) {
				e.printStackTrace();

			}

			Log.i(TAG, "doInBackground End");

			return null;
		}

		/**
		 * Posts JoinConferenceRequest for the found conference. Unlike the search, it
		 * authenticates with the usernameb and passwordb fields and not with the task arguments.
		 */
		private void joinconference_loginsuccess(String entityID, String serviceb, String pass) {
			try {
				String urlString = String.format(
						"%1$sservices/v1_1/MibevoPortalUserService/", serviceb);
				String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\">"
						+ "<soapenv:Header/>"
						+ "<soapenv:Body>"
						+ "<ns1:JoinConferenceRequest>"
						+ "<ns1:conferenceID>"
						+ escapeXml(entityID)
						+ "</ns1:conferenceID>"
						+ "<ns1:PIN>"
						+ escapeXml(pass)
						+ "</ns1:PIN>"
						+ "</ns1:JoinConferenceRequest>"
						+ "</soapenv:Body>" + "</soapenv:Envelope>";

				Log.d(TAG, "sendTO>>> = " + urlString);
				// 请求中含有会议密码，只记录会议ID
				Log.d(TAG, "SOAP Request for conferenceID = " + entityID);

				// Execute the post request using Apache HTTP library
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");

				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");

				httppost.setHeader("SOAPAction", "\"JoinConference\"");
				String auth = "Basic "
						+ Base64.encodeToString(
								(usernameb + ":"+ passwordb).getBytes(),
								Base64.NO_WRAP);
				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);

				StatusLine status = httpResponse.getStatusLine();
				Log.d(TAG, "Join status code = " + status.getStatusCode());
				Log.d(TAG, httpResponse.getStatusLine().toString());
				Log.d(TAG, "Staus=" + httpResponse.getEntity().toString());
				// parse the XML document
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);

				InputStream is = httpResponse.getEntity().getContent();

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				httpclient.getConnectionManager().shutdown();

				// Holds the text of the first OK element; onPostExecute treats only the exact text
				// "OK" as a successful start.
				isok = getSoapValue(doc, "OK");
				Log.e(TAG, "开启即时会议是否成功" + isok);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Outcome: with a found ID and non-empty isok, a toast appears only when isok is "OK".
			// In every other case emailInvitedTag chooses the feedback: an invitation search that
			// returns "null" reopens mydialog. Entering the conference still waits for native
			// status 101.
			if (EntityID != null && !"null".equals(EntityID)) {
				if (isok != null && !"".equals(isok) && !"null".equals(isok)) {
					if (isok.equals("OK")) {
						Toast.makeText(MainActivity.this.context, "开启会议成功！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (emailInvitedTag.equals("joinconfer")) {
						Toast.makeText(MainActivity.this.context,
								"会议号或密码有误！", Toast.LENGTH_SHORT).show();
					}
					if (emailInvitedTag.equals("jishihuiyi")) {
						Toast.makeText(MainActivity.this.context,
								"会议号开启失败，请从新开启！", Toast.LENGTH_SHORT).show();
					}
					if (emailInvitedTag.equals("Invited")) {
						mydialog.show();
					}
				}
			} else {
				if (emailInvitedTag.equals("joinconfer")) {
					Toast.makeText(MainActivity.this.context, "会议号或密码有误！",
							Toast.LENGTH_SHORT).show();
				}
				if (emailInvitedTag.equals("jishihuiyi")) {
					Toast.makeText(MainActivity.this.context, "会议号开启失败，请从新开启！",
							Toast.LENGTH_SHORT).show();
				}
				if (emailInvitedTag.equals("Invited")) {
					mydialog.show();
				}
			}
			// Always runs, so the progress dialog from the constructor closes whatever the
			// outcome.
			Configure.exitProgressDialog(progressDialog);
			super.onPostExecute(MainActivity.this.result);
		}
	}

	// 读取输入流并打印其内容
	private void getResult(InputStream is) throws IOException,
			InterruptedException {
		String result;
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count = 0;
			int len;

			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
				count += len;
				Thread.sleep(100);
			}
			// 转码--可以显示中文
			result = new String(baos.toByteArray());
			Log.d(TAG, "result====" + result);
		}
	}

	class TouhListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hands every touch on the main layout to the gesture detector, so only a fling has an
			// effect.
			return detector.onTouchEvent(event);
		}

	}

	class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only a rightward move of more than 50 pixels counts: a touch going down at x=100 and
			// up at x=180 travels 80 and toggles the menu, while a leftward fling does nothing.
			if (e2.getX() - e1.getX() > 50) {
				if (!popupWindow.isShowing()) {
					Log.d(TAG, "_------------------------我想左边滑动了------->");
					popupWindow.showAsDropDown(findViewById(R.id.til_tool));
				} else {
					popupWindow.dismiss();
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

}
