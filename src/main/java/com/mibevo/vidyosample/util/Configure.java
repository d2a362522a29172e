/*
 * Static helpers shared by the whole app. They store small text values in files under getDATADIR,
 * reformat dates, check connectivity, build MD5 hex strings, read screen size, keep registries of
 * activities to finish in bulk, show dialogs, and cache chat messages. The save, read and delete
 * helpers build the file path the same way, so a value saved with a given name and path is found
 * again with the same arguments. The activity lists and mDataArrays are static and live for the
 * whole process.
 */
package com.mibevo.vidyosample.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mibevo.vidyosample.entities.ChatMsgEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class Configure {
	
	/**
	 * Evaluated once when the class is first loaded, so it holds that moment and not the current
	 * time.
	 */
	public final static long LASTTIME=System.currentTimeMillis();
	
	//Activity 生命周期管理相关
	//1.创建一个集合对象
	private static final LinkedList<Activity> sActivityList = new LinkedList<Activity>();
	/**
	 * Kept apart from sActivityList so conference screens can be finished on their own through
	 * finishAllConference.
	 */
	private static final LinkedList<Activity> sConferenceActivityList = new LinkedList<Activity>();
	
	/**
	 * Relative request path that ends in "type=" so a request type name can be appended.
	 */
	public static String ADDRESS="/conference/common/mibevoInterface.jsp?type=";
	
	/**
	 * Appended to by saveChatmessage and never trimmed here, so it grows for the life of the
	 * process.
	 */
	public static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * @category 保与读取系统参数
	 */
	public static void saveSysInfoToSD(String message, String sysInfoFileName,String path) {
		// A null message returns before any storage is touched, so an existing file is left as it
		// is.
		if(message == null) {
			System.out.println("ip 保存失败！");
			return;
		}
		//已经安装SDCard
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			try {
				File file;
				if(path!=null&&!path.trim().equals("")){
					// The subfolder named by path must already exist. RandomAccessFile creates the
					// file but not its parent folders, so the open would throw and the IOException
					// branch would log and return.
					file = new File(getDATADIR()+"//"+path+"/"+sysInfoFileName);
				}else{
					file = new File(getDATADIR()+"/"+sysInfoFileName);
				}
				//如果文件先存在就先删除
				if(file.exists()) {
					// Deleting first makes the save replace the old content instead of adding to
					// it.
					file.delete();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				// After the delete the length is 0, so the write starts at offset 0.
				raf.seek(file.length());
				// The message is encoded with the platform default charset, which matches the
				// default-charset reader in getSysInfoFromSD.
				raf.write(message.getBytes());
				raf.close();
			}catch(IOException e) {
				PrintLn("e:"+e.getMessage());
				return;
			}
		}
	}
	
	public static String getSysInfoFromSD(String sysInfoFileName,String path) {
		String infoStr = "";
		//已经安装SDCard
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			try {
				FileInputStream fis;
				if(path!=null&&!path.trim().equals("")){
					fis = new FileInputStream(getDATADIR()+"//"+path+"/"+sysInfoFileName);
				}else{
					fis = new FileInputStream(getDATADIR()+"/"+sysInfoFileName);
				}
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				StringBuilder sb = new StringBuilder("");
				String line = null;
				// readLine drops line breaks, so a saved "a\nb" is read back as "ab".
				while((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				
				infoStr = sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stays "" when storage is not mounted or the file is missing or unreadable.
		return infoStr;
	}
	public static void deleteSysInfoFromSD(String sysInfoFileName,String path) {
		//已经安装SDCard
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			File file;
			if(path!=null&&!path.trim().equals("")){
				file = new File(getDATADIR()+"//"+path+"/"+sysInfoFileName);
			}else{
				file = new File(getDATADIR()+"/"+sysInfoFileName);
			}
			//如果文件先存在就先删除
			if(file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * dataType 为 / 时按 “yyyy/MM/dd hh:mm:ss” 读取，为 - 时按 “yyyy-MM-dd HH:mm:ss” 读取
	 * 解析失败或 dataType 不支持时返回空字符串
	 */
	public static String DataConvert(String dataTime,String dataType,String strCurrentYear) {
		
		String retDateTime = "";
		SimpleDateFormat readFormat=null;
		SimpleDateFormat writeFormat=null;
		
		try {
			if (dataType.equals("/"))
				readFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
			else if (dataType.equals("-")) 
				readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			else
				return retDateTime;
			
			// This is a substring test anywhere in dataTime. When it matches, the year is left out
			// and only month, day, hour and minute are written.
			if(dataTime.indexOf(strCurrentYear)>-1){
				writeFormat = new SimpleDateFormat("MM月dd日 HH时mm分");
			}else{
				writeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			}
			Date date = new Date();
			date = readFormat.parse(dataTime);
			retDateTime = writeFormat.format(date).toString();
		} catch (ParseException e) {
			e.printStackTrace();
			PrintLn(e.getMessage());
		}
		return retDateTime;
	}
	//判断网络状态
	public static boolean checkNet(Context context) {
		try {
			// Any exception, for example a SecurityException when the network-state permission is
			// missing, ends in false.
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// True only when the active network both reports isConnected and is in state
					// CONNECTED.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static String getMD5(String val) {
		String rst = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform charset, so hashes of non-ASCII input can differ between
			// devices.
			md5.update(val.getBytes());
			byte[] b = md5.digest();

			StringBuffer sb = new StringBuffer();
			String s;
			for (int i = 0; i < b.length; i++) {

				// Masking turns the signed byte into 0..255 before hex conversion.
				int temp = b[i] & 0xff;
				s = Integer.toHexString(temp);
				// Values 0..15 give a single hex digit and are padded, so byte 0x0a becomes "0a"
				// and the result is always 32 characters.
				if (temp <= 15) {
					s = "0" + s;
				}
				sb.append(s);
			}
			rst = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// null only when the MD5 algorithm is unavailable.
		return rst;
	}


	public static int getWindowWidth(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		( (Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		return 	dm.widthPixels;
	}

	public static int getWindowHeight(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		( ( Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return 	dm.heightPixels;

	}
	
	public static void PrintLn(String msg) {
		System.out.println(msg);
	}
	
	public static String getDATADIR() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
                 Environment.MEDIA_MOUNTED);
		String DATADIR = "";
		// Both branches end in "/", which the file helpers rely on when they append names.
		if (sdCardExist) {
			 DATADIR = 	Environment.getExternalStorageDirectory() + "/C6Data/";
		 } else {
			DATADIR = "/data/data/com.jh.c6.activity/";	 
		 }	
		return DATADIR;
	}
	
	
	public static void addActivity(Activity act) {
		sActivityList.add(act);
	}
	
	public static void addConferenceActivity(Activity act) {
		sConferenceActivityList.add(act);
	}
	
	public static void removeActivity(Activity act) {
		sActivityList.remove(act);
	}
	
	/**
	 * Finishes both registries first, then ends the whole process with status 0.
	 */
	public static void exit() {
		finishAll();
		finishAllConference();
		System.exit(0);
	}
	
	public static void finishAll() {
		for (Activity act : sActivityList) {
			act.finish();
		}
		// Clearing after the loop stops the finished activities from being finished again on a
		// later call.
		sActivityList.clear();
	}
	
	public static void finishAllConference() {
		for (Activity act : sConferenceActivityList) {
			act.finish();
		}
		sConferenceActivityList.clear();
	}

	public static void showDialog(Context context, String error) {
		// Not cancelable, so only the positive button closes this dialog.
		new AlertDialog.Builder(context).setCancelable(false).setMessage(
				error).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        }
	    }).show(); 
	}
	
	/**
	 * @category 进度条
	 * @param progressDialog
	 */
	public static void showProgressDialog(ProgressDialog progressDialog) {
		progressDialog.setMessage("请稍候");
		// Back may cancel the spinner, but a touch outside does not.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * @category 退出进度条
	 * @param progressDialog
	 */
	public static void exitProgressDialog(ProgressDialog progressDialog) {
		// Only dismisses a dialog that is showing, so calling it twice does nothing the second
		// time.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void alertdialogdelete(){
	}
	/**
	 * @category 格式化日期时间，返回 yyyy-MM-dd HH:mm 格式（GMT+8）
	 */
	public static 	String getYearMonthDayHourMinuteSecond(long currenttimesms) {
		String currenttimeinfo = null;

		// Uses a fixed GMT+8 zone whatever the device's zone is.
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(currenttimesms);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		String mToMonth = null;
		// Single-digit values get a leading zero, so month 3 becomes "03"; the same padding
		// applies to day, hour and minute below.
		if (String.valueOf(month).length() == 1) {
			mToMonth = "0" + month;
		} else {
			mToMonth = String.valueOf(month);
		}
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String dToDay = null;
		if (String.valueOf(day).length() == 1) {
			dToDay = "0" + day;
		} else {
			dToDay = String.valueOf(day);
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String hToHour = null;
		if (String.valueOf(hour).length() == 1) {
			hToHour = "0" + hour;
		} else {
			hToHour = String.valueOf(hour);
		}
		int minute = calendar.get(Calendar.MINUTE);
		String mToMinute = null;
		if (String.valueOf(minute).length() == 1) {
			mToMinute = "0" + minute;
		} else {
			mToMinute = String.valueOf(minute);
		}
		int second = calendar.get(Calendar.SECOND);
		String sToSecond = null;
		if (String.valueOf(second).length() == 1) {
			sToSecond = "0" + second;
		} else {
			sToSecond = String.valueOf(second);
		}
		// Seconds are not included; the result is "yyyy-MM-dd HH:mm".
		currenttimeinfo = year + "-" + mToMonth + "-" + dToDay + " " + hToHour
				+ ":" + mToMinute + "";
		return currenttimeinfo;
	} 
	/**
	 * 时间展示。
	 * @return
	 */
	public static String getDate() {
		/*获取当前时间*/
		Calendar c = Calendar.getInstance();
		// Uses the device's default zone without zero padding, so hour 9 and minute 5 give "9:5".
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	} 
	/**
	 * 聊天记录展示
	 */
   public static void saveChatmessage(String chat_name_txt, String chat_message_txt, Context context) {
	   ChatMsgEntity chatmsgentity=new ChatMsgEntity();
	   chatmsgentity.setName(chat_name_txt);
	   chatmsgentity.setDate(getDate());
       // Every saved message is stored with message type true.
       chatmsgentity.setMsgType(true);
       chatmsgentity.setText(chat_message_txt);
	   mDataArrays.add(chatmsgentity);
	   ACache acache = ACache.get(context);
       // The count is stored so the indexed keys 0..size-1 can be read back.
       acache.put("SendMessageListSize", mDataArrays.size()+"");
	   //保存对象 聊天信息提示显示用list.
	   for(int j=0;j<mDataArrays.size();j++){
		   acache.put("SendMessageDate"+j,mDataArrays.get(j).getDate());
		   acache.put("SendMessageName"+j,mDataArrays.get(j).getName());
		   acache.put("SendMessageMsgType"+j,"true");
		   acache.put("SendMessageText"+j, mDataArrays.get(j).getText());
       }

   }
	
}
