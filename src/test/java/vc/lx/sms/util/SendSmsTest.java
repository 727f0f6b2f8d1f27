/*
 * Tests Util.sendSMS against TelephonyProviderStub, which is registered for the sms and mms-sms
 * authorities before each test. Thread ids come from Threads.getOrCreateThreadId. rows prints
 * every matching message as "thread address body type", ordered by _id. The tests check splitting
 * of the recipient list, shared and separate threads, multipart sending, the sent toast, and
 * trimming of a full thread.
 */
package vc.lx.sms.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import vc.lx.sms.stubs.TelephonyProviderStub;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Sms.CONTENT_URI lives under "sms", and Threads.getOrCreateThreadId queries "mms-sms", so
		// both authorities must answer.
		Robolectric.setupContentProvider(TelephonyProviderStub.class, "sms");
		Robolectric.setupContentProvider(TelephonyProviderStub.class, "mms-sms");
	}

	/**
	 * Sms type 1 is inbox and type 2 is sent. A sent "hello" in thread 3 to 5551 prints as "3 5551
	 * hello 2\n".
	 */
	static String rows(Context context, String selection, String... args) {
		Cursor c = context.getContentResolver().query(Sms.CONTENT_URI,
				new String[] { "thread_id", "address", "body", "type" }, selection, args, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getLong(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2))
					.append(' ').append(c.getInt(3)).append('\n');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void sendsToEachRecipientInOneThread() {
		// The recipients are split on ";". Both messages share the thread of the address set
		// {5551, 5552}, and the order within the set does not matter.
		Util.sendSMS("5551;5552", "hello", context);

		long thread = Threads.getOrCreateThreadId(context, new HashSet<String>(Arrays.asList("5552", "5551")));
		assertEquals(thread + " 5551 hello 2\n" + thread + " 5552 hello 2\n", rows(context, null));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The last send went to 5552, so the recipients are sent to in the order they are given.
		assertEquals("5552", sent.getDestinationAddress());
		assertEquals("hello", sent.getText());
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());

		// Another set of recipients gets a thread of its own; a text too long for one SMS goes in parts.
		String text = new String(new char[200]).replace('\0', 'a');
		Util.sendSMS("5551;", text, context);
		long single = Threads.getOrCreateThreadId(context, "5551");
		assertNotEquals(thread, single);
		assertEquals(single + " 5551 " + text + " 2\n", rows(context, "thread_id=?", String.valueOf(single)));
		ShadowSmsManager.TextMultipartParams parts = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("5551", parts.getDestinationAddress());
		assertEquals(text, TextUtils.join("", parts.getParts()));
		assertEquals(2, parts.getParts().size());

		// a message the SMS manager refuses is not reported as sent
		ShadowToast.reset();
		Util.sendSMS("5553", "", context);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void sendingTrimsTheThreadToItsNewestMessages() {
		long thread = Threads.getOrCreateThreadId(context, "5551");
		long other = Threads.getOrCreateThreadId(context, "5559");
		// The thread is filled to exactly MESSAGE_LIMIT inbox rows, dated 1 to MESSAGE_LIMIT. One
		// more sent message should push out only old1, the message with the lowest date.
		for (int i = 1; i <= Recycler.SmsRecycler.MESSAGE_LIMIT; i++) {
			ContentValues values = new ContentValues();
			values.put(Sms.THREAD_ID, thread);
			values.put(Sms.ADDRESS, "5551");
			values.put(Sms.BODY, "old" + i);
			values.put(Sms.DATE, i);
			context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);
		}
		ContentValues values = new ContentValues();
		values.put(Sms.THREAD_ID, other);
		values.put(Sms.ADDRESS, "5559");
		values.put(Sms.BODY, "keep");
		// The other thread's message has date 0, older than every message above. It must still
		// survive, because trimming is per thread.
		values.put(Sms.DATE, 0);
		context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);

		Util.sendSMS("5551", "newest", context);

		String kept = rows(context, "thread_id=?", String.valueOf(thread));
		assertEquals(Recycler.SmsRecycler.MESSAGE_LIMIT, kept.split("\n").length);
		// The trailing space keeps "old1 " from matching "old10" and later bodies.
		assertFalse(kept.contains("old1 "));
		assertTrue(kept.startsWith(thread + " 5551 old2 1\n"));
		assertTrue(kept.endsWith(thread + " 5551 newest 2\n"));
		assertEquals(other + " 5559 keep 1\n", rows(context, "thread_id=?", String.valueOf(other)));
	}
}
