/*
 * Drives MiguPlayerService through its start commands and its bound AIDL interface, under
 * Robolectric's media player shadow. Each URL played is registered as media with a 60000 ms
 * duration and a 100 ms preparation delay. A create listener collects every player shadow in
 * creation order, so the test can see that starting a second song ends the first player and that
 * stop ends the current one.
 */
package vc.lx.sms.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vc.lx.sms.SmsApplication;

@RunWith(RobolectricTestRunner.class)
public class MiguPlayerServiceTest {

	private static Intent play(String url) {
		// The media is 60000 ms long and is prepared after 100 ms of looper time, which the 200 ms
		// idles below cover.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
		return new Intent("play").putExtra("song_file_path", url)
				.putExtra("song_type", MiguPlayerService.SongType.RADIO).putExtra("song_target", "HottestBoard");
	}

	@Test
	public void reportsLoadingThenPlayingAndReplacesTheSongBefore() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		MiguPlayerService service = Robolectric.buildService(MiguPlayerService.class).create().get();
		// The interface is taken from the service's binder, so calls go through the AIDL stub as a
		// client's would.
		MiguPlayerServiceInterface player = MiguPlayerServiceInterface.Stub.asInterface(service.onBind(null));
		// the board stops the player when it leaves, whether or not a song was played
		player.stop();
		assertFalse(player.isPlaying());

		service.onStartCommand(play("http://127.0.0.1/one.mp3"), 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		List<Intent> sent = shadowOf(SmsApplication.getInstance()).getBroadcastIntents();
		// Exactly two status broadcasts go out. The first carries status 2 and the song_target,
		// and the second carries status 0 once playback has begun.
		assertEquals(2, sent.size());
		assertEquals("vc.lx.migu.UPDATE_PLAYING_STATUS", sent.get(0).getAction());
		assertEquals(2, sent.get(0).getIntExtra("playing_status", -1));
		assertEquals("HottestBoard", sent.get(0).getStringExtra("song_target"));
		assertEquals(0, sent.get(1).getIntExtra("playing_status", -1));
		assertTrue(player.isPlaying());

		service.onStartCommand(play("http://127.0.0.1/two.mp3"), 0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The first player is released, in state END, and the second is started.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

		player.stop();
		assertFalse(player.isPlaying());
		// Stopping through the interface releases the current player as well.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}
}
