/*
 * Lets the user search portal members by name and invite the tapped one into the conference they
 * are in. The search button starts SearchTask, whose result replaces both members and the list
 * adapter. A tap starts InviteTask, which first asks the portal for the current conference ID and
 * then sends the invitation. Both tasks post SOAP envelopes through soap, which uses the portal
 * address and login stored in ACache, and both read reply fields with value.
 */
package com.mibevo.vidyosample.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.adapter.GetSearchMemberListviewAdapter;
import com.mibevo.vidyosample.entities.SearchMemberList;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** 呼叫成员：在门户里搜索成员，点一个就邀请他加入当前会议 */
public class InvitedToCallActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText search_member_edit;
	private ListView search_member_list;
	/**
	 * Kept in step with the adapter by onPostExecute, so a list position indexes the member that
	 * onItemClick invites.
	 */
	private List<SearchMemberList> members = new ArrayList<SearchMemberList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.addConferenceActivity(this);
		setContentView(R.layout.activity_invited_to_call);
		search_member_edit = (EditText) findViewById(R.id.search_member_edit);
		search_member_list = (ListView) findViewById(R.id.search_member_list);
		search_member_list.setOnItemClickListener(this);
		findViewById(R.id.search_member_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click starts its own task, and whichever task finishes last sets the list.
		new SearchTask().execute(search_member_edit.getText().toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new InviteTask().execute(members.get(position).getEntityID());
	}

	/** 按名字搜索成员 */
	private class SearchTask extends AsyncTask<String, Integer, List<SearchMemberList>> {
		@Override
		protected List<SearchMemberList> doInBackground(String... params) {
			List<SearchMemberList> list = new ArrayList<SearchMemberList>();
			try {
				// Asks for at most 20 Member entities from offset 0; the query is HTML-escaped, so
				// characters such as < or & in the typed name cannot break the XML body.
				NodeList entities = soap("search", "<v1:SearchRequest><v1:Filter><v1:start>0</v1:start><v1:limit>20</v1:limit>"
						+ "<v1:EntityType>Member</v1:EntityType><v1:query>" + TextUtils.htmlEncode(params[0])
						+ "</v1:query></v1:Filter></v1:SearchRequest>").getElementsByTagNameNS("*", "Entity");
				// Entity elements are matched by local name in any namespace, and value matches
				// the fields the same way.
				for (int i = 0; i < entities.getLength(); i++) {
					Element entity = (Element) entities.item(i);
					SearchMemberList member = new SearchMemberList();
					member.setEntityID(value(entity, "entityID"));
					member.setDisplayName(value(entity, "displayName"));
					member.setMemberStatus(value(entity, "MemberStatus"));
					list.add(member);
				}
			} catch (Exception e) {
				// A network, HTTP or parsing failure leaves list with the members read so far,
				// which may be none, so the screen shows fewer rows or none.
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SearchMemberList> list) {
			// members and the adapter are swapped together on the UI thread, which keeps positions
			// aligned.
			members = list;
			search_member_list.setAdapter(new GetSearchMemberListviewAdapter(InvitedToCallActivity.this, list));
		}
	}

	/** 邀请成员加入自己当前所在的会议 */
	private class InviteTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The invite needs the caller's current conference ID, so that ID is fetched first
				// and the two requests run in this order.
				String conferenceID = value(soap("getConferenceID", "<v1:GetConferenceIDRequest/>")
						.getDocumentElement(), "conferenceID");
				soap("inviteToConference", "<v1:InviteToConferenceRequest><v1:conferenceID>" + conferenceID
						+ "</v1:conferenceID><v1:entityID>" + params[0] + "</v1:entityID></v1:InviteToConferenceRequest>");
				// Reaching here means both replies had status 200; the body of the invite reply is
				// not examined.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a non-200 status from soap or a missing conferenceID
				// element, becomes false and shows the failure toast.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			Toast.makeText(InvitedToCallActivity.this, ok ? "邀请已发送！" : "邀请失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 以登录用户的身份向用户服务发送 SOAP 请求；应答不是 200 时抛出异常 */
	private Document soap(String action, String body) throws Exception {
		ACache mCache = ACache.get(this);
		// The service path is appended directly, so the cached MibevoPortal value must end with a
		// slash.
		HttpPost httppost = new HttpPost(mCache.getAsString("MibevoPortal") + "services/v1_1/MibevoPortalUserService/");
		StringEntity se = new StringEntity("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\"><soapenv:Header/><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>", "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
		// Wraps the action in double quotes, so the action search gives the header value "search"
		// with the quotes included.
		httppost.setHeader("SOAPAction", "\"" + action + "\"");
		// Basic auth built from the cached login name and password joined by a colon,
		// base64-encoded on one line.
		httppost.setHeader("Authorization", "Basic " + Base64.encodeToString((mCache.getAsString("MibevoLoginName")
				+ ":" + mCache.getAsString("MibevoLoginPwd")).getBytes(), Base64.NO_WRAP));
		httppost.setEntity(se);
		HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
		// Any status other than 200 becomes an IOException, which the calling task catches.
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			throw new IOException(httpResponse.getStatusLine().toString());
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Lets getElementsByTagNameNS match elements by local name whatever prefix the reply uses.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(httpResponse.getEntity().getContent());
	}

	private static String value(Element element, String name) {
		// Takes the first descendant with that local name; when there is none, item(0) is null,
		// getTextContent throws, and the calling task fails.
		return element.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}
}
