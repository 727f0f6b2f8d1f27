package vc.lx.sms.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PrefsUtil {

	private static final String PREFS_NAME = "device_prefs";

	private static final String KEY_DEVICE_UID = "device_uid";

	/**
	 * The id made on the first call and stored, so every later call gives the same one.
	 */
	public static String getOrCreateDeviceUid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uid = prefs.getString(KEY_DEVICE_UID, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_UID, uid).commit();
		}
		return uid;
	}
}
