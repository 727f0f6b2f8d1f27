package vc.lx.sms.ui;

import android.app.Activity;

// SKELETON
public abstract class AbstractFlurryActivity extends Activity {
}
