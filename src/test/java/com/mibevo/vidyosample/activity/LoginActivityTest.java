package com.mibevo.vidyosample.activity;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	static LoginActivity vipLogin(String user, String password) {
		Stands.portal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Stands.type(login, R.id.serverAdress, "http://conference-server.example");
		Stands.type(login, R.id.username, user);
		Stands.type(login, R.id.password, password);
		Stands.click(login, R.id.viplogin_btn);
		return login;
	}

	@Test
	public void vipLoginReachesTheLobby() {
		vipLogin("alice", "alice2024");

		Stands.waitForStart(MainActivity.class);
	}
}
