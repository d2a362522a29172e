/*
 * Declares a Parcelable holder of ten private string fields with no accessors, whose
 * describeContents returns 0 to report no file descriptors in its contents.
 */
package com.mibevo.vidyosample.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleConference implements Parcelable {

	private String UserId;
	private String Duration;
	private String No;
	private String Title;
	private String Password;
	private String Description;
	private String Endpoints;
	private String StartDate;
	private String LicMax;
	private String id;

	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
