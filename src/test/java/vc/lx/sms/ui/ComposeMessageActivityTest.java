/*
 * Tests the forward screen opened with a message body. It sends to semicolon-separated recipients
 * and refuses to send when the recipients are empty or the body is blank. Numbers returned by the
 * contact picker are added to the recipients. The sms and mms-sms authorities are served by a stub
 * provider, so each sent message is stored as a row that sent reads back, while SmsManager's
 * shadow keeps the last text handed over for sending.
 */
package vc.lx.sms.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.mms.ui.ForwardMessageActivity;

import vc.lx.sms.R;
import vc.lx.sms.stubs.TelephonyProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
	@Before
	public void setUp() {
		Robolectric.setupContentProvider(TelephonyProviderStub.class, "sms");
		Robolectric.setupContentProvider(TelephonyProviderStub.class, "mms-sms");
		// The host keeps the last sent text across tests.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private Activity start(String body) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The forwarded flag and the sms_body extra make the screen open with the body already in
		// the message editor.
		intent.putExtra("forwarded_message", true);
		intent.putExtra("sms_body", body);
		intent.setClassName("vc.lx.sms", ForwardMessageActivity.class.getName());
		return Robolectric.buildActivity(ForwardMessageActivity.class, intent).setup().get();
	}

	private static EditText editor(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * Lists stored messages in _id order as address:body lines, so the order of sending shows. An
	 * empty string means nothing was stored.
	 */
	private static String sent(Activity activity) {
		Cursor c = activity.getContentResolver().query(Sms.CONTENT_URI, new String[] { "address", "body" },
				null, null, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(':').append(c.getString(1)).append('\n');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void sendsTheForwardedBodyToTheRecipients() {
		Activity activity = start("http://host/i/plug1");
		assertEquals("http://host/i/plug1", editor(activity, R.id.embedded_text_editor).getText().toString());

		// Splitting on the semicolon gives two messages with the same body, sent in the order
		// given.
		editor(activity, R.id.recipients_editor).setText("5551;5552");
		activity.findViewById(R.id.send_button).performClick();

		assertEquals("5551:http://host/i/plug1\n5552:http://host/i/plug1\n", sent(activity));
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The last text handed to SmsManager went to 5552, the second recipient.
		assertEquals("5552", last.getDestinationAddress());
		// A successful send finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyRecipientsOrBodySendNothing() {
		Activity activity = start("body");
		// The first click has a body but no recipients.
		activity.findViewById(R.id.send_button).performClick();

		editor(activity, R.id.recipients_editor).setText("5551");
		// The second click has a recipient but a body that is only a space.
		editor(activity, R.id.embedded_text_editor).setText(" ");
		activity.findViewById(R.id.send_button).performClick();

		assertEquals("", sent(activity));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Neither refused attempt closes the screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pickedContactsAreAddedAsNumbers() {
		Activity activity = start("body");
		editor(activity, R.id.recipients_editor).setText("5550");
		activity.findViewById(R.id.add_contacts_button).performClick();

		ShadowActivity shadow = shadowOf(activity);
		// The add-contacts button opens ContactsSelectActivity for a result.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ContactsSelectActivity.class.getName(), picker.getComponent().getClassName());

		// A cancelled pick changes nothing; a made one adds each number, the name dropped.
		shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals("5550", editor(activity, R.id.recipients_editor).getText().toString());
		// Picker entries have the form name<number>. Only the number in angle brackets is appended
		// after 5550, joined by semicolons, and the name null still yields its number.
		Intent result = new Intent().putExtra("selected_names", new String[] { "Ann<5551>", "null<5552>" });
		shadow.receiveResult(picker, Activity.RESULT_OK, result);
		assertEquals("5550;5551;5552", editor(activity, R.id.recipients_editor).getText().toString());

		activity.findViewById(R.id.send_button).performClick();
		assertEquals("5550:body\n5551:body\n5552:body\n", sent(activity));
	}
}
