package vc.lx.sms.ui;

import android.app.TabActivity;

// SKELETON
public abstract class AbstractFlurryTabActivity extends TabActivity {
}
