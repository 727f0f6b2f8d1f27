package vc.lx.sms;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;

import vc.lx.sms.db.TopMusicService;

public class SmsApplication extends Application {

	private static SmsApplication sInstance;

	private NotificationManager mNotificationManager;

	private TopMusicService mTopMusicService;

	private HashMap<String, String> mAllNumAndNameCache = new HashMap<String, String>();

	private int mCurrentDownLoadSize;

	public static SmsApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mTopMusicService = new TopMusicService(this);
	}

	public NotificationManager getmNotificationManager() {
		return mNotificationManager;
	}

	public TopMusicService getTopMusicService() {
		return mTopMusicService;
	}

	/**
	 * Number to display name of every phone number in the contacts, read on the first call that
	 * finds the cache empty.
	 */
	public HashMap<String, String> getmAllNumAndNameCache() {
		if (mAllNumAndNameCache.isEmpty()) {
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mAllNumAndNameCache.put(cursor.getString(0), cursor.getString(1));
				}
				cursor.close();
			}
		}
		return mAllNumAndNameCache;
	}

	public void setCurrentDownLoadSize(int currentDownLoadSize) {
		mCurrentDownLoadSize = currentDownLoadSize;
	}
}
