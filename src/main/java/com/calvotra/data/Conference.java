/*
 * Sends SOAP requests to the portal user service to join a conference, place a direct call, leave
 * a conference or change the password, and reports the HTTP outcome. The public wrappers take the
 * shared login, portal host and timeout from static fields on MibevoSampleApplication and pass
 * them to private workers. Each worker builds an XML envelope from values run through escapeXml,
 * adds a Basic Authorization header and POSTs it to the service path under the portal host. On
 * HTTP 500 it builds a fresh request and client and sends exactly once more, then judges the call
 * by the final status line. Network and protocol errors are not caught and reach the caller as
 * IOException or ClientProtocolException.
 */
package com.calvotra.data;

import android.util.Base64;
import android.util.Log;

import com.calvotra.structures.Arguments;
import com.calvotra.structures.Entity;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Keeps no state of its own. Every method is static and reads MibevoSampleApplication.args at call
 * time, so new credentials or a new portal host stored there apply from the next request.
 */
public class Conference {
	/**
	 * Starts Process of trying to join my own personal room.
	 */
	public static boolean joinMyRoom(String ConferenceID) throws ClientProtocolException, IOException{
		// Passes an empty PIN, so the envelope carries an empty PIN element. The result is true
		// only when the last attempt answers 200.
		boolean joinSuccess = JoinConference(MibevoSampleApplication.args, ConferenceID, "");	
		return joinSuccess;
	}
	
	//Sends the passed roomID and pin to the server to join that room.
	public static boolean joinARoom(String roomID, String pin) throws ClientProtocolException, IOException{
		boolean joinSuccess = JoinConference(MibevoSampleApplication.args, roomID, pin);
		Log.w("Conference", "joinSuccess:" + joinSuccess);
		return joinSuccess;
	}
	
	public static boolean directCall(Entity user) throws ClientProtocolException, IOException{
		boolean callSuccess = false;
		// A Member is called by entity ID inside an entityID element. Any other type is called by
		// extension inside an invite element. If getEntityType returns null, equals is called on
		// null and throws NullPointerException.
		if(user.getEntityType().equals("Member")){
			callSuccess = directCall(MibevoSampleApplication.args, user.getEntityID());
		} else {
			callSuccess = directCallLegacy(MibevoSampleApplication.args, user.getExtension());
		}
		Log.w("Conference", "callSuccess:" + callSuccess);
		return callSuccess;
	}
	
	public static int changePassword(String oldPass, String newPass) throws ClientProtocolException, IOException{
		// Unlike the other wrappers this returns the raw status code rather than a boolean: 200
		// after a normal reply, or 500 when both attempts failed that way.
		int changePassSuccess = changePassword(MibevoSampleApplication.args, oldPass, newPass);
		Log.w("Conference", "changePassSuccess:" + changePassSuccess);
		return changePassSuccess;
	}
	
	/**
	 * Builds a JoinConferenceRequest carrying the conference ID and PIN. It sends with at most one
	 * retry on 500 and returns true only for a final 200. It is the only worker that shuts down
	 * its client's connection manager, both before the retry and at the end.
	 */
	private static boolean JoinConference (Arguments args, String conferenceID, String PIN) throws ClientProtocolException, IOException 
	{
		
		String portal = "https://";
		boolean redirect = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", args.portalString );
		portal += urlString;
		
		// The caller's values are escaped before they are placed in the XML, so characters such as
		// < or & in an ID or PIN cannot break the envelope's structure.
		String SOAPRequestXML = 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body><v1:JoinConferenceRequest>" +
				"<v1:conferenceID>" + escapeXml(conferenceID) + "</v1:conferenceID>" +
				"<v1:PIN>"+ escapeXml(PIN) +"</v1:PIN>" +
				"</v1:JoinConferenceRequest></soapenv:Body></soapenv:Envelope>";
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		// The content type is set on both the entity and the request header. The header names
		// UTF-8, matching the charset the StringEntity uses to encode the XML.
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		// SOAP 1.1 expects the SOAPAction header value as a quoted string, which is why the quotes
		// are escaped inside the literal.
		httppost.setHeader("SOAPAction", "\"JoinConference\"");
		// Basic authentication is user:password in Base64. NO_WRAP keeps the encoding on one line,
		// because a line break would split the header value. For user and pass the header is Basic
		// dXNlcjpwYXNz.
		String auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		
		// Set appropriate timeout
		HttpParams httParams = new BasicHttpParams();
        // The connection timeout is the list update interval minus 2000 ms. For example, an
        // interval of 10000 gives 8000 ms. The cast to int is needed because setConnectionTimeout
        // takes an int.
        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
        HttpClient httpclient = new DefaultHttpClient(httParams);
         
        // Execute HTTP Post Request
        HttpResponse httpResponse = httpclient.execute(httppost);
        
        // Only status 500 triggers the second attempt. Other failures, such as 401 or 404, go
        // straight to the result check and yield false.
        if (httpResponse.getStatusLine().getStatusCode() == 500) {
			redirect = true;
		}
		if(redirect == true)
		{
			// The second attempt rebuilds the address from the same urlString and creates a new
			// HttpPost, entity and headers from the same XML, so it repeats the first request
			// exactly.
			portal= "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);
			httppost = new HttpPost(portal);
			
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"JoinConference\"");
			auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			
			httParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
	        // Releases the first client's connections before the variable is pointed at a new
	        // client. Without this, they would stay held until that client is collected.
	        httpclient.getConnectionManager().shutdown();
	        httpclient = new DefaultHttpClient(httParams);
	        httpResponse = httpclient.execute(httppost);
		}
        //Read the response
        StatusLine status = httpResponse.getStatusLine();
        // The status logged here comes from whichever response arrived last, so after a retry it
        // reflects only the second attempt.
        Log.d("Conference","Join status code = "+ status.getStatusCode());
        Log.d("Conference",httpResponse.getStatusLine().toString());
        Log.d("Conference", "Staus=" + httpResponse.getEntity().toString());
        
        Log.i("Conference", "JoinConference End");
        // Shutting down closes the connections after the status has been read. The body is never
        // read or consumed in this method.
        httpclient.getConnectionManager().shutdown();
        return status.getStatusCode() == 200;
	}
		
	/**
	 * Builds a LeaveConferenceRequest carrying the conference ID and participant ID. Its envelope
	 * has no Header element. It retries once on 500 and returns true only for a final 200.
	 */
	private static boolean leaveConference (Arguments args, String conferenceID, String participantID, String moderatorPIN) throws ClientProtocolException, IOException 
	{
		boolean redirect = false;
		String portal = "https://";
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", args.portalString );
		portal += urlString;
		
		String SOAPRequestXML = 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
				"<soapenv:Body>" +
				"<v1:LeaveConferenceRequest>" +
				"<v1:conferenceID>" + escapeXml(conferenceID) + "</v1:conferenceID>" +
				"<v1:participantID>" + escapeXml(participantID) + "</v1:participantID>" +
				"</v1:LeaveConferenceRequest></soapenv:Body></soapenv:Envelope>";
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		// This SOAPAction starts with a lower-case letter, unlike JoinConference and
		// UpdatePassword. The value must match what the service expects for this operation.
		httppost.setHeader("SOAPAction", "\"leaveConference\"");
		String auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		
		// Set appropriate timeout
		HttpParams httParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
        HttpClient httpclient = new DefaultHttpClient(httParams);
         
        // Execute HTTP Post Request
        HttpResponse httpRespons = httpclient.execute(httppost);
		
		if (httpRespons.getStatusLine().getStatusCode() == 500) {
			redirect = true;
		}
		if(redirect == true)
		{
			portal= "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);
			httppost = new HttpPost(portal);
			
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"leaveConference\"");
			auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			
			httParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
	        // A new client replaces the first one here without shutting it down first.
	        httpclient = new DefaultHttpClient(httParams);
	        httpRespons = httpclient.execute(httppost);
		}
         
        //Read the response
        StatusLine status = httpRespons.getStatusLine();
        Log.d("Conference","LeaveConference status code = "+ status.getStatusCode());
        Log.d("Conference",httpRespons.getStatusLine().toString());
        Log.d("Conference", "Staus=" + httpRespons.getEntity().toString());
        
        Log.i("Conference", "LeaveConference End");
        return status.getStatusCode() == 200;
	}
	
	/**
	 * Sends a DirectCallRequest that names the callee by entity ID. The caller is
	 * directCall(Entity) when the entity type is Member. Like the other workers, it retries once
	 * on 500 and returns true only for a final 200.
	 */
	private static boolean directCall (Arguments args, String recID) throws ClientProtocolException, IOException 
	{
		
		String portal = "https://";
		boolean redirect = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", args.portalString );
		portal += urlString;
		
		String SOAPRequestXML = 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body><v1:DirectCallRequest>" +
				"<v1:entityID>" + escapeXml(recID) + "</v1:entityID>" +
				"</v1:DirectCallRequest></soapenv:Body></soapenv:Envelope>";
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"directCall\"");
		String auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		
		// Set appropriate timeout
		HttpParams httParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
        HttpClient httpclient = new DefaultHttpClient(httParams);
         
        // Execute HTTP Post Request
        HttpResponse httpResponse = httpclient.execute(httppost);
        
        if (httpResponse.getStatusLine().getStatusCode() == 500) {
			redirect = true;
		}
		if(redirect == true)
		{
			portal= "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);
			httppost = new HttpPost(portal);
			
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"directCall\"");
			auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			
			httParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
	        httpclient = new DefaultHttpClient(httParams);
	        httpResponse = httpclient.execute(httppost);
		}
         
        //Read the response
        StatusLine status = httpResponse.getStatusLine();
        // These log lines use the tag CallDirect, so direct call traces are filtered separately
        // from join and leave traces.
        Log.d("CallDirect","Call status code = "+ status.getStatusCode());
        Log.d("CallDirect",httpResponse.getStatusLine().toString());
        Log.d("CallDirect", "Staus=" + httpResponse.getEntity().toString());
        
        Log.i("CallDirect", "Direct Call End");
        return status.getStatusCode() == 200;
	}
	
	/**
	 * Sends the same DirectCallRequest operation, but the callee goes in an invite element holding
	 * the extension string rather than in entityID. Success and retry rules match directCall.
	 */
	private static boolean directCallLegacy (Arguments args, String invitestr) throws ClientProtocolException, IOException 
	{
		
		String portal = "https://";
		boolean redirect = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", args.portalString );
		portal += urlString;
		
		String SOAPRequestXML = 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body><v1:DirectCallRequest>" +
				"<v1:invite>" + escapeXml(invitestr) + "</v1:invite>" +
				"</v1:DirectCallRequest></soapenv:Body></soapenv:Envelope>";
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"directCall\"");
		String auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		
		// Set appropriate timeout
		HttpParams httParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
        HttpClient httpclient = new DefaultHttpClient(httParams);
         
        // Execute HTTP Post Request
        HttpResponse httpResponse = httpclient.execute(httppost);
        
        if (httpResponse.getStatusLine().getStatusCode() == 500) {
			redirect = true;
		}
		if(redirect == true)
		{
			portal= "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);
			httppost = new HttpPost(portal);
			
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"directCall\"");
			auth = "Basic " + Base64.encodeToString( (args.userString+":"+args.passwordString).getBytes(), Base64.NO_WRAP );
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			
			httParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
	        httpclient = new DefaultHttpClient(httParams);
	        httpResponse = httpclient.execute(httppost);
		}
         
        //Read the response
        StatusLine status = httpResponse.getStatusLine();
        Log.d("CallDirect","Call status code = "+ status.getStatusCode());
        Log.d("CallDirect",httpResponse.getStatusLine().toString());
        Log.d("CallDirect", "Staus=" + httpResponse.getEntity().toString());
        
        Log.i("CallDirect", "Direct Call End");
        return status.getStatusCode() == 200;
	}
	
	/**
	 * Sends an UpdatePasswordRequest whose body holds only the new password. The old password is
	 * used only in the Authorization header, in place of the stored args.passwordString, so the
	 * old password is checked only through that header. Returns the final status code unchanged.
	 */
	private static int changePassword (Arguments args, String OldPassword, String NewPassword) throws ClientProtocolException, IOException 
	{
		
		String portal = "https://";
		boolean redirect = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", args.portalString );
		portal += urlString;
		
		String SOAPRequestXML = 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body><v1:UpdatePasswordRequest>" +
				"<v1:password>" + escapeXml(NewPassword) + "</v1:password>" +
				"</v1:UpdatePasswordRequest></soapenv:Body></soapenv:Envelope>";
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"UpdatePassword\"");
		// Uses OldPassword instead of args.passwordString. The stored password in args is not
		// changed by this method, so the caller must update it after a successful change.
		String auth = "Basic " + Base64.encodeToString( (args.userString+":"+OldPassword).getBytes(), Base64.NO_WRAP );
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		
		// Set appropriate timeout
		HttpParams httParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
        HttpClient httpclient = new DefaultHttpClient(httParams);
         
        // Execute HTTP Post Request
        HttpResponse httpResponse = httpclient.execute(httppost);
        
        if (httpResponse.getStatusLine().getStatusCode() == 500) {
			redirect = true;
		}
		if(redirect == true)
		{
			portal= "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);
			httppost = new HttpPost(portal);
			
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"UpdatePassword\"");
			auth = "Basic " + Base64.encodeToString( (args.userString+":"+OldPassword).getBytes(), Base64.NO_WRAP );
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			
			httParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
	        httpclient = new DefaultHttpClient(httParams);
	        httpResponse = httpclient.execute(httppost);

		}
         
        //Read the response
        StatusLine status = httpResponse.getStatusLine();
        // Reads the whole response body as UTF-8, which consumes the entity's stream. The body is
        // then written both to logcat and to standard output.
        String s = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    	Log.i("mibevoWS", s);
    	System.out.println(s);
        
        Log.d("Conference","Join status code = "+ status.getStatusCode());
        Log.d("Conference",httpResponse.getStatusLine().toString());
        Log.d("Conference", "Staus=" + httpResponse.getEntity().toString());
        
        // These log lines repeat the join labels even though this method changes the password.
        // Search for them under the Conference tag.
        Log.i("Conference", "JoinConference End");
        // Returns the code as is, so callers must compare it themselves. For example, 200 means
        // accepted, and 500 means both attempts got a server error.
        return status.getStatusCode();
	}
	
	// Escapes XML special characters so values can be placed inside SOAP elements.
	private static String escapeXml(String value) {
		// Returning null means the caller's string concatenation writes the four letters null into
		// the XML element instead of leaving it empty.
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first. Otherwise the & inside the &lt; produced later
		// would itself become &amp;lt;. For example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
