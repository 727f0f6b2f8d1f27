package com.android.mms.transaction;

import android.content.Context;

// SKELETON
public class SmsMessageSender implements MessageSender {
	public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
	}

	public boolean sendMessage(long token) throws Exception {
		return false;
	}
}
