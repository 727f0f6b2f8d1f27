/*
 * Hosts the contact picker as four tabs (all, recent, group, favorite), each an activity run
 * inside this one through the local activity manager. The tabs share the static selection sets
 * declared here. On finish the selected numbers are turned into name<number> strings and returned
 * to the caller as the result, and both sets are emptied.
 */
package vc.lx.sms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;

public class ContactsSelectActivity extends AbstractFlurryTabActivity {

    /**
     * Static so the child tab activities read and write a single selection of phone numbers, each
     * kept once by the HashSet.
     */
    public static HashSet<String> mSelectedNumberOfContacts = new HashSet<String>(); // 选中的联系人

    public static HashSet<String> mSelectedNumberOfFavoriteContacts = new HashSet<String>(); // 选中的常用联系人

    private TabHost smsTabHost;

    private LayoutInflater mInflater;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.contacts_select);

        mInflater = LayoutInflater.from(this);
        smsTabHost = (TabHost) findViewById(android.R.id.tabhost);
        smsTabHost.setup(getLocalActivityManager());
        smsTabHost.addTab(createTabSpec("TAB_RADIO", R.layout.tab_all, new Intent(getApplicationContext(), ContactsAllActivity.class)));
        smsTabHost.addTab(createTabSpec("TAB_RECENT", R.layout.tab_recent, new Intent(getApplicationContext(), ContactsRecentActivity.class)));
        smsTabHost.addTab(createTabSpec("TAB_GROUP", R.layout.tab_group, new Intent(getApplicationContext(), ContactsGroupActivity.class)));
        smsTabHost.addTab(createTabSpec("TAB_FAVORITE", R.layout.tab_favorite, new Intent(getApplicationContext(), ContactsFavoriteActivity.class)));
    }

    /**
     * Builds a tab whose indicator is the inflated layout and whose content is the given activity
     * intent; setup must already have run on smsTabHost.
     */
    private TabHost.TabSpec createTabSpec(String tag, int layout, Intent intent) {
        TabHost.TabSpec tabSpec = smsTabHost.newTabSpec(tag);

        View view = mInflater.inflate(layout, null);
        tabSpec.setIndicator(view);
        tabSpec.setContent(intent);

        return tabSpec;
    }

    /**
     * Every finish returns RESULT_OK, with an empty array when nothing is selected. Each entry is
     * the name cached for the number followed by the number in angle brackets, for example
     * Ann<555>.
     */
    @Override
    public void finish() {
        // 回传电话联系人
        Intent intent = new Intent();

        // 加括号
        HashSet<String> hs = new HashSet<String>();
        List<String> str = new ArrayList<String>();
        for (String number : mSelectedNumberOfContacts) {
            if (!hs.contains(number)) {
            	str.add(SmsApplication.getInstance().getmAllNumAndNameCache().get(number) + "<" + number + ">");   
            }
        }
        intent.putExtra("selected_names", str.toArray(new String[str.size()]));
        setResult(RESULT_OK, intent);
        // The sets are cleared only after the result is built, so the static sets do not carry
        // this selection into the next time the picker opens.
        mSelectedNumberOfContacts.clear(); // 发送之后清空辛选中的
        mSelectedNumberOfFavoriteContacts.clear();
        super.finish();
    }
}
