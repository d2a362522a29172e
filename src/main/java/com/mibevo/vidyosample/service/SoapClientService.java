/*
 * Runs requests one intent at a time on the IntentService worker thread. It reads the URL from the
 * intent data and the body, SOAPAction and Authorization from extras, and answers once through the
 * ResultReceiver extra.
 */
package com.mibevo.vidyosample.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** 把 SOAP 请求 POST 到 intent 的地址，应答（HTTP 状态码和正文）交回 ResultReceiver；无应答时状态码为 0 */
public class SoapClientService extends IntentService {
	public static final int POST = 1;

	public SoapClientService() {
		super("SoapClientService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("com.americanwell.android.restws.RESULT_RECEIVER");
		Bundle result = new Bundle();
		// Stays 0 if anything fails before the status line is read; a reply whose body cannot be
		// read still reports its real status, with no body in the bundle.
		int statusCode = 0;
		try {
			HttpPost httppost = new HttpPost(intent.getData().toString());
			// Sends the body as UTF-8; a missing SOAPBody extra throws here and falls into the
			// catch.
			StringEntity se = new StringEntity(intent.getStringExtra("SOAPBody"), "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", intent.getStringExtra("SOAPAction"));
			httppost.setHeader("Authorization", intent.getStringExtra("Authorization"));
			httppost.setEntity(se);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			result.putString("com.americanwell.android.restws.SOAP_RESULT",
					EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every path, so the caller gets exactly one result per intent.
		receiver.send(statusCode, result);
	}
}
