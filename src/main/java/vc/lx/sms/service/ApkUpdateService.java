/*
 * Fetches the latest version info and downloads an app package, driven by the action of each start
 * intent. A version check runs GetLatestVersionTask, which clears any old download and broadcasts
 * the parsed version info. A download runs DownloadApkTask, which streams the file to external
 * storage, shows a progress notification and broadcasts the saved path. Each action keeps one
 * current task, cancelling the previous one first.
 */
package vc.lx.sms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;
import vc.lx.sms.cmcc.api.CmccHttpApi;
import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.error.SmsParseException;
import vc.lx.sms.cmcc.http.data.MiguType;
import vc.lx.sms.cmcc.http.data.VersionInfo;
import vc.lx.sms.cmcc.http.parser.VersionInfoParser;

public class ApkUpdateService extends Service {

	private GetLatestVersionTask mGetVersionTask;
	private DownloadApkTask mDownloadTask;

	/**
	 * This is the file name, under the apk folder, that every download writes to and every version
	 * result deletes.
	 */
	private String apk_path = "sms.apk";

	/**
	 * Builds the fixed path redcloud/apk under external storage, creating the folders if needed
	 * and deleting any file already there. It returns the path without creating the file.
	 */
	private File getAndRemoveFile() {
		File dir2return = null;
		File dir = new File(Environment.getExternalStorageDirectory(), "redcloud");

		File apkdir = new File(dir, "apk");
		if (!apkdir.exists()) {
			apkdir.mkdirs();
		}
		dir2return = new File(apkdir.getAbsolutePath() + "/" + apk_path);
		if (dir2return.exists())
			dir2return.delete();
		return dir2return;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Starts empty rather than null, so a null intent matches neither action and the service
		// does nothing.
		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}
		if ("get_latest_version".equals(action)) {
			if (mGetVersionTask != null) {
				mGetVersionTask.cancel(true);
			}
			mGetVersionTask = new GetLatestVersionTask(getApplicationContext());
			mGetVersionTask.execute();
		} else if ("update_apk".equals(action)) {
			if (mDownloadTask != null) {
				mDownloadTask.cancel(true);
			}
			// This extra is the location passed to realReqExcute; without it no download starts.
			String path = intent.getStringExtra("file_path");
			if (path != null) {
				mDownloadTask = new DownloadApkTask(path);
				mDownloadTask.execute();
			}
		}

	}

	class DownloadApkTask extends AsyncTask<Void, Integer, File> {

		/**
		 * Holds the response's content length, or a negative value when the server omits it, which
		 * turns progress notifications off.
		 */
		private int _totalSize;
		private String _file;

		public DownloadApkTask(String file) {
			_file = file;
		}

		@Override
		protected File doInBackground(Void... params) {
			File file = null;
			InputStream is = null;
			RandomAccessFile randomAccessFile = null;
			try {
				file = getAndRemoveFile();

				CmccHttpApi api2Download = CmccHttpApi.createDefaultApi();
				HttpResponse resp = api2Download.realReqExcute(
						getApplicationContext(), _file);
				int statusCode = resp.getStatusLine().getStatusCode();
				// Only a 200 with a body produces a file; every other outcome, including any
				// exception, returns null, so onPostExecute sends no broadcast.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					if (entity != null) {
						long downloaded = 0l;
						int count = 0;
						_totalSize = (int) entity.getContentLength();
						is = entity.getContent();
						// Mode rws writes each chunk through to storage as it arrives.
						randomAccessFile = new RandomAccessFile(file, "rws");
						byte[] bytes = new byte[8192];
						// read returns -1 at end of stream. With an 8192-byte buffer, a 20000-byte
						// file arrives as 8192, 8192 and 3616 bytes, reporting cumulative progress
						// of 8192, 16384 and 20000.
						while ((count = is.read(bytes)) >= 0) {
							downloaded += count;
							randomAccessFile.write(bytes, 0, count);
							onProgressUpdate((int) downloaded);
						}
					} else {
						file = null;
					}
				} else {
					file = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e2) {
					}
				}
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {

					}
				}
				// The progress notification uses this same id, so it is removed whether the
				// download succeeded or failed.
				NotificationManager mNotificationManager = SmsApplication
						.getInstance().getmNotificationManager();
				mNotificationManager
						.cancel(R.layout.download_notification);
			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null) {
				Intent notificationIntent = new Intent();
				notificationIntent.setAction("vc.lx.migu.UPDATE_APK");
				notificationIntent.putExtra("file_path",
						result.getAbsolutePath());
				sendBroadcast(notificationIntent);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int count = values[0];
			// Skips notifications when the total is unknown, since the progress bar needs a
			// positive maximum.
			if (_totalSize > 0) {
				notificationDownLoad(count);
			}
		}

		/**
		 * Reposts under the same id each time, so the system replaces the notification and the bar
		 * advances from count toward _totalSize.
		 */
		private void notificationDownLoad(int count) {
			NotificationManager mNotificationManager = SmsApplication
					.getInstance().getmNotificationManager();
			Notification n = new Notification(R.drawable.icon,
					getString(R.string.downloading_apk),
					System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, null, 0);

			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.download_notification);
			contentView.setProgressBar(R.id.downloadbar, _totalSize, count,
					false);
			n.contentView = contentView;
			contentView.setTextViewText(R.id.info,
					getString(R.string.downloading_apk));
			n.contentIntent = contentIntent;
			mNotificationManager
					.notify(R.layout.download_notification, n);
		}
	}

	class GetLatestVersionTask extends AbstractAsyncTask {
		public GetLatestVersionTask(Context context) {
			super(context);
		}

		@Override
		public HttpResponse getRespFromServer() throws IOException {
			return mCmccHttpApi.getLatestVersion(mEnginehost,
					getApplicationContext());
		}

		@Override
		public String getTag() {
			return "GetLatestVersionTask";
		}

		@Override
		public void onPostLogic(MiguType response) {
			// Clears any earlier download on every result, including a failed check.
			getAndRemoveFile();
			// The remote file_path is passed on unchanged, with the force flag and version code; a
			// null or non-VersionInfo result sends nothing.
			if (response != null && response instanceof VersionInfo) {
				VersionInfo vi = (VersionInfo) response;
				String version = vi.mVersionCode; // 版本号
				Intent intent = new Intent();
				intent.setAction("vc.lx.migu.NEW_VERSION");
				intent.putExtra("file_path", vi.mFile);
				intent.putExtra("apk_force", vi.mForce);
				intent.putExtra("apk_version_code", version);
				sendBroadcast(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public MiguType parseEntity(HttpResponse httpResponse) {
			// Any read or parse failure is logged and yields null, which onPostLogic skips.
			VersionInfo versionInfo = null;
			try {
				versionInfo = new VersionInfoParser().parse(EntityUtils
						.toString(httpResponse.getEntity()));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SmsParseException e) {
				e.printStackTrace();
			} catch (SmsException e) {
				e.printStackTrace();
			}
			return versionInfo;
		}
	}
}
