package com.android.mms.ui;

import vc.lx.sms.ui.ComposeMessageActivity;

/**
 * The compose screen under the name a forward starts it by (Util.shareMusicBySongItem).
 */
public class ForwardMessageActivity extends ComposeMessageActivity {
}
