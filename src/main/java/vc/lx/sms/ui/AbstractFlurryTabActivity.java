package vc.lx.sms.ui;

import android.app.TabActivity;

import com.flurry.android.FlurryAgent;

/**
 * TabActivity that opens a Flurry session while it is started.
 */
public abstract class AbstractFlurryTabActivity extends TabActivity {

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
