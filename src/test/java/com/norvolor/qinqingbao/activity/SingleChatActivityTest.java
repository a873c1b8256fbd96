/*
 * Drives the chat screen's input checks for a family's user a chatting with b. An emoticon is
 * inserted at the cursor, and the delete entry removes it as a whole. Empty text and a 150 ms
 * recording are refused without storing a message. A recording that reaches "00:02" but leaves no
 * file is stored with status 3 and shown with the failed mark. tearDown logs out any XMPP service
 * left in ServiceHost, so the login made here does not carry into later tests.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.ServiceHost;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.jobs.ChatJobsTest;
import com.norvolor.qinqingbao.service.XMMPPService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat screen's input checks: the emoticon delete key, empty text, short and failed recordings. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {

	@After
	public void tearDown() {
		StandIn.end();
		XMMPPService service = (XMMPPService) ServiceHost.get(XMMPPService.class);
		// ServiceHost may hold no such service when the test failed before the chat connected, so
		// it is checked for null first.
		if (service != null)
			service.logout();
	}

	@Test
	public void inputChecks() {
		StandIn.host();
		ChatJobsTest.Family f = ChatJobsTest.family();
		SingleChatActivity chat = ChatJobsTest.chatWithB(Users.login(f.a, ChatJobsTest.PW), f);

		EditText text = (EditText) chat.findViewById(R.id.editText_chat);
		text.setText("好");
		// The cursor goes after "好", so the emoticon tag is appended there.
		text.setSelection(1);
		chat.findViewById(R.id.imageView_chat_face).performClick();
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.face_pager);
		StandIn.await("the emoticons", () -> pager.getChildCount() > 0);
		GridView faces = (GridView) pager.getChildAt(0);
		// Grid position 2 inserts the tag "[f_static_002]" at the cursor.
		faces.performItemClick(null, 2, 2);
		assertEquals("好[f_static_002]", text.getText().toString());
		// Position MyApplication.NUM acts as the delete key. It removes the whole tag in one step
		// and leaves "好".
		faces.performItemClick(null, MyApplication.NUM, MyApplication.NUM);
		assertEquals("好", text.getText().toString());

		text.setText("");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("请输入发送信息", StandIn.lastToast());
		// The empty send stores no message for the pair's group.
		assertEquals(0, ChatJobsTest.rows(f.pairGroup).size());

		chat.findViewById(R.id.imageView_chat_yuyin).performClick();
		View record = chat.findViewById(R.id.btn_record);
		ChatJobsTest.touch(record, MotionEvent.ACTION_DOWN, 5, 5);
		// The main looper is advanced by 150 ms between down and up, which counts as "录音太短".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		ChatJobsTest.touch(record, MotionEvent.ACTION_UP, 5, 5);
		assertEquals("录音太短", StandIn.lastToast());
		assertEquals(0, ChatJobsTest.rows(f.pairGroup).size());

		// two seconds of recording that left no file: the upload fails, the message is marked failed
		ChatJobsTest.touch(record, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		TextView time = (TextView) chat.findViewById(R.id.recording_time);
		// The timer is polled until it shows "00:02", so the release comes after two seconds of
		// recording.
		StandIn.await("two seconds of recording", () -> "00:02".equals(time.getText().toString()));
		ChatJobsTest.touch(record, MotionEvent.ACTION_UP, 5, 5);
		StandIn.await("the failed mark", () -> ChatJobsTest.row(chat, R.id.iv_send_fail_voice) != null);
		// The stored message is the only row. Its delivery status is 3, the value stored alongside
		// the failed mark.
		assertEquals(3, ChatJobsTest.rows(f.pairGroup).get(0).getDelivery_status());
	}
}
