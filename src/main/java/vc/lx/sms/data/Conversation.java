package vc.lx.sms.data;

import android.content.Context;
import android.provider.Telephony;

import java.util.HashSet;

/**
 * One conversation: its recipients and the thread the telephony provider keeps for them.
 */
public class Conversation {
	private Context mContext;

	private ContactList mRecipients;

	private long mThreadId;

	public static Conversation get(Context context, ContactList recipients, boolean allowQuery) {
		Conversation c = new Conversation();
		c.mContext = context;
		c.mRecipients = recipients;
		return c;
	}

	/**
	 * The provider finds the thread of these recipients or makes a new one.
	 */
	public synchronized long ensureThreadId() {
		if (mThreadId <= 0) {
			mThreadId = Telephony.Threads.getOrCreateThreadId(mContext, new HashSet<String>(mRecipients));
		}
		return mThreadId;
	}

	public ContactList getRecipients() {
		return mRecipients;
	}
}
