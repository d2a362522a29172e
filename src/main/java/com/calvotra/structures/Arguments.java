/*
 * The constructor copies portal, user, password and context into static fields. Each new instance
 * therefore replaces the values every reader sees, and the object itself holds no state.
 */
package com.calvotra.structures;

import android.content.Context;

public class Arguments {
	
	public static Context context=null;
	public static String portalString = "";
	public static String userString = "";
	public static String passwordString="";
	
	public Arguments(String portal, String user, String password, Context context) {
		
		Arguments.portalString = portal;
		Arguments.userString = user;
		Arguments.passwordString = password;
		Arguments.context = context;
	}
}
