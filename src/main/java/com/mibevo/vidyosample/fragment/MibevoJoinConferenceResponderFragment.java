/*
 * Sends one JoinConference SOAP request when created, through requestData, and reports the outcome
 * from onRestClientResult to the host activity, which must implement
 * OnMibevoJoinConferenceUpdatedListener. Create it with newInstance, because mibevoInfo and eid
 * are plain fields set there and onCreate reads both.
 */
package com.mibevo.vidyosample.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibevo.vidyosample.entities.MibevoInfo;
import com.mibevo.vidyosample.service.SoapClientService;

/** 加入 entityID 为 eid 的会议（JoinConference），把结果告诉所在的 Activity */
public class MibevoJoinConferenceResponderFragment extends SoapClientResponderFragment {
	private MibevoInfo mibevoInfo;
	private String eid;

	public interface OnMibevoJoinConferenceUpdatedListener {
		void onMibevoJoinConferenceUpdated();

		void onMibevoJoinConferenceError(int statusCode, String statusMsg);
	}

	public static MibevoJoinConferenceResponderFragment newInstance(MibevoInfo mibevoInfo, String eid) {
		MibevoJoinConferenceResponderFragment fragment = new MibevoJoinConferenceResponderFragment();
		fragment.mibevoInfo = mibevoInfo;
		fragment.eid = eid;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entity ID is HTML-escaped into the conferenceID element, and PIN is sent empty.
		requestData(mibevoInfo.getPortal() + "services/v1_1/MibevoPortalUserService/", "\"JoinConference\"",
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://portal.mibevo.com/user/v1_1\">"
						+ "<soapenv:Header/><soapenv:Body><ns1:JoinConferenceRequest><ns1:conferenceID>"
						+ TextUtils.htmlEncode(eid) + "</ns1:conferenceID><ns1:PIN></ns1:PIN></ns1:JoinConferenceRequest></soapenv:Body></soapenv:Envelope>",
				mibevoInfo.getAuthorization(), SoapClientService.POST, null);
	}

	@Override
	public void onRestClientResult(int resultCode, String result) {
		// The cast throws ClassCastException when the host activity does not implement the
		// listener.
		OnMibevoJoinConferenceUpdatedListener listener = (OnMibevoJoinConferenceUpdatedListener) getActivity();
		// Only status 200 counts as joined; any other code goes to the error callback together
		// with result.
		if (resultCode == 200) {
			listener.onMibevoJoinConferenceUpdated();
		} else {
			listener.onMibevoJoinConferenceError(resultCode, result);
		}
	}
}
