package vc.lx.sms.ui;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import vc.lx.sms.R;

/**
 * Base of the contact picker's tabs: the contacts_list screen with the "(n)" count and the ok and
 * back buttons, the select-all / clear-all menu and the contacts queries the tabs share.
 */
public abstract class AbstractContactsListActivity extends ListActivity implements View.OnClickListener {
	/** Call-log columns: 1 number, 2 phone type, 3 cached name. */
	protected static final String[] MCALLPROJECTIONSTRINGS = new String[] {
		Calls._ID, Calls.NUMBER, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NAME };

	private static final String[] PHONES_PROJECTION = new String[] {
		Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL };

	private static final int GROUPS_QUERY_TOKEN = 0;

	protected boolean mReady;
	protected TextView mCountView;
	protected boolean isSelectAll;
	protected LayoutInflater mInflater;

	class Contact {
		public String name;
		public String number;
		public int type;
		public boolean isCheck;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);
		mInflater = LayoutInflater.from(this);
		mCountView = (TextView) findViewById(R.id.selCount);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCountView.setText("(" + ContactsSelectActivity.mSelectedNumberOfContacts.size() + ")");
	}

	/**
	 * Ok keeps the shared selection, back clears it; either way the tab finishes, which finishes
	 * the picker that hosts it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish();
			break;
		case R.id.back:
			ContactsSelectActivity.mSelectedNumberOfContacts.clear();
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.select_all, 0, R.string.select_all);
		menu.add(0, R.string.clear_all, 0, R.string.clear_all);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.select_all:
			MenuMulitModel();
			return true;
		case R.string.clear_all:
			MenuCacelModel();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The phone numbers of one contact, the cursor already on its first row; null when the
	 * contact has none.
	 */
	protected Cursor queryPhoneNumbers(long contactId) {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION,
				Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (cursor != null && cursor.moveToFirst()) {
			return cursor;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	public static CharSequence getDisplayNameForPhoneType(Context context, int type) {
		return Phone.getTypeLabel(context.getResources(), type, null);
	}

	/**
	 * Queries the contact groups with their member counts in the background and hands the cursor
	 * to initDatas.
	 */
	protected void startQuery() {
		new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				initDatas(cursor);
			}
		}.startQuery(GROUPS_QUERY_TOKEN, null, Groups.CONTENT_SUMMARY_URI,
				ContactsGroupActivity.GROUPSTRINGS, null, null, null);
	}

	public abstract void initViews();

	public abstract void initDatas(Cursor cursor);

	public abstract List<String> getCache();

	public abstract void MenuMulitModel();

	public abstract void MenuCacelModel();
}
