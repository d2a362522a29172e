/*
 * Runs the in-meeting video screen. It connects a native conference library, reached through the
 * ApplicationJni instance in app, to a render view, popup menus and dialogs, and it sends portal
 * SOAP requests over HTTP from AsyncTasks. The native library calls back into this class by method
 * name. Those callbacks turn events into what-codes and post them to the static message_handler,
 * whose MessageHandler then runs the matching activity method on the thread that created it.
 * onCreate registers the callbacks before setupVideo and startEngagement run. It then picks a join
 * path from the intentKey extra: a logged-in user first fetches the conference ID, room and owner,
 * while a guest joins through a guest link. State is shared through instance fields and through
 * static fields (app, message_handler, timeoutHandler, the camera and microphone flags, and two
 * buttons), which the static cameraState1 and the handler read.
 */
package com.mibevo.vidyosample.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mibevo.LmiDeviceManager.LmiDeviceManagerView;
import com.mibevo.MibevoClientLib.LmiAndroidJniChatCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniConferenceCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniLoginCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.adapter.ShowMemberListviewAdapter;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.ChatMsgEntity;
import com.mibevo.vidyosample.entities.DialogStyle;
import com.mibevo.vidyosample.entities.SearchMemberList;
import com.mibevo.vidyosample.entities.MibevoInfo;
import com.mibevo.vidyosample.entities.MibevoResponse;
import com.mibevo.vidyosample.fragment.MibevoJoinConferenceResponderFragment;
import com.mibevo.vidyosample.fragment.MibevoMyAccountResponderFragment;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.SPUtils;
import com.mibevo.vidyosample.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 开始会议
 * 
 */

public class JoinConferenceActivity extends Activity implements View.OnClickListener,
		SensorEventListener, LmiDeviceManagerView.Callback,
		MibevoMyAccountResponderFragment.OnMibevoMyAccountUpdatedListener,
		MibevoJoinConferenceResponderFragment.OnMibevoJoinConferenceUpdatedListener {
	private static final String TAG = "JoinConferenceActivity";
	// VIEW 界面上的控件
	private TextView morefunction;
	TextView conference_no_txt, conference_name_txt,
			conference_url_txt, conference_time_txt;
	private ImageView info, back;
	private PopupWindow popupWindow, popupWindow2;
	/** 打开音视频和，切换前后置摄像头的布局 */
	private View mPopupWindowView;
	/** 功能键的布局 */
	private View mPopupWindowView2;
	/** 当前会议信息界面布局 */
	private View mPopupWindowConferenceInfo;
	/** 会议聊天成员列表布局 */
	private View mPopupwindowChatMembersInfo;
	/** 成员管理的布局 */
	private View mPopupwindowMemberManagement;
	private RelativeLayout conference_relative;
	/**
	 * Static so that the static cameraState1 and MessageHandler can set their labels; every
	 * initPopupWindow call reassigns them to the buttons of the newest popup.
	 */
	private static Button open_the_audio, open_the_camera;
	private Button turn_the_camera;
	/** 更多功能菜单及对话框上的按钮 */
	private Button video_conference_btn, conference_chat_btn,
			merber_management_btn, invited_to_call_btn, conference_info_btn,
			quick_help_btn, dialog_isconference_success_btn, dialog_btn_member1,
			dialog_btn_member2, dialog_btn_member3, dialog_btn_member4;
	Button endBtn;
	Button refreshVideoBtn;
	/** 成员管理 */
	private ListView member_listview;

	// Static Variables
	public static final int MSG_BOX = 0x1;
	/**
	 * What-codes for message_handler. CALL_RECEIVED, GET_ENGAGEMENT_STATUS, MEMBER_CONNECTED and
	 * END_ENGAGEMENT reach handler cases that do nothing.
	 */
	public static final int CALL_RECEIVED = 2;
	public static final int GET_ENGAGEMENT_STATUS = 3;
	public static final int MEMBER_CONNECTED = 4;
	public static final int END_ENGAGEMENT = 5;
	public static final int JOIN_CONFERENCE = 6;
	public static final int CONFERENCE_ENDED = 7;
	public static final int CONFERENCE_ERROR = 8;
	public static final int CONFERENCE_STARTED = 9;
	public static final int CONFERENCE_issuccess = 10;
	/**
	 * member_list_info has the same value, 11, so a message sent with it falls into this case's
	 * empty branch.
	 */
	public static final int JOIN_CONFERENCE_linpeng = 11;
	public static final int member_list_info = 11;
	public static final int EVENT_MIC_ENABLED_state = 13;
	public static final int EVENT_CAMERA_ENABLED_state2 = 14;
	public static final int EVENT_CAMERA_ENABLED_state = 12;
	/**
	 * Carries a String[] of {name, message} in Message.obj, which the handler unpacks into
	 * groupChatmessage.
	 */
	private static final int group_chat_message = 111;
	// 用户登录被迫退出
	public static final int Login_Status_Out = 21;
	private final String MIBEVO_MY_ACCOUNT_RESPONDER_TAG = "MibevoMyAccountResponder";
	private final String MIBEVO_JOIN_CONFERENCE_RESPONDER_TAG = "MibevoJoinConferenceResponder";
	/**
	 * Set from native events 1204 and 1205. The open buttons pass the current value to the mute
	 * calls, so while the value is true a tap asks to mute; the resulting event then flips the
	 * flag and the label.
	 */
	public static boolean cameraEnabled = true;
	public static boolean microphoneEnabled = true;
	/**
	 * Mirrors cameraEnabled; it is written on each 1204 event alongside it.
	 */
	static boolean camera_status = true;
	/**
	 * One of null, "guest_join_conference" or "login_success_join_conference". initPopupWindow2
	 * reads it to show or hide member management and inviting, so it must be set before
	 * initControls runs.
	 */
	private String join_conference_type_tag = null;// 表示是否是登录后加入的房间
	private final String MEMBER_STATUS_ONLINE = "Online";

	// Configuration Variables
	private final int landscapeOffset = 70;
	private final int portraitOffset = 70;
	private final long statusUpdateInterval = 10000; // 10 seconds

	final float degreePerRadian = 57.29578f;
	final int ORIENTATION_UP = 0;
	final int ORIENTATION_DOWN = 1;
	final int ORIENTATION_LEFT = 2;
	final int ORIENTATION_RIGHT = 3;

	// These are to determine if certain methods were called or not
	private boolean sensorListenerStarted = false;
	private boolean telephonyListenerStarted = false;
	private boolean audioReceiverRegistered = false;
	private boolean blockingCallReceiverRegistered = false;
	/**
	 * Set when switchToVideoView schedules the timeout, and cleared when the room is joined.
	 */
	private boolean timeoutHandlerRegistered = false;

	/**
	 * Created in switchToVideoView. onMibevoJoinConferenceUpdated uses it without a null check, so
	 * that method must run after startEngagement.
	 */
	static Handler timeoutHandler;

	// Objects
	static ApplicationJni app;
	static Handler message_handler;
	private PopupWindow popupwindow_chat_members_info;
	private PopupWindow popupwindow_member_management;
	private PopupWindow popupWindow_conference_info;
	private LmiDeviceManagerView bcView; // video renderer
	private SensorManager sensorManager;
	private TelephonyManager telephonyManager;
	private LmiAndroidJniLoginCallbacks loginCallbacks;
	private LmiAndroidJniConferenceCallbacks conferenceCallbacks;
	private LmiAndroidJniChatCallbacks chatCallbacks;
	private AudioManager audioManager;
	private MibevoInfo mibevoInfo; // Object to hold Mibevo SOAP info
	private MibevoResponse mibevoResponse; // Object to hold Mibevo SOAP info
	Timer engagementTimer;

	public String EntityID;
	public String usernameb;
	public String passwordb;
	public String ownerID;
	public String joinConferenceUrlac;
	public String mibevoExtensionac;
	public String shifoujishouyaoqings;

	/**
	 * Incremented on each join error and reset to 0 by refreshVideo.
	 */
	private int mibevoRetryCount;
	private int mibevoRetryAttempts = 5;

	// FLAG CONTROL
	private boolean engagementStarted = false;
	/**
	 * conferenceStarted, conferenceEnded, conferenceEnding and refreshVideo together form the
	 * decision table in onEngagementStatus and the two branches of conferenceEnded.
	 */
	private boolean conferenceStarted = false;
	private boolean conferenceEnded = false;
	private boolean conferenceEnding = false;
	private boolean memberConnected = false;
	private boolean engagementComplete = false;
	private boolean confirmCancel = false;
	private boolean endNearAlertShown = false;
	/**
	 * Once true, every later onResume leaves the conference through refreshVideo.
	 */
	private boolean joinedRoom = false;
	private boolean refreshVideo = false;
	/**
	 * The last rotation sent to the library. It starts at 0, so an initial upright rotation sends
	 * nothing.
	 */
	private int currentRotation;
	/**
	 * The camera index to apply on the next switch press, not the active one. conferenceStarted
	 * selects device 1 while this stays 0, so the first press selects device 0.
	 */
	int camera = 0;
	/**
	 * Set when status 101 arrives with error 0.
	 */
	String joinConferenceSuccessTag = null;
	String joinConferenceENDEDTag = null;
	/**
	 * Backs the member ListView adapter. Callers clear it before each fetch, and the fetch task
	 * appends fresh members on the UI thread.
	 */
	private List<SearchMemberList> getSearchMemberList = new ArrayList<SearchMemberList>();

	ShowMemberListviewAdapter searchMemberAdapter;
	int counter = 0;
	/** 聊天管理界面的全局变量 */
	private static String chat_message_txt;
	private static String chat_name_txt = null;

	/** 成员管理上的参数 */
	String invited_man_camera_status = "";
	String invited_man_mute_status = "";
	/**
	 * Owner entity ID from the searchByEntityID reply. It stays "" until that reply is parsed, and
	 * it is compared with the tapped member and with EntityID.
	 */
	String join_conference_ownerid = "";
	String join_conference_extension = "";
	String join_conference_name = "";
	/**
	 * join_conference_id is assigned only by soapReauestGetConferenceIDs, so on the guest path it
	 * remains null in every admin request.
	 */
	String join_conference_no, join_conference_url, join_conference_id;

	private DialogStyle isShowdialog1, memberdialog;

	/** 成员管理中选中成员的participantID */
	private String memberEntityId;

	// ===================================
	// Activity State
	// ===================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity so that Configure.finishAllConference can close it later, when
		// the conference ends or the user is logged out.
		Configure.addConferenceActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_conference);
		// The handler must exist before constructJniInterface registers callbacks, because every
		// callback posts to it.
		message_handler = new MessageHandler(this);

		// app is static, so if the cast fails it keeps whatever value an earlier instance set.
		Application object = getApplication();
		if (object instanceof ApplicationJni) {
			app = (ApplicationJni) object;
		}

		if (app != null) {
			Log.d(TAG, "ApplicationJni has been set correct!!!");
			// Callbacks are registered before setupVideo calls app.initialize, so no early event
			// is lost.
			constructJniInterface();
		}
		// Marks the app as being in a conference; conferenceEnded resets this to "".
		ApplicationJni.setLogin_status("JoinConferenceActivity");
		// setupVideo replaces this instance; the later one is what switchToVideoView adds to the
		// layout.
		bcView = new LmiDeviceManagerView(this, this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Order matters: the library is initialized with the CA file first, then startEngagement
		// swaps in the video view, sets audio, registers the sensor and starts the 120-second
		// timeout.
		setupVideo();
		startEngagement();
		// These values come from earlier screens. EntityID is compared with the owner later, and
		// usernameb and passwordb form the auth header in MeetingTaskjoin.
		ACache mCache = ACache.get(this);
		EntityID = mCache.getAsString("EntityID");
		usernameb = mCache.getAsString("usernameb");
		passwordb = mCache.getAsString("passwordb");
		ownerID = mCache.getAsString("ownerID");

		// Requires an intentKey extra. If it is missing, getString returns null and the equals
		// below throws.
		Log.d(TAG, "+====intentKey--------------->"
				+ getIntent().getExtras().getString("intentKey"));
		if (getIntent().getExtras().getString("intentKey")
				.equals("loginsuccessConference")) {// 登录状态下加入的房间人员信息
			// Starts the three background lookups. They have not finished yet, so the owner logged
			// two lines down is still the initial "".
			initHttpSoapRequest();
			Log.d(TAG, "+====-该会员的entityid--------------->" + EntityID);
			Log.d(TAG, "+====--该房间的创建者--------------->" + join_conference_ownerid);

		} else if (getIntent().getExtras().getString("intentKey")
				.equals("loginConference")) {// 未登录的用户加入的房间人员信息
			// The guest tag is set before initControls, so initPopupWindow2 hides member
			// management and inviting.
			join_conference_type_tag = "guest_join_conference";
			String serverb = ACache.get(JoinConferenceActivity.this).getAsString("MibevoPortal");
			// Joins through the guest link, with the cached portal address passed as the host.
			MeetingTaskjoins meetingTask = new MeetingTaskjoins(this);
			meetingTask.execute(serverb);
			initControls();

		}
		// Runs on every path, so the guest path builds the controls twice. The logged-in path
		// builds them again in onPostExecute once the tag and room data are known.
		initControls();
	}

	/**
	 * Reads the login name and password under their own cache keys into locals that shadow the
	 * fields. The params layout is [0] server, [1..3] empty, [4] user, [5] password.
	 */
	private void initHttpSoapRequest() {
		ACache mCache = ACache.get(this);
		String serverb = mCache.getAsString("MibevoPortal");
		String usernameb = mCache.getAsString("MibevoLoginName");
		String passwordb = mCache.getAsString("MibevoLoginPwd");
		soapReauestGetConferenceIDs getconferenceid_soap = new soapReauestGetConferenceIDs(
				JoinConferenceActivity.this);
		getconferenceid_soap.execute(serverb, "","","",
				usernameb, passwordb);

	}

	@Override
	public void onResume() {
		Log.d(TAG,
				"_---------------------------------------------------->onResume called");
		super.onResume();

		// joinedRoom is true only after a successful join, so returning to a joined meeting leaves
		// it; the end callback then takes the refresh branch of conferenceEnded.
		if (joinedRoom == true) {
			Log.d(TAG, "refreshing video from background mode");
			// This will be called if you transition to the home screen or
			// lock the phone
			refreshVideo();
		}

		// Registers the accelerometer listener again on each resume; onStop removes it.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		Sensor gSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorListenerStarted = sensorManager.registerListener(this, gSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		// The flag is set before registering, and the receiver is registered on every resume,
		// matched by the unregister in onStop.
		audioReceiverRegistered = true;
		IntentFilter receiverFilter = new IntentFilter(
				Intent.ACTION_HEADSET_PLUG);
		registerReceiver(audioReceiver, receiverFilter);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// The call-blocking receiver is registered once and survives onStop; only stopDevices
		// removes it.
		if (!blockingCallReceiverRegistered) {
			IntentFilter phoneFilter = new IntentFilter(
					TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(blockingCallReceiver, phoneFilter);
			blockingCallReceiverRegistered = true;
		}

		// 返回当前会议时重新设置摄像头和聊天回调
		if (SPUtils.getConferenceStatusSP(JoinConferenceActivity.this)
				.equals("backConferences")) {
			if (camera == 0) {
				// 切换摄像头
				app.LmiAndroidJniSetCameraDevice(0);
				app.LmiAndroidJniSetCameraDevice(1);
			} else if (camera == 1) {
				// 切换摄像头
				app.LmiAndroidJniSetCameraDevice(1);
				app.LmiAndroidJniSetCameraDevice(0);
			}
			// Points the chat callbacks at this class's mibevoChatMsgRcvCallback again after
			// another screen was in front.
			LmiAndroidJniChatCallbacks chatCallbacks = new LmiAndroidJniChatCallbacks(
					"com/mibevo/vidyosample/activity/JoinConferenceActivity",
					"mibevoChatMsgRcvCallback");
			app.LmiAndroidJniChatSetCallbacks(chatCallbacks);
		}
	}

	/**
	 * Unregisters the sensor listener and the headset receiver
	 */
	@Override
	public void onStop() {
		// Also drops audioManager together with the headset receiver that uses it; onResume gets
		// it again.
		super.onStop();

		Log.d(TAG, "onStop called");

		if (sensorListenerStarted) {
			sensorManager.unregisterListener(this);
			sensorListenerStarted = false;
		}

		if (audioReceiverRegistered) {
			unregisterReceiver(audioReceiver);
			audioReceiverRegistered = false;
			audioManager = null;
		}
	}

	/**
	 * Dismissing every dialog and popup before the window goes away avoids leaked-window errors.
	 * The device and timer cleanup then runs before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		// 销毁对话框
		if (isShowdialog1 != null) {
			isShowdialog1.dismiss();
		}

		if (memberdialog != null) {
			memberdialog.dismiss();
		}
		// 销毁more 和info
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (popupWindow2 != null) {
			popupWindow2.dismiss();
		}
		// 销毁当前会议信息
		if (popupWindow_conference_info != null) {
			popupWindow_conference_info.dismiss();
		}
		// 销毁成员管理
		if (popupwindow_member_management != null) {
			popupwindow_member_management.dismiss();
		}
		// 销毁聊天列表管理
		if (popupwindow_chat_members_info != null) {
			popupwindow_chat_members_info.dismiss();
		}

		stopDevices();
		killEngagmentTimer();
		super.onDestroy();
	}

	/****************************** VIEW 显示界面 *************************/

	private void initControls() {
		// Each call inflates new popups and dialogs and overwrites the fields, so repeated calls
		// replace earlier instances instead of reusing them.
		info = (ImageView) findViewById(R.id.info);
		morefunction = (TextView) findViewById(R.id.morefunction);
		conference_relative = (RelativeLayout) findViewById(R.id.conference_relative);
		back = (ImageView) findViewById(R.id.back_conference_images);
		// 更多功能和会议信息的相关点击按钮
		info.setOnClickListener(this);
		morefunction.setOnClickListener(this);
		back.setOnClickListener(this);
		// The confirm dialog shown by showresult; its button leaves the conference and finishes.
		isShowdialog1 = new DialogStyle(this, 300, 240,
				R.layout.dialog_isconference_success_show_info,
				R.style.Theme_dialog);
		dialog_isconference_success_btn = (Button) isShowdialog1
				.findViewById(R.id.dialog_isconference_success_btn);
		dialog_isconference_success_btn.setOnClickListener(this);

		// member管理四个按钮
		// 摄像头开关 音频开关删除会议 取消
		memberdialog = new DialogStyle(this, 300, 240,
				R.layout.dialog_member_out, R.style.Theme_dialog);
		// Member action buttons: toggle camera, toggle audio, remove the member, cancel. Their
		// labels are set in the list click listener before the dialog is shown.
		dialog_btn_member1 = (Button) memberdialog
				.findViewById(R.id.dialog_btn_member1);
		dialog_btn_member2 = (Button) memberdialog
				.findViewById(R.id.dialog_btn_member2);
		dialog_btn_member3 = (Button) memberdialog
				.findViewById(R.id.dialog_btn_member3);
		dialog_btn_member4 = (Button) memberdialog
				.findViewById(R.id.dialog_btn_member4);
		dialog_btn_member1.setOnClickListener(this);
		dialog_btn_member2.setOnClickListener(this);
		dialog_btn_member3.setOnClickListener(this);
		dialog_btn_member4.setOnClickListener(this);

		// popupwindow_Member_Management_info must run before the adapter is attached, because it
		// assigns member_listview.
		initPopupWindow();
		initPopupWindow2();
		initPopupWindow_conference_info();
		popupwindow_Member_Management_info();
		popupwindow_Chat_Members_info();

		// A new adapter is built over the same getSearchMemberList each time, with the current
		// camera and microphone flags passed in as values.
		searchMemberAdapter = new ShowMemberListviewAdapter(
				JoinConferenceActivity.this, getSearchMemberList, cameraEnabled,
				microphoneEnabled);
		member_listview.setAdapter(searchMemberAdapter);
	}

	/**
	 * 初始化音视频开关和切换摄像头的弹框布局
	 */
	private void initPopupWindow() {

		// Focusable, with a background drawable and outside touch enabled, so a tap outside
		// dismisses the popup.
		mPopupWindowView = LayoutInflater.from(JoinConferenceActivity.this)
				.inflate(R.layout.popup_menu, null);
		popupWindow = new PopupWindow(mPopupWindowView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// Reassigns the static buttons that the handler and cameraState1 relabel.
		open_the_audio = (Button) mPopupWindowView
				.findViewById(R.id.open_the_audio);
		open_the_camera = (Button) mPopupWindowView
				.findViewById(R.id.open_the_camera);
		turn_the_camera = (Button) mPopupWindowView
				.findViewById(R.id.turn_the_camera);
		open_the_audio.setOnClickListener(this);
		open_the_camera.setOnClickListener(this);
		turn_the_camera.setOnClickListener(this);
	}

	/**
	 * 初始化功能按钮的弹出框layout
	 */
	private void initPopupWindow2() {
		mPopupWindowView2 = LayoutInflater.from(JoinConferenceActivity.this)
				.inflate(R.layout.popupwindowmenu, null);
		popupWindow2 = new PopupWindow(mPopupWindowView2,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setBackgroundDrawable(new BitmapDrawable());
		popupWindow2.setFocusable(true);
		video_conference_btn = (Button) mPopupWindowView2
				.findViewById(R.id.video_conference_btn);
		conference_chat_btn = (Button) mPopupWindowView2
				.findViewById(R.id.conference_chat_btn);
		merber_management_btn = (Button) mPopupWindowView2
				.findViewById(R.id.merber_management_btn);
		invited_to_call_btn = (Button) mPopupWindowView2
				.findViewById(R.id.invited_to_call_btn);
		conference_info_btn = (Button) mPopupWindowView2
				.findViewById(R.id.conference_info_btn);
		quick_help_btn = (Button) mPopupWindowView2
				.findViewById(R.id.quick_help_btn);
		// A null or empty tag leaves the layout's default visibility for the two buttons.
		if (join_conference_type_tag != null
				&& !"".equals(join_conference_type_tag)) {// 该对象不是空的
			if (join_conference_type_tag
					.equals("login_success_join_conference")) {// 表示该登录的类型吗如果登录该开放成员管理和呼叫成员
				merber_management_btn.setVisibility(View.VISIBLE);
				invited_to_call_btn.setVisibility(View.VISIBLE);
			} else if (join_conference_type_tag.equals("guest_join_conference")) {// guest模式，不让做管理模式
				merber_management_btn.setVisibility(View.GONE);
				invited_to_call_btn.setVisibility(View.GONE);
			}
		}

		video_conference_btn.setOnClickListener(this);
		conference_chat_btn.setOnClickListener(this);
		merber_management_btn.setOnClickListener(this);
		invited_to_call_btn.setOnClickListener(this);
		conference_info_btn.setOnClickListener(this);
		quick_help_btn.setOnClickListener(this);

	}

	/**
	 * 初始化当前会议信息的布局
	 */
	private void initPopupWindow_conference_info() {
		mPopupWindowConferenceInfo = LayoutInflater.from(
				JoinConferenceActivity.this).inflate(
				R.layout.popupwindow_current_conference_info, null);
		popupWindow_conference_info = new PopupWindow(
				mPopupWindowConferenceInfo, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow_conference_info.setOutsideTouchable(true);
		popupWindow_conference_info.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_conference_info.setFocusable(true);
		conference_no_txt = (TextView) mPopupWindowConferenceInfo
				.findViewById(R.id.conference_no_txt);// 会议号
		conference_name_txt = (TextView) mPopupWindowConferenceInfo
				.findViewById(R.id.conference_name_txt); // 会议名
		conference_url_txt = (TextView) mPopupWindowConferenceInfo
				.findViewById(R.id.conference_url_txt);// 会议url
		conference_time_txt = (TextView) mPopupWindowConferenceInfo
				.findViewById(R.id.conference_time_txt);// 会议时间
		// On the logged-in path the text is copied from the fields when the popup is built. Before
		// the lookups finish, the extension and name are still "", so the first build shows blanks
		// and the rebuild in onPostExecute shows the fetched values.
		if (getIntent().getExtras().getString("intentKey")
				.equals("loginsuccessConference")) {// 登录状态下加入的房间人员信息
			joinConferenceUrlac = ACache.get(JoinConferenceActivity.this)
					.getAsString("joinConferenceUrlb");
			conference_no_txt.setText("" + join_conference_extension);
			conference_name_txt.setText("" + join_conference_name);
			// The URL is the cached base followed directly by the room extension, with no
			// separator added.
			conference_url_txt.setText(joinConferenceUrlac
					+ join_conference_extension);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// Shows the time at which the popup was built, not a time from the server.
			conference_time_txt.setText(sdf.format(new Date()));

		} else {// guest状态下返回的信息
			// On the guest path only the number and URL come from cache; the name and time fields
			// are left as laid out.
			ACache mCaches = ACache.get(JoinConferenceActivity.this);
			joinConferenceUrlac = mCaches.getAsString("guest_portal");
			mibevoExtensionac = mCaches.getAsString("guest_conference_no");

			conference_no_txt.setText("" + mibevoExtensionac);
			conference_url_txt.setText(joinConferenceUrlac + mibevoExtensionac);
		}

	}

	/**
	 * 初始化聊天管理布局
	 */
	private void popupwindow_Chat_Members_info() {
		mPopupwindowChatMembersInfo = LayoutInflater.from(
				JoinConferenceActivity.this).inflate(
				R.layout.popupwindow_chat_members_info, null);
		popupwindow_chat_members_info = new PopupWindow(
				mPopupwindowChatMembersInfo, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupwindow_chat_members_info.setOutsideTouchable(true);
		popupwindow_chat_members_info.setBackgroundDrawable(new BitmapDrawable());
		popupwindow_chat_members_info.setFocusable(true);
		RelativeLayout all_member_chat = (RelativeLayout) mPopupwindowChatMembersInfo
				.findViewById(R.id.all_member_chat_re);
		// Tapping the all-members row closes this popup and opens the group chat screen.
		all_member_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow_chat_members_info.dismiss();
				Intent groupchart = new Intent(JoinConferenceActivity.this,
						GroupChat2Activity.class);
				startActivity(groupchart);

			}
		});

	}

	/**
	 * 初始化成员管理布局
	 */
	private void popupwindow_Member_Management_info() {
		mPopupwindowMemberManagement = LayoutInflater.from(
				JoinConferenceActivity.this).inflate(
				R.layout.popupwindow_member_management, null);
		popupwindow_member_management = new PopupWindow(
				mPopupwindowMemberManagement, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupwindow_member_management.setOutsideTouchable(true);
		popupwindow_member_management.setBackgroundDrawable(new BitmapDrawable());
		popupwindow_member_management.setFocusable(true);
		// Needed before initControls attaches the adapter.
		member_listview = (ListView) mPopupwindowMemberManagement
				.findViewById(R.id.member_list);

	}

	/********************* 点击事件 ****************/

	@Override
	public void onClick(View v) {
		// A single listener serves the toolbar icons, both popups and both dialogs, dispatching on
		// the view id.
		switch (v.getId()) {
		case R.id.morefunction:// 更多功能

			// The same tap shows or hides the popup, 16 px below the anchor.
			if (!popupWindow2.isShowing()) {
				popupWindow2.showAsDropDown(morefunction, 0, 16);
			} else {
				popupWindow2.dismiss();
			}

			break;
		case R.id.back_conference_images:// 返回
			Log.d(TAG,
					"+=-----------------------点击了back-------------->");
			// Opens the exit screen without leaving the conference here.
			Intent intent = new Intent(JoinConferenceActivity.this,
					ExitConferenceActivity.class);
			startActivity(intent);

			break;
		case R.id.info:// 音视频设置
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(info, 0, 28);

			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.dialog_isconference_success_btn:// 退出会议
			// Asks the library to leave and then closes this screen at once.
			app.LmiAndroidJniLeave();
			finish();
			break;
		// Member SOAP params: [0] portal, [1] conference ID, [2] participantID, [3] unused, [4]
		// and [5] fixed operator credentials, [6] request element, [7] SOAPAction. If video is
		// "true" the stop request is sent; any other value sends start.
		case R.id.dialog_btn_member1:// 摄像头开关
			ACache mCache4 = ACache.get(this);
			String serverb4 = mCache4
					.getAsString("MibevoPortal");
			if (invited_man_camera_status.equals("true")) {
				soapRequestStopUserVideo soap_camera_status = new soapRequestStopUserVideo(
						JoinConferenceActivity.this);
				soap_camera_status.execute(serverb4, join_conference_id,
						memberEntityId, "", "shareOperator",
						"PASSWORD_PLACEHOLDER", "StopVideoRequest",
						"stopVideo");

			} else {
				soapRequestStopUserVideo soap_camera_status = new soapRequestStopUserVideo(
						JoinConferenceActivity.this);
				soap_camera_status.execute(serverb4, join_conference_id,
						memberEntityId, "", "shareOperator",
						"PASSWORD_PLACEHOLDER", "StartVideoRequest",
						"startVideo");

			}

			// Clears the list and starts a new participant fetch right away. That fetch runs as
			// its own task, so the list it returns may come back before or after the change
			// request.
			memberdialog.dismiss();
			getSearchMemberList.clear();
			initMerberManagement();
			break;
		case R.id.dialog_btn_member2:// 关闭音频
			ACache mCache = ACache.get(this);
			String serverb5 = mCache.getAsString("MibevoPortal");
			// If audio is "true" the member is muted; any other value unmutes.
			if (invited_man_mute_status.equals("true")) {
				soapRequestStopUserVideo soap_camera_status = new soapRequestStopUserVideo(
						JoinConferenceActivity.this);
				soap_camera_status.execute(serverb5, join_conference_id,
						memberEntityId, "", "shareOperator",
						"PASSWORD_PLACEHOLDER", "MuteAudioRequest",
						"muteAudio");

			} else {

				soapRequestStopUserVideo soap_camera_status = new soapRequestStopUserVideo(
						JoinConferenceActivity.this);
				soap_camera_status.execute(serverb5, join_conference_id,
						memberEntityId, "", "shareOperator",
						"PASSWORD_PLACEHOLDER", "UnmuteAudioRequest",
						"unmuteAudio");

			}

			memberdialog.dismiss();
			getSearchMemberList.clear();
			initMerberManagement();
			break;
		case R.id.dialog_btn_member3:// 移除会议
			ACache mCache3 = ACache.get(this);
			String serverb = mCache3.getAsString("MibevoPortal");
			Log.d(TAG, "+=-------------移除会议---------serverb---->"
					+ serverb + "===-join_conference_id------>"
					+ join_conference_id + "+----------memberEntityId---------->"
					+ memberEntityId);
			// Removes the selected participant by participantID, with the same credential layout
			// as above.
			LeaveConferenceTask meetingTask = new LeaveConferenceTask(
					JoinConferenceActivity.this);
			meetingTask.execute(serverb, join_conference_id, memberEntityId,
					"", "shareOperator", "PASSWORD_PLACEHOLDER");

			memberdialog.dismiss();
			getSearchMemberList.clear();
			initMerberManagement();
			break;

		// Cancel also reloads the member list.
		case R.id.dialog_btn_member4:// 取消
			memberdialog.dismiss();

			getSearchMemberList.clear();
			initMerberManagement();

			break;
		case R.id.open_the_audio:// 开启音频
			Log.d(TAG,
					"+=-----------------------开启音频-------------->");
			// Passes the current state, so true asks the library to mute. The label changes only
			// when event 1205 comes back.
			app.LmiAndroidJniMuteMicrophone(microphoneEnabled);
			break;
		case R.id.open_the_camera:// 开启摄像头
			// Works the same way as the audio button, driven by event 1204.
			app.LmiAndroidJniMuteCamera(cameraEnabled);
			break;
		case R.id.turn_the_camera:// 切换前后置摄像头
			// Applies the stored index, then stores the other one for the next tap. Starting from
			// 0: device 0 is set, the label shows the front camera, and camera becomes 1.
			app.LmiAndroidJniSetCameraDevice(camera);
			if (camera == 0) {
				turn_the_camera.setText("前置相机");
				camera = 1;

			} else {
				turn_the_camera.setText("后置相机");
				camera = 0;

			}
			break;

		case R.id.video_conference_btn:// 会议视频
			popupWindow2.dismiss();

			break;
		case R.id.conference_chat_btn:// 会议聊天
			popupWindow2.dismiss();
			if (!popupwindow_chat_members_info.isShowing()) {
				popupwindow_chat_members_info.showAsDropDown(conference_relative);
			} else {
				popupwindow_chat_members_info.dismiss();
			}
			break;
		// Shows the member popup, then reloads its contents.
		case R.id.merber_management_btn:// 成员管理
			popupWindow2.dismiss();

			popupwindow_member_management.showAsDropDown(conference_relative);
			getSearchMemberList.clear();
			initMerberManagement();

			break;
		case R.id.invited_to_call_btn:// 呼叫成员
			Intent intentcall = new Intent(JoinConferenceActivity.this,
					InvitedToCallActivity.class);
			// Forwards intentKey so the invite screen knows whether the user is logged in or a
			// guest.
			intentcall.putExtra("intentKey",getIntent().getExtras().getString("intentKey"));
			startActivity(intentcall);

			break;
		case R.id.conference_info_btn:// 当前会议
			popupWindow2.dismiss();
			if (!popupWindow_conference_info.isShowing()) {
				popupWindow_conference_info.showAsDropDown(conference_relative);
			} else {
				popupWindow_conference_info.dismiss();
			}
			break;
		case R.id.quick_help_btn:// 快速帮助
			Intent intentwebview = new Intent(JoinConferenceActivity.this,
					UseTheHelpWebViewActivity.class);
			startActivity(intentwebview);
			break;
		default:
			break;
		}

	}

	/**
	 * 会议成员管理
	 */
	private void initMerberManagement() {
		// Fetches participants of join_conference_id with the fixed operator credentials; the task
		// appends them to getSearchMemberList when it finishes.
		String serverb5 = ACache.get(JoinConferenceActivity.this).getAsString("MibevoPortal");
		SoapRequestGetParticipantsInfoWithEntityIDTask get_member_ = new SoapRequestGetParticipantsInfoWithEntityIDTask(JoinConferenceActivity.this);
		get_member_.execute(serverb5, join_conference_id, "", "","shareOperator", "PASSWORD_PLACEHOLDER");
		// The click listener is replaced on every reload. It indexes getSearchMemberList, which is
		// the adapter's list, so positions match.
		member_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The participantID is kept for the admin requests, while the entityID is used
				// only for the owner check.
				memberEntityId = getSearchMemberList.get(position)
						.getParticipantID();
				// 触摸的会员的entityid
				String memberEntityIds = getSearchMemberList.get(position)
						.getEntityID();
				// 会议创建者的entityid
				String ownerIDTEZ = join_conference_ownerid;
				invited_man_camera_status = getSearchMemberList.get(position)
						.getVideo();
				invited_man_mute_status = getSearchMemberList.get(position)
						.getAudio();
				// Tapping the conference owner's row shows a toast instead of the action dialog.
				if (memberEntityIds.equals(ownerIDTEZ)) {
					Toast.makeText(JoinConferenceActivity.this, "您是管理员！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Labels offer the opposite of the current state: "true" video offers to turn
					// the camera off.
					if (invited_man_camera_status.equals("true")) {
						dialog_btn_member1.setText("关闭相机");
					} else {
						dialog_btn_member1.setText("开启相机");
					}
					if (invited_man_mute_status.equals("true")) {
						dialog_btn_member2.setText("关闭音频");
					} else {
						dialog_btn_member2.setText("开启音频");
					}
					memberdialog.show();

				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*************************************** JNI-MESSAGE ***************************************************************/
	/**
	 * 登录 Mibevo 门户成功后的回调
	 */
	private void mibevoSignedInCallback(int loginStatus, String loginMsg) {
		// Clears the stored response and posts JOIN_CONFERENCE, whose handler case calls
		// joinConference.
		Log.d(TAG,
				"Signed into Mibevo Portal.");
		mibevoResponse = null;
		message_handler.sendEmptyMessage(JOIN_CONFERENCE);
	}

	/**
	 * 处理被人呼叫的请求
	 * 
	 * @param caller
	 */
	private void mibevoIncomingCallRequest(String caller) {
		Log.d(TAG,"GOT INCOMING CALL FROM " + caller);
		// Incoming calls are accepted without asking the user.
		app.LmiAndroidJniAcceptCall();
	}

	// ===================================
	// View Controls
	// ===================================

	/**
	 * Toggles the "Cancel" button back to "Cancel" mode.
	 */
	private void cancelConfirmCancelButton() {
		// Only acts while confirmCancel is set. It restores the cancel label and a fixed 110 px
		// width.
		if (confirmCancel) {
			confirmCancel = false;
			Button btnEnd = (Button) findViewById(R.id.button_cancel);
			btnEnd.setText(R.string.misc_cancel);
			ViewGroup.LayoutParams params = btnEnd.getLayoutParams();
			params.width = 110;
			btnEnd.setLayoutParams(params);
		}
	}

	// ===================================
	// Setup/Reset
	// ===================================

	/**
	 * 群聊最新消息发送到消息列表
	 */
	@SuppressLint("NewApi")
	public void groupChatmessage(String name, String message) {

		// Builds an incoming chat entry stamped with Configure.getDate and appends it to the
		// shared Configure.mDataArrays list that the chat screens use.
		ChatMsgEntity chatmsgentity = new ChatMsgEntity();
		chatmsgentity.setName(name);
		chatmsgentity.setDate(Configure.getDate());
		chatmsgentity.setMsgType(true);
		chatmsgentity.setText(message);
		Configure.mDataArrays.add(chatmsgentity);

		// Rewrites the whole history to the cache under indexed keys on every message. With three
		// messages, SendMessageListSize becomes "3" and keys 0 to 2 are written again.
		ACache acache = ACache.get(JoinConferenceActivity.this);
		acache.put("SendMessageListSize", Configure.mDataArrays.size() + "");
		for (int j = 0; j < Configure.mDataArrays.size(); j++) {
			acache.put("SendMessageDate" + j,
					Configure.mDataArrays.get(j).getDate());
			acache.put("SendMessageName" + j,
					Configure.mDataArrays.get(j).getName());
			acache.put("SendMessageMsgType" + j,
					Configure.mDataArrays.get(j).getMsgType() + "");
			acache.put("SendMessageText" + j,
					Configure.mDataArrays.get(j).getText());
		}
	}

	private void joinConference() {
	}

	/**
	 * Called for event 1203 to attach the camera button's listener again.
	 */
	public void cameraListener() {// 服务器关闭视频后重新绑定摄像头按钮
		open_the_camera.setOnClickListener(JoinConferenceActivity.this);
	}

	public void micState() {
	}

	public void loginStatus() {// 用户登录被迫退出
		// Logs out of the library, closes every registered conference activity, and returns to
		// login.
		app.LmiAndroidJniLogout();
		Configure.finishAllConference();
		Intent startMain = new Intent(JoinConferenceActivity.this,LoginActivity.class);// 跳转到登录界面
		startActivity(startMain);
		finish();
	}

	/**
	 * 加入会议的信息提示
	 */
	public void showresult() {
		// Reached through CONFERENCE_issuccess when the join reply has no OK element.
		isShowdialog1.show();

	}

	private void getMibevoAccountInfo() {
		// Create new fragment and transaction
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MibevoMyAccountResponderFragment responder = MibevoMyAccountResponderFragment
				.newInstance(mibevoInfo);
		ft.add(responder, MIBEVO_MY_ACCOUNT_RESPONDER_TAG);
		ft.commit();
	}

	private void joinRoom() {
		// Create new fragment and transaction
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment responder = MibevoJoinConferenceResponderFragment
				.newInstance(mibevoInfo, mibevoResponse.getRequestEid());
		ft.add(responder, MIBEVO_JOIN_CONFERENCE_RESPONDER_TAG);
		ft.commit();
	}

	private void conferenceEnded() {
		Log.d(TAG, "conferenceEnded");
		// A refresh also ends the call. In that case only conferenceEnding is cleared, so
		// onEngagementStatus can enable the refresh button again.
		if (refreshVideo == false) {
			conferenceEnded = true;
			stopDevices();

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.wrapup_content);
			layout.setVisibility(View.GONE);
			// 判断是guest登录加入的房间
			if (getIntent().getExtras().getString("intentKey")
					.equals("loginConference")) {
				// Setting the size to "" makes readers of the cache treat the stored chat history
				// as empty.
				ACache.get(JoinConferenceActivity.this).put( "SendMessageListSize", "");// 把本地存储清空
				ApplicationJni.setLogin_status("");
				Log.d(TAG, "---------------loginConference=====guest加入---------");
				Intent intents = new Intent(JoinConferenceActivity.this,
						JoinConferenceLoginActicity.class);// 跳转到登录界面
				startActivity(intents);
				Configure.finishAllConference();
			}
			// 判断是登录成功加入的房间
			if (getIntent().getExtras().getString("intentKey")
					.equals("loginsuccessConference")) {
				ACache.get(JoinConferenceActivity.this).put( "SendMessageListSize", "");// 把本地存储清空
				ApplicationJni.setLogin_status("");
				Log.d(TAG, "---------------loginConference=====登录成功的---------");
				Intent intents = new Intent(JoinConferenceActivity.this,
						MainActivity.class); 
				startActivity(intents);
				Configure.finishAllConference();
			}

		} else {
			conferenceEnding = false;
		}

	}

	/********************* STOP ***********************/
	private void stopDevices() {
		Log.d(TAG, "Stopping devices");
		// The registration flags make this safe to repeat: conferenceEnded and onDestroy both call
		// it, and the receiver is unregistered only once.
		if (timeoutHandlerRegistered) {
			timeoutHandler.removeCallbacks(engagementTimeoutRunnable);
		}
		if (blockingCallReceiverRegistered) {
			unregisterReceiver(blockingCallReceiver);
			blockingCallReceiverRegistered = false;
		}
	}

	/********************* DIALOG METHODS **************************/

	private Runnable engagementTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "The engagement timer has timeout out.");
			// The timeout does something only if the join callback has not yet arrived.
			if (!joinedRoom) {
				engagementTimeoutDialog();
			}
		}
	};

	/**
	 * At present the timeout only writes a log line.
	 */
	private void engagementTimeoutDialog() {
		Log.d(TAG, "engagement has timed out");
	}

	// ===================================
	// Conference Related
	// ===================================

	private void conferenceError() {
		// Stops the timer and then finishes the activity through onCancelEngagement.
		killEngagmentTimer();
		sendCancelEngagement();
	}

	/*************** ENGAGEMENT REQUEST TIMER *******************/

	private void killEngagmentTimer() {
		// Idempotent: the timer is set to null after cancelling, so later calls do nothing.
		if (engagementTimer != null) {
			engagementTimer.cancel();
			engagementTimer.purge();
			engagementTimer = null;
		}
	}

	/**************************** ENGAGEMENT ACTIONS *********************/

	private void sendCancelEngagement() {
		onCancelEngagement();
	}

	public void onCancelEngagement() {
		Log.i(TAG, "Engagement canceled by member on server.");
		finish();
	}

	private void conferenceStarted() {
		// On a repeat start, the call audio routing is applied again before media restarts.
		if (conferenceStarted) {
			Log.d(TAG, "Resetting audio state");
			setupAudioForEngagement();
		}
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.engagement_text_content);
		layout.setVisibility(View.GONE);

		// Starts media, selects device 1 with the camera unmuted and preview on, sizes the video
		// to the view, and passes the display density (2.0 on a 320 dpi screen) to the library.
		app.LmiAndroidJniStartMedia();// 开始媒体活动

		app.LmiAndroidJniSetCameraDevice(1);
		app.LmiAndroidJniMuteCamera(false);
		app.LmiAndroidJniSetPreviewModeON(true);
		resizeVideo();

		double density = getResources().getDisplayMetrics().density;
		app.setPixelDensity(density);
		conferenceStarted = true;
	}

	private void setupAudioForEngagement() {
		// Volume keys control the voice-call stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		int mode = audioManager.getMode();

		// In normal mode, call volume is set to maximum and routed to the speaker. Otherwise the
		// device is put in call mode through the earpiece with the microphone unmuted.
		if (mode == AudioManager.MODE_NORMAL) {
			int volume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					volume, 0);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMicrophoneMute(false);
		}
	}

	/**
	 * Sends the view's current size. Before layout both are 0, which is why the GUI-changed event
	 * and render release call it again.
	 */
	private void resizeVideo() {
		if (bcView != null) {
			int newWidth = bcView.getWidth();
			int newHeight = bcView.getHeight();
			app.LmiAndroidJniResize(newWidth, newHeight);
		}
	}

	@Override
	public void LmiDeviceManagerViewRender() {
		// The render view's callbacks forward drawing, sizing and touches straight to the library.
		app.LmiAndroidJniRender();
	}

	@Override
	public void LmiDeviceManagerViewResize(int width, int height) {
		app.LmiAndroidJniResize(width, height);
	}

	@Override
	public void LmiDeviceManagerViewRenderRelease() {
		// After the GL surface is released, the size is sent again so the next render starts at
		// the view's size.
		app.LmiAndroidJniRenderRelease();
		resizeVideo();
	}

	@Override
	public void LmiDeviceManagerViewTouchEvent(int id, int type, int x, int y) {
		// startEngagement sets engagementStarted in onCreate, so from then on touches go straight
		// to the library.
		if (!engagementStarted) {
			cancelConfirmCancelButton();
		}
		app.LmiAndroidJniTouchEvent(id, type, x, y);
	}

	@Override
	public void onMibevoMyAccountUpdated(MibevoResponse response) {
		Log.d(TAG, "onMibevoMyAccountUpdated called");
		// Stores the account reply that joinRoom needs, then posts JOIN_CONFERENCE.
		mibevoResponse = response;
		message_handler.sendEmptyMessage(JOIN_CONFERENCE);
	}

	@Override
	public void onMibevoJoinConferenceUpdated() {
		Log.d(TAG,
				"onMibevoJoinConferenceUpdated Called.");
		// Marks the join: later resumes will refresh video, and the two-minute timeout is removed.
		joinedRoom = true;
		refreshVideo = false;

		Log.d(TAG, "The engagement timer has been stopped.");
		timeoutHandler.removeCallbacks(engagementTimeoutRunnable);
		timeoutHandlerRegistered = false;

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.engagement_text_content);
		layout.setVisibility(View.GONE);

		// memberConnected is never set in the shown code, so MEMBER_CONNECTED is posted on each
		// join and its handler case does nothing.
		if (!memberConnected) {
			message_handler.sendEmptyMessage(MEMBER_CONNECTED);
		}
	}

	@Override
	public void onMibevoJoinConferenceError(int statusCode, String statusMsg) {
		Log.d(TAG, "onMibevoJoinConferenceError called");
		Log.e(TAG, "Soap response = " + statusMsg);
		Log.e(TAG, "Attempting to join room with eid: "
				+ mibevoResponse.getRequestEid()
				+ " failed with status code " + statusCode);
		// Counts the failure, which refreshVideo resets, and calls joinConference again.
		mibevoRetryCount++;
		joinConference();
	}

	@SuppressLint("NewApi")
	private void switchToVideoView() {
		// Flips the ViewFlipper to its next child and moves bcView into the second layout at index
		// 0, under any other children there.
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.ViewFlipper);
		vf.showNext();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.engagement_layout);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.engagement_layout2);

		layout.removeAllViews();
		layout2.addView(bcView, 0);

		resizeVideo();

		timeoutHandler = new Handler();

		Log.d(TAG, "The engagement timer has started");
		// 120000 ms is two minutes before engagementTimeoutRunnable runs unless a join removes it
		// first.
		timeoutHandler.postDelayed(engagementTimeoutRunnable, 120000);
		timeoutHandlerRegistered = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor events serve only as a trigger to read the display rotation; the library hears
		// only about changes.
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

		if (rotation != currentRotation) {
			rotateScreen(rotation);
		}
	}

	private void rotateScreen(int rotation) {
		// rotation 为屏幕旋转 0/90/180/270 度
		switch (rotation) {
		// Display rotation 0 to 3 maps to the library codes. For example, rotation 1 (90 degrees)
		// is sent as ORIENTATION_RIGHT, which is 3.
		case 0:
			app.LmiAndroidJniSetOrientation(ORIENTATION_UP);
			break;
		case 1:
			app.LmiAndroidJniSetOrientation(ORIENTATION_RIGHT);
			break;
		case 2:
			app.LmiAndroidJniSetOrientation(ORIENTATION_DOWN);
			break;
		case 3:
			app.LmiAndroidJniSetOrientation(ORIENTATION_LEFT);
			break;
		default:
			break;
		}

		// Stored even for an unknown value, so it is not sent again.
		currentRotation = rotation;
	}

	/**
	 * Switches audio routing when a headset is plugged or unplugged.
	 */
	private BroadcastReceiver audioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The headset intent's state extra is 0 when unplugged; a missing extra also counts as
			// 0, so audio goes to the speaker.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.getIntExtra("state", 0) == 0) {

					// Before the engagement, half the media maximum is used, with integer
					// division: a maximum of 15 gives 7. After it, call volume is set to maximum.
					if (!engagementStarted) {
						int volume = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								volume, 0);
					} else {
						int volume = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
						audioManager
								.setStreamVolume(
										AudioManager.STREAM_VOICE_CALL,
										volume, 0);
					}

					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setSpeakerphoneOn(true);
				} else {
					// With a headset plugged in, call mode is used with the speaker off and the
					// microphone unmuted.
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMicrophoneMute(false);
				}
			}
		}
	};

	/**
	 * 来电响铃时自动挂断
	 */
	private BroadcastReceiver blockingCallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any failure, including a null state or a missing method, is caught and only logged,
			// so an incoming call then keeps ringing.
			try {
				if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

					// Only the ringing state is handled; the other phone states are ignored.
					if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

						String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

						Log.d(TAG,"Incoming Phone Call Ignored: " + number);

						// Reaches the telephony service through the non-public getITelephony
						// method by reflection and calls its endCall to hang up the incoming call.
						TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						Class<?> telephonyClass = Class.forName(tm.getClass().getName());
						Method method = telephonyClass.getDeclaredMethod("getITelephony");
						method.setAccessible(true);
						Object telephonyService = method.invoke(tm);

						telephonyClass = Class.forName(telephonyService.getClass().getName());
						method = telephonyClass.getDeclaredMethod("endCall");
						method.invoke(telephonyService);

					}
				}
			} catch (Exception e) {
				Log.d(TAG, "An error occurred: " + e.getMessage());
			}
		}
	};

	// ===================================
	// menu options
	// ===================================

	private void refreshVideo() {
		// Shows the refresh overlay, resets the retry count, and disables the button until the end
		// callback is processed.
		Log.d(TAG, "Refresh Video button pushed");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.refresh_video_content);
		layout.setVisibility(View.VISIBLE);

		mibevoRetryCount = 0;
		refreshVideoBtn.setEnabled(false);
		// These two flags route the coming conferenceEnded into its refresh branch instead of
		// leaving the screen.
		refreshVideo = true;
		conferenceEnding = true;

		app.LmiAndroidJniLeave();
	}

	private void onEngagementStatus() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.refresh_video_content);
		layout.setVisibility(View.GONE);

		Log.d(TAG, "Engagement started: " + engagementStarted);

		// Order of checks: an ended conference finishes the activity; a completed refresh enables
		// the button; a refresh still in progress waits; otherwise the engagement starts if it has
		// not started yet.
		if (conferenceEnded == true) {
			finish();
		} else if (conferenceEnded == false && conferenceEnding == false
				&& refreshVideo == true) {
			refreshVideoBtn.setEnabled(true);
		} else if (conferenceEnded == false && conferenceEnding == true
				&& refreshVideo == true) {
			Log.d(TAG, "waiting for conference to end on refresh");
		} else if (engagementStarted == false) {
			startEngagement();
		}
	}

	private void startEngagement() {
		// The video view must be in place before audio and sensors are set up; the timeout starts
		// inside switchToVideoView.
		switchToVideoView();
		setupAudioForEngagement();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		Sensor gSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorListenerStarted = sensorManager.registerListener(this, gSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		// Set last, after the sensor is registered.
		engagementStarted = true;
	}

	// ===================================
	// JNI Interface
	// ===================================

	public void constructJniInterface() {
		// The library finds the callbacks by a slash-separated class path and by method name, so
		// renaming this class or any of the named methods silently stops those callbacks.
		loginCallbacks = new LmiAndroidJniLoginCallbacks(
				"com/mibevo/vidyosample/activity/JoinConferenceActivity",
				"mibevoLoginStatusCallback");
		app.LmiAndroidJniLoginSetCallbacks(loginCallbacks);

		conferenceCallbacks = new LmiAndroidJniConferenceCallbacks(
				"com/mibevo/vidyosample/activity/JoinConferenceActivity",
				"mibevoConferenceStatusCallback",
				"mibevoConferenceEventCallback",
				"mibevoConferenceShareEventCallback", "mibevoFeccCameraControl",
				"mibevoCameraSwitchCallback", "mibevoNotifyParticipantsChanged");
		app.LmiAndroidJniConferenceSetCallbacks(conferenceCallbacks);

		chatCallbacks = new LmiAndroidJniChatCallbacks(
				"com/mibevo/vidyosample/activity/JoinConferenceActivity",
				"mibevoChatMsgRcvCallback");
		app.LmiAndroidJniChatSetCallbacks(chatCallbacks);
	}

	/*********************** chat callback **********************/
	public void mibevoChatMsgRcvCallback(boolean groupChat,// 得到聊天消息的回调
			String useruri, String username, String message) {
		Log.d(TAG,
				"Got chat message from: " + username);
		Log.d(TAG,"Chat msg: " + message);
		// The groupChat flag and the URI are ignored; every message goes to the group chat history
		// through the handler.
		chat_message_txt = message;
		chat_name_txt = username;
		// 群聊添加到最近消息
		message_handler.obtainMessage(group_chat_message, new String[] { username, message }).sendToTarget();
	}

	public void mibevoLoginStatusCallback(int loginStatus, int loginError,
			String loginMsg) {
		Log.d(TAG,"applicationJniLoginStatusCallback: loginStatus=" + loginStatus + ", loginError=" + loginError);
		// Only status 2 (signed out) is acted on; all other statuses are only logged.
		switch (loginStatus) {
		case 2:// 已退出登录
			signedOutCallback(loginMsg);
			break;
		default:
			break;
		}

	}

	/**
	 * 用户退出登录处理的事件
	 */
	private void signedOutCallback(String loginMsg) {
		message_handler.sendEmptyMessage(Login_Status_Out);
	}

	// =========== 会议状态回调 ==========
	public void mibevoConferenceStatusCallback(int status, int error,
			String message) {
		Log.d(TAG,"applicationJniConferenceStatusCallback: loginStatus=" + status + ", loginError=" + error);
		// The codes are named only by the log text next to each case. 101 with error 0 starts
		// media, 103 and 104 end the conference, and 105 accepts the call.
		switch (status) {
		case 101:
			Log.d(TAG,"+=============-------STATUS_JOIN_COMPLETE-------------------->"+error);
			// A non-zero error on 101 is logged and otherwise ignored.
			if (error == 0) {
				joinConferenceSuccessTag = "STATUS_JOIN_COMPLETE";
				callStartedCallback(error);
			}

			break;
		case 102:
			Log.d(TAG,"+=============-------STATUS_JOIN_PROGRESS-------------------->");
			callStartingCallback();
			break;
		case 103: {
			Log.d(TAG,"+=============-------STATUS_GUEST_JOIN_ERROR-------------------->");
			mibevoConferenceEnded();
			break;
		}

		case 104:
			Log.d(TAG,"+=============-------STATUS_CALL_ENDED-------------------->");
			mibevoConferenceEnded();
			break;

		case 105:
			Log.d(TAG,"+=============-------STATUS_INCOMING_CALL_REQUEST-------------------->");
			mibevoIncomingCallRequest(message);
			break;

		case 106:
			Log.d(TAG,"+=============-------STATUS_INCOMING_CALL_CANCELLED-------------------->");
			break;

		case 107:
			Log.d(TAG,"+=============-------STATUS_INCOMING_END_CALLING-------------------->");
			break;

		default:
			break;
		}
	}

	private void mibevoNotifyParticipantsChanged(int numOfParticipants) {
		Log.d(TAG,
				"notifyParticipantsChanged Begin");

	}

	/*************************************** event callbacks **************************************/

	private void mibevoConferenceEnded() {
		// The end is moved to the UI thread, where conferenceEnded runs.
		message_handler.sendEmptyMessage(CONFERENCE_ENDED);
	}

	// =======================call Started =================
	private void callStartedCallback(int error) {
		Log.d(TAG,"Call started received!");
		// The error argument is not used; both this path and onPostExecute post
		// CONFERENCE_STARTED.
		message_handler.sendEmptyMessage(CONFERENCE_STARTED);
	}

	// =======================call Starting =================
	private void callStartingCallback() {
	}

	public void mibevoConferenceEventCallback(int event, boolean state) {
		Log.d(TAG, "applicationJniConferenceEventCallback: event=" + event + ", state=" + state);
		// As with the status callback, the codes are named only by their log text. Only the server
		// video mute, camera, microphone and GUI-changed events cause any action.
		switch (event) {
		case 1201:
			Log.d(TAG, "+=============-------EVENT_RECORDING_STATUS-------------------->");
			break;
		case 1202:
			Log.d(TAG, "+=============-------EVENT_WEBCASTING_STATUS-------------------->");
			break;
		case 1203:
			Log.d(TAG, "+=============-------EVENT_SERVER_VIDEO_MUTE-------------------->");
			message_handler.sendEmptyMessage(EVENT_CAMERA_ENABLED_state2);
			break;
		case 1204:
			Log.d(TAG, "+=============-------EVENT_CAMERA_ENABLED-------------------->");
			// Both static flags are written before the post, so cameraState1 reads the new value.
			cameraEnabled = state;
			camera_status = state;
			message_handler.sendEmptyMessage(EVENT_CAMERA_ENABLED_state);
			break;
		case 1205:
			microphoneEnabled = state;
			Log.d(TAG, "+=============-------EVENT_MIC_ENABLED-------------------->");
			message_handler.sendEmptyMessage(EVENT_MIC_ENABLED_state);
			break;
		case 1206:
			Log.d(TAG, "+=============-------EVENT_SPEAKER_ENABLED-------------------->");
			break;
		case 1207:
			Log.d(TAG, "+=============-------EVENT_GUI_CHANGED-------------------->");
			// Layout changes make the library's size out of date, so the current view size is sent
			// again.
			resizeVideo();
			break;
		case 1208:
			Log.d(TAG, "+=============-------EVENT_FECC_BUTTON_CLICK-------------------->");
			break;
		default:
			break;
		}
	}

	public void mibevoConferenceShareEventCallback(int eventType, String shareURI) {
		// Every share event falls to default and is ignored.
		switch (eventType) {
		default:
			return;
		}
	}

	/**
	 * Static nested class holding a direct reference to the activity. Its methods run on the
	 * thread that created it in onCreate.
	 */
	private static final class MessageHandler extends Handler {
		JoinConferenceActivity activity;

		public MessageHandler(JoinConferenceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so no UI is
			// touched during teardown.
			if (!activity.isFinishing()) {
				switch (msg.what) {
				case CALL_RECEIVED:
					break;
				case GET_ENGAGEMENT_STATUS:
					break;
				case MEMBER_CONNECTED: {
					break;
				}
				case END_ENGAGEMENT:
					break;
				case JOIN_CONFERENCE: {
					activity.joinConference();
					break;
				}
				case CONFERENCE_ENDED:
					activity.conferenceEnded();
					break;
				case CONFERENCE_ERROR:

					activity.conferenceError();
					break;
				case CONFERENCE_STARTED:

					activity.conferenceStarted();
					break;

				case CONFERENCE_issuccess:
					activity.showresult();

					break;
				case JOIN_CONFERENCE_linpeng:
					break;
				case EVENT_CAMERA_ENABLED_state:// 更新摄像头按钮
					// Relabels through the static buttons, so the popup built most recently is the
					// one updated.
					cameraState1();
					break;
				case EVENT_CAMERA_ENABLED_state2:// 摄像头的监听
					activity.cameraListener();
					break;
				case EVENT_MIC_ENABLED_state:// 开启麦
					// Reads the static flag set just before the event was posted.
					if (microphoneEnabled) {
						open_the_audio.setText("关闭音频");
					} else {
						open_the_audio.setText("开启音频");
					}
					break;
				case Login_Status_Out:// 被迫退出登录
					activity.loginStatus();
					break;
				case group_chat_message:// 群聊消息
					String[] chat = (String[]) msg.obj;
					activity.groupChatmessage(chat[0], chat[1]);
					break;
				default:
					break;

				}

			}

		}
	}

	/**
	 * 根据摄像头状态更新按钮文字
	 */
	public static void cameraState1() {
		// Labels offer the opposite action: when the camera is enabled the button offers to turn
		// it off.
		if(cameraEnabled){
			System.out.println("+======关闭相机==0====="+cameraEnabled);
			open_the_camera.setText("关闭相机");
		}else if(!cameraEnabled){
			System.out.println("+======开启相机==0====="+cameraEnabled);
			open_the_camera.setText("开启相机");
		}
		
	}

	/*********** 按键推出 *************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the back key going down is handled here. The user confirms first, and confirming
		// only leaves the conference; the end status then reaches conferenceEnded, which navigates
		// away. Cancel just closes the dialog.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(JoinConferenceActivity.this).setCancelable(false)
					.setTitle("温馨提示").setMessage("您确定要退出吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							app.LmiAndroidJniLeave();

						}
					}).setNegativeButton("取消",null).show();
			handled = true;
		} else {
			// Every other key event goes through normal dispatch.
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	// ============mibevo video configure============
	private void setupVideo() {
		// The CA bundle is written to disk before initialize so the library can read it; a failed
		// write passes null.
		bcView = new LmiDeviceManagerView(this, this);
		String caFileName = writeCaCertificates();
		app.initialize(caFileName, this);
	}

	private String writeCaCertificates() {
		// Copies the raw CA resource into internal storage in 1 KB chunks on every start,
		// overwriting the previous copy. Returns the file path, or null on any failure.
		String caFilePath = null;
		try {
			InputStream caCertStream = this.getResources().openRawResource(
					R.raw.ca_certificates);
			File caCertDirectory;
			try {
				String pathDir = Utils.getAndroidInternalMemDir(this);
				caCertDirectory = new File(pathDir);
			} catch (Exception e) {
				Log.e(TAG, "Something went wrong getting the pathDir");
				return null;
			}
			File caFile = new File(caCertDirectory, "ca-certificates.crt");
			FileOutputStream caCertFile = new FileOutputStream(caFile);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = caCertStream.read(buf)) != -1) {
				caCertFile.write(buf, 0, len);
			}
			caCertStream.close();
			caCertFile.close();
			return caFile.getPath();
		} catch (Exception e) {
			return caFilePath;
		}
	}

	// =============读取http响应================
	public void getResult(InputStream is) throws IOException,
			InterruptedException {
		// Reads the whole body with a 100 ms sleep after each chunk, so a 3 KB reply read 1 KB at
		// a time takes at least 300 ms. The bytes are decoded with the platform default charset
		// and only logged.
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int length = 0;
			int count = 0;
			while ((length = is.read(buf)) != -1) {
				baos.write(buf, 0, length);
				count += length;
				Thread.sleep(100);
			}

			String result = new String(baos.toByteArray());
			Log.d(TAG, "result====" + result);

		}
	}

	/*********************** 会议成员管理的异步线程 ***********************/
	public class SoapRequestGetParticipantsInfoWithEntityIDTask extends AsyncTask<String, Integer, String> {
		/**
		 * The progress dialog is built and shown in the constructor, so the task must be created
		 * on the UI thread. onPostExecute closes it.
		 */
		ProgressDialog pdialog = new ProgressDialog(JoinConferenceActivity.this);
		String result;
		/**
		 * Parsed members are collected here off the UI thread and merged into the adapter's list
		 * only in onPostExecute.
		 */
		List<SearchMemberList> members = new ArrayList<SearchMemberList>();

		public SoapRequestGetParticipantsInfoWithEntityIDTask(Context context) {
			Configure.showProgressDialog(pdialog);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground Begin");
			// The path is appended directly, so the cached portal address must end with a slash.
			String urlString = params[0] + "services/v1_1/MibevoPortalAdminService/";
			Log.d(TAG, "Sending request to " + urlString);
			// SOAP Request XML PayLoad -- URL Specified above
			String SOAPRequestXML =
					"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/admin/v1_1\">"
							+ "<soapenv:Header/>" + "<soapenv:Body>"
							+ "<v1:GetParticipantsRequest>"
							+ "<v1:conferenceID>" + params[1]
							+ "</v1:conferenceID>" + "</v1:GetParticipantsRequest>"
							+ "</soapenv:Body>" + "</soapenv:Envelope>";
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"getParticipants\"");
				// HTTP Basic auth from params[4] and params[5], Base64 encoded without line
				// breaks.
				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(params[4] + ":" + params[5])
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				Document doc = db.parse(is);
				Log.e("------------------------------------->",
						"dfsfadfdsfdffffffffff");
				// Declared outside the loop, so a field missing from one Entity carries over the
				// value from the previous one.
				String entityID = null;
				String displayName = null;
				String MemberStatus = null;
				String participantID = null;
				String audio = null;
				String mibevo = null;

				// Matches Entity elements in any namespace by local name.
				NodeList listinfo = doc.getElementsByTagNameNS("*", "Entity");
				for (int i = 0; i < listinfo.getLength(); i++) {
					SearchMemberList sm = new SearchMemberList();
					Element eachElenment = (Element) listinfo.item(i);
					NodeList nodeName = eachElenment.getChildNodes();

					for (int j = 0; j < nodeName.getLength(); j++) {
						// Each child is cast to Element. A whitespace text node would throw
						// ClassCastException; the catch below stops parsing but keeps the members
						// already added.
						Element eachElementtwo = (Element) nodeName.item(j);

						String eachnodename = eachElementtwo.getNodeName();
						// Children are matched by qualified name including the ns2 prefix, so a
						// reply that uses a different prefix yields nulls.
						if (eachnodename.equals("ns2:entityID")) {
							Log.e("---------------------根元素是------entityID---------->",
									"" + eachElementtwo.getFirstChild()
											.getNodeValue());
							entityID = eachElementtwo.getFirstChild()
									.getNodeValue();

						}
						if (eachnodename.equals("ns2:participantID")) {
							Log.e("---------------------根元素是------participantID---------->",
									"" + eachElementtwo.getFirstChild()
											.getNodeValue());
							participantID = eachElementtwo.getFirstChild()
									.getNodeValue();

						}
						if (eachnodename.equals("ns2:displayName")) {
							Log.e("---------------------根元素是------displayName---------->",
									"" + eachElementtwo.getFirstChild()
											.getNodeValue());
							displayName = eachElementtwo.getFirstChild()
									.getNodeValue();

						}
						if (eachnodename.equals("ns2:MemberStatus")) {
							Log.e("---------------------根元素是------MemberStatus---------->",
									"" + eachElementtwo.getFirstChild()
											.getNodeValue());
							MemberStatus = eachElementtwo.getFirstChild()
									.getNodeValue();

						}
						if (eachnodename.equals("ns2:audio")) {
							Log.e("---------------------根元素是------audio---------->",
									"" + eachElementtwo.getFirstChild()
											.getNodeValue());
							audio = eachElementtwo.getFirstChild()
									.getNodeValue();

						}
						if (eachnodename.equals("ns2:video")) {
							Log.e("---------------------根元素是------mibevo---------->",
									"" + eachElementtwo.getFirstChild()
											.getNodeValue());
							mibevo = eachElementtwo.getFirstChild()
									.getNodeValue();

						}

					}

					sm.setEntityID(entityID);
					sm.setDisplayName(displayName);
					sm.setMemberStatus(MemberStatus);
					sm.setParticipantID(participantID);
					sm.setAudio(audio);
					sm.setVideo(mibevo);
					members.add(sm);
				}
				System.out
						.println("==================getSearchMemberList.size()==========="
								+ members.size());

			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG,
					"doInBackground End");
			// result is never assigned, so null is always returned; onPostExecute does not use it.
			return result;
		}

		@Override  
		protected void onPostExecute(String str_result) {
			// Appends rather than replaces; callers clear the list before starting the task.
			getSearchMemberList.addAll(members);
			searchMemberAdapter.notifyDataSetChanged();
			Configure.exitProgressDialog(pdialog);
		}
	}

	/*********************** 获取会议ID、房间信息和会议创建者的异步线程 ***********************/
	public class soapReauestGetConferenceIDs extends AsyncTask<String, Integer, String> {
		/**
		 * Runs three SOAP calls in sequence on one background thread: the conference ID, then the
		 * room, then the owner. The results are written into activity fields that onPostExecute
		 * reads.
		 */
		public soapReauestGetConferenceIDs(Context context) {
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground Begin");
			// SOAP REQUEST URL 此是登录的服务器portal
			String urlString = params[0] + "services/v1_1/MibevoPortalUserService/";
			Log.d(TAG, "Sending request to " + urlString);
			// SOAP Request XML PayLoad -- URL Specified above
			String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body><v1:GetConferenceIDRequest/></soapenv:Body></soapenv:Envelope>";
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"getConferenceID\"");
				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(params[4] + ":" + params[5])
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);

				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse httpResponse = httpclient.execute(httppost);

				Log.d(TAG,
						httpResponse.getStatusLine().toString());
				Log.d(TAG,
						"getconferenceID="
								+ httpResponse.getEntity().toString());

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				Document doc = db.parse(is);
				// The conference ID goes into a shared field and then drives both follow-up calls.
				join_conference_id = getSoapValue(doc, "conferenceID");
				// Each helper catches its own exceptions, so a failed call leaves its fields at
				// their earlier values ("" at first) and the next call still runs.
				soapRequestGetRoom(params[0], join_conference_id);
				soapRequestSearchByEntityId(params[0], join_conference_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG,
					"doInBackground End");
			return null;
		}

		/**
		 * Looks up the conference's entity with the fixed operator credentials rather than the
		 * params, and keeps only ownerID.
		 */
		private void soapRequestSearchByEntityId(String server,
				String conferenceID) {
			Log.i(TAG,
					"doInBackground Begin");
			// SOAP REQUEST URL 此是登录的服务器portal
			String urlString = server + "services/v1_1/MibevoPortalUserService/";
			Log.d(TAG, "Sending request to " + urlString);
			// SOAP Request XML PayLoad -- URL Specified above
			String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body><v1:SearchByEntityIDRequest>"
					+ "<v1:entityID>"
					+ conferenceID
					+ "</v1:entityID>"
					+ "</v1:SearchByEntityIDRequest>"
					+ "</soapenv:Body>"
					+ "</soapenv:Envelope>";
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"searchByEntityID\"");
				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										("shareOperator" + ":" + "PASSWORD_PLACEHOLDER")
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				Document doc = db.parse(is);
				join_conference_ownerid = getSoapValue(doc, "ownerID");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Uses the admin service to read the room's extension and name.
		 */
		private void soapRequestGetRoom(String server, String conferenceID) {
			Log.i(TAG,
					"doInBackground Begin");
			// SOAP REQUEST URL 此是登录的服务器portal
			String urlString = server + "services/v1_1/MibevoPortalAdminService/";
			Log.d(TAG, "Sending request to " + urlString);
			// SOAP Request XML PayLoad -- URL Specified above
			String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/admin/v1_1\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body><v1:GetRoomRequest>"
					+ "<v1:roomID>"
					+ conferenceID
					+ "</v1:roomID>"
					+ "</v1:GetRoomRequest>"
					+ "</soapenv:Body>" + "</soapenv:Envelope>";
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"getRoom\"");
				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										("shareOperator" + ":" + "PASSWORD_PLACEHOLDER")
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				Document doc = db.parse(is);
				join_conference_extension = getSoapValue(doc, "extension");
				join_conference_name = getSoapValue(doc, "name");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(String str_result) {

			// Caches the owner and extension for other screens, then decides the user's role.
			ACache mCache = ACache.get(JoinConferenceActivity.this);
			mCache.put("ownerID", join_conference_ownerid);
			mCache.put("mibevoExtensionbs", join_conference_extension);
			// If the cached EntityID equals the owner, the user gets management controls; for
			// example, matching IDs make member management and inviting visible. Both branches
			// start media and rebuild the controls with the fetched room data.
			if (EntityID.equals(join_conference_ownerid)) {
				join_conference_type_tag = "login_success_join_conference";
				callStartedCallback(1);
				initControls();
			} else {
				join_conference_type_tag = "guest_join_conference";
				callStartedCallback(1);
				initControls();

			}

			super.onPostExecute(str_result);
		}
	}

	/******************
	 * 离开会议的异步线程 *******************/
	public class LeaveConferenceTask extends
			AsyncTask<String, Integer, String> {
		/**
		 * Shown in the constructor and closed in onPostExecute; the UI-thread rule is the same as
		 * for the participant task.
		 */
		ProgressDialog pdialog = new ProgressDialog(
				JoinConferenceActivity.this);
		public LeaveConferenceTask(Context context) {
			Configure.showProgressDialog(pdialog);
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground Begin");
			// SOAP REQUEST URL
			String urlString = params[0] + "services/v1_1/MibevoPortalAdminService/";
			Log.d(TAG, "Sending request to " + urlString);
			// SOAP Request XML PayLoad-- URL Specified above
			String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/admin/v1_1\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body>"
					+ "<v1:LeaveConferenceRequest>"
					+ "<v1:conferenceID>"
					+ params[1]
					+ "</v1:conferenceID>"
					+ "<v1:participantID>"
					+ params[2]
					+ "</v1:participantID>"
					+ "</v1:LeaveConferenceRequest>"
					+ "</soapenv:Body>"
					+ "</soapenv:Envelope>";
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"leaveConference\"");
				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(params[4] + ":" + params[5])
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);

				dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				getResult(is);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG,
					"doInBackground End");
			return null;
		}

		@Override
		protected void onPostExecute(String str_result) {
			// Refreshes the adapter; the list itself is reloaded by the separate fetch that
			// onClick starts.
			searchMemberAdapter.notifyDataSetChanged();
			Configure.exitProgressDialog(pdialog);
		}
	}

	/********************
	 * 开启音频和视频的异步线程 *******************/
	public class soapRequestStopUserVideo extends AsyncTask<String, Integer, String> {
		/**
		 * One task covers the four admin media actions: params[6] becomes the request element name
		 * and params[7] picks the SOAPAction header.
		 */
		ProgressDialog pdialog = new ProgressDialog(
				JoinConferenceActivity.this);

		public soapRequestStopUserVideo(Context context) {
			Configure.showProgressDialog(pdialog);
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground Begin");
			// SOAP REQUEST URL
			String urlString = params[0] + "services/v1_1/MibevoPortalAdminService/";
			Log.d(TAG, "Sending request to " + urlString);
			// SOAP Request XML PayLoad-- URL Specified above
			// MuteAudioRequest 禁用音频 UnmuteAudioRequest 启用音频
			// StopVideoRequest 禁用视频 StartVideoRequest 启用视频
			String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/admin/v1_1\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body>"
					+ "<v1:"
					+ params[6]
					+ ">"
					+ "<v1:conferenceID>"
					+ params[1]
					+ "</v1:conferenceID>"
					+ "<v1:participantID>"
					+ params[2]
					+ "</v1:participantID>"
					+ "</v1:"
					+ params[6]
					+ ">"
					+ "</soapenv:Body>"
					+ "</soapenv:Envelope>";
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				System.out.println("+=========params[7]===========" + params[7]);
				// A params[7] value outside the four known names sends the request with no
				// SOAPAction header.
				if (params[7].equals("startVideo")) {// 启动视频
					httppost.setHeader("SOAPAction", "\"startVideo\"");
				}
				if (params[7].equals("stopVideo")) {// 停用视频
					httppost.setHeader("SOAPAction", "\"stopVideo\"");
				}
				if (params[7].equals("muteAudio")) {// 禁用音频
					httppost.setHeader("SOAPAction", "\"muteAudio\"");
				}
				if (params[7].equals("unmuteAudio")) {// 启用音频
					System.out
							.println("+================unmuteAudio======="
									+ params[7]);
					httppost.setHeader("SOAPAction", "\"unmuteAudio\"");
				}

				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(params[4] + ":" + params[5])
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				getResult(is);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG,
					"doInBackground End");
			return null;
		}

		@Override
		protected void onPostExecute(String str_result) {
			searchMemberAdapter.notifyDataSetChanged();
			Configure.exitProgressDialog(pdialog);
		}

	}

	/**
	 * 根据节点获取对应的值
	 */
	public String getSoapValue(Document doc, String tagname) {
		// Returns the text of the first element with this local name in any namespace, or null if
		// there is none or it is empty. For example, <ns2:conferenceID>42</ns2:conferenceID> gives
		// "42".
		String value = null;
		NodeList nodes = doc.getElementsByTagNameNS("*", tagname);
		if (nodes.getLength() > 0) {
			Element element = (Element) nodes.item(0);
			NodeList children = element.getChildNodes();
			Node child = children.item(0);
			// Only the first child node is read, so text split across several nodes is cut short.
			value = child == null ? null : child.getNodeValue();
		}
		return value;
	}

	/**
	 * 加入会议的异步线程
	 */
	public class MeetingTaskjoin extends AsyncTask<String, Integer, String> {
		/**
		 * Sends JoinConference for params[1] with an empty PIN, authenticated with the cached
		 * usernameb and passwordb. The URL has no trailing slash.
		 */
		ProgressDialog pdialog;

		public MeetingTaskjoin(Context context) {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String urlString = params[0] + "services/v1_1/MibevoPortalUserService";
				String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\">"
						+ "<soapenv:Header/>"
						+ "<soapenv:Body>"
						+ "<ns1:JoinConferenceRequest>"
						+ "<ns1:conferenceID>"
						+ params[1]
						+ "</ns1:conferenceID>"
						+ "<ns1:PIN></ns1:PIN>"
						+ "</ns1:JoinConferenceRequest>"
						+ "</soapenv:Body>"
						+ "</soapenv:Envelope>";
				Log.d(TAG, "sendTO>>> = " + urlString);
				Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"JoinConference\"");
				httppost.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(usernameb + ":" + passwordb)
												.getBytes(),
										Base64.NO_WRAP));
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				StatusLine status = httpResponse.getStatusLine();
				Log.d(TAG, "Join status code = " + status.getStatusCode());
				Log.d(TAG, httpResponse.getStatusLine().toString());
				Log.d(TAG, "Staus=" + httpResponse.getEntity().toString());
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				InputStream is = httpResponse.getEntity().getContent();
				Document doc = dbf.newDocumentBuilder().parse(is);
				String isok = getSoapValue(doc, "OK");
				Log.e(TAG, "开启即时会议是否成功" + isok);
				// A non-empty OK element shows a toast. If it is missing, CONFERENCE_issuccess is
				// posted, which shows the leave dialog.
				if (isok != null && !isok.equals("")) {
					if (isok.equals("OK") || isok == "OK") {
						Toast.makeText(JoinConferenceActivity.this, "开启会议成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					message_handler.sendEmptyMessage(CONFERENCE_issuccess);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "JoinConference End");
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String str_result) {
		}
	}

	public class MeetingTaskjoins extends AsyncTask<String, Integer, String> {
		ProgressDialog pdialog;

		public MeetingTaskjoins(Context context) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the guest-link extras from the starting intent. The host extra is only logged:
			// params[0], the cached portal, is passed as the host, and false is passed in place of
			// useHttp.
			Bundle bundle = getIntent().getExtras();
			String host = bundle.getString("host");
			int port = bundle.getInt("port");
			String key = bundle.getString("key");
			String username = bundle.getString("username");
			String pin = bundle.getString("pin");
			Boolean useHttp = bundle.getBoolean("useHttp");
			System.out.println("=joinmettionglinpeng==hander==host========"
					+ host + "port===" + port
					+ "username====" + username
					+ "=userhttp=" + useHttp);

			// The outcome arrives through the conference status callbacks, not through this task's
			// return value.
			app.LmiAndroidJniHandleGuestLink(params[0], port, key, username,
					pin, false);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String str_result) {

		}

		@Override
		protected void onPreExecute() {
		}

	}
}
