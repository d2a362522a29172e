/*
 * Checks the signed-in user's credentials against the portal. It sends a SOAP LogInRequest with an
 * empty body and Basic authentication, and treats an HTTP 200 reply as success. The public
 * loginRequest delegates to sendLoginRequest, which reads the portal address and credentials from
 * static Arguments fields. Like the contact requests, it sends once more with a fresh client when
 * the first reply is 500. Any exception, including timeouts and unknown hosts, is caught and
 * reported as false.
 */
package com.calvotra.data;

import android.util.Base64;
import android.util.Log;

import com.calvotra.structures.Arguments;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.InputStream;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * This class contains the basic method to login to the Mibevo Portal
 *
 */
public class Login {
	
	/**
	 * Login to the portal
	 * @return true if login was successful, false otherwise
	 */
	public static boolean loginRequest(){
		// Returns false rather than throwing, so callers see only success or failure.
		return Login.sendLoginRequest(MibevoSampleApplication.args);
	}

	/**
	 * Login to the MibevoPortal with the given parameters
	 * @param args the connection information
	 * @return true on success, false otherwise
	 */
	private static boolean sendLoginRequest(Arguments args) {
		String portal="https://";
		// This initial true never survives: it is always overwritten by the status check or by the
		// catch block.
		boolean flag = true;
		boolean InternalServerError = false;
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal=portal+urlString;
		Log.d("sendLoginRequest","Sending request to "+portal);
		//Create SOAP message
		String SOAPRequestXML =  
			"<soap:Envelope " +
			"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
			"<soap:Body>" +
			"<LogInRequest xmlns=\"http://portal.mibevo.com/user/v1_1\" />" +
			"</soap:Body>" +
			"</soap:Envelope>";
		// The login body carries no fields; the identity travels only in the Authorization header
		// set below.
		try {
			//Create the HTTP POST carrying the SOAP message
			HttpPost httppost = new HttpPost(portal);
			StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"LogInRequest\"");

			//Send the SOAP login message to the mibevo portal
			String authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP); //authorization is the username and password combination 
			httppost.setHeader("Authorization",authorization);
			httppost.setEntity(se);
			// Same timeout rule as the contact requests, two seconds under the list refresh
			// interval: 10000 ms gives 8000 ms.
			int SOCKET_TIMEOUT =  (int) MibevoSampleApplication.listUpdateInterval - 2000;
			HttpParams httParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams, SOCKET_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httParams);
			HttpResponse httpResponse = httpclient.execute(httppost);
			//On an internal server error retry with https
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				InternalServerError = true;
			// The second attempt posts the identical request to the same address through a new
			// client, and its reply replaces the first one for the status check.
			if(InternalServerError){
				portal="https://";
				portal=portal+urlString;
				Log.d("Search","Sending request to "+portal);
				HttpPost httppost1 = new HttpPost(portal);
				se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
				se.setContentType("text/xml");
				httppost1.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
				httppost1.setHeader("SOAPAction", "\"LogInRequest\"");
				authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
				httppost1.setHeader("Authorization",authorization);
				httppost1.setEntity(se);
				HttpParams httParams1 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httParams1, SOCKET_TIMEOUT);
				HttpClient httpclient1 = new DefaultHttpClient(httParams1);
				httpResponse = httpclient1.execute(httppost1);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);

			StatusLine status = httpResponse.getStatusLine();
			Log.d("sendLoginRequest","sendLoginRequest status code = "+status.getStatusCode());
			// Only exactly 200 means the credentials were accepted; the reply body is never read.
			if(status.getStatusCode()==200){
				flag = true;
			}else
				flag = false;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Joins the space-separated tokens of the stream with nothing between them, so "a b c" becomes
	 * "abc"; line breaks are not delimiters and stay inside the tokens.
	 */
	@SuppressWarnings ("unused")
	private static String convertStreamToString(InputStream is) {
		String str = "";
		Scanner s = new Scanner(is).useDelimiter(" ");  
		while (s.hasNext()) {  
			str += s.next(); 
		}	
		return str;
		}
}
