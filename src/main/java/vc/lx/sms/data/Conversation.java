package vc.lx.sms.data;

import android.content.Context;

// SKELETON
public class Conversation {
	private ContactList mRecipients;

	public static Conversation get(Context context, ContactList recipients, boolean allowQuery) {
		Conversation c = new Conversation();
		c.mRecipients = recipients;
		return c;
	}

	public long ensureThreadId() {
		return 0;
	}

	public ContactList getRecipients() {
		return mRecipients;
	}
}
