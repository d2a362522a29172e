/*
 * Sends SOAP 1.1 requests to the portal user service and turns each reply into a list of Entity
 * objects. The public methods fix the paging and sort values and delegate to search, which sends a
 * free-text query, or to searchByEntityID, which sends a query under an entity ID. Each private
 * method builds its envelope by string concatenation and POSTs it with Basic authentication from
 * the static Arguments credentials. When the status is 500 it POSTs once more, then parses the
 * body namespace-aware and passes the DOM to CalvotraParser.getSoapValueOfSearch. The connect
 * timeout is taken from the application's listUpdateInterval.
 */
package com.calvotra.data;

import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import com.calvotra.structures.Arguments;
import com.calvotra.structures.Entity;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Search {

	/**
	 * this function get the user name as the input and search for all users who matches the input. The return value is an arraylist of users(all of them are of type entity) who matches the input.
	 * @param name: the user name
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static ArrayList<Entity> getSearchResult(String name, String entityType) throws ParserConfigurationException, SAXException, IOException {
		
		// Asks for the first page: start 0, limit 20, sorted by name ascending. entityType is sent
		// unchanged as the EntityType filter, and the user's text goes into query.
		return search(MibevoSampleApplication.args,"0", "20", "name",entityType, name);
	}
	/**
	 * this function search all contacts/participants of a given user and return them as an arraylist of entities (which holds both rooms and contacts)
	 * @param entityID: The user ID
	 * @return 
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static ArrayList<Entity> getRooms(String entityID) throws SAXException, IOException, ParserConfigurationException {
		
		// An empty entityType leaves the EntityType filter element empty, so this asks for up to
		// 20 entities of any type under entityID.
		return searchByEntityID(MibevoSampleApplication.args,"0", "20", "name","",entityID);
	}
	
	/**
	 * this function is used to update a user. It search the server to find and return the latest information about the given user
	 * @param entityID : the ID of the user
	 * @param callType : the contact type of the user
	 * @return
	 * @throws NotFoundException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Entity getUser(String entityID, String callType) throws Resources.NotFoundException, SAXException, IOException, ParserConfigurationException {
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		// A limit of 2 keeps the reply small, because only the first entity is used. An empty
		// result throws NotFoundException instead of returning null.
		resyltArray = searchByEntityID(MibevoSampleApplication.args ,"0", "2", "name",callType,entityID);
		if (resyltArray.size()>0)
			return resyltArray.get(0);
		else throw new Resources.NotFoundException();
	}
	
	/**
	 * this function is used to update a user. It search the server to find and return the latest information about the given user
	 * @param oldMember : The user that needs to be updated
	 * @return The updated user, if server cannot find the old one, it returns old one itself
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Entity updateUser(Entity oldMember) throws SAXException, IOException, ParserConfigurationException {
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		// This is the same lookup as getUser, but an empty result returns oldMember, so the caller
		// gets an Entity back either way.
		resyltArray = searchByEntityID(MibevoSampleApplication.args ,"0", "2", "name",oldMember.getEntityType(),oldMember.getEntityID());
		if (resyltArray.size()>0)
			return resyltArray.get(0);
		else return oldMember;
	}
	
	/**
	 * this function is used to update a room. It search the server to find and return the latest information about the given room
	 * @param oldRoom : The room that needs to be updated
	 * @return The updated room, if server cannot find the old one, it returns old one itself
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Entity updateRoom(Entity oldRoom) throws SAXException, IOException, ParserConfigurationException {
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		//get all the rooms and compare them with the input
		resyltArray = searchByEntityID(MibevoSampleApplication.args,"0", "20", "name","",oldRoom.getEntityID());
		// Results are matched on extension, not on entity ID, and the first result whose extension
		// equals oldRoom's wins. Every result scanned before a match needs a non-null extension,
		// because equals is called on it.
		for (Entity entity : resyltArray) {
			if (entity.getExtension().equals(oldRoom.getExtension())){
				return entity;
			}
		}
		return oldRoom;
	}
	
	// escapes text placed inside the SOAP request
	private static String escapeXml(String text) {
		// Null is returned as null, and string concatenation in the envelope later turns it into
		// the text "null".
		if (text == null)
			return null;
		// The & is replaced first, so the ampersands added by &lt; and &gt; are not escaped a
		// second time. For example, a<b&c becomes a&lt;b&amp;c. Quotes are left alone, which is
		// enough for text inside an element.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * All arguments are placed into the Filter element as text. Only query is escaped, so start,
	 * limit, sortBy and entityType must already be XML-safe.
	 */
	private static ArrayList<Entity> search(Arguments args,String start, String limit, String sortBy, String entityType, String query) throws ParserConfigurationException, SAXException, IOException{
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		
		String portal = "https://";
		boolean shouldTryUsingSsl = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal+=urlString;
		Log.d("Search","Sending request to "+portal);
		
		String SOAPRequestXML =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				"<v1:SearchRequest>"+
				"<v1:Filter>"+ 
				 " <v1:start>"+start+"</v1:start>" +
				 " <v1:limit>"+limit+"</v1:limit>" +
				 " <v1:sortBy>"+sortBy+"</v1:sortBy>" +
				 " <v1:dir>"+"ASC"+"</v1:dir>" +
				 " <v1:EntityType>"+entityType+"</v1:EntityType>" +
				 " <v1:query>"+escapeXml(query)+"</v1:query>" +
				 "</v1:Filter>"+
				"</v1:SearchRequest>"+  
				"</soapenv:Body>"+
				"</soapenv:Envelope>";          

		HttpResponse httpResponse = null;
		HttpPost httppost = new HttpPost(portal);

		StringEntity se;
		// UTF-8 is used for the body bytes and also declared in the Content-Type header, so
		// non-ASCII queries reach the server as sent.
		se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
		// SOAP 1.1 expects the action value inside double quotes.
		httppost.setHeader("SOAPAction", "\"search\"");
		String auth = Arguments.userString + ":" + Arguments.passwordString;
		// This encodes user:password in Base64 with NO_WRAP, so the header value has no line
		// breaks. getBytes uses the platform default charset.
		auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);

		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httParams,((int) MibevoSampleApplication.listUpdateInterval - 2000));
		HttpClient httpclient = new DefaultHttpClient(httParams);
		
		httpResponse = httpclient.execute(httppost);
		// Only status 500 causes a second POST. Any other status, including other errors, goes
		// straight on to parsing.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR ){
			shouldTryUsingSsl = true;
		}


		// The retry builds a new post, entity and client with the same URL, body and headers. It
		// shuts the first client down before creating the new one.
		if (shouldTryUsingSsl){
			portal = "https://";
			portal+=urlString;
			Log.d("Search","Sending request to "+portal);
			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"search\"");
			auth = Arguments.userString + ":" + Arguments.passwordString;
			auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);

			httParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			
			httpResponse = httpclient.execute(httppost);
		}
		
		// The status is only logged here. A non-200 reply is still parsed, and a non-XML body
		// makes db.parse throw SAXException to the caller.
		StatusLine status = httpResponse.getStatusLine();
		Log.d("Search","Search status code = "+status.getStatusCode());
		Log.d("Search",httpResponse.getStatusLine().toString());
		Log.d("Search","Staus="+httpResponse.getEntity().toString());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		Document doc;
		InputStream is;
		is = httpResponse.getEntity().getContent();
		db = dbf.newDocumentBuilder();
		// The body must be read before the shutdown below, because shutting the connection manager
		// closes the connection the stream reads from.
		doc = db.parse(is);
		httpclient.getConnectionManager().shutdown();
		// An empty or fault reply gives an empty list, because entities are added only inside
		// Entity elements that carry an appshare child.
		resyltArray = CalvotraParser.getSoapValueOfSearch(doc);
		return resyltArray;

	}
	
	/**
	 * This follows the same request flow as search. The differences are a SearchByEntityIDRequest
	 * envelope that carries the escaped entityID, a fixed query of %, and the searchByEntityID
	 * SOAPAction.
	 */
	private static ArrayList<Entity> searchByEntityID(Arguments args,String start, String limit, String sortBy, String entityType, String entityID) throws SAXException, IOException, ParserConfigurationException{
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		
		String portal = "https://";
		boolean shouldTryUsingSsl = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal+=urlString;
		Log.d("Search","Sending request to "+portal);
		
		String SOAPRequestXML =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				"<v1:SearchByEntityIDRequest>"+
				" <v1:entityID>"+escapeXml(entityID)+"</v1:entityID>"+
				"<v1:Filter>"+ 
				 " <v1:start>"+start+"</v1:start>" +
				 " <v1:limit>"+limit+"</v1:limit>" +
				 " <v1:sortBy>"+sortBy+"</v1:sortBy>" +
				 " <v1:dir>"+"ASC"+"</v1:dir>" +
				 " <v1:EntityType>"+entityType+"</v1:EntityType>" +
				 " <v1:query>"+"%"+"</v1:query>" +
				 "</v1:Filter>"+
				"</v1:SearchByEntityIDRequest>"+  
				"</soapenv:Body>"+
				"</soapenv:Envelope>";          

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		Document doc;
		InputStream is;
		HttpResponse httpResponse = null;
		
		HttpPost httppost = new HttpPost(portal);

		StringEntity se;
		se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"searchByEntityID\"");
		String auth = Arguments.userString + ":" + Arguments.passwordString;
		auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);

		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		// The first response is kept in httpRes, so that the path without a retry can use it as
		// httpResponse.
		HttpResponse httpRes = null;
		
		httpRes = httpclient.execute(httppost);
		if (httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR ){
			shouldTryUsingSsl = true;
		}

		if (shouldTryUsingSsl){
			portal = "https://";
			portal+=urlString;
			Log.d("Search","Sending request to "+portal);
			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"searchByEntityID\"");
			auth = Arguments.userString + ":" + Arguments.passwordString;
			auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);

			httParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient(httParams);
			
			httpResponse = httpclient.execute(httppost);
		}else{
			httpResponse = httpRes;
		}
		
		// The body is parsed before the shutdown below. The status logging comes afterwards and
		// only reads the already received status line.
		db = dbf.newDocumentBuilder();
		is = httpResponse.getEntity().getContent();
		doc = db.parse(is);
		httpclient.getConnectionManager().shutdown();
		resyltArray = CalvotraParser.getSoapValueOfSearch(doc);
		StatusLine status = httpResponse.getStatusLine();
		Log.d("Search","Search status code = "+status.getStatusCode());
		Log.d("Search",httpResponse.getStatusLine().toString());
	    Log.d("Search","Staus="+httpResponse.getEntity().toString());
		return resyltArray;

	}
	
	/**
	 * Sends a GetEntityByEntityIDRequest with the escaped entityID and the getEntityByEntityId
	 * SOAPAction, then retries on 500 the same way as search. The reply goes through the same
	 * parser, so it yields entities only where an Entity element includes appshare.
	 */
	private static ArrayList<Entity> getLinkedEntities(Arguments args,String entityID) throws TransformerException, ClientProtocolException, IOException, ParserConfigurationException, SAXException{
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		
		String portal = "https://";
		boolean shouldTryUsingSsl = false;
		
		String urlString = String.format("%1$s/services/v1_1/MibevoPortalUserService/", Arguments.portalString);
		portal+=urlString;
		Log.d("getRoom","Sending request to "+portal);
		
		String SOAPRequestXML =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				"<v1:GetEntityByEntityIDRequest>"+
				"<v1:entityID>"+escapeXml(entityID)+"</v1:entityID>"+
				"</v1:GetEntityByEntityIDRequest>"+
				"</soapenv:Body>"+
				"</soapenv:Envelope>";          

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc;
		InputStream is ;
		DocumentBuilder db ;
		HttpResponse httpResponse = null;
		dbf.setNamespaceAware(true);
		
		HttpPost httppost = new HttpPost(portal);

		StringEntity se;
		se = new StringEntity(SOAPRequestXML, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
		httppost.setHeader("SOAPAction", "\"getEntityByEntityId\"");
		String auth = Arguments.userString + ":" + Arguments.passwordString;
		auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
		httppost.setHeader("Authorization", auth);
		httppost.setEntity(se);

		HttpParams httParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
		HttpClient httpclient = new DefaultHttpClient(httParams);
		
		httpResponse = httpclient.execute(httppost);
		
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR ){
			shouldTryUsingSsl = true;
		}

		if (shouldTryUsingSsl){
			portal = "https://";
			portal+=urlString;
			Log.d("Search","Sending request to "+portal);
			httppost = new HttpPost(portal);
			se = new StringEntity(SOAPRequestXML, "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setHeader("SOAPAction", "\"getEntityByEntityId\"");
			auth = Arguments.userString + ":" + Arguments.passwordString;
			auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httppost.setHeader("Authorization", auth);
			httppost.setEntity(se);

			httParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httParams, (int) MibevoSampleApplication.listUpdateInterval - 2000);
			httpclient = new DefaultHttpClient(httParams);
			
			httpResponse = httpclient.execute(httppost);
		}
		is = httpResponse.getEntity().getContent();
		db = dbf.newDocumentBuilder();
		doc = db.parse(is);
		// Serializes the parsed document into writer with a default Transformer. This step does
		// not change doc, which is what the parser reads.
		DOMSource domSource = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.transform(domSource, result);
		resyltArray = CalvotraParser.getSoapValueOfSearch(doc);
		return resyltArray;

	}
	
	
}
