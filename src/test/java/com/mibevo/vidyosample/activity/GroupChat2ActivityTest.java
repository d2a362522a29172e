/*
 * Checks the conference group chat in both directions. A guest joins room 1001 from the app while
 * a second guest joins over the client channel. Messages typed in the chat must reach that guest's
 * events, and its messages must show in the chat list. The second test shows that messages
 * arriving before the chat opens are kept in Configure.mDataArrays, which the conference screen
 * fills, and that later ones are appended in order.
 */
package com.mibevo.vidyosample.activity;

import static com.mibevo.vidyosample.activity.JoinConferenceActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;
import com.mibevo.vidyosample.entities.ChatMsgEntity;
import com.mibevo.vidyosample.util.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupChat2ActivityTest {

	@Test
	public void messagesSentAndReceivedShowInTheChat() {
		Stands.portal();
		JoinConferenceLoginActicityTest.guestJoin("1001", "");
		// Joining with the room key opens a second guest session; the trimmed body is its session
		// id, used both to send messages and to read events.
		String gus = Stands.post("/client/guest", null, "key=alice1001&name=Gus+Grant").trim();
		// The chat is reached through the conference screen's more-functions menu, then the chat
		// button, then the all-members entry.
		tap(R.id.morefunction);
		tap(R.id.conference_chat_btn);
		tap(R.id.all_member_chat_re);
		GroupChat2Activity chat = Stands.open(GroupChat2Activity.class);
		ListView list = chat.findViewById(R.id.listview);

		Stands.type(chat, R.id.et_sendmessage, "Hello all");
		Stands.click(chat, R.id.btn_send);
		// The sent message shows as the first row at once, before any portal round trip.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Hello all"));
		// The other guest's events are polled until the message appears with its sender.
		Stands.waitFor(() -> Stands.post("/client/events", null, "session=" + gus).contains("groupchat Gina_Guest Hello all"));

		Stands.post("/client/groupchat", null, "session=" + gus + "&text=Hi+Gina");
		// The reply becomes the second row, labelled with the sending guest's name.
		Stands.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("Hi Gina") == 1);
		assertEquals("Gus Grant", ((TextView) shadowOf(list).findItemContainingText("Hi Gina").findViewById(R.id.tv_username)).getText());
	}

	/** The texts of the last n rows of the chat. */
	static List<String> last(int n, List<?> rows) {
		List<String> texts = new ArrayList<>();
		// The start index is clamped at zero, so asking for more rows than exist returns them all;
		// n of 0 returns none.
		for (Object row : rows.subList(Math.max(0, rows.size() - n), rows.size()))
			texts.add(((ChatMsgEntity) row).getText());
		return texts;
	}

	@Test
	public void twoMessagesInARowBothShowOnTheConferenceScreenAndInTheChat() {
		Stands.portal();
		JoinConferenceLoginActicityTest.guestJoin("1001", "");
		String gus = Stands.post("/client/guest", null, "key=alice1001&name=Gus+Grant").trim();
		Stands.post("/client/groupchat", null, "session=" + gus + "&text=One");
		Stands.post("/client/groupchat", null, "session=" + gus + "&text=Two");
		// Waiting until the second message is the newest ensures both have arrived before the chat
		// opens.
		Stands.waitFor(() -> last(1, Configure.mDataArrays).equals(Arrays.asList("Two")));
		tap(R.id.morefunction);
		tap(R.id.conference_chat_btn);
		tap(R.id.all_member_chat_re);
		Stands.open(GroupChat2Activity.class);
		assertEquals(Arrays.asList("One", "Two"), last(2, Configure.mDataArrays)); // the history kept by the conference screen

		Stands.post("/client/groupchat", null, "session=" + gus + "&text=Three");
		Stands.post("/client/groupchat", null, "session=" + gus + "&text=Four");
		Stands.waitFor(() -> last(1, Configure.mDataArrays).equals(Arrays.asList("Four")));
		assertEquals(Arrays.asList("One", "Two", "Three", "Four"), last(4, Configure.mDataArrays));
	}
}
