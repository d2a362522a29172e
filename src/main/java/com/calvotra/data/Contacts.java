/*
 * Calls the portal user SOAP service over HTTPS to list, add and remove the signed-in user's
 * contacts. The public methods take no connection data and delegate to private methods. Each
 * private method builds a SOAP envelope by string concatenation, escapes every caller value with
 * escapeXml, and POSTs it with Basic authentication taken from the static Arguments fields. Each
 * request is sent once; if the reply is HTTP 500, the same request is rebuilt and sent once more
 * with a new client, and that second reply then stands. Searching parses the reply into Entity
 * objects and lets failures propagate to the caller, while adding and removing report only whether
 * the final status was 200 and return false on any exception.
 */
package com.calvotra.data;

import android.util.Base64;
import android.util.Log;

import com.calvotra.structures.Arguments;
import com.calvotra.structures.Entity;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This contains the basic contact related methods
 *
 */
public class Contacts {

	/**
	 * Requests the user's contacts from the MibevoPortal.
	 * @return Entities the user's contacts
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static ArrayList<Entity> getMyContacts() throws ClientProtocolException, IOException, ParserConfigurationException, SAXException {
		// Asks for the first 100 contacts from offset 0, sorted by name with an empty query, so a
		// user with more than 100 contacts gets only that first page; exceptions from the request
		// or from parsing reach the caller.
		return Contacts.searchMyContacts(MibevoSampleApplication.args, "0", "100", "name", "");
	}

	/**
	 * Adds a user to the current users contacts on the MibevoPortal 
	 * @param newContactEntityID the user to add
	 * @return true if operation succeeded
	 */
	public static boolean addToMyContacts(String newContactEntityID) {
		// Returns false rather than throwing when the request fails or the portal answers with
		// anything but 200.
		return Contacts.addToMyContacts(MibevoSampleApplication.args, newContactEntityID);
	}
    
	/**
	 * Removes a user from the current users contacts on the MibevoPortal 
	 * @param badContactEntityID the user to remove
	 * @return true if operation succeeded
	 */
	public static boolean removeFromMyContacts(String badContactEntityID) {
		// Same contract as addToMyContacts: false on any exception or on a final status other than
		// 200.
		return Contacts.removeFromMyContacts(MibevoSampleApplication.args, badContactEntityID);
	}

	/**
	 * Request the portal to return a contact list
	 * @param args connection information such as portal and user credentials
	 * @param start results to start with; in our case always 0
	 * @param limit number of results to return (max); in our case 100 for convenience
	 * @param sortBy what criteria the results are sorted
	 * @param query matching search query
	 * @return an array list of Entities, which are the contacts of the user on the portal
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private static ArrayList<Entity> searchMyContacts(Arguments args, String start, String limit, String sortBy, String query) throws ClientProtocolException, IOException, ParserConfigurationException, SAXException {
		// This empty list is replaced by the parser's list before returning.
		ArrayList<Entity> result=new ArrayList<Entity>();
		String portal="https://";
		boolean InternalServerError = false;
		// The address and credentials come from static Arguments fields, not from the args
		// parameter, so those fields must be filled before any call.
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal=portal+urlString;
		Log.d("MyContacts","Sending request to "+portal);
		// Every caller value goes through escapeXml so characters such as < or & cannot break the
		// envelope; the sort direction is always ascending.
		String SOAPRequestXML =
			"<soapenv:Envelope " +
					"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
					"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
					"<soapenv:Header/>" +
					"<soapenv:Body>" +
					"<v1:SearchMyContactsRequest>"+
					"<v1:Filter> " +
					"<v1:start>"+escapeXml(start)+"</v1:start>" +
					" <v1:limit>"+escapeXml(limit)+"</v1:limit>" +
					" <v1:sortBy>"+escapeXml(sortBy)+"</v1:sortBy>" +
					" <v1:dir>"+"ASC"+"</v1:dir>" +
					" <v1:query>"+escapeXml(query)+"</v1:query>" +
					"</v1:Filter>" +
					"</v1:SearchMyContactsRequest>" +
					"</soapenv:Body>" +
					"</soapenv:Envelope>";

		// The connect timeout is two seconds shorter than the list refresh interval: an interval
		// of 10000 ms gives 8000 ms, and only intervals above 2000 ms give a positive value. Only
		// the connect timeout is set here.
		int SOCKET_TIMEOUT = (int) MibevoSampleApplication.listUpdateInterval - 2000;
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"searchMyContactsRequest\"");

		// The user and password are joined by a colon and Base64 encoded; NO_WRAP keeps the value
		// on one line, since a line break inside a header value would split the header.
		String authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
		httppost.setHeader("Authorization",authorization);
		httppost.setEntity(se);

		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httParams, SOCKET_TIMEOUT);

		HttpClient httpclient = new DefaultHttpClient(httParams);
		HttpResponse httpResponse = httpclient.execute(httppost);
		// Only status 500 triggers the second attempt; any other error status goes straight on to
		// parsing.
		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			InternalServerError = true;

		// The second attempt rebuilds the same envelope, headers, address and timeout. The first
		// client is shut down before the variable is reassigned, so its connection is released.
		if(InternalServerError){
			portal="https://";
			portal=portal+urlString;
			Log.d("Search","Sending request to "+portal);
			HttpPost httppost1 = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost1.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
			httppost1.setHeader("SOAPAction", "\"searchMyContactsRequest\"");

			authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
			httppost1.setHeader("Authorization",authorization);
			httppost1.setEntity(se);

			HttpParams httParams1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams1, SOCKET_TIMEOUT);

			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams1);
			httpResponse = httpclient.execute(httppost1);
		}

		// The final reply is parsed whatever its status; a body that is not XML makes parse throw
		// SAXException to the caller.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder(); 
		InputStream is = httpResponse.getEntity().getContent();
		Document doc = db.parse(is);
		// Shutdown comes only after parse has consumed the whole body, because closing the
		// connection manager earlier would cut off the stream being read.
		httpclient.getConnectionManager().shutdown();

		// CalvotraParser turns the DOM into the Entity list. The total is read only for logging
		// and can exceed the list size when the limit of 100 cuts the result off.
		result = CalvotraParser.getSoapValueOfSearch(doc);
		String total = CalvotraParser.getSoapValue(doc, "total");
		Log.w("Contacts","Total number of my contacts:"+total);
		
		return result;
	}

	/** 
	 * Add a user to the MibevoPortal contacts list of the logged in user
	 * @param args connection information such as portal and user credentials
	 * @param newContactEntityID the entity ID of the user that should be added
	 * @return true if the operation succeeded
	 */
	private static boolean addToMyContacts(Arguments args, String newContactEntityID) {
		// flag stays false unless the final reply is exactly 200.
		boolean flag = false;
		boolean InternalServerError = false;
		String portal="https://";
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal=portal+urlString;
		String SOAPRequestXML = 
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
			"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
			"<soapenv:Body>" +
			"<v1:AddToMyContactsRequest>" +
			"<v1:entityID>"+escapeXml(newContactEntityID)+"</v1:entityID>" +
		    "</v1:AddToMyContactsRequest>" +
		    "</soapenv:Body>"+
		    "</soapenv:Envelope>";

		// Unlike searching, every failure here, including a timeout or an unknown host, is caught
		// and ends as false.
		try{
			HttpPost httppost = new HttpPost(portal);
			StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"AddToMyContacts\"");

			String authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization",authorization);
			httppost.setEntity(se);

			int SOCKET_TIMEOUT =  (int) MibevoSampleApplication.listUpdateInterval - 2000;
			HttpParams httParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams, SOCKET_TIMEOUT);

			HttpClient httpclient = new DefaultHttpClient(httParams);
			HttpResponse httpResponse = httpclient.execute(httppost);
			// On a 500 the request goes out once more through a separate client, which is shut
			// down right after it answers; the status line is already held in the response object,
			// so it can still be read afterwards.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				InternalServerError = true;

			if(InternalServerError){
				portal="https://";
				portal=portal+urlString;
				Log.d("Search","Sending request to "+portal);
				HttpPost httppost1 = new HttpPost(portal);
				se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
				se.setContentType("text/xml");
				httppost1.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
				httppost1.setHeader("SOAPAction", "\"AddToMyContacts\"");

				authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
				httppost1.setHeader("Authorization",authorization);
				httppost1.setEntity(se);

				HttpParams httParams1 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httParams1, SOCKET_TIMEOUT);

				HttpClient httpclient1 = new DefaultHttpClient(httParams1);
				httpResponse = httpclient1.execute(httppost1);
				httpclient1.getConnectionManager().shutdown();
			}
			// This shuts down the first client whether or not the second attempt ran.
			httpclient.getConnectionManager().shutdown();

			StatusLine status = httpResponse.getStatusLine();
			Log.d("AddToMyContacts","Add status code = "+status.getStatusCode());
			Log.d("AddToMyContacts",httpResponse.getStatusLine().toString());
			Log.d("AddToMyContacts","Staus=" + httpResponse.getEntity().toString());
			// Any status other than 200, including other 2xx codes, counts as failure.
			if(status.getStatusCode()==200)                    
				flag=true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
    

	/**
	 * Removes the specified user from the MibevoPortal contacts of the logged in user
	 * @param args connection information such as portal and user credentials
	 * @param badContactEntityID the Entity ID of the user that should be removed
	 * @return true if the operation succeeded
	 */
	private static boolean removeFromMyContacts(Arguments args, String badContactEntityID) {
		// Builds and sends the removal the same way as addToMyContacts; only the request element
		// and the SOAPAction differ.
		boolean flag = false;
		boolean InternalServerError = false;
		String portal="https://";
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal=portal+urlString;
		String SOAPRequestXML = 
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
			"xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">" +
			"<soapenv:Body>" +
			"<v1:RemoveFromMyContactsRequest>" +
			"<v1:entityID>"+escapeXml(badContactEntityID)+"</v1:entityID>" +
			"</v1:RemoveFromMyContactsRequest>" +
			"</soapenv:Body>" +
			"</soapenv:Envelope>";

		try{
			HttpPost httppost = new HttpPost(portal);
			StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"RemoveFromMyContacts\"");

			String authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization",authorization);
			httppost.setEntity(se);

			int SOCKET_TIMEOUT =  (int) MibevoSampleApplication.listUpdateInterval - 2000;
			HttpParams httParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams, SOCKET_TIMEOUT);

			HttpClient httpclient = new DefaultHttpClient(httParams);
			HttpResponse httpResponse = httpclient.execute(httppost);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				InternalServerError = true;

			if(InternalServerError){
				portal="https://";
				portal=portal+urlString;
				Log.d("Search","Sending request to "+portal);
				HttpPost httppost1 = new HttpPost(portal);
				se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
				se.setContentType("text/xml");
				httppost1.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
				httppost1.setHeader("SOAPAction", "\"RemoveFromMyContacts\"");

				authorization = "Basic " + Base64.encodeToString((Arguments.userString+":"+Arguments.passwordString).getBytes(), Base64.NO_WRAP);
				httppost1.setHeader("Authorization",authorization);
				httppost1.setEntity(se);

				HttpParams httParams1 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httParams1, SOCKET_TIMEOUT);

				HttpClient httpclient1 = new DefaultHttpClient(httParams1);
				httpResponse = httpclient1.execute(httppost1);
			}

			StatusLine status = httpResponse.getStatusLine();
			Log.d("RemoveFromMyContacts","Remove status code = "+status.getStatusCode());
			Log.d("RemoveFromMyContacts",httpResponse.getStatusLine().toString());
			Log.d("RemoveFromMyContacts","Staus=" + httpResponse.getEntity().toString());

			// Success again means exactly 200 from the last reply, which is the retried one if the
			// first answer was 500.
			if(status.getStatusCode()==200)
				flag=true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Escapes a value for use as XML element text; null becomes "null" as with plain concatenation
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return "null";
		// The capacity starts at the input length and grows as entities lengthen the text.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each of the five XML special characters becomes its entity and every other character
			// is copied as is, so a<b&c becomes a&lt;b&amp;c.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
    
    
}
