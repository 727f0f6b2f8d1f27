package vc.lx.sms.util;

import android.content.Context;

// SKELETON
public abstract class Recycler {
	public static SmsRecycler getSmsRecycler() {
		return new SmsRecycler();
	}

	public static class SmsRecycler extends Recycler {
		public void deleteOldMessagesByThreadId(Context context, long threadId) {
		}
	}
}
