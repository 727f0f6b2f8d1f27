package com.android.mms.ui;

import vc.lx.sms.ui.ComposeMessageActivity;

// SKELETON
public class ForwardMessageActivity extends ComposeMessageActivity {
}
