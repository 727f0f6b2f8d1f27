package vc.lx.sms.ui;

import android.net.Uri;
import android.provider.ContactsContract.Contacts;

/**
 * The picker's "all" tab: every contact with a phone number, listed and checked as the favourite
 * tab does.
 */
public class ContactsAllActivity extends ContactsFavoriteActivity {

	@Override
	protected Uri getContactsUri() {
		return Contacts.CONTENT_URI;
	}
}
