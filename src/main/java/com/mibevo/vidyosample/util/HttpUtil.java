/*
 * Sends plain Apache HttpClient requests to the conference server. getUrl builds a query URL with
 * a tokenId from Configure.getMD5 over a fixed key, the type and a time string, and
 * getStringContent_getgmt fetches that time. The GET and POST helpers both go through execute and
 * report failure as the string "ERROR" rather than null; the POST alone reports timeouts by
 * throwing.
 */
package com.mibevo.vidyosample.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

/** 会议接口 mibevoInterface.jsp 的访问 */
public class HttpUtil {
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/** 取服务器的GMT时间，失败时为 "ERROR" */
	public static String getStringContent_getgmt() {
		return httpGetResquest("http://conference-server.example" + Configure.ADDRESS + "getGMT");
	}

	/** 接口地址，tokenId 与 NetWork 的算法相同 */
	public static String getUrl(String server, String type, String gmt) {
		// The same gmt string goes into both the time parameter and the token input, so the two
		// always agree.
		return server + Configure.ADDRESS + type + "&time=" + gmt + "&tokenId="
				+ Configure.getMD5("MIBEVO_KEY_PLACEHOLDER" + type + gmt);
	}

	/** GET，失败时为 "ERROR"，从不为 null */
	public static String httpGetResquest(String url) {
		try {
			// A non-200 status already arrives here as "ERROR" from execute. Timeouts and other
			// exceptions land in the catch, so callers only ever compare against "ERROR".
			return execute(new HttpGet(url)).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}
	}

	/** 取预约会议号 */
	public static String httpGetResquestNO(String url) {
		return httpGetResquest(url);
	}

	/** POST xml，超时抛 ConnectTimeoutException，其他失败时为 "ERROR" */
	public static String httppostUrl(String xml, String url, Context context)
			throws ConnectTimeoutException {
		try {
			HttpPost httppost = new HttpPost(url);
			StringEntity se = new StringEntity(xml, "UTF-8");
			se.setContentType("text/xml;charset=UTF-8");
			httppost.setEntity(se);
			return execute(httppost);
		} catch (ConnectTimeoutException e) {
			// Rethrown here because the general catch below would otherwise swallow it.
			throw e;
		} catch (SocketTimeoutException e) {
			// Read timeouts are mapped to the same exception type, so callers handle both kinds of
			// timeout in one catch.
			throw new ConnectTimeoutException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}
	}

	/**
	 * Runs on the calling thread with a new client each time, so no cookies or connections carry
	 * over between requests. It connects within 10 s and reads within 20 s. Any status but 200
	 * gives "ERROR" without reading the body; otherwise the body is decoded with the response's
	 * charset, or UTF-8 if it names none.
	 */
	private static String execute(HttpUriRequest request) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpResponse response = new DefaultHttpClient(params).execute(request);
		if (response.getStatusLine().getStatusCode() != 200) {
			return "ERROR";
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
