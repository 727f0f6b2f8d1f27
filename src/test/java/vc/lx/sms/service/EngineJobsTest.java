/*
 * Runs the app's network jobs against an EngineServer stub started for each test. The jobs are
 * ApkUpdateService's version check and APK download, the feedback dialog and CommitCommentTask,
 * and the favourite sync run through NetworkTaskIntentService. setUp grants phone-state permission
 * and fixes the device id, so the stub records requests under a known IMEI. Results arrive
 * asynchronously, so each test polls through waitFor, idling the main looper between checks until
 * a broadcast, a toast, a task status or the stub's records show the outcome.
 */
package vc.lx.sms.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vc.lx.sms.R;
import vc.lx.sms.stubs.EngineServer;
import vc.lx.sms.util.Util;

@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

	/**
	 * This is the device id the shadow TelephonyManager reports. The stub's stored comments and
	 * favourites are looked up by it.
	 */
	private static final String IMEI = "860000000000001";

	private Application app;
	private EngineServer engine;

	/**
	 * This is the condition that waitFor polls after each idle.
	 */
	interface Check {
		boolean done();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		engine = EngineServer.start(app);
	}

	@After
	public void tearDown() {
		// engine is null when a test has already stopped the stub itself.
		if (engine != null) {
			engine.stop();
		}
	}

	/** Idles the main looper until check is done, at most 10 s. */
	private void waitFor(Check check) throws InterruptedException {
		// Each round idles the main looper so that results posted to it run before the next check.
		// The final assert turns a timeout into a failure.
		for (int i = 0; i < 200 && !check.done(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(check.done());
	}

	private Intent broadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans from the newest intent, so the latest broadcast of that action wins. It returns
		// null when none was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void updateCheckThenApkDownload() throws Exception {
		// The body is 20000 bytes of i times 7, truncated to a byte, so a short or reordered
		// download fails the byte comparison.
		final byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		// Publishes version 5, forced, with this APK body.
		engine.publish("5", "true", apk);

		Robolectric.buildService(ApkUpdateService.class, new Intent("get_latest_version")).create()
				.startCommand(0, 1);
		waitFor(new Check() {
			public boolean done() {
				return broadcast("vc.lx.migu.NEW_VERSION") != null;
			}
		});
		Intent newVersion = broadcast("vc.lx.migu.NEW_VERSION");
		assertEquals("5", newVersion.getStringExtra("apk_version_code"));
		assertEquals("true", newVersion.getStringExtra("apk_force"));
		String file = newVersion.getStringExtra("file_path");
		// The download path is the configured engine host followed by /apk/5.
		assertEquals(app.getString(R.string.dna_engine_host) + "/apk/5", file);

		// A second start of the same service, this time with the update_apk action and the path
		// from the first answer, uses startId 2.
		Robolectric.buildService(ApkUpdateService.class, new Intent("update_apk").putExtra("file_path", file))
				.create().startCommand(0, 2);
		waitFor(new Check() {
			public boolean done() {
				return broadcast("vc.lx.migu.UPDATE_APK") != null;
			}
		});
		File saved = new File(broadcast("vc.lx.migu.UPDATE_APK").getStringExtra("file_path"));
		// The file is saved under external storage at redcloud/apk/sms.apk and must match the
		// published bytes exactly.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "redcloud/apk/sms.apk"), saved);
		assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
		// the progress notification is taken down when the download ends
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}

	@Test
	public void feedbackDialogSendsTheComment() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Util.createCommentDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText comment = (EditText) dialog.findViewById(R.id.feed_comment);
		EditText contact = (EditText) dialog.findViewById(R.id.input_contact_phone);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		// The send button starts unclickable while the comment is empty.
		assertFalse(yes.isClickable());

		// Whitespace alone makes the button clickable, yet the click leaves the dialog open, so a
		// blank comment is refused at send time.
		comment.setText("   ");
		assertTrue(yes.isClickable());
		yes.performClick();
		assertTrue(dialog.isShowing());
		comment.setText("");
		assertFalse(yes.isClickable());

		// The stub receives Nice music board, so the surrounding spaces are trimmed before
		// sending.
		comment.setText(" Nice music board ");
		contact.setText("13800000000");
		yes.performClick();
		assertFalse(dialog.isShowing());
		waitFor(new Check() {
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(app.getString(R.string.commit_comment_success), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> comments = engine.comments();
		assertEquals(1, comments.size());
		assertEquals("Nice music board", comments.get(0).get("comment"));
		assertEquals("13800000000", comments.get(0).get("contact"));
		assertEquals(IMEI, comments.get(0).get("imei"));
		assertTrue(comments.get(0).get("app_name").startsWith(app.getString(R.string.sms_version_str)));
	}

	@Test
	public void favouriteSyncAddsAndRemoves() throws Exception {
		// Three favourite actions (add a, add b, remove a) each queue a service intent. Replayed
		// in order, they should leave the stub with 1, 2 and then 1 favourites.
		Util.songFavoriteAction(app, true, "plug-a");
		Util.songFavoriteAction(app, true, "plug-b");
		Util.songFavoriteAction(app, false, "plug-a");
		final int[] sizes = { 1, 2, 1 };
		for (int i = 0; i < sizes.length; i++) {
			// Each queued intent is run in a freshly built NetworkTaskIntentService, and the
			// stub's list is awaited before the next intent is taken.
			Intent started = shadowOf(app).getNextStartedService();
			Robolectric.buildService(NetworkTaskIntentService.class, started).create().startCommand(0, i);
			final int size = sizes[i];
			waitFor(new Check() {
				public boolean done() {
					return engine.favorites(IMEI).size() == size;
				}
			});
		}
		assertEquals(Arrays.asList("plug-b"), Arrays.asList(engine.favorites(IMEI).toArray()));
	}

	@Test
	public void failedAnswerAndFailedConnectionToastFail() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String fail = app.getString(R.string.commit_comment_fail);

		// the engine answers fail to a request without a comment
		final CommitCommentTask noComment = new CommitCommentTask(activity);
		// Built with only the activity, this task sends no comment. The stub records nothing, and
		// the fail toast is the only result.
		noComment.execute();
		waitFor(new Check() {
			public boolean done() {
				return noComment.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertTrue(engine.comments().isEmpty());

		// no engine to connect to
		engine.stop();
		engine = null;
		// Clears the earlier fail toast so the assert below sees only this task's toast.
		ShadowToast.reset();
		final CommitCommentTask down = new CommitCommentTask(activity, "hello", "");
		down.execute();
		waitFor(new Check() {
			public boolean done() {
				return down.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
	}
}
