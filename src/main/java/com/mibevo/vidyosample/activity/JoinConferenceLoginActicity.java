/*
 * Collects a portal address, meeting number, display name and optional PIN, resolves them to a
 * room key over HTTP and opens JoinConferenceActivity. The join button's listener checks the
 * fields, saves the portal address in SharedPreferences and starts MeetingTask. Its background
 * thread fetches a portal address, searches that portal's user service by SOAP for the meeting's
 * entityID, then asks the admin service for that room's roomURL. Results come back through the
 * EntityID and roomURL fields, which onPostExecute reads to choose an error toast. Leaving by the
 * top bar or the back key clears the login status and returns to LoadingActivity.
 */
package com.mibevo.vidyosample.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.HttpUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JoinConferenceLoginActicity extends Activity {
	private static final String TAG = "JoinMetLoginActicity";
	private Context context = this;
	private ImageView back;
	private EditText metNum, metPwd,metName,serverAddress;
	private Button joinBtn;
	private String result;
	private String metNum_val, metPwd_val,metName_val, time_gmt,protal_val="",server_val;
	public String host;
	public String key;
	public String username;
	public String pin;
	/**
	 * Static and assigned in onCreate only when the Application object is an ApplicationJni.
	 */
	static ApplicationJni app;
	private String roomURL;
	private Handler mHandler=null;
	RelativeLayout meet_list_top;
	public static final int joinconference_status_out = 1;
	public static final int joinconference_isSuccess = 2;
	public static final int joinconference_start = 3;
	static Handler message_handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_joinmeeting);
		Configure.addActivity(JoinConferenceLoginActicity.this);
		Application application = getApplication();
		// The JNI layer is initialised each time this screen is created, before any view is built.
		if (application instanceof ApplicationJni) {
			System.out.println("1");
			app = (ApplicationJni) application;
			app.LmiAndroidJniInitialize();
		}
		createView();
		// Records this screen as the current one; on a later launch without a link,
		// LoadingActivity reads this status, clears it and reopens this screen.
		ApplicationJni.setLogin_status("JoinConferenceLoginActicity");
		joinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(Configure.checkNet(JoinConferenceLoginActicity.this)){
					server_val=serverAddress.getText().toString();
					metNum_val=metNum.getText().toString();
					metPwd_val=metPwd.getText().toString();
					metName_val=metName.getText().toString();
					//导入sharedpreferences 为key 不放password
					SharedPreferences sp= getSharedPreferences("login_serverAddress_sp",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit=sp.edit();
					// Saved before the checks below, so whatever is typed, even an empty string,
					// becomes the next default.
					edit.putString("login_serverAddress_sp", server_val).commit();
					// Checks run in the order portal, number, name, and only the first empty field
					// is reported; the password is optional and is passed on as the PIN.
					if(serverAddress.getText().toString().equals("")||serverAddress.getText().toString()==null){
						Toast.makeText(JoinConferenceLoginActicity.this, "会议门户必填！", Toast.LENGTH_SHORT).show();
					}else if(metNum.getText().toString().equals("")||metNum.getText().toString()==null){
						Toast.makeText(JoinConferenceLoginActicity.this, "会议号必填！", Toast.LENGTH_SHORT).show();
					}else if(metName.getText().toString().equals("")||metName.getText().toString()==null){
						Toast.makeText(JoinConferenceLoginActicity.this, "会议姓名必填！", Toast.LENGTH_SHORT).show();
					}else{
						MeetingTask meetingTask_ref=new MeetingTask(JoinConferenceLoginActicity.this);
						System.out.println("+=========metNum_val==="+metNum_val);
						// Parameter order matters: index 0 is read as the portal address, 1 the
						// meeting number, 2 the name, 3 the PIN, and 4 and 5 the Basic-auth user
						// and password for both SOAP calls.
						meetingTask_ref.execute(server_val, metNum_val,
								metName_val,metPwd_val ,"PORTAL_ADMIN_USER","PORTAL_ADMIN_PASSWORD");

					}
				}else{
					Configure.showDialog(JoinConferenceLoginActicity.this, "您的网络没连接好，请检查后重试！");
				}
			}
		});

	}

	private void createView() {
		meet_list_top = (RelativeLayout) findViewById(R.id.meet_list_top);
		serverAddress = (EditText) findViewById(R.id.metAddress);
		metNum = (EditText) findViewById(R.id.metNum);
		metPwd = (EditText) findViewById(R.id.metPwd);
		metName = (EditText) findViewById(R.id.metName);
		joinBtn = (Button) findViewById(R.id.joinMetBtn);
		//EditText 默认显示key
		if(getIntent().getStringExtra("email_no")!=null|| !"".equals(getIntent().getStringExtra("email_no"))){
			metNum.setText(getIntent().getStringExtra("email_no"));
		}
		// The address saved on the last join attempt becomes the default.
		SharedPreferences sp= getSharedPreferences("login_serverAddress_sp", Context.MODE_PRIVATE);
		String str=sp.getString("login_serverAddress_sp", "");
		if(str!=null || !str.equals("")){
			serverAddress.setText(""+str);
		}
		// A portal from the link's "email_portor" extra replaces the saved address; the inner
		// check puts the saved address back when that extra is absent or empty.
		if(getIntent().getStringExtra("email_portor")!=null|| !"".equals(getIntent().getStringExtra("email_portor"))){
			serverAddress.setText(getIntent().getStringExtra("email_portor"));
			if(getIntent().getStringExtra("email_portor")==null|| "".equals(getIntent().getStringExtra("email_portor"))){
			 SharedPreferences sp2= getSharedPreferences("login_serverAddress_sp", Context.MODE_PRIVATE);
			 String str2=sp2.getString("login_serverAddress_sp", "");
			 serverAddress.setText(""+str2);
			}
		}
		meet_list_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the status first means LoadingActivity, started without a link, matches
				// none of its branches and stays on its two buttons instead of sending the user
				// back here.
				ApplicationJni.setLogin_status("");
				Intent intent =new Intent();
				intent.setClass(context, LoadingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the top bar and consumes the key; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApplicationJni.setLogin_status("");
			Intent intent =new Intent();
			intent.setClass(context, LoadingActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs the lookup chain off the UI thread; its String result is the raw reply of the first
	 * portal lookup, not the room key.
	 */
	public class MeetingTask extends AsyncTask<String, Integer, String> {

		String EntityID="";
		String getPortal="";
		ProgressDialog pdialog;

		public MeetingTask(Context context) {
			// The constructor runs on the UI thread inside the click listener, so it can relabel
			// the button; onPostExecute restores the label.
			joinBtn.setText("正在加入会议中...");
		}


		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
				// The GMT time string from HttpUtil goes into the lookup URL built for the entered
				// address.
				String time_gmt = HttpUtil.getStringContent_getgmt();
				String url_login = HttpUtil.getUrl(params[0], "getMibevoPortal",time_gmt);
				Log.d("url_login==", url_login);
				//访问属于默认节点的门户
				if(params[0].equals("http://portal.example")){
					getPortal = HttpUtil.httpGetResquest(url_login);
					if(!getPortal.equals("ERROR")&&!getPortal.equals("")){
						get_conference_portal(params);
					}
				}else{
					//先根据 电子邮箱的编号 在主节点默认的门户里找门户地址
					getPortal=HttpUtil.httpGetResquest(url_login);
					System.out.println("========getPortal===="+getPortal);
					if(getPortal.equals("ERROR")||getPortal.equals("")){
						return getPortal;
					}else{
						get_conference_portal(params);
					}
				}
			return getPortal;
		}

		private void get_conference_portal(String... params) {
			// Caches the looked-up portal in ACache before the SOAP calls, then passes the task
			// parameters on to getEntityID, whose last argument is the address the user typed.
			ACache mache= ACache.get(JoinConferenceLoginActicity.this);
			mache.put("MibevoPortal", getPortal);
			getEntityID(getPortal, params[1], params[2], params[3], params[4], params[5],params[0]);
		}
		/**
		 *
		 * @param getPortal     门户地址
		 * @param meetingNo      会议号或显示名字，
		 * @param userName       用户名字（参会人）
		 * @param pin         PIN码为数字
		 * @param adminUser     门户管理的用户
		 * @param adminPassword 门户管理的密码
		 * @param serverUrl 当前登陆的地址
		 *
		 * @return 未查到 entityID 时返回该值，否则返回 null
		 */
		private String getEntityID(String getPortal,String meetingNo , String userName,
				String pin, String adminUser, String adminPassword,String serverUrl) {
			Log.i(TAG, "doInBackground Begin");

			// The portal reply is placed directly before "services/v1_1/", so it must already end
			// with '/' to give a valid path.
			String urlString = String.format("%1$sservices/v1_1/MibevoPortalUserService/",getPortal);
			System.out.println("+========urlString============"+urlString);
			Log.d(TAG, "Sending request to " + urlString);

			// 发送请求数据
			String SOAPRequestXML = String
					.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\">\n"
							+ "<env:Body><ns1:SearchRequest>"
							+ "<ns1:Filter><ns1:query>%1$s</ns1:query></ns1:Filter>"
							+ "</ns1:SearchRequest></env:Body></env:Envelope>",
							meetingNo);
			Log.d(TAG, "SOAP Request = " + SOAPRequestXML);
			System.out.println("+=====SOAPRequestXML========"+SOAPRequestXML);
			String msgLength = String.format("%1$d", SOAPRequestXML.length());
			Log.d(TAG, "SOAPRequestXML.length() = " + msgLength);
			// 发送请求数据结束
			try {
				// The search request filters the portal's users by the meeting number; a match
				// yields an entityID element in the reply.
				HttpPost httppost = new HttpPost(urlString);
				// 注意，这里使用UTF - 8编码
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"getRooms\"");
				// Basic 认证，用户名和密码经 base64 编码
				String auth = "Basic "
						+ Base64.encodeToString((adminUser + ":" + adminPassword)
								.getBytes(), Base64.NO_WRAP);
				// NO_WRAP stops Base64 from appending a line break, which would corrupt the
				// Authorization header value.
				httppost.setHeader("Authorization", auth);

				httppost.setEntity(se);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				Log.d(TAG, httpResponse.getStatusLine().toString());
				Log.d(TAG, "EntityID=" + httpResponse.getEntity().toString());

				// 开始解析服务器返回数据
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Needed because getSoapValue matches with the "*" namespace wildcard; without
				// namespace awareness, parsed elements have no local name and
				// getElementsByTagNameNS would match nothing.
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = null;
				// 返回得到的数据，XML格式
				InputStream is = httpResponse.getEntity().getContent();
				// 将XML数据加载到Document
				InputSource inputSource = new InputSource();
				doc = db.parse(is);
				// The connection manager is shut down only after parse has consumed the whole
				// response stream.
				httpclient.getConnectionManager().shutdown();
				// End XML Parsing
				EntityID = getSoapValue(doc, "entityID");
				// 得到解析后的数据
				Log.d(TAG, "EntityID = " + getSoapValue(doc, "entityID"));
				Log.d(TAG, "OwnerID = " + getSoapValue(doc, "ownerID"));
				Log.d(TAG, "DisplayName = " + getSoapValue(doc, "displayName"));
				Log.d(TAG, "extension = " + getSoapValue(doc, "extension"));
			} catch (Exception e) {
				// Any network, HTTP or XML error is printed and swallowed; EntityID keeps what it
				// held, empty for a new task, so no room lookup follows.
				e.printStackTrace();
			}
			System.out.println("+============params[0]================="+getPortal);
			System.out.println("+============params[0]================="+meetingNo);
			System.out.println("+============params[0]================="+userName);
			System.out.println("+============params[0]================="+adminUser);
			System.out.println("+============params[0]================="+EntityID);
			// These cache entries are written whether or not the search found an entityID.
			ACache mache= ACache.get(JoinConferenceLoginActicity.this);
			mache.put("guest_portal", "http://guest.example/conference/flash/mail.html?no=");
			mache.put("guest_conference_no", meetingNo);
			mache.put("username", userName);
			// get_conference_portal ignores this return value; success shows only as the started
			// activity and the roomURL field.
			if (EntityID == null || EntityID.equals("")) {
				return EntityID;
			}else{
				JoinConference(getPortal,meetingNo,userName,pin,adminUser,adminPassword,EntityID);
				Log.i(TAG, "doInBackground End");
				return null;
			}
		}

		/**
		 * Asks the admin service for the room with the given entityID; on a non-empty roomURL it
		 * starts JoinConferenceActivity with the key taken from that URL and finishes this screen.
		 */
		private void JoinConference(String portalUrl, String meetingNo,
				String userName, String pin, String adminUser,String adminPassword, String entityID) {
			String urlString = String.format(
					"%1$sservices/v1_1/MibevoPortalAdminService/", portalUrl);
			Log.d(TAG, "Sending request to " + urlString);
			String SOAPRequestXML = String
					.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/admin/v1_1\">\n"
							+ "<env:Body><ns1:GetRoomRequest>"
							+ "<ns1:roomID>%1$s</ns1:roomID>"
							+ "</ns1:GetRoomRequest></env:Body></env:Envelope>",
							entityID);
			try {
				HttpPost httppost = new HttpPost(urlString);
				// 注意，这里使用UTF - 8编码
				StringEntity se = new StringEntity(SOAPRequestXML, "UTF-8");
				se.setContentType("text/xml");
				httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httppost.setHeader("SOAPAction", "\"getRoom\"");
				String auth = "Basic "
						+ Base64.encodeToString((adminUser + ":" + adminPassword)
								.getBytes(), Base64.NO_WRAP);
				httppost.setHeader("Authorization", auth);
				httppost.setEntity(se);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httppost);
				Log.d(TAG, httpResponse.getStatusLine().toString());
				Log.d(TAG, "EntityID=" + httpResponse.getEntity().toString());
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = null;
				InputStream is = httpResponse.getEntity().getContent();

				InputSource inputSource = new InputSource();
				doc = db.parse(is);
				httpclient.getConnectionManager().shutdown();
				// roomURL is a field of the outer activity, so onPostExecute can read it after the
				// task ends; AsyncTask makes background writes visible there.
				roomURL = getSoapValue(doc, "roomURL");
				if (doc == null || roomURL == null || roomURL.equals("")) {

				} else {
					Log.d(TAG, "roomURL = " + getSoapValue(doc, "roomURL"));
					String a[] = roomURL.split("f");
					Log.d(TAG, "a[0]===" + a[0]);
					// The key is everything after the first '=': a roomURL ending in "?key=AbC12"
					// gives "AbC12"; with no '=', indexOf returns -1 and the whole URL is used.
					String newStr = roomURL.substring(
							roomURL.indexOf("=") + 1, roomURL.length());
					Log.d(TAG, "newStr" + newStr);

					Intent intent = new Intent(JoinConferenceLoginActicity.this,
							JoinConferenceActivity.class);
					Bundle bundle = new Bundle();
					// The portal address goes on as the host, with port fixed at 80 and useHttp
					// set to true.
					bundle.putString("host", portalUrl+"");
					bundle.putInt("port", 80);
					bundle.putString("key", newStr);
					bundle.putString("username", userName);
					bundle.putString("pin", pin);
					bundle.putBoolean("useHttp", true);
					intent.putExtra("intentKey", "loginConference");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String str_result) {
			System.out.println("+======str_result===="+str_result);
			System.out.println("+======EntityID===="+EntityID);
			// str_result is the portal lookup reply, so an empty or "ERROR" reply is reported as a
			// bad portal address; otherwise an empty roomURL means the search or the room lookup
			// failed.
			if ("".equals(str_result)|| str_result == null || str_result.equals("")||str_result.equals("ERROR")||str_result=="ERROR") {
				Toast.makeText(JoinConferenceLoginActicity.this, "门户地址有误!",
						Toast.LENGTH_LONG).show();
			} else {
				if (roomURL == null || roomURL.equals("")) {
					Toast.makeText(JoinConferenceLoginActicity.this, "开启会议失败!",
							Toast.LENGTH_LONG).show();
				} else {
					// Reached only when roomURL is non-empty.
					if(EntityID==null||EntityID.equals("")||EntityID.equals("null")){
						Toast.makeText(JoinConferenceLoginActicity.this, "用户名或密码不正确!",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			// Restores the label set in the constructor, whatever the outcome.
			joinBtn.setText("加入会议");
		}


	}
	// 取第一个匹配元素的首个子节点的值
	public String getSoapValue(Document doc, String searchKey) {
		// Matches on local name in any namespace and returns null when no element matches or the
		// first match has no children; for <ns1:entityID>42</ns1:entityID> the first child is a
		// text node, giving "42", while an element child would give null.
		NodeList nodeList = doc.getElementsByTagNameNS("*", searchKey);

		String value = null;
		if (nodeList.getLength() > 0) {

			Element firstElement = (Element) nodeList.item(0);

			NodeList firstElementList = firstElement.getChildNodes();

			Node ref = firstElementList.item(0);

			value = ref == null ? null : ref.getNodeValue();
		}

		// 返回解析后的值
		return value;
	}
}
