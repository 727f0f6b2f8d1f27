package vc.lx.sms.service;

import android.app.IntentService;
import android.content.Intent;

// SKELETON
public class NetworkTaskIntentService extends IntentService {
	public NetworkTaskIntentService() {
		super("NetworkTaskIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
