package vc.lx.sms.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import vc.lx.sms.R;
import vc.lx.sms.cmcc.api.CmccHttpApi;
import vc.lx.sms.cmcc.error.SmsException;
import vc.lx.sms.cmcc.http.data.GeneralResp;
import vc.lx.sms.cmcc.http.parser.GeneralRespParser;
import vc.lx.sms.util.LogTool;
import vc.lx.sms.util.Util;

/**
 * Sends a favourite change (song_action 1 add, 2 remove, of songitem_plug) to the engine for this device.
 */
public class NetworkTaskIntentService extends IntentService {
	private static final String TAG = "NetworkTaskIntentService";

	public NetworkTaskIntentService() {
		super("NetworkTaskIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int action = intent.getIntExtra("song_action", 0);
		String plug = intent.getStringExtra("songitem_plug");
		try {
			HttpResponse resp = CmccHttpApi.createDefaultApi().songFavoriteAction(this,
					getString(R.string.dna_engine_host), action, plug, Util.getDeviceImie(this));
			GeneralResp result = new GeneralRespParser().parse(EntityUtils.toString(resp.getEntity()));
			LogTool.i(TAG, "favorite " + action + " " + plug + ": " + result.result);
		} catch (IOException e) {
			LogTool.i(TAG, e.getMessage());
		} catch (SmsException e) {
			LogTool.i(TAG, e.getMessage());
		}
	}
}
