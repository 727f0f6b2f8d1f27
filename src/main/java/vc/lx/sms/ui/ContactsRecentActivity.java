/*
 * Shows the phone's call log as a checkable list of recent contacts for the contact picker.
 * initViews starts an asynchronous call-log query, newest first, and the completion handler turns
 * the rows into RecentCall items, one per name, and hands them to the adapter. The selection lives
 * in the static set owned by ContactsSelectActivity, which the picker's other tabs share. Checkbox
 * changes and the select-all and cancel menus add or remove numbers there and refresh the "(n)"
 * count. A row is drawn checked when its item is flagged, select-all is on, or its number is
 * already in that shared set.
 */
package vc.lx.sms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vc.lx.sms.R;

/**
 * 联系人选择---最近联系人
 */
public class ContactsRecentActivity extends AbstractContactsListActivity {
    /**
     * Column indices into each row of the call-log query made with MCALLPROJECTIONSTRINGS; index 0
     * is never read here.
     */
    protected static final int COLUMN_NUMBER = 1;

    protected static final int COLUMN_TYPE = 2;

    protected static final int COLUMN_DISPLAY_NAME = 3;

    /**
     * Names (numbers for unnamed calls) already shown, used to drop later call-log rows with the
     * same name so each name appears once.
     */
    private List<String> nameList = new ArrayList<String>();

    /**
     * Shown names of the listed calls in list order, placeholder included; initViews clears it,
     * and onResume treats a non-empty list as data already loaded.
     */
    protected List<String> cache = new ArrayList<String>();

    /**
     * Numbers checked through this tab's checkboxes; being static, it outlives the activity
     * instance until initViews clears it.
     */
    protected static List<String> cacheCheckNums = new ArrayList<String>();

    /**
     * Deduplicated call items, newest first; the adapter holds this same list, so changes the menu
     * methods make to isCheck show on the next redraw.
     */
    private List<RecentCall> recentCalls = new ArrayList<RecentCall>();

    private ContactsListQueryHandler mContactsListQueryHandler;

    private ContactsListAdapter mContactsListAdapter;

    protected LayoutInflater mInflater;

    /**
     * Token 0 is the call-log load started in initViews; token 1 replaces the shared selection
     * with column 1 of each row.
     */
    private class ContactsListQueryHandler extends AsyncQueryHandler {
        public ContactsListQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            case 0:
                // A null cursor skips the loop, and the empty list is still pushed to the adapter
                // below. Example: rows (Ann, 111), (Ann, 222), (null, 555) and ("", 555) give keys
                // Ann, Ann, 555, 555, so only Ann/111 and one placeholder item for 555 are kept.
                while (cursor != null && cursor.moveToNext()) {

                    RecentCall m = new RecentCall();
                    String name = cursor.getString(COLUMN_DISPLAY_NAME);
                    // Empty and null names both show the same placeholder, so unnamed calls are
                    // told apart by their number in the duplicate check below.
                    String key = name;
                    if (name == null || "".equals(name)) {
                        name = getString(R.string.no_name);
                        key = cursor.getString(COLUMN_NUMBER);
                    }
                    m.name = name;
                    m.number = cursor.getString(COLUMN_NUMBER);
                    m.type = cursor.getInt(COLUMN_TYPE);
                    // Deduplication is by name, not number (by number only for unnamed calls): a
                    // second number under an already listed name is dropped.
                    if (!nameList.contains(key)) {
                        nameList.add(key);
                        recentCalls.add(m);
                        cache.add(name);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                mReady = false;
                // The adapter keeps a reference to recentCalls itself, not a copy.
                mContactsListAdapter.changeData(recentCalls);
                setProgressBarIndeterminateVisibility(false);
                break;
            case 1:

                // The selection is rebuilt from scratch, so numbers chosen earlier but missing
                // from this cursor are dropped.
                ContactsSelectActivity.mSelectedNumberOfContacts.clear();
                while (cursor.moveToNext()) {
                    ContactsSelectActivity.mSelectedNumberOfContacts.add(cursor.getString(1));
                }
                setProgressBarIndeterminateVisibility(false);
                break;
            }
        }
    }

    /**
     * Ends select-all by removing every listed number from the shared set, including any number
     * another tab also chose, and by clearing each item's flag; null items or items without a name
     * are left alone.
     */
    public void MenuCacelModel() {
        isSelectAll = false;
        for (int i = 0; i < recentCalls.size(); i++) {
            if (recentCalls.get(i) == null || recentCalls.get(i).name == null) {
            } else {
                ContactsSelectActivity.mSelectedNumberOfContacts.remove(recentCalls.get(i).number);
                recentCalls.get(i).isCheck = false;
            }
        }
        mCountView.setText("(" + ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
        mContactsListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts select-all by adding every listed number to the shared set, where the HashSet ignores
     * numbers already present. Item flags stay unset, and the rows show as checked through
     * isSelectAll and set membership.
     */
    public void MenuMulitModel() {
        isSelectAll = true;
        for (int i = 0; i < recentCalls.size(); i++) {
            if (recentCalls.get(i) == null || recentCalls.get(i).name == null) {
            } else {
                ContactsSelectActivity.mSelectedNumberOfContacts.add(recentCalls.get(i).number);
            }
        }
        mCountView.setText("(" + ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
        mContactsListAdapter.notifyDataSetChanged();
    }

    public List<String> getCache() {
        return cache;
    }

    /**
     * The adapter starts with no data, since getCount returns 0 for a null list, until
     * onQueryComplete supplies the call list.
     */
    public void initViews() {
        mInflater = LayoutInflater.from(this);
        // 清除缓存
        cacheCheckNums.clear();
        cache.clear();
        mContactsListQueryHandler = new ContactsListQueryHandler(getContentResolver());
        mContactsListQueryHandler.startQuery(0, null, CallLog.Calls.CONTENT_URI, MCALLPROJECTIONSTRINGS, "", null,
                "date DESC");
        mContactsListAdapter = new ContactsListAdapter(this, null);
        setListAdapter(mContactsListAdapter);
    }

    public void initDatas(Cursor cursor) {
    }

    /**
     * One listed call-log entry: the display name or placeholder, the number, the type code shown
     * through getDisplayNameForPhoneType, and whether it was ticked here.
     */
    class RecentCall {
        private String name;

        private String number;

        private int type;

        private boolean isCheck = false;
    }

    /**
     * View holder kept in a row's tag, so a recycled row skips the findViewById lookups.
     */
    class RecentCallView {
        public TextView mNameView = null;

        public TextView mNumView = null;

        public TextView mTypeView = null;

        public CheckBox mCheckBox = null;
    }

    class ContactsListAdapter extends BaseAdapter {

        private List<RecentCall> data = new ArrayList<RecentCall>();

        public ContactsListAdapter(Context context, List<RecentCall> data) {
            super();
            this.data = data;
        }

        /**
         * Replaces the list reference and redraws; the list is not copied.
         */
        public void changeData(List<RecentCall> data) {

            this.data = data;
            notifyDataSetChanged();
        }

        public int getCount() {
            if (data == null || data.size() == 0)
                return 0;
            return data.size();
        }

        public Object getItem(int position) {

            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final RecentCallView callView;
            final RecentCall recentCall = data.get(position);
            View view = convertView;
            // A new row is inflated and its holder filled only when no recycled view is offered;
            // otherwise the holder comes from the view's tag.
            if (convertView == null) {
                callView = new RecentCallView();
                view = mInflater.inflate(R.layout.contact_item, null);
                callView.mNameView = (TextView) view.findViewById(R.id.contact_name);
                callView.mNumView = (TextView) view.findViewById(R.id.address);
                callView.mTypeView = (TextView) view.findViewById(R.id.type);
                callView.mCheckBox = (CheckBox) view.findViewById(android.R.id.checkbox);
                view.setTag(callView);
            } else {
                callView = (RecentCallView) convertView.getTag();
            }

            callView.mNameView.setText(recentCall.name);
            callView.mNumView.setText(recentCall.number);
            callView.mTypeView.setText(AbstractContactsListActivity.getDisplayNameForPhoneType(ContactsRecentActivity.this,recentCall.type));
            // The listener is removed first because a recycled row still carries the listener
            // bound to its previous item, and the setChecked calls below would fire it and change
            // that item's selection.
            callView.mCheckBox.setOnCheckedChangeListener(null);
            // The checked state is the OR of the item flag, select-all and the number's presence
            // in the shared set; the later checks can only turn the box on.
            if (recentCall.isCheck) {
                callView.mCheckBox.setChecked(true);
            } else {
                callView.mCheckBox.setChecked(false);
            }
            if (isSelectAll) {
                callView.mCheckBox.setChecked(true);
            }
            if (ContactsSelectActivity.mSelectedNumberOfContacts.contains(recentCall.number)) {
                callView.mCheckBox.setChecked(true);
            }

            callView.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking adds the number to both sets only when the shared set lacks it, so
                    // a number already chosen in another tab is not recorded in cacheCheckNums;
                    // unchecking removes it from both sets either way.
                    if (isChecked) {
                        if (!ContactsSelectActivity.mSelectedNumberOfContacts.contains(recentCall.number)) {
                            cacheCheckNums.add(recentCall.number);
                            ContactsSelectActivity.mSelectedNumberOfContacts.add(recentCall.number);
                        }
                        recentCall.isCheck = true;
                    } else {
                        cacheCheckNums.remove(recentCall.number);
                        ContactsSelectActivity.mSelectedNumberOfContacts.remove(recentCall.number);
                        recentCall.isCheck = false;
                        // Unchecking ends select-all mode, which would redraw this row checked.
                        isSelectAll = false;
                    }
                    // The redraw applies the OR rule again to every row, for example once
                    // isSelectAll has been cleared.
                    notifyDataSetChanged();
                    mCountView.setText("(" + ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
                }
            });

            return view;
        }
    }

    /**
     * OK leaves the shared selection as it is; back empties it before finishing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok: // 确定
            finish();
            break;
        case R.id.back:
            ContactsSelectActivity.mSelectedNumberOfContacts.clear();
            finish();
            break;
        default:
            break;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the count from the shared set again on each resume.
     */
    protected void onResume() {
        super.onResume();
        mCountView.setText("(" + ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
        if (cache != null && cache.size() > 0) {
            mReady = false;
        }
    }
}
