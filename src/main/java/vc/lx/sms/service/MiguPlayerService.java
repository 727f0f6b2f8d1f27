package vc.lx.sms.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

import vc.lx.sms.util.LogTool;
import vc.lx.sms.util.Util;

/**
 * Plays one song at a time. Action "play" starts song_file_path and reports to song_target
 * through Util.sendPlayingNotification: 2 while it loads, 0 once it plays. The bound
 * MiguPlayerServiceInterface pauses, resumes and stops that song.
 */
public class MiguPlayerService extends Service {
	private static final String TAG = "MiguPlayerService";

	public static final int STATUS_PLAYING = 0;

	public static final int STATUS_LOADING = 2;

	public enum SongType {
		RADIO
	}

	private MediaPlayer mPlayer;

	private final MiguPlayerServiceInterface.Stub mBinder = new MiguPlayerServiceInterface.Stub() {
		public boolean isPlaying() throws RemoteException {
			return mPlayer != null && mPlayer.isPlaying();
		}

		public void pause() throws RemoteException {
			if (mPlayer != null) {
				mPlayer.pause();
			}
		}

		public void resume() throws RemoteException {
			if (mPlayer != null) {
				mPlayer.start();
			}
		}

		public void stop() throws RemoteException {
			release();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "play".equals(intent.getAction())) {
			play(intent.getStringExtra("song_file_path"), intent.getStringExtra("song_target"));
		}
		return START_NOT_STICKY;
	}

	private void play(String path, final String target) {
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				Util.sendPlayingNotification(getApplicationContext(), STATUS_PLAYING, target);
			}
		});
		try {
			mPlayer.setDataSource(path);
			Util.sendPlayingNotification(getApplicationContext(), STATUS_LOADING, target);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			LogTool.i(TAG, "cannot play " + path + ": " + e);
			release();
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
