/*
 * Drives the settings screen, reached from the sign-in options menu, and checks that choices
 * persist. Checkbox states and camera dialog choices survive leaving the screen and opening it
 * again, and web proxy entries become JVM system properties once back is pressed. Each test
 * reloads the portal, builds the sign-in screen and then opens settings from the intent the app
 * starts.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvotra.views.MyIcsSpinner;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Settings, chosen from the sign-in screen's options menu. */
	private static SettingsActivity settings() {
		Stands.portal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((MyIcsSpinner) login.findViewById(R.id.options_spinner)).setSelection(2);
		// Selecting index 2 must start SettingsActivity: open waits for that intent and builds the
		// screen from it, so any other outcome fails by timeout.
		return Stands.open(SettingsActivity.class);
	}

	/**
	 * Returns the newest dialog, which is the one this click opened only if the click shows a
	 * dialog; otherwise it is an older one.
	 */
	private static Dialog tap(Activity screen, int row) {
		Stands.click(screen, row);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void checkboxesAreSavedOnBackAndShownAgain() {
		SettingsActivity settings = settings();
		int[] boxes = { R.id.enable_camera, R.id.enable_microphone, R.id.enable_speaker, R.id.background_activity,
				R.id.ech_cancellation, R.id.video_proxy, R.id.os_proxy_settings };
		// Defaults are matched to boxes by index: the first five start checked and the two proxy
		// boxes start unchecked. Clicking each one flips it, so after reopening every box must
		// show the opposite value.
		boolean[] fresh = { true, true, true, true, true, false, false };
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(fresh[i], ((CheckBox) settings.findViewById(boxes[i])).isChecked());
			Stands.click(settings, boxes[i]);
		}

		// Back is where the choices are expected to be stored, so the second screen has to read
		// the flipped values rather than the defaults.
		settings.onBackPressed();

		assertTrue(settings.isFinishing());
		// A fresh instance built without the menu's intent, so it can only show what was stored.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < boxes.length; i++)
			assertEquals(!fresh[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
	}

	@Test
	public void webProxyFieldsSetTheProxy() {
		SettingsActivity settings = settings();
		// Switching to the web proxy tab shows its container and hides the conference one.
		Stands.click(settings, R.id.txt_web_proxy_settings);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.web_proxy_settings_container).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.conference_settings_container).getVisibility());
		int[] rows = { R.id.manual_proxy_host_txt, R.id.manual_proxy_port_txt, R.id.manual_proxy_username_txt,
				R.id.manual_proxy_password_txt };
		String[] values = { "proxy.example", "3128", "carol", "secret" };
		for (int i = 0; i < rows.length; i++) {
			// Each row opens an input dialog, and the value is confirmed with its positive button,
			// the same path a user's entry takes.
			Dialog input = tap(settings, rows[i]);
			((EditText) input.findViewById(R.id.txt_input)).setText(values[i]);
			input.findViewById(R.id.positive_button).performClick();
		}
		// Toggles the OS proxy box, which starts unchecked, before leaving the screen.
		Stands.click(settings, R.id.os_proxy_settings);

		settings.onBackPressed();

		// After back, the four entries must appear as the standard http proxy system properties,
		// with the port kept as a string.
		assertEquals("proxy.example", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
		assertEquals("carol", System.getProperty("http.proxyUser"));
		assertEquals("secret", System.getProperty("http.proxyPassword"));
	}

	@Test
	public void cameraDialogsSaveAndShowTheChoice() {
		SettingsActivity settings = settings();
		// Makes one choice in each camera dialog: left for the front camera's direction and
		// flipped for the rear camera's rotation.
		tap(settings, R.id.front_camera_direction_txt).findViewById(R.id.btn_dialog_settings_left).performClick();
		tap(settings, R.id.rear_camera_rotation_txt).findViewById(R.id.btn_dialog_settings_flipped).performClick();

		// Reopening each dialog must give the saved button the selected background, checked
		// through the drawable resource it was created from.
		assertEquals(R.drawable.setting_dialog_btn_selected_bcg, shadowOf(tap(settings, R.id.front_camera_direction_txt)
				.findViewById(R.id.btn_dialog_settings_left).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.setting_dialog_btn_selected_bcg, shadowOf(tap(settings, R.id.rear_camera_rotation_txt)
				.findViewById(R.id.btn_dialog_settings_flipped).getBackground()).getCreatedFromResId());
	}
}
