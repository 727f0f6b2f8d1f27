package vc.lx.sms.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;

import java.util.ArrayList;

/**
 * Keeps each thread within a number of messages by deleting its oldest ones.
 */
public abstract class Recycler {
	public static SmsRecycler getSmsRecycler() {
		return new SmsRecycler();
	}

	public static class SmsRecycler extends Recycler {
		/** The most messages one thread keeps. */
		public static final int MESSAGE_LIMIT = 200;

		public void deleteOldMessagesByThreadId(Context context, long threadId) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(Sms.CONTENT_URI, new String[] { Sms._ID },
					Sms.THREAD_ID + "=?", new String[] { String.valueOf(threadId) },
					Sms.DATE + " DESC, " + Sms._ID + " DESC");
			if (cursor == null) {
				return;
			}
			ArrayList<Long> oldIds = new ArrayList<Long>();
			try {
				// Everything after the newest MESSAGE_LIMIT rows goes.
				if (cursor.moveToPosition(MESSAGE_LIMIT)) {
					do {
						oldIds.add(cursor.getLong(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
			for (Long id : oldIds) {
				resolver.delete(ContentUris.withAppendedId(Sms.CONTENT_URI, id), null, null);
			}
		}
	}
}
