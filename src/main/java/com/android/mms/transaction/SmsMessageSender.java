package com.android.mms.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * Sends a text to each recipient through the SmsManager and records each sent message in the
 * conversation's thread.
 */
public class SmsMessageSender implements MessageSender {
	private final Context mContext;

	private final String[] mDests;

	private final String mMessageText;

	private final long mThreadId;

	public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
		mContext = context;
		mDests = dests;
		mMessageText = msgText;
		mThreadId = threadId;
	}

	/**
	 * token is the thread id the caller made sure of. Returns false: nothing is left to wait for.
	 */
	public boolean sendMessage(long token) throws Exception {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = SmsMessage.fragmentText(mMessageText);
		for (String dest : mDests) {
			if (parts.size() > 1) {
				smsManager.sendMultipartTextMessage(dest, null, parts, null, null);
			} else {
				smsManager.sendTextMessage(dest, null, mMessageText, null, null);
			}

			ContentValues values = new ContentValues();
			values.put(Sms.ADDRESS, dest);
			values.put(Sms.BODY, mMessageText);
			values.put(Sms.DATE, System.currentTimeMillis());
			values.put(Sms.READ, 1);
			values.put(Sms.THREAD_ID, mThreadId);
			mContext.getContentResolver().insert(Sms.Sent.CONTENT_URI, values);
		}
		return false;
	}
}
