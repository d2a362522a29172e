/*
 * Wraps SOAP calls to the portal's user service: reading the account whose credentials are sent,
 * listing a room's participants, locking and unlocking a room, setting and removing its PIN,
 * creating or removing its URL, and logging out. Each public method passes
 * MibevoSampleApplication.args to a private method that builds a SOAP envelope by string
 * concatenation, posts it with HTTP Basic credentials from the static Arguments fields, and sends
 * it once more with a fresh client if the first reply has status 500. Arguments.portalString,
 * userString and passwordString, and MibevoSampleApplication.listUpdateInterval, are read at call
 * time, so they must be set before any call. The account and participant calls parse the reply
 * into a DOM and hand it to CalvotraParser. The room and logout calls report success only as
 * status 200 on the final reply, and every call blocks on network I/O.
 */
package com.calvotra.data;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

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
 * Holds no instance state; every member is static, so concurrent calls share only the static
 * Arguments and application fields they read.
 */
public class MyAccount {
	/**
	 * Network, parser and XML errors reach the caller as thrown exceptions; a reply without an
	 * entityID element still returns, as a default-constructed Entity.
	 */
	public static Entity getMyAccount() throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		return myAccount(MibevoSampleApplication.args);
	}

	/**
	 * Fixes the paging and filter values: start 0, limit 10, sort by name, query "%", and an empty
	 * moderator PIN. Never throws; any failure yields an empty list.
	 */
	public static ArrayList<Entity> getMyRoomParticipants(
			String roomID) {
		return getParticipants(MibevoSampleApplication.args,
				roomID, "0", "10", "name", "%", "");
	}

	/**
	 * Returns true only when the last reply has HTTP status 200; the SOAP body of the reply is not
	 * read, so a 200 is taken as success whatever it contains.
	 */
	public static boolean lockRoom(String roomID, String moderatorPIN)
			throws ClientProtocolException, IOException {
		return lockRoom(MibevoSampleApplication.args, roomID, moderatorPIN);
	}

	public static boolean unlockRoom(String roomID, String moderatorPIN)
			throws ClientProtocolException, IOException {
		return unlockRoom(MibevoSampleApplication.args, roomID, moderatorPIN);
	}

	/**
	 * Passes the PIN through as the CreateRoomPIN request's PIN element; the true/false result
	 * follows the same status-200 rule as lockRoom.
	 */
	public static boolean setRoomPIN(String roomID, String PIN)
			throws ClientProtocolException, IOException {
		return creatRoomPIN(MibevoSampleApplication.args, roomID, PIN);
	}

	/**
	 * Sends only the room ID; the result is true only on a final status of 200.
	 */
	public static boolean removeRoomPIN(String roomID)
			throws ClientProtocolException, IOException {
		return removeRoomPIN(MibevoSampleApplication.args, roomID);
	}

	/**
	 * The result is only the status check; the created URL is not returned here, and
	 * getMyAccount's roomURL field is where this class reads a room URL.
	 */
	public static boolean createRoomURL(String roomID)
			throws ClientProtocolException, IOException {
		return createRoomURL(MibevoSampleApplication.args, roomID);
	}

	/**
	 * Sends an empty LogOutRequest; the credentials in Arguments are left as they are whatever the
	 * result.
	 */
	public static boolean logOut() throws ClientProtocolException, IOException {
		return logout(MibevoSampleApplication.args);
	}

	// Escapes a value for use inside the SOAP body; null stays null.
	private static String xmlEscape(String value) {
		// htmlEncode turns markup characters into entities, so a room ID such as a<b&c is sent as
		// a&lt;b&amp;c and cannot close or open elements in the envelope.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// //////////////////////////////////
	// ////// MyParticipants Stuff
	// ////////////////////

	private static ArrayList<Entity> getParticipants(Arguments args,
			String conferenceID, String start, String limit, String sortBy,
			String query, String moderatorPIN) {
		// Starts as an empty list and is replaced only by the parser's result at the very end of
		// the try block, so any exception along the way leaves the caller with this empty list.
		ArrayList<Entity> result = new ArrayList<Entity>();
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		Log.d("MyParticipants", "Sending request to " + portal);
		// dir is always ASC and EntityType always Member; only the conference ID, paging values,
		// sort key, query and moderator PIN vary, each escaped before insertion.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<v1:GetParticipantsRequest>" + "<v1:conferenceID>"
				+ xmlEscape(conferenceID) + "</v1:conferenceID>" + "<v1:Filter>"
				+ " <v1:start>" + xmlEscape(start) + "</v1:start>" + " <v1:limit>"
				+ xmlEscape(limit) + "</v1:limit>" + " <v1:sortBy>" + xmlEscape(sortBy)
				+ "</v1:sortBy>" + " <v1:dir>" + "ASC" + "</v1:dir>"
				+ " <v1:EntityType>" + "Member" + "</v1:EntityType>"
				+ " <v1:query>" + xmlEscape(query) + "</v1:query>" + "</v1:Filter>"
				+ "<v1:moderatorPIN>" + xmlEscape(moderatorPIN) + "</v1:moderatorPIN>"
				+ "</v1:GetParticipantsRequest>" + "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// Everything from building the request to parsing the reply sits in one try block, so
		// unlike the other calls this method never throws.
		try {
			// create the soap http header
			HttpPost httppost = new HttpPost(portal);
			// The body is encoded as UTF-8 to match the charset named in the Content-Type header
			// set just after, so non-ASCII values arrive intact.
			StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			// SOAP 1.1 sends the SOAPAction header value in double quotes, hence the escaped
			// quotes around the action name.
			httppost.setHeader("SOAPAction", "\"getParticipants\"");
			// Builds the Basic scheme value from user:password; NO_WRAP keeps the Base64 output on
			// one line, because the default encoder inserts line breaks that would corrupt the
			// header.
			String auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			HttpResponse httpResponse = null;
			// check if we need to switch to https
			// If response is 500, retry over HTTPS
			HttpParams httParams = new BasicHttpParams();
			// Only the connect timeout is set, derived from the list refresh interval: with an
			// interval of 10000 ms the connection must open within 8000 ms. The cast applies to
			// the interval before the subtraction.
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			HttpClient httpclient = new DefaultHttpClient(httParams);
			// Blocks the calling thread until the reply headers arrive or the connect timeout
			// expires.
			httpResponse = httpclient.execute(httppost);
			StatusLine status = httpResponse.getStatusLine();
			// Only status 500 triggers the second attempt; any other status, including other
			// errors, goes straight on to parsing.
			if (status.getStatusCode() == 500) {
				redirect = true;
			}
			// The second attempt rebuilds the post, entity, headers and parameters from scratch
			// and sends the same envelope. Its reply replaces the first whatever its status, and
			// no third attempt is made.
			if (redirect) {
				portal = "https://";
				portal += urlString;
				Log.d("Search", "Sending request to " + portal);
				httppost = new HttpPost(portal);
				se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"getParticipants\"");
				auth = "Basic "
						+ Base64.encodeToString(
								(Arguments.userString + ":" + Arguments.passwordString)
										.getBytes(), Base64.NO_WRAP);
				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);
				httParams = new BasicHttpParams();
				HttpConnectionParams
						.setConnectionTimeout(
								httParams,
								(int) MibevoSampleApplication.listUpdateInterval - 2000);
				// Shuts down the first client before replacing it, which closes the connection
				// still held by the first reply, whose body is never read.
				httpclient.getConnectionManager().shutdown();
				httpclient = new DefaultHttpClient(httParams);
				httpResponse = httpclient.execute(httppost);
			}
			// Namespace awareness lets the parser resolve prefixed SOAP elements such as
			// soapenv:Body into namespace plus local name instead of keeping the prefix in the
			// element name.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The body stream is read and parsed before the connection manager is shut down;
			// shutting down first would close the connection under the stream.
			InputStream is = httpResponse.getEntity().getContent();
			Document doc = db.parse(is);
			// Releases the client's connections once the DOM is fully built; the Document no
			// longer depends on the network.
			httpclient.getConnectionManager().shutdown();
			result = CalvotraParser.getSoapValueOfSearch(doc);

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// Holds either the parser's list or the empty list created at the start.
		return result;
	}

	// //////////////////////////////////////////////
	// ///////// My Account SOAP Call //////////////
	// ////////////////////////////////////////////

	private static Entity myAccount(Arguments args)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Follows the same request, second-attempt and parse sequence as getParticipants but
		// without a catch, so every failure propagates to getMyAccount's caller.
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);
		String debugTag = "MyAccount";

		portal += urlString;
		Log.d(debugTag, "Sending request to " + portal);
		// The request is an empty MyAccountRequest element in the admin/v1_1 namespace, posted to
		// the same user-service URL as the other calls.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/admin/v1_1\">"
				+ "<soapenv:Header/><soapenv:Body><v1:MyAccountRequest/>"
				+ "</soapenv:Body></soapenv:Envelope>";
		// Kept as the return value when the reply has no entityID, so callers receive an Entity
		// rather than null.
		Entity me = new Entity();
		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"myAccount\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);

		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		// Check if we need to switch to https
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		// As in the other calls, this first reply decides whether the request is sent a second
		// time.
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);
			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"myAccount\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Read before the connection manager shutdown below, for the same reason as in
		// getParticipants.
		InputStream is = httpResponse.getEntity().getContent();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(is);
		httpclient.getConnectionManager().shutdown();
		// The entityID element decides between the two outcomes; getSoapValue is called again for
		// it inside the constructor arguments.
		if (CalvotraParser.getSoapValue(doc, "entityID") == null) {
			Log.e(debugTag, "entityID tag not found!");
			// Shows the message through the context stored in Arguments.context, so that field
			// must be set before this call; the debug log gets the same message.
			Toast.makeText(Arguments.context, "ENtityID tag not found!",
					Toast.LENGTH_LONG).show();
		} else {
			// The seventeen values are passed by position, so their order must match the Entity
			// constructor's parameter order exactly. Each lookup goes through getPureValue, so any
			// element missing from the reply becomes an empty string rather than null.
			me = new Entity(
					getPureValue(CalvotraParser.getSoapValue(doc, "entityID")),
					getPureValue(CalvotraParser.getSoapValue(doc,
							"participantID")),
					getPureValue(CalvotraParser.getSoapValue(doc, "EntityType")),
					getPureValue(CalvotraParser.getSoapValue(doc, "ownerID")),
					getPureValue(CalvotraParser.getSoapValue(doc, "displayName")),
					getPureValue(CalvotraParser.getSoapValue(doc, "extension")),
					getPureValue(CalvotraParser.getSoapValue(doc, "emailAddress")),
					getPureValue(CalvotraParser.getSoapValue(doc, "tenant")),
					getPureValue(CalvotraParser.getSoapValue(doc, "MemberStatus")),
					getPureValue(CalvotraParser.getSoapValue(doc, "MemberMode")),
					getPureValue(CalvotraParser.getSoapValue(doc,
							"isInMyContacts")),
					getPureValue(CalvotraParser.getSoapValue(doc, "roomStatus")),
					getPureValue(CalvotraParser.getSoapValue(doc, "roomURL")),
					getPureValue(CalvotraParser.getSoapValue(doc, "roomPIN")),
					getPureValue(CalvotraParser.getSoapValue(doc, "hasPIN")),
					getPureValue(CalvotraParser.getSoapValue(doc, "moderatorPIN")),
					getPureValue(CalvotraParser.getSoapValue(doc, "isLocked")));
		}
		return me;
	}

	/**
	 * Maps null to the empty string and returns any other value unchanged, so every Entity field
	 * built from it is non-null.
	 */
	private static String getPureValue(String input) {
		if (input == null) {
			return "";
		} else {
			return input;
		}
	}

	// //////////////////////////////////////
	// ///// Room Management SOAP Calls /////
	// //////////////////////////////////////

	private static boolean lockRoom(Arguments args, String roomID,
			String moderatorPIN) throws ClientProtocolException, IOException {
		// Sends a LockRoomRequest with the room ID and moderator PIN and reports success only as a
		// final status of 200; I/O errors propagate.
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		// No soapenv:Header element is included here, unlike the account and participant requests;
		// the body carries roomID and moderatorPIN, both escaped.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Body><v1:LockRoomRequest>"
				+ "<v1:roomID>"
				+ xmlEscape(roomID)
				+ "</v1:roomID>"
				+ "<v1:moderatorPIN>"
				+ xmlEscape(moderatorPIN)
				+ "</v1:moderatorPIN>"
				+ "</v1:LockRoomRequest></soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		// This action name and the ones in the other room calls differ in case from method to
		// method, and each is sent exactly as written here.
		httppost.setHeader("SOAPAction", "\"LockRoom\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);

		HttpClient httpclient = new DefaultHttpClient(httParams);
		// The first reply's status decides whether the request is rebuilt and sent a second time
		// below.
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"LockRoom\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Re-reads the status from whichever reply came last, so after a second attempt the
		// boolean reflects that attempt, not the first 500.
		status = httpResponse.getStatusLine();
		Log.d("LockRoom", "Lock Room status code = " + status.getStatusCode());
		Log.d("LockRoom", httpResponse.getStatusLine().toString());
		Log.d("LockRoom", "Staus=" + httpResponse.getEntity().toString());
		// The reply body is never consumed; shutting down the connection manager closes the
		// connection without reading it.
		httpclient.getConnectionManager().shutdown();
		// Any status other than 200, including 500 on the second attempt, makes this false.
		return status.getStatusCode() == 200;
	}

	/**
	 * Same sequence as lockRoom with an UnlockRoomRequest; the moderator PIN is sent as given.
	 */
	private static boolean unlockRoom(Arguments args, String roomID,
			String moderatorPIN) throws ClientProtocolException, IOException {
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		// Carries the same roomID and moderatorPIN elements as the lock request, only the request
		// element differs.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Body><v1:UnlockRoomRequest>"
				+ "<v1:roomID>"
				+ xmlEscape(roomID)
				+ "</v1:roomID>"
				+ "<v1:moderatorPIN>"
				+ xmlEscape(moderatorPIN)
				+ "</v1:moderatorPIN>"
				+ "</v1:UnlockRoomRequest></soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"UnlockRoom\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"UnlockRoom\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Taken from the final reply, so a 500 followed by a 200 still counts as success.
		status = httpResponse.getStatusLine();
		Log.d("UnLockMyRoom",
				"Unlock Room status code = " + status.getStatusCode());
		Log.d("UnLockMyRoom", httpResponse.getStatusLine().toString());
		Log.d("UnLockMyRoom", "Staus=" + httpResponse.getEntity().toString());
		// Closes the connection without reading the reply body, as in lockRoom.
		httpclient.getConnectionManager().shutdown();
		return status.getStatusCode() == 200;
	}

	/**
	 * Sends a CreateRoomPINRequest carrying the room ID and the new PIN, escaped; success is a
	 * final status of 200.
	 */
	private static boolean creatRoomPIN(Arguments args, String roomID,
			String PIN) throws ClientProtocolException, IOException {
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		// The PIN is sent as text in the v1:PIN element; nothing here checks its length or digits
		// before sending.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Body><v1:CreateRoomPINRequest>"
				+ "<v1:roomID>"
				+ xmlEscape(roomID)
				+ "</v1:roomID>"
				+ "<v1:PIN>"
				+ xmlEscape(PIN)
				+ "</v1:PIN>"
				+ "</v1:CreateRoomPINRequest></soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"CreateRoomPIN\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"CreateRoomPIN\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Status of the last reply, which is the second one whenever the first returned 500.
		status = httpResponse.getStatusLine();
		Log.d("RoomPIN", "CreatPIN status code = " + status.getStatusCode());
		Log.d("RoomPIN", httpResponse.getStatusLine().toString());
		Log.d("RoomPIN", "Staus=" + httpResponse.getEntity().toString());
		httpclient.getConnectionManager().shutdown();
		// True only on 200; the reply body is not read.
		return status.getStatusCode() == 200;
	}

	/**
	 * Sends a RemoveRoomPINRequest with only the room ID; success is a final status of 200 and I/O
	 * errors propagate.
	 */
	private static boolean removeRoomPIN(Arguments args, String roomID)
			throws ClientProtocolException, IOException {
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		// The envelope carries a single roomID element inside the request, with no PIN.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Body><v1:RemoveRoomPINRequest>" + "<v1:roomID>"
				+ xmlEscape(roomID) + "</v1:roomID>" + "</v1:RemoveRoomPINRequest>"
				+ "</soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"removeRoomPIN\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"removeRoomPIN\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Read from the final reply after any second attempt.
		status = httpResponse.getStatusLine();
		Log.d("RemoveRoomPIN",
				"Remove PIN status code = " + status.getStatusCode());
		Log.d("RemoveRoomPIN", httpResponse.getStatusLine().toString());
		Log.d("RemoveRoomPIN", "Staus=" + httpResponse.getEntity().toString());
		httpclient.getConnectionManager().shutdown();
		// True only on 200; the body is left unread before the shutdown above.
		return status.getStatusCode() == 200;
	}

	/**
	 * Sends a CreateRoomURLRequest for the room and reports only whether the final status is 200;
	 * the reply body is not parsed.
	 */
	private static boolean createRoomURL(Arguments args, String roomID)
			throws ClientProtocolException, IOException {
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		// Only the escaped room ID goes into the request element.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Body><v1:CreateRoomURLRequest>" + "<v1:roomID>"
				+ xmlEscape(roomID) + "</v1:roomID>" + "</v1:CreateRoomURLRequest>"
				+ "</soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"createRoomURL\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"createRoomURL\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Comes from the last reply, so a first 500 followed by 200 yields true.
		status = httpResponse.getStatusLine();
		Log.d("CreateRoomURL",
				"CreateURL status code = " + status.getStatusCode());
		Log.d("CreateRoomURL", httpResponse.getStatusLine().toString());
		Log.d("CreateRoomURL", "Staus=" + httpResponse.getEntity().toString());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Shuts down the client without consuming the reply body.
		httpclient.getConnectionManager().shutdown();
		return status.getStatusCode() == 200;

	}

	/**
	 * Mirror of createRoomURL with a RemoveRoomURLRequest and removeRoomURL action; success is
	 * again a final status of 200.
	 */
	private static boolean removeRoomURL(Arguments args, String roomID)
			throws ClientProtocolException, IOException {
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);

		portal += urlString;
		// The request holds only the escaped room ID.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
				+ "<soapenv:Body><v1:RemoveRoomURLRequest>" + "<v1:roomID>"
				+ xmlEscape(roomID) + "</v1:roomID>" + "</v1:RemoveRoomURLRequest>"
				+ "</soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"removeRoomURL\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"removeRoomURL\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Read from the final reply, after any second attempt.
		status = httpResponse.getStatusLine();
		Log.d("RemoveRoomURL",
				"RemoveURL status code = " + status.getStatusCode());
		Log.d("RemoveRoomURL", httpResponse.getStatusLine().toString());
		Log.d("RemoveRoomURL", "Staus=" + httpResponse.getEntity().toString());
		httpclient.getConnectionManager().shutdown();
		// True only on 200; the reply body is never read.
		return status.getStatusCode() == 200;
	}

	/**
	 * Sends an empty LogOutRequest using the same Basic credentials as every other call; I/O
	 * errors propagate, and success is a final status of 200.
	 */
	private static boolean logout(Arguments args)
			throws ClientProtocolException, IOException {
		String portal = "https://";
		boolean redirect = false;
		String urlString = String.format(
				"%1$s/services/v1_1/MibevoPortalUserService/",
				Arguments.portalString);
		String debugTag = "MyAccount";

		portal += urlString;
		Log.d(debugTag, "Sending request to " + portal);
		// Uses the admin/v1_1 namespace like the account request, while posting to the same
		// user-service URL.
		String SOAPRequestXML = "<soapenv:Envelope "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/admin/v1_1\">"
				+ "<soapenv:Header/><soapenv:Body><v1:LogOutRequest>"
				+ "</v1:LogOutRequest>" + "</soapenv:Body></soapenv:Envelope>";

		// create the http header
		HttpPost httppost = new HttpPost(portal);
		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"logOut\"");
		String auth = "Basic "
				+ Base64.encodeToString(
						(Arguments.userString + ":" + Arguments.passwordString).getBytes(),
						Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);
		// check if we need to switch to https
		// If response is 500, retry over HTTPS
		HttpResponse httpResponse = null;
		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(
						httParams,
						(int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		// The first reply's status decides whether the logout request is sent a second time.
		httpResponse = httpclient.execute(httppost);
		StatusLine status = httpResponse.getStatusLine();
		if (status.getStatusCode() == 500) {
			redirect = true;
		}
		if (redirect) {
			portal = "https://";
			portal += urlString;
			Log.d("Search", "Sending request to " + portal);

			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, HTTP.UTF_8);
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"logOut\"");
			auth = "Basic "
					+ Base64.encodeToString(
							(Arguments.userString + ":" + Arguments.passwordString)
									.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);
			httParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(
							httParams,
							(int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			httpResponse = httpclient.execute(httppost);
		}
		// Taken from whichever reply came last.
		status = httpResponse.getStatusLine();
		Log.d("Logout", "Logout status code = " + status.getStatusCode());
		Log.d("Logout", httpResponse.getStatusLine().toString());
		Log.d("Logout", "Staus=" + httpResponse.getEntity().toString());
		httpclient.getConnectionManager().shutdown();
		// True only on 200; the connection was shut down above without reading the body.
		return status.getStatusCode() == 200;
	}
}
