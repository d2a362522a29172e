/*
 * Estimates whether the portal answers fast enough by timing connections to it and keeping a
 * running average in MibevoSampleApplication.packetRespondingAverageTime. isPortalReliable takes
 * one new sample on each call, but only once a portal address is known and the user is logged in,
 * and then compares the updated average with the connection timeout.
 */
package com.calvotra.data;

import com.calvotra.activities.LoginActivity;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the portal's response time to judge whether it is reliable
 */
public class NetworkCheck {

	/**
	 * Shared across calls; each sample opens a new connection and disconnects it.
	 */
	private static HttpURLConnection conn;

	public static boolean isPortalReliable() {
		boolean flag = true;
		if(LoginActivity.portal != null && MibevoSampleApplication.loggedIn){
			
			setPacketRespondingTime();
			// The portal counts as reliable only while the average stays at least 100 ms under the
			// timeout: with a 5000 ms timeout, an average of 4901 ms reports false.
			if(MibevoSampleApplication.packetRespondingAverageTime > MibevoSampleApplication.connectionTimeout - 100){
				flag = false;
				
			}	
		}
		return flag;
	}
	
	   
	private static void setPacketRespondingTime() {
		URL url;
		try {
			url = new URL(LoginActivity.portal);
			// Timing runs from just before the connection is opened until connect() returns; no
			// reply is read.
			long startTime = System.currentTimeMillis();
			
			conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(MibevoSampleApplication.connectionTimeout);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            
            long endTime = System.currentTimeMillis();
            conn.disconnect();
            MibevoSampleApplication.packetRespondingAverageTime = calculateAverage(MibevoSampleApplication.packetRespondingAverageTime, endTime - startTime);
			
		} catch (Exception e) {
			// A failed connection counts as a full timeout
			MibevoSampleApplication.packetRespondingAverageTime = calculateAverage(MibevoSampleApplication.packetRespondingAverageTime, MibevoSampleApplication.connectionTimeout);
		}
		  	     			
	}
	
	private static long calculateAverage(long average, long newData){
		// Weights the old average 4 to 1 against the new sample, with integer division: an average
		// of 500 and a sample of 1000 give 600.
		return (4*average + newData)/5;
	}
	
	
	
}
