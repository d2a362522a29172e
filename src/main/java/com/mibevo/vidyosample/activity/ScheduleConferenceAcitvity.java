/*
 * Lets a user book a conference. When the screen opens, a background task fetches a conference
 * number. Two wheel pickers set the start and end, and the save button checks the form, then posts
 * the booking as XML from a second background task. On success a dialog offers to open the
 * conference list or mail the details. The screen also registers itself with the native client
 * library for login and conference callbacks; those callbacks post to a static MessageHandler,
 * which rings and shows an invitation dialog, shows the offline dialog, or opens the conference
 * screen after a join. The static player, app, handler and offline dialog are shared by every
 * instance of this class.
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
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.HttpUtil;
import com.mibevo.vidyosample.util.ToastUtils;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.parser.XmlTreeBuilder;
import org.jsoup.select.Elements;

public class ScheduleConferenceAcitvity extends Activity implements View.OnClickListener {
	/**
	 * The activity itself, used as the context for dialogs, toasts, cache lookups and both
	 * background tasks.
	 */
	private Context context = this;
	private String tag = "SubscribeMettingAcitvity";
	private final int SAVE = 1;
	private EditText conference_member_num_edit;
	private EditText conference_setup_password_edit;
	private ProgressDialog progressDialog;
	ImageButton schedule_conference_back;
	private ImageView save;
	private View view;
	private EditText theme_con;
	private EditText describe_con;
	/**
	 * Combined date and time strings built by JudgeDate. The picker confirm handlers rebuild them,
	 * and save compares them and passes them to getTime_lag.
	 */
	private String startTime;
	private String stopTime;
	/**
	 * Start time moved back by eight hours, built on save and sent as StartDate with "00"
	 * appended.
	 */
	private String end_time;
	private TextView data1;
	private TextView data2;
	private LinearLayout selectTime_start;
	private LinearLayout selectTime_stop;
	/**
	 * Difference from JudgeDate.getTime_lag as a decimal string; save requires it to parse above
	 * zero, then sends it as Duration.
	 */
	private String dif_time;
	private TextView schedule_metting_no;
	private TextView schedule_metting_url;
	private int i = 0;
	private Handler mHandler = null;
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Always true here, so both pickers use the five-argument initDateTimePicker and include hour
	 * and minute.
	 */
	private boolean hasTime = true;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	CheckBox setup_password_check;
	private TextView setup_pass_text;
	/**
	 * Written by SubscribeMettingNoTask on its background thread; read for the on-screen number,
	 * the join link and the mail body.
	 */
	String metNo = "";
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String joinConferenceUrlac = ACache.get(context).getAsString("joinConferenceUrlb");
				schedule_metting_no.setText(metNo);
				schedule_metting_url.setText(joinConferenceUrlac + metNo);
			}
		}
	};
	private DialogStyle conference_success_dialog;
	Button dialog_myconference_btn;
	Button dialog_send_btn_email;
	private LmiAndroidJniLoginCallbacks loginCallbacks;
	private LmiAndroidJniConferenceCallbacks conferenceCallbacks;
	private static final String TAG = "ScheduleConferenceAcitvity";
	public static final int loign_join_conference = 11;
	public static final int the_invitation_called = 1;
	public static final int loign_status_out_lixian = 2;
	/**
	 * Ringtone for an incoming invitation. It is static, so whichever instance created it,
	 * onPause, onDestroy or either invitation button releases it and sets it to null.
	 */
	static MediaPlayer player;
	static ApplicationJni app;
	/**
	 * Static so the native callbacks, which have no handler of their own, can post to the handler
	 * of the most recently created instance.
	 */
	static Handler message_handler;
	private DialogStyle theinvitationDialog;
	private Button dialogclear_btn_sure;
	private Button dialogclear_btn_cancle;
	private TextView content_tv;
	public static DialogStyle lixianDiaLog;
	Button dialogclear_btn_lixian;
	/**
	 * Because this field is named View, the name View.VISIBLE inside this class would resolve
	 * against this String field rather than the view class, which is why visibility constants
	 * below are written as android.view.View.VISIBLE.
	 */
	protected static final String View = null;
	/**
	 * Set to 1 when an invitation is accepted; nothing in this class sets it back, so later joins
	 * in the same process also skip closing the progress dialog.
	 */
	private static int callerstatus = 0;
	/**
	 * Raw caller text from the incoming-call status message, stored so called() can build the
	 * invitation prompt.
	 */
	private static String caller = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_met_layout);
		Application object = getApplication();
		Configure.addActivity(this);
		// Created before constructJniInterface because every registered callback posts to
		// message_handler. Creating it in onCreate binds it to the main thread, so its
		// handleMessage may touch views.
		message_handler =  new MessageHandler(this);
        if (object instanceof ApplicationJni) {
            app = (ApplicationJni) object;
        }
        if (app != null) {
            Log.d(TAG, "ApplicationJni has been set correct!!!");
            // Skipped when the Application is not an ApplicationJni, so app stays null and no
            // callbacks are registered.
            constructJniInterface();
        }
		// Started before createView. Its onPostExecute runs on the main thread after onCreate
		// returns, so the number views it fills are already found by then.
		SubscribeMettingNoTask subRefno = new SubscribeMettingNoTask(context);
		subRefno.execute();
		try {
			createView();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void createView() throws ParseException {
		  // Invitation and offline dialogs are built once and only shown or hidden later; their
		  // buttons route to this class's onClick.
		  theinvitationDialog = new DialogStyle(context, 300, 240,
		  R.layout.dialog_the_invitation, R.style.Theme_dialog);
		  dialogclear_btn_sure = (Button) theinvitationDialog
		  .findViewById(R.id.dialogclear_btn_suress); dialogclear_btn_cancle =
		  (Button) theinvitationDialog .findViewById(R.id.dialogclear_btn_cancles);
		  content_tv = (TextView) theinvitationDialog
		  .findViewById(R.id.content_tv);
		  
		  dialogclear_btn_sure.setOnClickListener(this);
		  dialogclear_btn_cancle.setOnClickListener(this);
		  //掉线提示
		  lixianDiaLog = new DialogStyle(context, 300, 240,
				  R.layout.dialog_show_lixian_tishi, R.style.Theme_dialog);
		  dialogclear_btn_lixian = (Button) lixianDiaLog.findViewById(R.id.dialogclear_btn_lixian);
		  dialogclear_btn_lixian.setOnClickListener(this);
		
		
		setup_pass_text = (TextView) findViewById(R.id.setup_password);
		setup_password_check = (CheckBox) findViewById(R.id.checkBox1_myconference);
		findViewById(R.id.top_til_schedule_conference).setOnClickListener(this);
		schedule_conference_back = (ImageButton) findViewById(R.id.back_schedule_conference);
		save = (ImageView) findViewById(R.id.save_icon);
		theme_con = (EditText) findViewById(R.id.theme_con);
		describe_con = (EditText) findViewById(R.id.describe_con);

		data1 = (TextView) findViewById(R.id.data_1);
		data2 = (TextView) findViewById(R.id.data_2);
		selectTime_start = (LinearLayout) findViewById(R.id.selectTime_starts);
		selectTime_stop = (LinearLayout) findViewById(R.id.selectTime_stops);
		conference_member_num_edit = (EditText) this
				.findViewById(R.id.conference_member_num_edit);
		conference_setup_password_edit = (EditText) this
				.findViewById(R.id.conference_setup_password_edit);
		schedule_metting_no = (TextView) findViewById(R.id.schedule_metting_no);
		schedule_metting_url = (TextView) findViewById(R.id.schedule_metting_url);
		// Both fields start at the current minute, so startTime and stopTime below are equal. Save
		// rejects the form until a picker changes one of them.
		data1.setText(df.format(new Date()));
		data2.setText(df.format(new Date()));

		Calendar cal = Calendar.getInstance();

		startTime = JudgeDate.get_yyyyHHdd(data1.getText().toString()) + ""
				+ (JudgeDate.get_HHmm(data1.getText().toString()));
		stopTime = JudgeDate.get_yyyyHHdd(data2.getText().toString()) + ""
				+ (JudgeDate.get_HHmm(data2.getText().toString()));

		 // Shown by SubscribeMettingTask after a booking returns a conference id.
		 conference_success_dialog = new DialogStyle(context, 300, 240, R.layout.dialog_conference_success_info, R.style.Theme_dialog);
        
  	     Button dialog_myconference_btn = (Button) conference_success_dialog.findViewById(R.id.dialog_myconference_btn);
         Button dialog_send_btn_email = (Button) conference_success_dialog.findViewById(R.id.dialog_send_btn_email);
         
            dialog_myconference_btn.setOnClickListener(this);
            dialog_send_btn_email.setOnClickListener(this);
		

			selectTime_start.setOnClickListener(this);
			selectTime_stop.setOnClickListener(this);
			save.setOnClickListener(this);
			schedule_conference_back.setOnClickListener(this);
			// Unchecking only hides the password field, label and divider. Any text already typed
			// stays in the field and still goes into the booking and the mail body.
			setup_password_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							System.out
									.println("==========================arg1==============="
											+ isChecked);
							if (isChecked) {
								conference_setup_password_edit
										.setVisibility(android.view.View.VISIBLE);
								conference_setup_password_edit
										.setFocusable(true);
								conference_setup_password_edit
										.setFocusableInTouchMode(true);
								conference_setup_password_edit
										.requestFocus();

								setup_pass_text.setVisibility(android.view.View.VISIBLE);
								findViewById(R.id.fengexian).setVisibility(
										android.view.View.VISIBLE);
							} else {
								conference_setup_password_edit
										.setVisibility(android.view.View.GONE);
								setup_pass_text.setVisibility(android.view.View.GONE);
								findViewById(R.id.fengexian).setVisibility(
										android.view.View.GONE);
							}
						}
					});

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		  // Stops the looping ringtone as soon as the screen leaves the foreground.
		  if (player != null) {
              player.release();
              player = null;
          }
	}
	@Override
	protected void onDestroy() {
		  // Dismisses both dialogs before the window goes away, so Android does not report a
		  // leaked window.
		  if (player != null) {
              player.release();
              player = null;
          }
		  if(lixianDiaLog != null ){
			  lixianDiaLog.dismiss();
		  }
		  if( theinvitationDialog != null){
			  theinvitationDialog.dismiss();
		  }
		 
		 
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Single handler for the screen's views and for the buttons inside the invitation, offline
		// and success dialogs.
		switch (v.getId()) {

		case R.id.dialog_myconference_btn:
			 // Opens the conference list and closes this screen along with the success dialog.
			 Intent intent = new Intent();
			    intent.setClass(this, MyConferenceListActivity.class);    
		        startActivity(intent);
		        conference_success_dialog.cancel();
		        finish();
			break;
		case R.id.dialog_send_btn_email:
		     // The join link is the cached "joinConferenceUrlb" prefix followed by the conference
		     // number, the same value shown on screen.
		     ACache mCache = ACache.get(context);
			String  joinConferenceUrlacs = mCache.getAsString("joinConferenceUrlb");
            Intent intents = new Intent(android.content.Intent.ACTION_SEND);     
	        intents.setType("text/plain");     
	        intents.putExtra(android.content.Intent.EXTRA_SUBJECT, ""+theme_con.getText().toString());      
	        // Mail body lists the start and end texts, join link, conference number and the
	        // password field as typed, whether or not the password checkbox is ticked.
	        intents.putExtra(android.content.Intent.EXTRA_TEXT, "您好：\n\n讨论会议将于" + data1.getText().toString() + "开始至" + data2.getText().toString() + "结束," + "\n\n"+"会议地址"+joinConferenceUrlacs+metNo +"\n" +"会议账号" + metNo +"\n" + "会议密码" + conference_setup_password_edit.getText().toString() + "\n\n"+"你可点击会议链接通过浏览器直接进入会议，或使用ExampleMeet应用，点击参加会议按钮，输入账号密码后参加会议"+"\n\n"+"谢谢！");     
	        startActivity(intents);  
	        conference_success_dialog.cancel();
			break;
		case R.id.dialogclear_btn_lixian://离线
			  // After the offline dialog, the login screen starts and this one finishes.
			  Intent startMain = new Intent(this, LoginActivity.class);  
		        startActivity(startMain);  
					finish();
			break;	
		
		case R.id.dialogclear_btn_cancles: // 取消
			System.out.println("+=====================邀请拒绝邀请拒绝========                    ==");
			// Rejecting stops the ringtone first, then tells the native client and closes the
			// prompt.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			app.LmiAndroidJniRejectCall();
			theinvitationDialog.cancel();
			break;
		case R.id.dialogclear_btn_suress:
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			System.out.println("+===========================邀请接受========                ==");
			// Set before accepting, so that show_join_conference, reached when the join completes,
			// does not close the scheduling progress dialog.
			callerstatus = 1;
			 app.LmiAndroidJniAcceptCall();
			theinvitationDialog.cancel();
			break;
		case R.id.back_schedule_conference:
			finish();
			break;

		case R.id.top_til_schedule_conference:
			finish();
			break;

		case R.id.save_icon:
			// Network is checked before any parsing; it is checked again inside, before the form
			// fields are read.
			if (Configure.checkNet(this)) {
				try {
					// Uses the strings last set by the pickers, not the current text of data1 and
					// data2.
					dif_time = JudgeDate.getTime_lag(startTime, stopTime);
					System.out
							.println("==========data1.getText().toString()==="
									+ data1.getText().toString());
					System.out.println("======startTime========" + startTime);
					System.out.println("======stopTime========" + stopTime);
					System.out
							.println("======+减8小时后的======="
									+ Configure.getYearMonthDayHourMinuteSecond(
											df.parse(data1.getText().toString())
													.getTime() - 1000 * 60 * 60
													* 8));
					 // The start text is parsed with df, and 1000*60*60*8 = 28,800,000 ms is
					 // subtracted, so a start at 10:00 becomes 02:00 the same day. The result is
					 // formatted and split again into the JudgeDate date and time parts.
					 end_time = (JudgeDate.get_yyyyHHdd(
							Configure.getYearMonthDayHourMinuteSecond(df
									.parse(data1.getText().toString())
									.getTime()
									- 1000 * 60 * 60 * 8))
							+ "" + (JudgeDate
							.get_HHmm(Configure
									.getYearMonthDayHourMinuteSecond(df.parse(
											data1.getText().toString())
											.getTime()
											- 1000 * 60 * 60 * 8))));
					System.out
							.println("+================="
									+ "ddstartTime.compareTo(stopTime)========================"
									+ startTime.compareTo(stopTime));
					// Equal strings, such as when neither picker was used, end the case with a
					// toast before the time difference is checked.
					if (startTime.compareTo(stopTime) == 0) {
						ToastUtils.showMessage(context, "请选择正确的时间");
						break;
					}
					// A difference of zero or less falls to the outer else with the same toast.
					if (Integer.parseInt(dif_time) > 0) {
						if (!dif_time.equals("0")) {
							if (Configure.checkNet(this)) {
								String conferencestring = conference_member_num_edit
										.getText().toString();
								
								System.out.println("+============="+ "conferencestring" +  "==========================" + conferencestring );
								String theme_con_string = theme_con.getText()
										.toString();
								String describe_con_stirnng = describe_con
										.getText().toString();
								if (theme_con_string != null&& !theme_con_string.equals("")) {
									if (describe_con_stirnng != null&& !describe_con_stirnng.equals("")) {
										if (conferencestring != null&& !conferencestring.equals("")) {
											// Parsed as a double, so 50 passes and 51 or 50.5 is
											// refused.
											if (Double.parseDouble(conferencestring) > 50) {
												Toast.makeText(
														this,
														"参会人数不能超过50人",
														Toast.LENGTH_SHORT).show();
												break;
											} else {
												// Argument order must match the params indexes read
												// in SubscribeMettingTask: user id, title, password,
												// description, start, duration, member count.
												SubscribeMettingTask subRef = new SubscribeMettingTask(context);
												subRef.execute(getIntent().getStringExtra("userid"),
																theme_con.getText().toString(),
																conference_setup_password_edit.getText().toString(),
																describe_con.getText().toString(),
																end_time,
																dif_time,
																conference_member_num_edit.getText().toString()
																);
												break;
											}
										} else {
											Toast.makeText(this, "请输入参会人数",Toast.LENGTH_SHORT).show();
											break;
										}
									} else {
										Toast.makeText(this, "请输入会议描述",Toast.LENGTH_SHORT).show();
										break;
									}
								} else {
									Toast.makeText(this, "请输入会议主题",Toast.LENGTH_SHORT).show();
									break;
								}

							} else {
								Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
								break;
							}

						} else {
							ToastUtils.showMessage(context, "请选择正确的时间");
							break;
						}

					} else {
						ToastUtils.showMessage(context, "请选择正确的时间");
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

			} else {
				Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
			}
			break;
		case R.id.selectTime_starts:

			// A new WheelMain is made for each opening and stored in the shared field the confirm
			// handler reads.
			LayoutInflater inflater = LayoutInflater.from(context);
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview, hasTime);
			wheelMain.screenheight = screenInfo.getHeight();

			String time = data1.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// If the current text fails this check, the calendar keeps the current time, so the
			// picker opens on now.
			if (JudgeDate.isDate(time, "yyyy-MM-dd hh:mm")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			// Calendar.MONTH is zero-based and is passed as is to initDateTimePicker.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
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
									// The picked text is split at ":" into date-and-hour and
									// minute, then at a space into date and hour, and one-digit
									// parts get a leading zero. A pick with hour 9 and minute 5
									// shows its date followed by " 09:05".
									String picked = wheelMain.getTime();
									String[] dateHourAndMinute = picked.split(":");
									if (dateHourAndMinute[1].length() == 1) {
										dateHourAndMinute[1] = "0" + dateHourAndMinute[1];
									}
									picked += dateHourAndMinute[1];
									System.out.println(dateHourAndMinute[0] + ":" + dateHourAndMinute[1]);
									String[] dateAndHour = dateHourAndMinute[0].split(" ");
									if (dateAndHour[1].length() == 1) {
										dateAndHour[1] = " 0" + dateAndHour[1];

									} else {
										dateAndHour[1] = " " + dateAndHour[1];
									}
									data1.setText(dateAndHour[0] + dateAndHour[1] + ":" + dateHourAndMinute[1]);
									System.out
											.println("+============="
													+ "wheelMain.getTime()"
													+ "============="
													+ wheelMain.getTime());

									// The date part comes from the padded text just set, and the
									// time part comes from the unpadded picker value.
									startTime = JudgeDate.get_yyyyHHdd(data1
											.getText().toString())
											+ ""
											+ (JudgeDate
													.get_HHmm(wheelMain
															.getTime()));
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();

			break;

		// Same flow as the start picker, but it reads and writes data2 and stopTime.
		case R.id.selectTime_stops:

			LayoutInflater inflater1 = LayoutInflater.from(context);
			final View timepickerview1 = inflater1.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo1 = new ScreenInfo(this);
			wheelMain = new WheelMain(timepickerview1, hasTime);
			wheelMain.screenheight = screenInfo1.getHeight();

			String time1 = data2.getText().toString();
			Calendar calendar1 = Calendar.getInstance();
			if (JudgeDate.isDate(time1, "yyyy-MM-dd hh:mm")) {
				try {
					calendar1.setTime(dateFormat.parse(time1));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			int year1 = calendar1.get(Calendar.YEAR);
			int month1 = calendar1.get(Calendar.MONTH);
			int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
			int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
			int min1 = calendar1.get(Calendar.MINUTE);

			if (hasTime) {
				wheelMain.initDateTimePicker(year1, month1, day1, hour1, min1);
			} else {
				wheelMain.initDateTimePicker(year1, month1, day1);
			}
			new AlertDialog.Builder(context)
					.setTitle("选择时间")
					.setView(timepickerview1)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String picked = wheelMain.getTime();
									String[] dateHourAndMinute = picked.split(":");
									if (dateHourAndMinute[1].length() == 1) {
										dateHourAndMinute[1] = "0" + dateHourAndMinute[1];
									}
									picked += dateHourAndMinute[1];
									String[] dateAndHour = dateHourAndMinute[0].split(" ");
									if (dateAndHour[1].length() == 1) {
										dateAndHour[1] = " 0" + dateAndHour[1];
									} else {
										dateAndHour[1] = " " + dateAndHour[1];
									}
									data2.setText(dateAndHour[0] + dateAndHour[1] + ":" + dateHourAndMinute[1]);

									// Mirrors the start handler: the date comes from data2, and
									// the time comes from the raw picker value.
									stopTime = JudgeDate.get_yyyyHHdd(data2
											.getText().toString())
											+ ""
											+ (JudgeDate
													.get_HHmm(wheelMain
															.getTime()));

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();

			break;

		}
	}
	
	public void constructJniInterface() {
        // The native library finds the callbacks by this class path and the method names given as
        // strings. Renaming or changing the signature of any listed method, or moving the class,
        // breaks the callbacks without a compile error.
        loginCallbacks = new LmiAndroidJniLoginCallbacks(
                "com/mibevo/vidyosample/activity/ScheduleConferenceAcitvity",
                "mibevoLoginStatusCallback"
        );
        
        System.out.println("+++++++++"+TAG+"+++++++++"+loginCallbacks);

        app.LmiAndroidJniLoginSetCallbacks(loginCallbacks);

        conferenceCallbacks = new LmiAndroidJniConferenceCallbacks(
                "com/mibevo/vidyosample/activity/ScheduleConferenceAcitvity",
                "mibevoConferenceStatusCallback",
                "mibevoConferenceEventCallback",
                "mibevoConferenceShareEventCallback",
                "mibevoFeccCameraControl",
                "mibevoCameraSwitchCallback",
                "mibevoNotifyParticipantsChanged");
        app.LmiAndroidJniConferenceSetCallbacks(conferenceCallbacks);
    }

	@SuppressWarnings("deprecation")
	public void mibevoLoginStatusCallback(int loginStatus, int loginError, String loginMsg) {
		Log.d(TAG, "applicationJniLoginStatusCallback: loginStatus=" + loginStatus +
				", loginError=" + loginError);
		// Only status 2 is acted on; every other login status is logged and ignored.
		switch (loginStatus) {
		case 2: // status_Signed_out
			signedOutCallback(loginMsg);
			break;
		default: //Do nothing
		}
	}

	    /**
	     * Call Status 的回调接口
	     */
	 public void mibevoConferenceStatusCallback(
	            int status, int error, String message) {
	        Log.d(TAG, "applicationJniConferenceStatusCallback: loginStatus=" +
	                status + ", loginError=" + error);
	        
	        // Only a completed join with error 0 leads to a screen change. A join error shows its
	        // message as a toast, and statuses 103 and 104 are only logged.
	        switch (status) {
	            case 101: // STATUS_JOIN_COMPLETE
	            	System.out.println("+=======dev======main====STATUS_JOIN_COMPLETE");
	            	if (error == 0) {
	                    callStartedCallback(error);
	                } else {
	                	Toast.makeText(context, "+=======" + message, Toast.LENGTH_SHORT).show();
	                }
	                break;
	            case 103: // STATUS_GUEST_JOIN_ERROR
	            	System.out.println("+=======dev======main====STATUS_GUEST_JOIN_ERROR");
	                break;
	            case 104: // STATUS_CALL_ENDED
	            	System.out.println("+=======dev=====main=====STATUS_CALL_ENDED");
	                break;
	            case 105: // STATUS_INCOMING_CALL_REQUEST
	            	System.out.println("+=======dev======myconference====STATUS_INCOMING_CALL_REQUEST="+message);
	            	// Stored before the message is posted, because called() reads this field when
	            	// the handler runs.
	            	caller = message;
	                mibevoIncomingCallRequest(message);
	            // Case 105 has no break and falls into the empty default.
	            default: //Do nothing
	        }
	    }

	   //加入会议完成，通知切换到会议界面
	    private void callStartedCallback(int error) {
	    	// Posting instead of starting the activity here keeps the screen change on the
	    	// handler's thread.
	    	message_handler.sendEmptyMessage(loign_join_conference);
	        }
	    /**
	     * Static nested class holding an explicit activity reference. Each message code maps to
	     * one UI action, and the matching constants are defined above.
	     */
	    private static final class MessageHandler extends Handler {
	    	
	    	ScheduleConferenceAcitvity activity;

	        public MessageHandler(ScheduleConferenceAcitvity activity) {
	            this.activity = activity;
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            // Messages that arrive while the activity is finishing are dropped, so no dialog
	            // or screen change starts from a closing screen.
	            if (!activity.isFinishing()) {
	                switch (msg.what) {
	                    case loign_join_conference:
	                        activity.show_join_conference();
	                        break;
	                    case the_invitation_called:
	                        activity.called();
	                        break;
	                     case loign_status_out_lixian:
	                    	 // Uses the static dialog, which belongs to the instance whose
	                    	 // createView ran last.
	                    	 lixianDiaLog.show(); 
	                    	 break;
	                        default: //Do nothing
	                }
	            }
	        }
	    }
	    /**
	     * Only posts the invitation message. The caller text reaches called() through the static
	     * caller field, not through the message.
	     */
	    public void mibevoIncomingCallRequest(String caller) {
			System.out.println("+====caller======"+caller);
		    message_handler.sendEmptyMessage(the_invitation_called);
	        Log.d(TAG, "GOT INCOMING CALL FROM " + caller);
	    }
	    
	    @SuppressLint("NewApi")
		public void called() {
		    	 // Releases an earlier ringtone before creating a new one, so repeated invitations
		    	 // do not stack players.
		    	 if (player != null) {
		    		 player.release();
		    	 }
		    	 player = MediaPlayer.create(context, R.raw.incomingcall);
	                try {
	                    player.start();
	                    player.setLooping(true);
	                } catch (IllegalStateException e) {
	                    // NOP
	                }
	                // Keeps caller from index 21 to the end as the displayed name.
	                String calername = caller.substring(21, caller.length());
	            	content_tv.setText(""+calername + "邀请你才加会议！");
		        	theinvitationDialog.show();
		    	 
			   }
	    
		    
	    public void show_join_conference(){
	    	  // Closes the scheduling progress dialog only when the join did not come from an
	    	  // accepted invitation. Then the conference screen opens and this one finishes.
	    	  if(callerstatus != 1){
	    		  Configure.exitProgressDialog(progressDialog);
	    	  }
	    	
	    	Intent intent = new Intent(this, JoinConferenceActivity.class);
        	intent.putExtra("intentKey", "loginsuccessConference");
            startActivity(intent);
            finish();
	    }
	    public void show_lixian(){
	    	lixianDiaLog.show(); 
	    }
	    private void signedOutCallback(String loginMsg) {
	    	Log.d(TAG, "Signed Out received!");
	    	// Posts code 2 so the offline dialog is shown by the handler instead of on the
	    	// callback's thread.
	    	message_handler.sendEmptyMessage(loign_status_out_lixian);
	    }
	
	/**
	 * Fetches a conference number once when the screen opens. The number is returned through the
	 * outer metNo field rather than through the task result.
	 */
	public class SubscribeMettingNoTask extends
			AsyncTask<String, Integer, String> {

		private String tag = "SubscribeMettingTask";
		private String result;

		/** 进度条，显示操作的进行 **/
		ProgressDialog pdialog = new ProgressDialog(
				ScheduleConferenceAcitvity.this);
		private Context context_ref;

		/** 构造函数 **/
		public SubscribeMettingNoTask(Context context) {
			// The progress dialog appears when the task is constructed, before execute is called,
			// and onPostExecute closes it.
			Configure.showProgressDialog(pdialog);
			this.context_ref = context;
		}

		/**
		 * onPreExecute()方法用于在执行后台任务前做一些UI操作
		 **/
		@Override
		protected void onPreExecute() {
		}

		/** doInBackground(Params…)方法中执行异步任务 **/
		@Override
		protected String doInBackground(String... params) {
			try {
				/**
				 * 获取系统时间
				 **/

				String gmt = HttpUtil.getStringContent_getgmt();

				/**
				 * 获取预约会议地址
				 **/
				String url = HttpUtil.getUrl(
						"http://conference.example", "scheduleConference",
						gmt);

				/**
				 * 获取预约会议号
				 **/
				String urll = HttpUtil.getUrl(
						"http://conference.example", "getConferenceNo",
						gmt);
				// Only the getConferenceNo request is sent; its reply is parsed as XML.
				String str_nono = HttpUtil.httpGetResquestNO(urll);

				Document doc_no = Jsoup.parse(str_nono, "", new Parser(
						new XmlTreeBuilder()));

				// Every "no" child of every Conference element overwrites metNo, so the last one
				// found wins.
				Elements eles_metno = doc_no.select("Conference");
				for (Element ele : eles_metno) {

					List<Node> nodeList = ele.childNodes();

					for (Node n : nodeList) {
						if (n.nodeName().equals("no")) {
							// Takes the text of the element's first child node; an empty element
							// lands in the catch below and leaves metNo unchanged.
							metNo = ((TextNode) n.childNode(0)).text();
							System.out.println(" come  on  获取会议号");
							Log.d("metNo>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", metNo);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// result is never assigned in this task, so it always delivers null; onPostExecute
			// ignores the value.
			return result;
		}

		/**
		 * 更新进度条进度,可以根据onProgressUpdate(Progress…)方法的参数progress来判断当前的执行进度。
		 **/
		@Override
		protected void onProgressUpdate(Integer... progress) {
			progress[0].intValue();
		}

		/**
		 * 通过onPostExecute(Result)方法将后台任务的执行结果呈现给用户。
		 **/
		@Override
		protected void onPostExecute(final String result_ers) {
			// Runs even if the fetch failed; metNo then keeps its previous value, which starts
			// empty, and the link shows only the cached prefix.
			Log.d("metNo>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", metNo);
			ACache mCache = ACache.get(context);
			String  joinConferenceUrlac = mCache.getAsString("joinConferenceUrlb");
			schedule_metting_no.setText(metNo);
			schedule_metting_url.setText(joinConferenceUrlac+metNo);
			Configure.exitProgressDialog(pdialog);
		}
	}

	/**
	 * Posts the booking. params come from the save case in onClick, and a non-null result, the
	 * returned conference id, means success.
	 */
	public class SubscribeMettingTask extends AsyncTask<String, Integer, String> {

		private String tag = "SubscribeMettingTask";
		private String result;

		private Context context_ref;

		/** 构造函数 **/
		public SubscribeMettingTask(Context context) {
			// Stored in the activity field so show_join_conference can also close it.
			progressDialog = new ProgressDialog(ScheduleConferenceAcitvity.this);
			Configure.showProgressDialog(progressDialog);
			this.context_ref = context;
		}

		/**
		 * onPreExecute()方法用于在执行后台任务前做一些UI操作
		 **/
		@Override
		protected void onPreExecute() {
		}

		/** doInBackground(Params…)方法中执行异步任务 **/
		@Override
		protected String doInBackground(String... params) {

			try {

				/**
				 * 取出会议初始地址
				 **/
				SharedPreferences sharedPreferences = getSharedPreferences("login_serverAddress_sp", Activity.MODE_PRIVATE);
				String serverAdress_sp = sharedPreferences.getString("login_serverAddress_sp", "");

				/**
				 * 获取系统时间
				 **/

				String gmt = HttpUtil.getStringContent_getgmt();

				/**
				 * 获取预约会议地址
				 **/
				String url = HttpUtil.getUrl(serverAdress_sp, "scheduleConference", gmt);

				System.out.println("+===预约会议====" + serverAdress_sp); 
				/**
				 * 获取预约会议号
				 **/
				String metNo = schedule_metting_no.getText().toString();

				/**
				 * 设置提交内容
				 **/
				System.out.println("+========UserId===============" + Integer.parseInt(params[0]));
				System.out.println("+==========Title=============" + params[1]);
				System.out.println("+=========Description==============" + params[3]);
				System.out.println("+===========StartDate============" + params[4]+"00");
				System.out.println("+===========Duration============" + Integer.parseInt(params[5]));
				System.out.println("+=============LicMax==========" + Integer.parseInt(params[6]));
				System.out.println("+============Id===========" + Integer.parseInt("0"));
				System.out.println("+===========No============" + metNo);
				// Positional indexes fill the template: 1 user id, 2 title, 3 password, 4
				// description, 5 start plus "00", 6 duration, 7 member limit, 8 id 0, 9 number.
				// Text fields go through htmlEncode so characters such as < and & do not break the
				// XML.
				String postXML = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Request>\n<"
						+ "ScheduleConference>\n<Conference>\n<Id>%8$s</Id>\n" 
						+ "<UserId>%1$s</UserId >\n<No>%9$s</No>\n<Title>%2$s</Title>\n<Password>%3$s"
						+ "</Password>\n<Description >%4$s</Description>\n" 
						+ "<StartDate>%5$s</StartDate>\n<Duration>%6$s</Duration>\n" 
						+ "<LicMax>%7$s</LicMax>\n<Endpoints>001</Endpoints>\n</Conference>"
						+ "\n</ScheduleConference>\n</Request>\n",
						Integer.parseInt(params[0]), TextUtils.htmlEncode(params[1]), TextUtils.htmlEncode(params[2]),
						TextUtils.htmlEncode(params[3]), params[4] + "00", Integer.parseInt(params[5]),
						Integer.parseInt(params[6]), Integer.parseInt("0"),
						metNo);
				Log.d(tag, "sendpourl>>>>>" + url);
				// Any exception, including a non-numeric user id or member count in parseInt
				// above, is caught below and leaves result null.
				String getresult = HttpUtil.httppostUrl(postXML, url,
						context_ref);
				Log.d(tag, "------------getresult--------------\n" + getresult);

				Document doc = Jsoup.parse(getresult, "", new Parser(
						new XmlTreeBuilder()));

				Elements eles = doc.select("Conference");
				
				/**
				 * 解析result,获取会议id
				 **/
				for (Element ele : eles) {
					List<Node> nodeList = ele.childNodes();

					for (Node n : nodeList) {

						if (n.nodeName().equals("id")) {

							this.result = ((TextNode) n.childNode(0)).text();
							Log.d("result>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
									result);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result; // 返回结果
		}

		/**
		 * 更新进度条进度,可以根据onProgressUpdate(Progress…)方法的参数progress来判断当前的执行进度。
		 **/
		@Override
		protected void onProgressUpdate(Integer... progress) {
			progress[0].intValue();
		}

		/**
		 * 通过onPostExecute(Result)方法将后台任务的执行结果呈现给用户。
		 **/
		@Override
		protected void onPostExecute(final String result_ers) {
			Log.d(tag, "异步操作执行结束" + result_ers);
			System.out.println("+================result_ers==============" + result_ers);
			// Only a non-null id counts as success and opens the success dialog; every other
			// outcome shows the failure toast.
			if (result_ers != null) {
				Toast.makeText(context_ref, "预约会议成功", Toast.LENGTH_SHORT).show();
				conference_success_dialog.show();
			} else {
				Toast.makeText(context_ref, "预约会议失败", Toast.LENGTH_SHORT).show();
			}
			// The progress dialog is closed on both outcomes.
			Configure.exitProgressDialog(progressDialog);
		}

	}

}
