package com.mibevo.vidyosample.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibevo.vidyosample.entities.GetConferenceList;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SPUtils {

	// 获取到上下文
	private static Context context;
	// 文件名称
	private static String spFileName;
	/**
	 * Overwritten by every paired helper, so it only refers to the file used last.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	private List<GetConferenceList> getConferenceList;
	Gson jsonRef = new Gson();
	/**
	 * Captures the generic List type so Gson can rebuild the element type when parsing.
	 */
	java.lang.reflect.Type ListShare = new TypeToken<List<GetConferenceList>>() {
	}.getType();
	
	

	/**
	 * 实例化SharedPreferencesUtils
	 * 
	 * @param context
	 *            上下文
	 * @param spFileName
	 *            指定的xml文件名称
	 */
	public SPUtils(Context context, String spFileName) {
		// These are static fields, so this assignment changes the target file for every caller.
		this.context = context;
		this.spFileName = spFileName;
	}

	/**
	 *取出会议列表对象
	 */
	public List<GetConferenceList> get(String key)throws StreamCorruptedException, IOException,
			ClassNotFoundException {
			getConferenceList = new ArrayList<GetConferenceList>();
			// A missing key gives null, and Gson returns null for a null string, so get returns
			// null rather than an empty list.
			String returnValue = context.getSharedPreferences(spFileName,
					Context.MODE_PRIVATE).getString(key, null);
			//json to List
			getConferenceList = jsonRef.fromJson(returnValue, ListShare);
	        return getConferenceList;
	}
	/**
	 * 保存字符串
	 * @param key 存储的key
	 * @param object 对应的值
	 * @throws IOException
	 */
	public static void save(String key, String object) throws IOException {
		// Before any SPUtils is built, context is null and this call throws NullPointerException.
		SharedPreferences spRef = context.getSharedPreferences(spFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spRef.edit();
		editor.putString(key, object);
		// commit writes synchronously; its boolean success result is ignored.
		editor.commit();
	}
	
	/**
	 * Returns null, not "", for a key that was never saved.
	 */
	public static String getString(String key)throws IOException {
			return context.getSharedPreferences(spFileName,
					Context.MODE_PRIVATE).getString(key, null);
	}
	/**
	 * 跨界面保存信息。(发起会议)
	 * @param url
	 */
	public static void toCallerSP(String url,Context mContext){
		preferences = mContext.getSharedPreferences("caller_sp_sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("caller_sp", url);
		editor.commit();
	}
	/**
	 * 获取跨界面信息。
	 * @return
	 */
	public static String getCallerSP(Context mContext){
		preferences = mContext.getSharedPreferences("caller_sp_sp", Context.MODE_PRIVATE);
		// Returns "" when toCallerSP has never run.
		return preferences.getString("caller_sp", "");
	}
	/**
	 * 跨界面保存信息。（邮件）
	 * @param url
	 */
	public static void toEmailSP(String url,Context mContext){
		preferences = mContext.getSharedPreferences("email_sp_sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("email_sp", url);
		editor.commit();
	}
	/**
	 * 获取跨界面信息。
	 * @return
	 */
	public static String getEmailSP(Context mContext){
	    preferences = mContext.getSharedPreferences("email_sp_sp", Context.MODE_PRIVATE);
		// Returns "" when toEmailSP has never run.
		return preferences.getString("email_sp", "");
	}
	
	/**
	 * 跨界面保存信息。（邮件）
	 * @param url
	 */
	public static void toEmailPotralSP(String url,Context mContext){
		preferences = mContext.getSharedPreferences("email_potral_sp_sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("email_potral_sp", url);
		editor.commit();
	}
	/**
	 * 获取跨界面信息。	(邮件)
	 * @return
	 */
	public static String getEmailPotralSP(Context mContext){
		
		preferences = mContext.getSharedPreferences("email_potral_sp_sp", Context.MODE_PRIVATE);
		// Returns "" when toEmailPotralSP has never run.
		return preferences.getString("email_potral_sp", "");
	}
	/**
	 * 跨界面保存会议状态信息。
	 * @param url
	 */
	public static void toGoConferenceStatusSP(String url,Context mContext){
		// The setter name has "Go" but writes the same file and key that getConferenceStatusSP
		// reads.
		preferences = mContext.getSharedPreferences("conference_status_sp_sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("conference_status_sp", url);
		editor.commit();
	}
	/**
	 * 获取跨界面会议状态信息。
	 * @return
	 */
	public static String getConferenceStatusSP(Context mContext){
		preferences = mContext.getSharedPreferences("conference_status_sp_sp", Context.MODE_PRIVATE);
		// Returns "" when no conference status has been saved.
		return preferences.getString("conference_status_sp", "");
	}
}
