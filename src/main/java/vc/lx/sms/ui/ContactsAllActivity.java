package vc.lx.sms.ui;

// SKELETON
public class ContactsAllActivity extends ContactsFavoriteActivity {
}
