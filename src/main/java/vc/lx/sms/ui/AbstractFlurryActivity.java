package vc.lx.sms.ui;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

/**
 * An activity whose visible time is a Flurry session.
 */
public abstract class AbstractFlurryActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
