package vc.lx.sms.util;

import android.util.Log;

public class LogTool {

	private static final String TAG = "vc.lx.sms";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}
}
