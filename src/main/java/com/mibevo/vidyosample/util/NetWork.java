/*
 * Static wrappers that send async HTTP requests through HttpUtil.asyncHttpClient and deliver the
 * responses to the caller's handler. getGMT fetches the server time, and userLogon needs that same
 * time string to build its token.
 */
package com.mibevo.vidyosample.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class NetWork {
	
	/**
	 * 获取GMT时间。
	 * @param context 上下文
	 * @param handler 请求回调句柄。
	 */
	public static RequestHandle getGMT(Context context,AsyncHttpResponseHandler handler){
		 return HttpUtil.asyncHttpClient.get(context,
				 "http://conference-server.example/conference/common/mibevoInterface.jsp?type=getGMT", handler);
	}
	
	/**
	 * 用户信息认证。
	 * @param context 上下文。
	 * @param time_gmt 获取的GMT时间。
	 * @param data_doc 用户名+密码，进行字符流转换。
	 * @param handler 请求回调句柄。
	 */
	public static RequestHandle userLogon(Context context,String time_gmt ,String data_doc,AsyncHttpResponseHandler handler) {
		// tokenId is the MD5 hex of a fixed prefix, the literal "userLogon" and time_gmt. The same
		// time_gmt is sent as the time parameter, so both must match exactly.
		String url = "https://conference-server.example/conference/common/mibevoInterface.jsp?type=userLogon&time="+time_gmt+"&tokenId="+Configure.getMD5("MIBEVO_KEY_PLACEHOLDER"+"userLogon"+time_gmt); 
		System.out.println("访问时的url地址=======================" + url);
		RequestParams Params = new RequestParams();
		// The credential document is posted under an empty parameter name.
		Params.put("", data_doc);
		Params.setContentEncoding("GB2312");//指定服务器端解析用户密码使用的转码方式
		return HttpUtil.asyncHttpClient.post(context,url, Params,handler);	
	}
	
	
	
	/**
	 * Posts a fixed set of parameters to the given url, ignoring everything except the url,
	 * context and handler.
	 */
	public static RequestHandle xxxx(Context context,String url,AsyncHttpResponseHandler handler) {
		
		RequestParams Params = new RequestParams();
		Params.put("date", "20131129");
		Params.put("startRecord", "1");
		Params.put("len", "30");
		Params.put("udid", "1234567890");
		Params.put("terminalType", "Iphone");
		Params.put("cid", "213");
		Params.setContentEncoding("GB2312");
		System.out.println("params==================" + Params.toString());
		return HttpUtil.asyncHttpClient.post(context,url,Params,handler);	
	}

}
