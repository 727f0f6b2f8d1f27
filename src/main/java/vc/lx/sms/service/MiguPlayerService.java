package vc.lx.sms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON
public class MiguPlayerService extends Service {
	public enum SongType {
		RADIO
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
