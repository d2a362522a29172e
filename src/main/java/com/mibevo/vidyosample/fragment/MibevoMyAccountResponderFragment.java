/*
 * Sends a myAccount SOAP request when created; when the reply arrives, it parses it and passes the
 * first entityID found to the host activity as a MibevoResponse. The host must implement
 * OnMibevoMyAccountUpdatedListener, and the fragment must be created with newInstance so that
 * mibevoInfo is set before onCreate reads it.
 */
package com.mibevo.vidyosample.fragment;

import android.os.Bundle;

import com.mibevo.vidyosample.entities.MibevoInfo;
import com.mibevo.vidyosample.entities.MibevoResponse;
import com.mibevo.vidyosample.service.SoapClientService;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/** 取自己的账户（myAccount），把其 entityID 交给所在的 Activity */
public class MibevoMyAccountResponderFragment extends SoapClientResponderFragment {
	private MibevoInfo mibevoInfo;

	public interface OnMibevoMyAccountUpdatedListener {
		void onMibevoMyAccountUpdated(MibevoResponse response);
	}

	public static MibevoMyAccountResponderFragment newInstance(MibevoInfo mibevoInfo) {
		MibevoMyAccountResponderFragment fragment = new MibevoMyAccountResponderFragment();
		fragment.mibevoInfo = mibevoInfo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestData(mibevoInfo.getPortal() + "services/v1_1/MibevoPortalUserService/", "\"myAccount\"",
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.mibevo.com/user/v1_1\">"
						+ "<soapenv:Header/><soapenv:Body><v1:MyAccountRequest/></soapenv:Body></soapenv:Envelope>",
				mibevoInfo.getAuthorization(), SoapClientService.POST, null);
	}

	@Override
	public void onRestClientResult(int resultCode, String result) {
		// The status code is not checked, so any reply with an entityID element counts. If parsing
		// fails, if the element is missing (item(0) is null), or if the activity is not a
		// listener, the exception is printed and the listener is not called.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace-aware parsing lets the wildcard lookup find entityID under whatever prefix
			// the reply uses.
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(result)));
			String entityID = doc.getElementsByTagNameNS("*", "entityID").item(0).getTextContent();
			((OnMibevoMyAccountUpdatedListener) getActivity()).onMibevoMyAccountUpdated(new MibevoResponse(entityID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
