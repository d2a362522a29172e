/*
 * Shows one saved conference picked by the "id" intent extra, lets the user join it through two
 * SOAP calls to the portal, and sends invitations by SMS or email. onCreate loads the conference
 * list from SPUtils and derives the start and end times, and createView then fills the views and
 * builds the dialogs that onClick drives. Joining runs in MeetingTask: a search by conference
 * number yields an entityID, and a JoinConference request with the PIN follows. Native login and
 * conference callbacks arrive through the ApplicationJni object. They post message codes to the
 * static message_handler, and MessageHandler turns those into UI work: the offline dialog, opening
 * JoinConferenceActivity, or the ringing invitation dialog. The fields get_* and the static
 * player, caller and callerstatus are shared between those paths.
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevo.MibevoClientLib.LmiAndroidJniConferenceCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniLoginCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.DialogStyle;
import com.mibevo.vidyosample.entities.GetConferenceList;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.SPUtils;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

public class MyConferenceListDetailsInfoAcitvity extends Activity implements
		View.OnClickListener {
	/**
	 * The activity itself, used as the context for dialogs, toasts, ACache lookups and intents.
	 */
	private Context context = MyConferenceListDetailsInfoAcitvity.this;
	private String tag = "MyConferenceListDetailsInfoAcitvity";

	/**
	 * Set in onCreate when the Application is an ApplicationJni; only then are the JNI callbacks
	 * registered. It is static, so the latest instance's assignment is what all code here sees.
	 */
	static ApplicationJni app = null;
	/**
	 * Created and shown by the MeetingTask constructor. It is closed either in onPostExecute when
	 * the join reply is empty, or in show_join_conference after the native join completes.
	 */
	ProgressDialog progressDialog;
	// 服务器的地址
	private String joinConferenceUrlac;

	ImageButton back_update;

	private final int SAVE = 0x01;
	private int i = 0;
	private Handler mHandler = null;

	WheelMain wheelMain;
	// 指定格式
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean hasTime = true;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DialogStyle lixianDiaLog;
	private DialogStyle theinvitationDialog;
	private Button dialogclear_btn_sure;
	private Button dialogclear_btn_cancle;
	private TextView content_tv;
	private DialogStyle theinvitationDialog2;
	private Button dialog_btn_send_sms2;
	private Button dialogclear_btn_sure2;
	private Button dialogclear_btn_cancle2;
	private String stopTime;
	private String startTime;
	private String dif_time;
	private String end_time;
	private String ischangetext;
	private String update_success_id;
	/**
	 * Ringtone for an incoming invitation, created in called(). It is stopped and released by the
	 * accept and reject buttons, and released in onPause and onDestroy; onPause also nulls it.
	 */
	static MediaPlayer player;
	private DialogStyle isShowdialog;
	private Button dialog_isconference_success_btn;
	private Button dialogclear_btn_lixian;

	private TextView theme_con,data1, data2, describe_con, invited_to_attend;
	private TextView setup_password, conferencel_password, metPwd;
	private LinearLayout selectTime_start;
	private LinearLayout selectTime_stop;
	// 会议号和会议地址
	private TextView schedule_metting_no, schedule_metting_url;

	// 会议信息
	String get_id;
	String get_title;
	String get_description;
	String get_startdate;
	String get_enddate;
	String get_no;
	String get_userid;
	String get_password;
	String get_endpoints;
	private String spFileNames;
	// 加入会议时使用的账号和密码
	private String usernameb;
	private String passwordb;

	/**
	 * Message codes for MessageHandler: 11 opens the conference screen, 1 rings for an invitation,
	 * 10 shows the success dialog and 2 shows the offline dialog.
	 */
	public static final int loign_join_conference = 11;
	public static final int the_invitation_called = 1;
	public final static int CONFERENCE_issuccess = 10;
	// 用户掉线重新登录
	public static final int loign_status_out_lixian = 2;
	/**
	 * Replaced on every onCreate. Native callbacks post through it so that the dialog and activity
	 * work runs on the main thread that created it.
	 */
	static Handler message_handler;
	protected static final String View = null;
	private View view;
	private ImageView save;
	CheckBox setup_password_check_update;

	// JNI callback objects to communicate with the JNI and be notified when
	// conference events occur
	private LmiAndroidJniConferenceCallbacks conferenceCallbacks;
	private LmiAndroidJniLoginCallbacks loginCallbacks;

	/**
	 * The order matters here: the JNI callbacks are registered first, then the conference fields
	 * are filled, then createView uses them, and only then are click listeners attached. An
	 * exception while reading or parsing is only printed, and the views and listeners are then
	 * never set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.addActivity(this);
		setContentView(R.layout.activity_conference_update);
		message_handler = new MessageHandler(this);

		Application obj = this.getApplication();
		if (obj instanceof ApplicationJni) {
			app = (ApplicationJni) obj;
		} else {
			app = null;
		}
		if (app != null) {
			Log.d(tag, "ApplicationJni has been set correct!!!");
			constructJniInterface();
		}

		// 创建SpUtils
		SPUtils sp = new SPUtils(this, spFileNames);
		System.out.println("+=============id================================" + getIntent().getStringExtra("id").toString());
		try {
			// 1.获取数据栈
			List<GetConferenceList> listgetConferenceinfo = sp.get("entity");
			// 2.for循环进行查找（获取指定id的对象）
			for (int i = 0; i < listgetConferenceinfo.size(); i++) {
				// Entries are matched by id string, and the loop does not stop at a match, so with
				// duplicate ids the last matching entry wins. With no match, every get_* field
				// stays null.
				if (getIntent().getStringExtra("id").toString().equals(listgetConferenceinfo.get(i).getId())) {
					get_id = listgetConferenceinfo.get(i).getId();
					get_title = listgetConferenceinfo.get(i).getTitle();
					get_description = listgetConferenceinfo.get(i).getDescription();
					// 时间返回
					String startDate = listgetConferenceinfo.get(i).getStartDate();// 开始时间 yyyyMMddHHmmss
					// This first holds the raw duration in seconds; the value is replaced at the
					// end of this block by the computed end time.
					get_enddate = listgetConferenceinfo.get(i).getDuration(); // 会议时长（持续时间）
					get_no = listgetConferenceinfo.get(i).getNo();
					get_userid = listgetConferenceinfo.get(i).getUserId().toString();
					get_password = listgetConferenceinfo.get(i).getPassword().toString();
					// 终端的个数（endpoints）
					get_endpoints = listgetConferenceinfo.get(i).getEndpoints().toString();

					// 开始时间转时间戳，加8小时时差
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = sdf.parse(startDate);
					// The parsed start is shifted by 8 * 60 * 60 * 1000 = 28,800,000 ms before
					// formatting. get_startdate is later parsed as "yyyy-MM-dd HH:mm" by the join
					// check.
					get_startdate = Configure.getYearMonthDayHourMinuteSecond(date.getTime() + 8 * 60 * 60 * 1000);
					System.out.println("+==============+开始时间====秒===============" + date.getTime() + "" + 8 * 60 * 60 * 1000);
					System.out.println("+==============+会议时长====秒===============" + Integer.parseInt(listgetConferenceinfo.get(i).getDuration().toString()) * 1000);
					// 结束时间= 开始时间+会议时长
					get_enddate = Configure.getYearMonthDayHourMinuteSecond(date.getTime() + 8 * 60 * 60 * 1000 + Integer.parseInt(listgetConferenceinfo.get(i).getDuration().toString()) * 1000);

					System.out.println("+====================get_enddate====================="+get_enddate);
				}
			}
			createView();
			selectTime_start.setOnClickListener(this);
			selectTime_stop.setOnClickListener(this);
			save.setOnClickListener(this);

		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every view and fills it from the get_* fields, so it must run after onCreate has set
	 * them. It also builds the four dialogs and wires their buttons to onClick. Nothing here talks
	 * to the server.
	 */
	private void createView() throws ParseException {
		// 创建控件
		setup_password_check_update = (CheckBox) findViewById(R.id.checkBox1_myconference_update);
		// 密码框不能点击
		setup_password_check_update.setEnabled(false); 
		back_update = (ImageButton) findViewById(R.id.back_myconference_update);
		
		// 第二个返回按钮
		findViewById(R.id.back_myconference_update2).setOnClickListener(this);
		
		data1 = (TextView) findViewById(R.id.data_1);
		data2 = (TextView) findViewById(R.id.data_2);
		save = (ImageView) findViewById(R.id.join_icon);
		theme_con = (TextView) findViewById(R.id.theme_con);
		describe_con = (TextView) findViewById(R.id.describe_con);
		metPwd = (TextView) findViewById(R.id.metPwd_sub);
		metPwd.setText(get_password);
		selectTime_start = (LinearLayout) findViewById(R.id.selectTime_start);
		selectTime_stop = (LinearLayout) findViewById(R.id.selectTime_stop);
		// 加载数据
		theme_con.setText(get_title);
		describe_con.setText(get_description);
		data1.setText(get_startdate);
		data2.setText(get_enddate);
		// 各个点击事件
		invited_to_attend = (TextView) findViewById(R.id.invited_to_attend);
		setup_password = (TextView) findViewById(R.id.setup_password);
		conferencel_password = (TextView) findViewById(R.id.conferencel_password);
		// 添加邀请按钮点击事件
		invited_to_attend.setOnClickListener(this);
		// 显示会议号的部分
		schedule_metting_no = (TextView) findViewById(R.id.schedule_metting_no);
		schedule_metting_url = (TextView) findViewById(R.id.schedule_metting_url);
		// The join URL prefix comes from ACache key "joinConferenceUrlb". The displayed address is
		// that prefix followed directly by the conference number, and the same concatenation
		// appears in the invitation text.
		joinConferenceUrlac = ACache.get(context).getAsString("joinConferenceUrlb");
		// 加载数据，显示会议号和会议地址
		schedule_metting_no.setText(get_no);
		schedule_metting_url.setText(joinConferenceUrlac + get_no);

		// 设置密码
		if (get_password != null && !"".equals(get_password)) {
			setup_password_check_update.setChecked(true);
			metPwd.setVisibility(android.view.View.VISIBLE);
			conferencel_password.setVisibility(android.view.View.VISIBLE);
			findViewById(R.id.fengexian2).setVisibility(android.view.View.VISIBLE);
		} else {
			setup_password_check_update.setChecked(false);
			metPwd.setVisibility(android.view.View.GONE);
			conferencel_password.setVisibility(android.view.View.GONE);
			findViewById(R.id.fengexian2).setVisibility(android.view.View.GONE);
		}
		// 在时间显示上添加监听
		data2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				get_enddate = s.toString();
				System.out.println("============是否改变=================="+ s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				get_enddate = s.toString();
				System.out.println("============改变之前=================="+ s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {
				get_enddate = s.toString();
				System.out.println("============改变之后=================="+ s.toString());
			}

		});
		// Each value concatenates JudgeDate's date part with its time part, taken from the text
		// currently shown in data1 and data2.
		startTime = JudgeDate.get_yyyyHHdd(data1.getText().toString()) + JudgeDate.get_HHmm(data1.getText().toString());
		stopTime = JudgeDate.get_yyyyHHdd(data2.getText().toString()) + JudgeDate.get_HHmm(get_enddate);

		// 实例化来电邀请对话框
		theinvitationDialog = new DialogStyle(context, 300, 240, R.layout.dialog_the_invitation, R.style.Theme_dialog);
		// 确认按钮
		dialogclear_btn_sure = (Button) theinvitationDialog.findViewById(R.id.dialogclear_btn_suress);
		// 取消按钮
		dialogclear_btn_cancle = (Button) theinvitationDialog.findViewById(R.id.dialogclear_btn_cancles);
		// 内容textview
		content_tv = (TextView) theinvitationDialog.findViewById(R.id.content_tv);
		// 确认按钮点击事件
		dialogclear_btn_sure.setOnClickListener(this);
		// 取消点击事件
		dialogclear_btn_cancle.setOnClickListener(this);

		// 实例化对话框
		theinvitationDialog2 = new DialogStyle(context, 300, 240, R.layout.dialog_the_invitaiton_member, R.style.Theme_dialog);
		// 用短信发送邀请
		dialog_btn_send_sms2 = (Button) theinvitationDialog2.findViewById(R.id.dialog_btn_send_sms);
		dialogclear_btn_sure2 = (Button) theinvitationDialog2.findViewById(R.id.dialogclear_btn_sure2);
		dialogclear_btn_cancle2 = (Button) theinvitationDialog2.findViewById(R.id.dialogclear_btn_cancle2);

		// 对话框的点击事件
		dialog_btn_send_sms2.setOnClickListener(this);
		dialogclear_btn_sure2.setOnClickListener(this);
		dialogclear_btn_cancle2.setOnClickListener(this);
		// 创建返回点击事件
		back_update.setOnClickListener(this);

		// 设置密码监听
		setup_password_check_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					metPwd.setVisibility(android.view.View.VISIBLE);
					conferencel_password.setVisibility(android.view.View.VISIBLE);
					findViewById(R.id.fengexian2).setVisibility(android.view.View.VISIBLE);
				} else {
					metPwd.setVisibility(android.view.View.GONE);
					conferencel_password.setVisibility(android.view.View.GONE);
					findViewById(R.id.fengexian2).setVisibility(android.view.View.GONE);
				}
			}
		});

		// 开会成功提示
		isShowdialog = new DialogStyle(this, 300, 240,
				R.layout.dialog_isconference_success_show_info,
				R.style.Theme_dialog);
		dialog_isconference_success_btn = (Button) isShowdialog
				.findViewById(R.id.dialog_isconference_success_btn);
		dialog_isconference_success_btn.setOnClickListener(this);
		// 离线提示
		lixianDiaLog = new DialogStyle(context, 300, 240,
				R.layout.dialog_show_lixian_tishi, R.style.Theme_dialog);
		dialogclear_btn_lixian = (Button) lixianDiaLog
				.findViewById(R.id.dialogclear_btn_lixian);

		dialogclear_btn_lixian.setOnClickListener(this);

	}

	/**
	 * One handler for every clickable view and dialog button, selected by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_myconference_update:
			finish();
			break;
			
		case R.id.back_myconference_update2:
			finish();
			break;

		// Joining is allowed only once the start time has been reached. For example, a start 10
		// minutes ahead gives diff = 600,000 ms > 0, so only a toast appears. A start that has
		// passed gives diff <= 0, and the task runs if the network check passes.
		case R.id.join_icon:
			// 加入会议之前判断是否到了约定的时间，否则不能加入
			SimpleDateFormat sdfff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d1 = null;
			try {
				d1 = sdfff.parse(get_startdate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// 现在的时间
			Date d2 = new Date();
			// d2的时间距离d1的时间
			long diff = d1.getTime() - d2.getTime();
			if (diff <= 0) {

				// 网络可用时异步加入会议
				if (Configure.checkNet(this)) {
					// 读取acache中的VidyoPortal和loginname
					ACache mCache = ACache.get(context);
					String serverb = mCache.getAsString("MibevoPortal");
					String mibevoExtensionb = get_no;
					String loginusername2 = mCache.getAsString("loginname");
					String loginPass2 = get_password;
					// The argument order matches the params[0..5] list in doInBackground: portal,
					// conference number, login name, PIN, search account and search password. The
					// constructor already shows the progress dialog.
					MeetingTask meetingTask_refs = new MeetingTask(this);
					meetingTask_refs.execute(serverb, mibevoExtensionb,
							loginusername2, loginPass2, "YOUR_OPERATOR_USER",
							"YOUR_OPERATOR_PASSWORD");

				} else {
					Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
				}

			} else {
				// 还未到开始时间
				Toast.makeText(context, "还没达到预约的时间", Toast.LENGTH_SHORT).show();
			}
			break;

		// Opens a wheel picker seeded with data1's text when that text parses as "yyyy-MM-dd
		// HH:mm", and with the current time otherwise.
		case R.id.selectTime_start:
			LayoutInflater inflater = LayoutInflater.from(context);
			View timepickerview = inflater.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview, hasTime);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = data1.getText().toString();
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			// Calendar.MONTH is zero-based and is passed to WheelMain unchanged.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			// 小时和分钟
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			new AlertDialog.Builder(context)
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// wheelMain is a field shared with the end-time picker, so
									// confirm reads the picker that was created last.
									data1.setText(wheelMain.getTime());
									startTime = JudgeDate.get_yyyyHHdd(data1.getText().toString())
											+ JudgeDate.get_HHmm(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		// 结束时间的处理
		case R.id.selectTime_stop:
			LayoutInflater inflater2 = LayoutInflater.from(context);
			View timepickerview2 = inflater2.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo2 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview2, hasTime);
			wheelMain.screenheight = screenInfo2.getHeight();
			String time2 = data2.getText().toString();
			Calendar calendar2 = Calendar.getInstance();
			if (JudgeDate.isDate(time2, "yyyy-MM-dd HH:mm")) {
				try {
					calendar2.setTime(dateFormat.parse(time2));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			int year2 = calendar2.get(Calendar.YEAR);
			int month2 = calendar2.get(Calendar.MONTH);
			int day2 = calendar2.get(Calendar.DATE);
			// 小时和分钟
			int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
			// 分钟
			int min2 = calendar2.get(Calendar.MINUTE);
			if (hasTime) {
				wheelMain.initDateTimePicker(year2, month2, day2, hour2, min2);
			} else {
				wheelMain.initDateTimePicker(year2, month2, day2);
			}
			new AlertDialog.Builder(context)
					.setTitle("选择时间")
					.setView(timepickerview2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									data2.setText(wheelMain.getTime());
									// 返回时间字符串
									stopTime = JudgeDate.get_yyyyHHdd(data2.getText().toString())
											+ JudgeDate.get_HHmm(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		case R.id.invited_to_attend:
			theinvitationDialog2.show();
			break;

		// 关闭开会成功提示
		case R.id.dialog_isconference_success_btn:
			isShowdialog.cancel();
			break;

		case R.id.dialogclear_btn_lixian:
			// 登录界面
			Intent startMain = new Intent(this, LoginActivity.class);
			startActivity(startMain);
			finish();
			break;

		// ACTION_SENDTO with a bare "smsto:" URI opens an SMS composer with no recipient and the
		// invitation text as "sms_body".
		case R.id.dialog_btn_send_sms:
			String result_info = context_info_string();
			// 短信发送
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", result_info + "");
			startActivity(mIntent);
			break;

		case R.id.dialogclear_btn_sure2:
			// 发送邮件信息
			sendEmail();
			theinvitationDialog2.dismiss();
			break;
		case R.id.dialogclear_btn_cancle2:
			theinvitationDialog2.dismiss();
			break;
		// Rejecting stops the ringtone, tells the native side to reject, and closes the invitation
		// dialog.
		case R.id.dialogclear_btn_cancles:
			System.out.println("+=====================邀请拒绝邀请拒绝========                    ==");
			if (player != null) {
				// 停止铃声
				player.stop();
				// 释放播放器
				player.release();
			}
			// 拒绝电话
			app.LmiAndroidJniRejectCall();
			theinvitationDialog.cancel();
			break;

		// callerstatus is set to 1 before the call is accepted, so that show_join_conference,
		// reached later through the join-complete callback, leaves the progress dialog alone.
		case R.id.dialogclear_btn_suress:
			if (player != null) {
				// 停止铃声
				player.stop();
				// 释放播放器
				player.release();
			}
			System.out.println("+===========================邀请接受========                ==");
			//接受邀请标识
			callerstatus = 1;
			app.LmiAndroidJniAcceptCall();
			theinvitationDialog.cancel();
			break;

		default:
			break;
		}

	}

	/**
	 * The share chooser receives plain text: the title as subject and the invitation text as body.
	 */
	private void sendEmail() {
		// 邮件的信息
		String result_info = context_info_string();
		// 邮件发送
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// 主题
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, get_title);
		// 内容
		intent.putExtra(android.content.Intent.EXTRA_TEXT, result_info);
		startActivity(intent);
	}

	// 邮件的内容
	private String context_info_string() {
		// 把会议信息存入ACache
		ACache ac = ACache.get(this);
		ac.put("get_title_ac", get_title);
		ac.put("get_starttime_ac", data1.getText().toString());
		ac.put("get_endtime_ac", data2.getText().toString());
		ac.put("get_no_ac", get_no);
		ac.put("get_password_ac", get_password);
		String context_info = "您好：" + "\n\n" + "讨论会议将于" + data1.getText().toString() + "开始至"
				+ data2.getText().toString() + "结束," + "\n\n" + "会议地址" + joinConferenceUrlac + get_no
				+ "\n" + "会议账号" + get_no + "\n" + "会议密码" + get_password + "\n\n"
				+ "你可点击会议链接通过浏览器直接进入会议，或使用ExampleMeet应用，点击参加会议按钮，输入账号密码后参加会议"
				+ "\n\n" + "谢谢！";
		return context_info;
	}

	// 异步查询会议并加入会议
	public class MeetingTask extends AsyncTask<String, Integer, String> {

		String isok = null;

		public MeetingTask(Context context) {
			progressDialog = new ProgressDialog(
					MyConferenceListDetailsInfoAcitvity.this);
			Configure.showProgressDialog(progressDialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] 服务器地址 MibevoPortal
			// params[1] 会议号 mibevoExtension
			// params[2] 登录名
			// params[3] 会议密码
			// params[4] 查询用账号
			// params[5] 查询用密码
			Log.i(tag, "doInBackground Begin");

			// params[0] is prefixed directly to the service path, so it has to end with its own
			// slash.
			String urlString = String.format(
					"%1$sservices/v1_1/MibevoPortalUserService/", params[0]);
			Log.d(tag, "Sending request to " + urlString);
			// The conference number is inserted verbatim as the search query, and the reply is
			// expected to contain an entityID element.
			String SOAPRequestXML = String.format(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\">\n"
							+ "<env:Body>"
							+ "<ns1:SearchRequest>"
							+ "<ns1:Filter>" // SearchFilter
							+ "<ns1:query>" + "%1$s" + "</ns1:query>"
							+ "</ns1:Filter>" + "</ns1:SearchRequest>"
							+ "</env:Body></env:Envelope>", params[1]);

			Log.d(tag, "SOAP Request = " + SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(tag, "SOAPRequestXML.length() = " + msgLength);

			try {
				HttpPost httppost = new HttpPost(urlString);
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type",
						"text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"search\"");
				// Basic认证，base64编码
				String auth = "Basic "
						+ Base64.encodeToString(
								(params[4] + ":" + params[5]).getBytes(),
								Base64.NO_WRAP);

				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);

				Log.d(tag, httpResponse.getStatusLine().toString());
				Log.d(tag, "EntityID=" + httpResponse.getEntity().toString());

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Namespace awareness is needed because getSoapValue looks elements up by local
				// name with getElementsByTagNameNS. Without it, elements carry no local name and
				// nothing would match.
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = httpResponse.getEntity().getContent();
				InputSource input = new InputSource();
				Document doc = db.parse(is);
				String EntityID = getSoapValue(doc, "entityID");
				Log.d(tag, "EntityID = " + getSoapValue(doc, "entityID"));
				// The join request runs synchronously on this same background thread and catches
				// its own errors, so execution continues to the caching below even when the join
				// fails.
				joinconference_loginsuccess(EntityID, params[0], params[3]);

				// 存储会议号和显示名
				ACache bundle = ACache.get(MyConferenceListDetailsInfoAcitvity.this);
				// When the reply has no displayName element, getSoapValue returns null and
				// toString throws. The outer catch prints the exception, and the display name is
				// not cached.
				bundle.put("mibevoExtensionbs", params[1]);
				bundle.put("displayNameb", getSoapValue(doc, "displayName").toString());

			} catch (Exception e) {
				e.printStackTrace();

			}
			Log.i(tag, "doInBackground End");

			// Always null; the outcome travels through isok instead.
			return null;
		}

		// 请求加入会议
		private void joinconference_loginsuccess(String entityID, String serviceb, String pin) {
			try {
				// 服务器地址
				String urlString = String.format("%1$sservices/v1_1/MibevoPortalUserService/", serviceb);

				// 请求joinConference参数
				String SOAPRequestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\"><soapenv:Header/>"
						+ "<soapenv:Body>"
						+ "<ns1:JoinConferenceRequest>"
						+ "<ns1:conferenceID>"
						+ entityID
						+ "</ns1:conferenceID>"
						+ "<ns1:PIN>" + pin + "</ns1:PIN>"
						+ "</ns1:JoinConferenceRequest></soapenv:Body></soapenv:Envelope>";

				// 输出请求地址
				Log.d(tag, "sendTO>>> = " + urlString);
				// 输出请求内容
				Log.d(tag, "SOAP Request = " + SOAPRequestXML);
				// 创建httppost对象
				HttpPost httppost = new HttpPost(urlString);
				// se即可以传参的对象， setContentType（指定格式）
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				// 设置请求头
				httppost.setHeader("Content-Type",
						"text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"JoinConference\"");

				// 读取acache中的用户登录id和密码
				ACache mCache = ACache.get(context);
				usernameb = mCache.getAsString("MibevoLoginName");
				passwordb = mCache.getAsString("MibevoLoginPwd");

				String auth = "Basic "
						+ Base64.encodeToString((usernameb + ":" + passwordb).getBytes(), Base64.NO_WRAP);

				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				StatusLine status = httpResponse.getStatusLine();
				Log.d(tag, "Join status code = " + status.getStatusCode());
				Log.d(tag, httpResponse.getStatusLine().toString());
				Log.d(tag, "Staus=" + httpResponse.getEntity().toString());

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				InputStream is = httpResponse.getEntity().getContent();
				Document doc = dbf.newDocumentBuilder().parse(is);
				isok = getSoapValue(doc, "OK");
				Log.e(tag, "开启即时会议是否成功" + isok);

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
		protected void onPostExecute(String str_result) {
			// An empty, null or "null" reply shows the "preparing" toast and closes the progress
			// dialog. "OK" shows the success toast and leaves the dialog open for
			// show_join_conference to close. Any other value does nothing.
			if (isok != null && !"".equals(isok) && !"null".equals(isok)) {
				if (isok.equals("OK")) {
					Toast.makeText(context, "开启会议成功！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "会议正在准备中，请稍候！", Toast.LENGTH_SHORT).show();
				Configure.exitProgressDialog(progressDialog);
			}
			super.onPostExecute(str_result);
		}
	}

	/**
	 * Finds the first element with this local name in any namespace and returns the value of its
	 * first child node. For example, an OK element containing the text "OK" yields "OK". It
	 * returns null when the element is absent or empty, and also when the first child is an
	 * element, because the node value of an element is null.
	 */
	public String getSoapValue(Document doc, String name) {
		String value = null;
		NodeList nodes = doc.getElementsByTagNameNS("*", name);
		if (nodes.getLength() > 0) {
			Element element = (Element) nodes.item(0);
			NodeList children = element.getChildNodes();
			Node child = children.item(0);
			value = child == null ? null : child.getNodeValue();
		}
		return value;
	}

	// 显示离线提示对话框
	public void show_lixian() {
		lixianDiaLog.show();
	}

	/**
	 * Reached through message code 11 after native join-complete. It closes the progress dialog
	 * unless an invitation was accepted, then opens JoinConferenceActivity with intentKey
	 * "loginsuccessConference" and finishes this screen.
	 */
	public void show_join_conference() {
		// 非接受邀请加入时关闭进度框
		if (callerstatus !=1) {
			Configure.exitProgressDialog(progressDialog);
		}
		Intent intent = new Intent(this, JoinConferenceActivity.class);
		intent.putExtra("intentKey", "loginsuccessConference");
		startActivity(intent);
		finish();
	}

	public void showresult() {
		// 开会成功
		isShowdialog.show();
	}

	/**
	 * The native side is given this class's path and the method names as strings. Renaming or
	 * changing the signature of any named callback method here breaks delivery without a compile
	 * error.
	 */
	public void constructJniInterface() {
		// Create litener interface for all application JNI callbacks
		loginCallbacks = new LmiAndroidJniLoginCallbacks(
				"com/mibevo/vidyosample/activity/MyConferenceListDetailsInfoAcitvity",
				"mibevoLoginStatusCallback");
		app.LmiAndroidJniLoginSetCallbacks(loginCallbacks);

		conferenceCallbacks = new LmiAndroidJniConferenceCallbacks(
				"com/mibevo/vidyosample/activity/MyConferenceListDetailsInfoAcitvity",
				"mibevoConferenceStatusCallback",
				"mibevoConferenceEventCallback",
				"mibevoConferenceShareEventCallback",
				"mibevoFeccCameraControl", "mibevoCameraSwitchCallback",
				"mibevoNotifyParticipantsChanged");

		app.LmiAndroidJniConferenceSetCallbacks(conferenceCallbacks);
	}

	/**
	 * Only loginStatus 2 (signed out) is handled; it posts code 2 so that the offline dialog opens
	 * on the main thread.
	 */
	public void mibevoLoginStatusCallback(int loginStatus, int loginError,
			String loginMsg)

	{
		Log.d(tag, "applicationJniLoginStatusCallback: " + "loginStatus="
				+ loginStatus + ", loginError=" + loginError);

		switch (loginStatus) {
		// 已登出
		case 2:
			signedOutCallback(loginMsg);
			break;
		default:
			break;
		}

	}

	private void signedOutCallback(String loginMsg) {
		Log.d(tag, "Signed Out received!");
		message_handler.sendEmptyMessage(loign_status_out_lixian);
	}

	/**
	 * Status 101 with error 0 posts the open-conference message, and 105 stores the caller and
	 * posts the ringing message. The other listed codes are only logged.
	 */
	public void mibevoConferenceStatusCallback(int status, int error, String msg)
	{
		Log.d(tag, "applicationJniConferenceStatusCallback: " + "loginStatus="
				+ status + ", loginError=" + error);
		switch (status) {
		// 已经加入软终端
		case 101:
			System.out.println("+=======devlog======main====STATUS_JOIN_COMPLETE");
			if (error != 0) {
				Toast.makeText(context, "+=======" + msg, Toast.LENGTH_SHORT).show();
			} else {
				// 通知跳转到会议界面
				callStartedCallback(error);
			}
			break;
		case 103:
			System.out.println("+=======devlog======main====STATUS_GUEST_JOIN_ERROR");
			break;
		case 104:
			System.out.println("+=======devlog=====main=====STATUS_CALL_ENDED");
			break;

		// 来电邀请
		case 105:
			System.out.println("+=======devlog======myconference====STATUS_INCOMING_CALL_REQUEST=" + msg);
			// Stored in the static field before the message is posted, because called() later
			// reads it from the main thread.
			caller = msg;
			mibevoIncomingCallRequest(msg);
			break;

		default:
			break;
		}
	}
	
	//创建邀请的标识
	private static int callerstatus = 0;
	private static String caller=null;

	private void callStartedCallback(int error) {
		message_handler.sendEmptyMessage(loign_join_conference);
	}

	public void mibevoIncomingCallRequest(String caller) {
		System.out.println("+====caller======" +caller);
		message_handler.sendEmptyMessage(the_invitation_called);
		Log.d(tag, "GOT INCOMING CALL FROM " + caller);
	}

	// 点击事件的返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// 返回到会议列表
			Intent intent = new Intent(this,MyConferenceListActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	//被叫方
	@SuppressLint("NewApi") public void called() {
		player = MediaPlayer.create(context, R.raw.incomingcall);
		try {
			player.start();
			player.setLooping(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		String calername = caller.substring(21, caller.length());
		content_tv.setText(calername + "邀请你才加会议！");
		theinvitationDialog.show();
	}

	/**
	 * Leaving the screen releases the ringtone and clears the field, so that later stop and
	 * release calls find null.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(player!=null){
			player.release();
			player = null;
		}
	}

	/**
	 * Releases the ringtone if it is still set and dismisses the offline and invitation dialogs if
	 * they are still open.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
		if (lixianDiaLog != null) {
			lixianDiaLog.dismiss();
		}
		if (theinvitationDialog != null) {
			theinvitationDialog.dismiss();
		}
	}

	// 消息队列(消息机制)
	private static final class MessageHandler extends Handler {
		MyConferenceListDetailsInfoAcitvity activity;

		public MessageHandler(MyConferenceListDetailsInfoAcitvity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so no dialog is
			// shown on a closing window.
			if (!activity.isFinishing()) {
				switch (msg.what) {
				case CONFERENCE_issuccess:
					// 显示开会成功
					activity.showresult();
					break;
				case loign_status_out_lixian:
					// 通知用户被踢出,掉线提醒
					activity.show_lixian();
					break;
				case loign_join_conference:
					// 开启会议跳转界面
					activity.show_join_conference();
					break;
				case the_invitation_called:
					// 来电话,开启铃声
					activity.called();
					break;
				default:
					break;
				}
			}
		}
	}
}
