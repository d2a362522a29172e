/*
 * Tests the my-conferences screen reached from the lobby's menu. It covers its today, all and past
 * lists, deleting ticked conferences at the portal, and invitations arriving while the screen is
 * open. loaded treats an adapter on the today list as the sign the list has arrived. allPage
 * switches tab and waits for rows, and titles reads each item through the adapter. earlier puts a
 * 2025 conference ahead of the seed's one, so the lists differ by day.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;
import com.mibevo.vidyosample.entities.GetConferenceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class MyConferenceListActivityTest {

	/** My conferences, opened from the lobby's menu, once its list has come. */
	static MyConferenceListActivity myConferences(MainActivity lobby) {
		MainActivityTest.menu(lobby, R.id.leftmenu_item04Layout);
		return loaded(Stands.open(MyConferenceListActivity.class));
	}

	static MyConferenceListActivity loaded(MyConferenceListActivity screen) {
		// A non-null adapter on the today list is taken to mean the conference list has come back.
		Stands.waitFor(() -> ((ListView) screen.findViewById(R.id.list_current)).getAdapter() != null);
		return screen;
	}

	/** Turns to the "全部" tab (as its tap does) and returns its list of all conferences. */
	static ListView allPage(MyConferenceListActivity screen) {
		((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
		// It waits for child views, not just items, so callers can reach rows with getChildAt.
		Stands.waitFor(() -> ((ListView) screen.findViewById(R.id.list_all)).getChildCount() > 0);
		return screen.findViewById(R.id.list_all);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// getCount and getItemAtPosition read the adapter's data, so rows that are not laid out
		// are still counted.
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((GetConferenceList) list.getItemAtPosition(i)).getTitle());
		return titles;
	}

	/** Puts a conference of an earlier day (2025) before the seed's one of today. */
	private static void earlier(Portal portal) {
		Portal.Conference c = new Portal.Conference();
		c.id = "9";
		c.start = "20250101080000";
		c.duration = 3600;
		c.room = new Portal.Entity();
		c.room.owner = portal.member("alice");
		c.room.name = "Kickoff";
		c.room.ext = "8009";
		// It is inserted at index 0 under the portal's lock, which is why the all list must show
		// Kickoff before Weekly Review.
		synchronized (portal) {
			portal.conferences.add(0, c);
		}
	}

	@Test
	public void todayAndAllPagesShowTheirConferences() {
		Portal portal = Stands.portal();
		MainActivity lobby = MainActivityTest.lobby();
		earlier(portal);
		MyConferenceListActivity screen = myConferences(lobby);

		// Only the seed conference counts as today. The all list holds both, and the past list
		// holds only Kickoff.
		assertEquals(Arrays.asList("Weekly Review"), titles(screen.findViewById(R.id.list_current)));
		assertEquals(Arrays.asList("Kickoff", "Weekly Review"), titles(allPage(screen)));
		assertEquals(Arrays.asList("Kickoff"), titles(screen.findViewById(R.id.listb))); // 以往会议
	}

	@Test
	public void tickAndDeleteRemovesTheConferencesAtThePortalAndEachSpinnerCloses() {
		Portal portal = Stands.portal();
		MainActivity lobby = MainActivityTest.lobby();
		earlier(portal);
		MyConferenceListActivity screen = myConferences(lobby);

		// Both rows of the all page are ticked, and the confirm button in the latest dialog sends
		// the deletion.
		ListView all = allPage(screen);
		((CheckBox) all.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) all.getChildAt(1).findViewById(R.id.checkBox1)).setChecked(true);
		Stands.click(screen, R.id.delete_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogclear_delete_btn_suress).performClick();

		// Success is judged at the portal, where both conferences must be gone.
		Stands.waitFor(() -> {
			synchronized (portal) {
				return portal.conferences.isEmpty();
			}
		});
		// Every dialog that was shown, spinners included, must have closed afterwards.
		Stands.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void deleteConfirmedWithoutNetworkKeepsTheScreen() {
		Stands.portal();
		MainActivity lobby = MainActivityTest.lobby();
		// With no active network, confirming must still close the dialog. Nothing is loaded or
		// waited for here.
		shadowOf((ConnectivityManager) lobby.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivityTest.menu(lobby, R.id.leftmenu_item04Layout);
		MyConferenceListActivity screen = Stands.open(MyConferenceListActivity.class);

		Stands.click(screen, R.id.delete_icon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogclear_delete_btn_suress).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deleteTheServerRefusesShowsItsFailure() {
		Portal portal = Stands.portal();
		MyConferenceListActivity screen = myConferences(MainActivityTest.lobby());
		synchronized (portal) {
			portal.conferences.clear(); // deleted meanwhile from elsewhere
		}

		// The list still shows the conference, so ticking it asks the portal to delete one it no
		// longer has.
		ListView all = allPage(screen);
		((CheckBox) all.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(true);
		Stands.click(screen, R.id.delete_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogclear_delete_btn_suress).performClick();

		Stands.waitFor(() -> "删除会议失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSecondInvitationStopsTheFirstRingtoneAndRejectWorksAfterAPause() {
		Portal portal = Stands.portal();
		ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<MyConferenceListActivity> screen = MainActivityTest.fromMenu(R.id.leftmenu_item04Layout, MyConferenceListActivity.class);
		loaded(screen.get());

		Stands.soap("bob:bobpassword", MainActivityTest.invitation(portal));
		// player is a static field of the screen, and the first invitation fills it.
		Stands.waitFor(() -> MyConferenceListActivity.player != null);
		MediaPlayer first = MyConferenceListActivity.player;
		MainActivityTest.asOnADevice(first);
		// A second invitation must put a new player in the field and leave the first in END, the
		// state the shadow player reaches after release.
		Stands.soap("bob:bobpassword", MainActivityTest.invitation(portal));
		Stands.waitFor(() -> MyConferenceListActivity.player != first);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MainActivityTest.asOnADevice(MyConferenceListActivity.player);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// A pause and resume between the ring and the cancel must not stop the cancel button from
		// closing the dialog.
		screen.pause().resume();
		dialog.findViewById(R.id.dialogclear_btn_cancles).performClick();
		assertFalse(dialog.isShowing());
	}
}
