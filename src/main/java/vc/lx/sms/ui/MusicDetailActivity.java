package vc.lx.sms.ui;

// SKELETON
public class MusicDetailActivity extends AbstractFlurryActivity {
}
