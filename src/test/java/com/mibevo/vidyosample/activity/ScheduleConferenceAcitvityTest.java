/*
 * Drives the scheduling screen opened from the lobby menu. Each save with a missing or wrong field
 * must raise its own toast at once, in this order: time, subject, description, attendee count,
 * then the 50 limit. A complete form must be saved and then appear under my conferences. A second
 * test rejects an invitation after the screen has been paused and resumed.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class ScheduleConferenceAcitvityTest {

	private static void save(ScheduleConferenceAcitvity screen, String toast) {
		// The toast is read straight after the click, so each field check must fail without any
		// round trip to the server.
		Stands.click(screen, R.id.save_icon);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void schedulingChecksItsFieldsAndTheConferenceThenAppearsInMyConferences() {
		MainActivityTest.menu(MainActivityTest.lobby(), R.id.leftmenu_item03Layout);
		ScheduleConferenceAcitvity screen = Stands.open(ScheduleConferenceAcitvity.class);
		// The screen counts as ready once its number field reads 8002.
		Stands.waitFor(() -> "8002".equals(((TextView) screen.findViewById(R.id.schedule_metting_no)).getText().toString()));

		save(screen, "请选择正确的时间");
		Stands.click(screen, R.id.selectTime_stops);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// A date one day ahead is set in the picker and confirmed. Idling the main looper lets
		// that choice reach the screen before the next save.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		save(screen, "请输入会议主题");
		Stands.type(screen, R.id.theme_con, "Design Review");
		save(screen, "请输入会议描述");
		Stands.type(screen, R.id.describe_con, "New screens");
		save(screen, "请输入参会人数");
		// 51 must be refused with the limit toast, and 5 then passes.
		Stands.type(screen, R.id.conference_member_num_edit, "51");
		save(screen, "参会人数不能超过50人");
		Stands.type(screen, R.id.conference_member_num_edit, "5");
		Stands.click(screen, R.id.save_icon);

		// The successful save is awaited by its toast. The dialog's my-conference button then
		// opens the list, whose all page must contain the new subject.
		Stands.waitFor(() -> "预约会议成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_myconference_btn).performClick();
		MyConferenceListActivity list = MyConferenceListActivityTest.loaded(Stands.open(MyConferenceListActivity.class));
		assertTrue(MyConferenceListActivityTest.titles(MyConferenceListActivityTest.allPage(list)).contains("Design Review"));
	}

	@Test
	public void invitationRejectedAfterAPauseClosesItsDialog() {
		Portal portal = Stands.portal();
		ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<ScheduleConferenceAcitvity> screen = MainActivityTest.fromMenu(R.id.leftmenu_item03Layout, ScheduleConferenceAcitvity.class);

		Stands.soap("bob:bobpassword", MainActivityTest.invitation(portal));
		Stands.waitFor(() -> ScheduleConferenceAcitvity.player != null);
		// The player is made device-like before the pause, so the cancel after resume must cope
		// with it as on a device.
		MainActivityTest.asOnADevice(ScheduleConferenceAcitvity.player);
		Dialog dialog = ShadowDialog.getLatestDialog();
		screen.pause().resume();
		dialog.findViewById(R.id.dialogclear_btn_cancles).performClick();
		assertFalse(dialog.isShowing());
	}
}
