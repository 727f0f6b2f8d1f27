package com.android.mms.transaction;

/**
 * Sends one message of a conversation.
 */
public interface MessageSender {
	boolean sendMessage(long token) throws Exception;
}
