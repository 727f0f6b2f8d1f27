package com.android.mms.transaction;

// SKELETON
public interface MessageSender {
	boolean sendMessage(long token) throws Exception;
}
