/*
 * Static helpers shared across the app that persist feature switches in shared preferences,
 * inspect network state, build hashed keys and service URLs, prepare zero-filled cache files, draw
 * reflected bitmaps, and send broadcasts, intents and text messages. No state is kept in the class
 * itself. Paired setters and getters meet only through the preference names and keys they share.
 * Callers need no call order, except that URL and version helpers read app resources and the
 * package manager through the Context they are given.
 */
package vc.lx.sms.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.mms.transaction.MessageSender;
import com.android.mms.transaction.SmsMessageSender;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

import vc.lx.sms.R;
import vc.lx.sms.cmcc.http.data.SongItem;
import vc.lx.sms.data.ContactList;
import vc.lx.sms.data.Conversation;
import vc.lx.sms.service.CommitCommentTask;
import vc.lx.sms.service.NetworkTaskIntentService;
import vc.lx.sms.ui.ComposeMessageActivity;

/**
 * Every method is static and stateless, so any Context the caller holds is enough. Most preference
 * helpers use the file named "notifiaction_sharedpreferences", but the music switch uses
 * "app_setting", so the two groups never see each other's keys.
 */
public class Util {

	// song value
	public static void setSongValue(Context context, boolean value) {
		// commit() writes synchronously, so a matching getter called right after sees the new
		// value.
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sound_value", value);
		editor.commit();
	}

	public static boolean getSongValue(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		// The default is true, so sound counts as enabled until something stores false; the shake
		// and notification getters follow the same rule.
		return settings.getBoolean("sound_value", true);
	}

	// shake value
	public static void setShakeValue(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("shake_value", value);
		editor.commit();
	}

	public static boolean getShakeValue(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		return settings.getBoolean("shake_value", true);
	}

	// notification value
	public static void setNotificationValue(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("notifiaction_value", value);
		editor.commit();
	}

	public static boolean getNotificationValue(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		return settings.getBoolean("notifiaction_value", true);
	}

	// amount_of_usage object
	public static void setAmountOfUsageValue(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("amount_of_usage", value);
		editor.commit();
	}

	public static int getAmountOfUsageValue(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		// A count that was never stored reads as 0.
		return settings.getInt("amount_of_usage", 0);
	}

	// app music switch
	public static void setAppMusicState(Context context, boolean state) {
		SharedPreferences settings = context.getSharedPreferences("app_setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("pref_key_enable_pop_recommendation", state);
		editor.commit();
	}

	public static boolean getAppMusicState(Context context) {
		SharedPreferences settings = context.getSharedPreferences("app_setting",
				Context.MODE_PRIVATE);
		// The key is the recommendation preference key in the "app_setting" file, not the
		// notification file, and it defaults to true.
		return settings.getBoolean("pref_key_enable_pop_recommendation", true);
	}

	// last time of popping music
	public static void SetLastTimeOfRecommendingMusicValue(Context context,
			String value) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_time_of_recommending_music", value);
		editor.commit();
	}

	public static String getLastTimeOfRecommendingMusicValue(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"notifiaction_sharedpreferences", Context.MODE_PRIVATE);
		// An empty string means no time has been stored yet.
		return settings.getString("last_time_of_recommending_music", "");
	}
	
	/**
	 * Returns true as soon as any network reported by the system is CONNECTED, not only the active
	 * one. It returns false when the service, or its list of networks, is null.
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// get all network info
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * schedule the notification timer broadcast four minutes from now
	 * @param context
	 */
	public static void setNotificationTimer(Context context) {
		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent actionIntent = new Intent("vc.lx.migu.services.NOTIFICATION_TIMER");
		// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for this
		// action, so repeated calls keep only the latest schedule.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 240000 ms is 4 × 60 × 1000, the four minutes in the doc comment. RTC_WAKEUP counts from
		// wall-clock time and wakes the device when the alarm fires.
		long nextTriggerTime = System.currentTimeMillis() + 240000;
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime,
				pendingIntent);
	}

	/**
	 * Scans every CONNECTED network, not just the active one. It stops at the first whose extra
	 * info equals "cmwap", and returns false if none does or the service is unavailable.
	 */
	public static boolean checkWapStatus(Context context) {
		boolean wapStatus = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// get all network info
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						String type = info[i].getExtraInfo();
						if (type != null && type.equals("cmwap")) {
							wapStatus = true;
							break;
						}
					}
				}
			}
		}
		return wapStatus;
	}
	
	public static String getDeviceImie(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// fall back to a locally generated id when the device has none
		return deviceId == null ? PrefsUtil.getOrCreateDeviceUid(context) : deviceId;
	}
	
	/**
	 * The two strings and a fixed suffix are joined, then hashed with getMD5. The result is 32
	 * lowercase hex characters, or null if hashing fails. getBytes() uses the platform default
	 * charset, so non-ASCII input hashes as that charset encodes it.
	 */
	public static String getRandKey(String first, String second) {
		return getMD5((first + second + "YOUR_RAND_KEY_SALT").getBytes());
	}
	
	public static String getRandKey(String first, String second, String third) {
		return getMD5((first + second + third + "YOUR_RAND_KEY_SALT").getBytes());
	}
	
	/**
	 * Any failure is printed and swallowed, so callers must handle a null return.
	 */
	public static String getMD5(byte[] source) {
		
		String s = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte[] bytes = md.digest();
			s = byteArrayToHexString(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Each byte becomes exactly two hex digits. For example, byte -1 becomes 255 and then "ff",
	 * and byte 10 gives "a", which is padded to "0a". Output is lowercase because
	 * Integer.toHexString is.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuffer dests = new StringBuffer(bytes.length * 2);
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				int v = bytes[i];
				if (v < 0)
					v += 256;
				String hexv = Integer.toHexString(v);
				if ((hexv.length() % 2) == 1)
					hexv = "0" + hexv;
				dests.append(hexv);
			}
		}
		return dests.toString();
	}
	
	/**
	 * With a 200-pixel-tall source, rows 100 to 199 are flipped into the reflection. The result is
	 * 300 pixels tall: the original, a 4-pixel band at rows 200 to 203, the reflection from row
	 * 204, then a fade.
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage) {
		final int reflectionGap = 4;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// A scale of -1 on y flips the copied half upside down.
		matrix.preScale(1, -1);

		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		// A Paint with no settings fills with opaque black, so the gap band is black before the
		// fade is applied.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		// The gradient runs from alpha 0x70 at the bottom of the original to alpha 0 past the
		// bottom edge. Under DST_IN only the alpha of the source is used, so the gap and
		// reflection keep at most about 44% opacity and fade toward transparent.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
				bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		
		return bitmapWithReflection;
	}
	
	
	/**
	 * Unlike checkWapStatus, this looks only at the active network. It returns true only when that
	 * network's extra info is exactly "cmwap".
	 */
	public static boolean isCMWapConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        boolean wap = false;
        if ((info != null) && (info.getExtraInfo() != null)) {
            wap = info.getExtraInfo().equals("cmwap");
        }
        return wap;
    }
	
	

	/**
	 * init a file with file size
	 * 
	 * @param fileSize
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static File initCacheFile(long fileSize, Context context, String fileName) throws Exception {
		// The file is placed in the folder chosen by createAndReturnFolderName, on external
		// storage when it has room for fileSize bytes.
		File cacheDir;
		
		String cacheFolderName = Util.createAndReturnFolderName(context, fileSize);
		cacheDir = new File(cacheFolderName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		File file = new File(cacheFolderName + "/" + fileName);
		// deleteOnExit marks the file for removal when the VM exits normally. Any existing file is
		// deleted first, so each call starts from an empty file that fillFile then pads with
		// zeros.
		file.deleteOnExit();

		if (file.exists()) {
			file.delete();
		}
		
		file.createNewFile();
		if (file.exists()) {
			fillFile(fileSize, file);
		} else {
			// Raised only when createNewFile did not leave a file behind, for example because the
			// folder could not be created.
			throw new FileNotFoundException("can not find " + file.getAbsolutePath());
		}

		return file;

	}
	
	/**
	 * return the cache folder name, on external storage if it has room for the file
	 * 
	 * @param context
	 * @return folderName
	 */
	public static String createAndReturnFolderName(Context context, long fileLength) {
		// The app's private data directory is the fallback whenever external storage is not
		// mounted or lacks space.
		String folderName = context.getApplicationInfo().dataDir + "/tmp";

		StatFs stat;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = Environment.getExternalStorageDirectory();
			String path = file.getAbsolutePath();
			stat = new StatFs(path);
			stat.restat(path);
			// Both factors are cast to long before multiplying, so large block counts cannot
			// overflow int. The file must be strictly smaller than the free space for external
			// storage to be chosen.
			long avaliableSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			if (fileLength < avaliableSize) {
				folderName = path + "/12530";
			}
		}

		return folderName;
	}
	
	/**
	 * fill local cache file with byte data
	 * 
	 * @param fileSize
	 * @param file
	 * @throws Exception
	 */
	public static void fillFile(long fileSize, File file) throws Exception {
		// A size of zero or less leaves the file empty.
		if (fileSize <= 0) {
			return;
		}
		byte[] byteArray = new byte[2048];
		long tmpFileSize = fileSize;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			// Writes zeros in 2048-byte chunks, with the last one trimmed. For 5000 bytes the
			// writes are 2048, 2048 and 904, while the counter goes 5000, 2952, 904 and then
			// -1144, which ends the loop.
			while (tmpFileSize > 0) {
				int writeSize = (int) (tmpFileSize > 2048 ? 2048
						: tmpFileSize);
				raf.write(byteArray, 0, writeSize);
				tmpFileSize -= 2048;
			}
		} catch (Exception e) {
			// The error is rethrown unchanged, and the finally block still closes the file,
			// ignoring any error from the close.
			throw e;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static void broadcastProgressDlgClose(Context context, String msg) {
		broadcastProgressDlg(context, 1, msg);
	}

	public static void broadcastProgressDlgOpen(Context context, String msg) {
		broadcastProgressDlg(context, 0, msg);
	}

	/**
	 * Receivers of "vc.lx.migu.PROGRESS_DLG" read the flag as 0 to open the dialog and 1 to close
	 * it, with the message alongside. The empty bundle adds no extras.
	 */
	public static void broadcastProgressDlg(Context context, int flag, String msg) {
		Intent intent = new Intent();
		intent.setAction("vc.lx.migu.PROGRESS_DLG");
		intent.putExtra("progress_dlg", flag);
		intent.putExtra("progress_msg", msg);
		intent.putExtras(new Bundle());

		context.sendBroadcast(intent);
	}
	
	public static void logEvent(String event, NameValuePair... params) {
		// "channel" goes in first, so a parameter that is also named "channel" replaces it.
		Map<String, String> appendInfo = new HashMap<String, String>();
		appendInfo.put("channel", "gfan");
		for (int i = 0; i < params.length; i++) {
			NameValuePair pair = params[i];
			appendInfo.put(pair.getName(), pair.getValue());
		}
		FlurryAgent.logEvent(event, appendInfo);
	}
	
	public static void sendSMS(String phoneNumber, String message, Context context) {
		// The number is resolved to a contact list and then a conversation. ensureThreadId gives
		// the message a thread to belong to before sending.
		ContactList recipient = ContactList.getByNumbers(phoneNumber, false, true, context);
		Conversation conversation = Conversation.get(context, recipient, false);
		long threadId = conversation.ensureThreadId();

		// Recipients are read back from the conversation instead of using phoneNumber directly, so
		// the sender gets the numbers as the conversation holds them.
		String[] dest = conversation.getRecipients().getNumbers();

		MessageSender sender = new SmsMessageSender(context, dest, message, threadId);

		try {
			sender.sendMessage(threadId);

			// Make sure this thread isn't over the limit
			Recycler.getSmsRecycler()
					.deleteOldMessagesByThreadId(context, threadId);
		} catch (Exception e) {
			Log.e("Acmesoft Util Send SMS", "Failed to send SMS message, threadId="
					+ threadId, e);
			return;
		}

		// The toast is shown only when sending did not throw.
		Toast.makeText(context, context.getString(R.string.sms_message_sent),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Plain concatenation, giving the same result as getFullUrl. The engine path must carry its
	 * own leading slash if the host lacks a trailing one.
	 */
	public static String fullUrl(Context context, String engineUrl) {
		return context.getString(R.string.dna_engine_host) + engineUrl;
	}

	public static String getFullShortenUrl(Context context, String oneLevelUrl) {
		// Joined with "/", so for host H and plug P the result is H/i/P. getFullShortenImageUrl
		// uses "m" in place of "i".
		return TextUtils.join("/", new String[] { context.getString(R.string.shorten_url_engine_host),
				"i", oneLevelUrl });
	}
	
	public static String getFullShortenImageUrl(Context context, String oneLevelUrl) {
		return TextUtils.join("/", new String[] { context.getString(R.string.shorten_url_engine_host),
				"m", oneLevelUrl });
	}
	
	public static String getFullUrl(Context context, String engineUrl) {
		return TextUtils.join("", new String[] { context.getString(R.string.dna_engine_host),
				engineUrl });
	}
	

	@SuppressWarnings("deprecation")
	public static String getMobileModel(Context context) {
		// Builds one comma-separated line: the version label followed by the version code, the
		// model with spaces removed, "SDK version : " plus the release, and the type name of the
		// first connected network. That last part is empty when none is connected.
		return context.getString(R.string.sms_version_str) + String.valueOf(getVersionCode(context)) + "," + //
		android.os.Build.MODEL.replaceAll(" ", "") + "," + "SDK version : " + android.os.Build.VERSION.RELEASE + "," +
				getNetWorkInfo(context);
	}
	
	@SuppressWarnings("deprecation")
	public static String getSDKVersion() {
		return android.os.Build.VERSION.SDK;
	}
	
	public static int getVersionCode(final Context ctx) {
		int version = -1;
		try {
			// Looks up the package by its fixed name, not the Context's own. If the lookup fails,
			// -1 is returned.
			PackageInfo packinfo = ctx.getPackageManager().getPackageInfo("vc.lx.sms", 0);
			version = packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Util - Get Package Info", e.getMessage());
		}
		return version;
	}
	
	/**
	 * Returns the type name of the first CONNECTED network in the system's list, or "" when none
	 * is connected or the service is missing.
	 */
	public static String getNetWorkInfo(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// get all network info
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return info[i].getTypeName();
					}
				}
			}
		}
		return "";
	}
	

	public static CharSequence getRelativeDateSpanString(long time, Context context) {
		// Despite the name, this formats an absolute date only, with no relative wording and no
		// time of day.
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE);
	}
	
	public static void createCommentDialog(final Activity activity){
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		View feedLayout = LayoutInflater.from(activity).inflate(R.layout.feed_back_dlg, null);
		

		final EditText feedComment = (EditText) feedLayout.findViewById(R.id.feed_comment);
		final EditText feedContact = (EditText) feedLayout.findViewById(R.id.input_contact_phone);
		final Button yesButton = (Button) feedLayout.findViewById(R.id.yes);
		Button noButton = (Button) feedLayout.findViewById(R.id.no);
		
		// The Yes button is enabled only while the comment box holds at least one character,
		// including spaces.
		feedComment.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable editable) {
				String tmpStr = editable.toString();
				if(tmpStr.length() > 0){
					yesButton.setClickable(true);
					yesButton.setPressed(false);
				}else{
					yesButton.setPressed(true);
					yesButton.setClickable(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
		feedContact.setFocusable(true);
		
		yesButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				String comment = feedComment.getText().toString().trim();
				String contact = feedContact.getText().toString().trim();
				// The trimmed comment is checked again, so a comment of only spaces enables the
				// button but submits nothing and leaves the dialog open. The contact may be empty.
				if(comment.length() > 0) {
					new CommitCommentTask(activity, comment, contact).execute();
					dialog.dismiss();
				}
			}

		});
		
		//先给false
		yesButton.setPressed(true);
		yesButton.setClickable(false);
		
		noButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		
		dialog.setContentView(feedLayout);
		dialog.show();
	}

	/**
	 * Returns "" for null. It removes only the first two characters, and only when they are one of
	 * the five listed faces. For example ":)hi" becomes "hi", while ":-)hi" and "hi:)" are left
	 * unchanged.
	 */
	public static String clearCommentFace(String source){
		if(source == null){
			return "";
		}
		
		if(source.startsWith(":)") || source.startsWith(":D") || source.startsWith(";)") || source.startsWith(">(")
				|| source.startsWith(":(")){
			return source.substring(2);
		}else{
			return source;
		}
		
	}
	
	public static CharSequence getRelativeTimeSpanString(long startTime) {
		long currentTime = new Date().getTime();
		// The span is measured against the current time at minute resolution, in abbreviated form.
		return DateUtils.getRelativeTimeSpanString(startTime, currentTime, DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE);
	}

	
	public static void songFavoriteAction(Context context, boolean addFavorite, String plug) {
		// The favorite change is handed to the intent service with the song's plug, so this call
		// returns at once.
		Intent serviceIntent = new Intent(context, NetworkTaskIntentService.class);
		// 1 adds the song to favorites, 2 removes it
		serviceIntent.putExtra("song_action", addFavorite ? 1 : 2);
		serviceIntent.putExtra("songitem_plug", plug);
		context.startService(serviceIntent);
	}

	public static void shareMusicBySongItem(final Activity activity, final SongItem songItem) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setComponent(new ComponentName(activity, ComposeMessageActivity.class));
		it.putExtra("forwarded_message", true);
		// The message body is the short link built from the song's plug, in the H/i/P form from
		// getFullShortenUrl.
		it.putExtra("sms_body", Util.getFullShortenUrl(activity, songItem.plug));
		
		it.setClassName(activity, "com.android.mms.ui.ForwardMessageActivity");
		activity.startActivity(it);
	}
	
	public static void sendPlayingNotification(Context context, int playingStatus, String target) {
		Intent intent = new Intent();
		// Four board and conversation targets share one broadcast action, and the conversation
		// item target uses another. Both carry the same status and target extras. Any other
		// target, null included, sends nothing.
		if ("key_target_conversation_head".equals(target) //
				|| "SearchBoard".equals(target)//
				|| "HottestBoard".equals(target)//
				|| "key_target_conversation_pop".equals(target)) {
			intent.setAction("vc.lx.migu.UPDATE_PLAYING_STATUS");
			Bundle bundle = new Bundle();
			bundle.putInt("playing_status", playingStatus);
			bundle.putString("song_target", target);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		} else if ("key_target_conversation_item".equals(target)) {
			intent.setAction("vc.lx.migu.CONVERSATION_PLAY_SONG_STATUS");
			Bundle bundle = new Bundle();
			bundle.putInt("playing_status", playingStatus);
			bundle.putString("song_target", target);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
	}
}
