package vc.lx.sms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import vc.lx.sms.R;
import vc.lx.sms.util.Util;

/**
 * Writes one SMS: the recipients (numbers separated by ';', typed or picked from the contacts)
 * and the text, which the "sms_body" extra fills in.
 */
public class ComposeMessageActivity extends Activity {
	private static final int REQUEST_CODE_SELECT_CONTACTS = 1;

	private EditText mRecipientsEditor;

	private EditText mTextEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_message_activity);

		mRecipientsEditor = (EditText) findViewById(R.id.recipients_editor);
		mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);

		String body = getIntent().getStringExtra("sms_body");
		if (body != null) {
			mTextEditor.setText(body);
		}

		findViewById(R.id.add_contacts_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(ComposeMessageActivity.this, ContactsSelectActivity.class),
						REQUEST_CODE_SELECT_CONTACTS);
			}
		});

		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String numbers = mRecipientsEditor.getText().toString().trim();
				String message = mTextEditor.getText().toString();
				if (numbers.length() == 0 || message.trim().length() == 0) {
					return;
				}
				Util.sendSMS(numbers, message, ComposeMessageActivity.this);
				finish();
			}
		});
	}

	/**
	 * The picker returns "selected_names" entries as name<number>; the numbers are added to the
	 * recipients.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_SELECT_CONTACTS || resultCode != RESULT_OK || data == null) {
			return;
		}
		String[] names = data.getStringArrayExtra("selected_names");
		if (names == null) {
			return;
		}
		StringBuilder recipients = new StringBuilder(mRecipientsEditor.getText().toString().trim());
		for (String name : names) {
			int start = name.lastIndexOf('<');
			int end = name.lastIndexOf('>');
			if (start < 0 || end <= start + 1) {
				continue;
			}
			if (recipients.length() > 0 && recipients.charAt(recipients.length() - 1) != ';') {
				recipients.append(';');
			}
			recipients.append(name.substring(start + 1, end));
		}
		mRecipientsEditor.setText(recipients.toString());
	}
}
