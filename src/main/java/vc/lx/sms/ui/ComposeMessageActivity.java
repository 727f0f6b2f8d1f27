package vc.lx.sms.ui;

import android.app.Activity;

// SKELETON
public class ComposeMessageActivity extends Activity {
}
