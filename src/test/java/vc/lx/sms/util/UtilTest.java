/*
 * Calls the static helpers of Util against the Robolectric application and checks their results.
 * The tests cover stored preferences and their defaults, MD5-based keys, the device id, the
 * reflected bitmap size, cache files, the status and progress broadcasts, comment-face stripping,
 * the notification alarm, and the app's url, model and network values.
 */
package vc.lx.sms.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final SmsApplication app = SmsApplication.getInstance();

    @Test
    public void preferencesHaveTheirDefaultsAndKeepWhatIsSet() {
        // With nothing stored, the song, shake, notification and music switches read true, the
        // usage count reads 0 and the last recommendation time reads "".
        assertTrue(Util.getSongValue(app));
        assertTrue(Util.getShakeValue(app));
        assertTrue(Util.getNotificationValue(app));
        assertTrue(Util.getAppMusicState(app));
        assertEquals(0, Util.getAmountOfUsageValue(app));
        assertEquals("", Util.getLastTimeOfRecommendingMusicValue(app));

        Util.setSongValue(app, false);
        Util.setShakeValue(app, false);
        Util.setNotificationValue(app, false);
        Util.setAmountOfUsageValue(app, 7);
        Util.SetLastTimeOfRecommendingMusicValue(app, "2026-12-12");
        assertFalse(Util.getSongValue(app));
        assertFalse(Util.getShakeValue(app));
        assertFalse(Util.getNotificationValue(app));
        assertEquals(7, Util.getAmountOfUsageValue(app));
        assertEquals("2026-12-12", Util.getLastTimeOfRecommendingMusicValue(app));
        // the music switch lives in its own preferences file
        assertTrue(Util.getAppMusicState(app));
        Util.setAppMusicState(app, false);
        assertFalse(Util.getAppMusicState(app));
    }

    @Test
    public void keysAreLowercaseMd5HexInArgumentOrder() {
        // "abc" is the standard MD5 test vector, and its digest comes back as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMD5("abc".getBytes()));
        // Each byte becomes two zero-padded hex digits, with negative bytes read as unsigned: 0,
        // 10, -1, 127 become 00, 0a, ff, 7f.
        assertEquals("000aff7f", Util.byteArrayToHexString(new byte[] { 0, 10, -1, 127 }));
        // The key is 32 hex characters. ("a","b") differs from ("b","a"), and ("ab","c") equals
        // ("a","b","c"), which shows that the arguments are joined in order with no separator
        // before hashing.
        String key = Util.getRandKey("a", "b");
        assertEquals(32, key.length());
        assertNotEquals(key, Util.getRandKey("b", "a"));
        assertEquals(Util.getRandKey("ab", "c"), Util.getRandKey("a", "b", "c"));
    }

    @Test
    public void deviceIdFallsBackToTheStoredUid() {
        // With the phone-state permission granted, the id must be non-null and must match on
        // repeated calls. It must also equal the uid that PrefsUtil stores.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String id = Util.getDeviceImie(app);
        assertNotNull(id);
        assertEquals(id, Util.getDeviceImie(app));
        assertEquals(id, PrefsUtil.getOrCreateDeviceUid(app));
    }

    @Test
    public void reflectionAddsHalfTheHeight() {
        Bitmap image = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        Bitmap reflected = Util.createReflectedImage(image);
        // A 100 x 200 image comes back 100 wide and 300 tall, which is its own height plus half of
        // it.
        assertEquals(100, reflected.getWidth());
        assertEquals(300, reflected.getHeight());
        // the whole bottom half is mirrored below the gap (the host records what was drawn)
        assertTrue(shadowOf(reflected).getDescription().contains(
                "Bitmap (100 x 200) at (0,100) with width 100 and height 100 using matrix"));
    }

    @Test
    public void cacheFilesAreFilledToTheirSize() throws Exception {
        File file = Util.initCacheFile(5000, app, "song.tmp");
        assertEquals(5000, file.length());
        // The cache folder ends in "/12530" or "/tmp", so both endings are accepted.
        assertTrue(file.getParent().endsWith("/12530") || file.getParent().endsWith("/tmp"));
        // Filling from offset 0 does not change the file's 5000-byte length.
        Util.fillFile(0, file);
        assertEquals(5000, file.length());
        File empty = Util.initCacheFile(0, app, "empty.tmp");
        assertEquals(0, empty.length());
    }

    @Test
    public void playingStatusGoesOnlyToKnownTargets() {
        // Only the HottestBoard and conversation-item targets send a broadcast, and "elsewhere"
        // sends none. Together with the progress-dialog broadcast, exactly three intents are
        // expected.
        Util.sendPlayingNotification(app, 0, "HottestBoard");
        Util.sendPlayingNotification(app, 2, "key_target_conversation_item");
        Util.sendPlayingNotification(app, 0, "elsewhere");
        Util.broadcastProgressDlgOpen(app, "wait");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        assertEquals("vc.lx.migu.UPDATE_PLAYING_STATUS", sent.get(0).getAction());
        assertEquals("HottestBoard", sent.get(0).getStringExtra("song_target"));
        assertEquals("vc.lx.migu.CONVERSATION_PLAY_SONG_STATUS", sent.get(1).getAction());
        assertEquals(2, sent.get(1).getIntExtra("playing_status", -1));
        assertEquals("vc.lx.migu.PROGRESS_DLG", sent.get(2).getAction());
        assertEquals(0, sent.get(2).getIntExtra("progress_dlg", -1));
    }

    @Test
    public void commentFaceLosesOneSmileyPrefix() {
        // Null gives "". Only one leading smiley is removed, so ":):)hi" keeps its second ":)". A
        // smiley that is not at the start is kept.
        assertEquals("", Util.clearCommentFace(null));
        assertEquals(":)hi", Util.clearCommentFace(":):)hi"));
        assertEquals("hi", Util.clearCommentFace(">(hi"));
        assertEquals("hi :)", Util.clearCommentFace("hi :)"));
    }

    @Test
    public void notificationTimerFiresInFourMinutes() {
        // The helper reads the clock itself, so the trigger time is bounded between 240000 ms
        // (four minutes) after the time before the call and after the time after the call.
        long before = System.currentTimeMillis();
        Util.setNotificationTimer(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 240000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 240000);
        assertEquals("vc.lx.migu.services.NOTIFICATION_TIMER",
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void urlsModelAndNetworkInfoComeFromThisApp() {
        String shortHost = app.getString(R.string.shorten_url_engine_host);
        // Short urls put "/i/" for a page or "/m/" for an image between the shortener host and the
        // key. Full urls append the path directly to the engine host.
        assertEquals(shortHost + "/i/abc", Util.getFullShortenUrl(app, "abc"));
        assertEquals(shortHost + "/m/abc", Util.getFullShortenImageUrl(app, "abc"));
        assertEquals(app.getString(R.string.dna_engine_host) + "x", Util.getFullUrl(app, "x"));
        assertEquals(Util.getFullUrl(app, "x"), Util.fullUrl(app, "x"));
        // The test manifest's version code is 1, so the model string starts with the version
        // string followed by "1,".
        assertEquals(1, Util.getVersionCode(app));
        assertTrue(Util.getMobileModel(app).startsWith(app.getString(R.string.sms_version_str) + "1,"));
        // Under Robolectric's default network the app sees a connection that is not WAP.
        assertTrue(Util.checkNetWork(app));
        assertFalse(Util.checkWapStatus(app));
        assertFalse(Util.isCMWapConnected(app));
        assertTrue(Util.getRelativeTimeSpanString(System.currentTimeMillis() - 5 * 60000).toString().contains("5"));
    }
}
