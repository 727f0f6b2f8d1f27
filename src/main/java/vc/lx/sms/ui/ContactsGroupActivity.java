/*
 * Shows the phone's contact groups as an expandable list, where each group expands to its members
 * with one checkable row per phone number, and keeps the checked numbers in the shared
 * ContactsSelectActivity.mSelectedNumberOfContacts. initViews starts the group query only while
 * the static groupData is empty. initDatas then receives the group cursor, and queryChildData
 * queries each group's memberships and resolves member numbers by display name from the
 * application-wide number-to-name cache. A fresh adapter is then set on the result. Checking a
 * child adds its number, checking a group adds every member's number, and each change rewrites the
 * mCountView count label.
 */
package vc.lx.sms.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;

public class ContactsGroupActivity extends AbstractContactsListActivity
		implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	private ExpandableListView mExpandableListView;
	private MyExpandableListAdapter myExpandableListAdapter;

	protected static final int COLUMN_ID = 0;
	/**
	 * Position of Groups.TITLE in GROUPSTRINGS; queryChildData reads the group name by this
	 * position.
	 */
	protected static final int COLUMN_NAME = 1;
	protected static final int SYSTEM_ID = 2;
	protected static final int COLUMN_COUNT = 2;
	protected static final int CONTACTS_QUERY_TOKEN = 0;

	/**
	 * Selection on the Data table for group membership rows whose DATA1, the group row id for that
	 * MIME type, equals the bound argument; queryChildData binds one group id at a time.
	 */
	public static final String RAW_CONTACTS_WHERE = "" + Data.DATA1
			+ "=? and " + Data.MIMETYPE + "='"
			+ GroupMembership.CONTENT_ITEM_TYPE + "'";

	/**
	 * Group columns: id, title, system id, source id, and the member count read through
	 * Groups.SUMMARY_COUNT.
	 */
	protected static final String[] GROUPSTRINGS = { Groups._ID, Groups.TITLE,
			Groups.SYSTEM_ID, Groups.SOURCE_ID, Groups.SUMMARY_COUNT };
	/**
	 * Columns read for each membership row; queryChildData uses the display name and the raw
	 * contact id.
	 */
	public static final String[] RAW_PROJECTION = new String[] {
			Data.RAW_CONTACT_ID, Contacts.DISPLAY_NAME,
			Data._ID, Data.DATA1, Data.DATA2 };

	/**
	 * Static, so loaded groups outlive the activity and later instances reuse them without
	 * querying again; queryChildData only appends to it.
	 */
	protected static List<Group> groupData = new ArrayList<Group>();
	/**
	 * Member rows of the group being built in queryChildData; a new list replaces it for each
	 * group.
	 */
	protected List<Contact> childData = null;

	/**
	 * Hides the plain list and shows the expandable list of contact groups.
	 */
	@Override
	public void initViews() {
		// 所有分组
		getListView().setVisibility(View.GONE);
		mExpandableListView = (ExpandableListView) this
				.findViewById(R.id.group_list);
		mExpandableListView.setVisibility(View.VISIBLE);
		mCountView = (TextView) findViewById(R.id.selCount);
		// Queries only when no groups are loaded yet; otherwise the already loaded groups are
		// shown at once.
		if (groupData.size() <= 0) {
			startQuery();
		}
		myExpandableListAdapter = new MyExpandableListAdapter(groupData);
		mExpandableListView.setAdapter(myExpandableListAdapter);
	}

	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the list expand or collapse the group as usual; the toast is only a
		// notice.
		Toast.makeText(getApplicationContext(), "show", Toast.LENGTH_LONG)
				.show();
		return false;
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Toast.makeText(getApplicationContext(), "show", Toast.LENGTH_LONG)
				.show();
		return false;
	}

	/**
	 * Called with the group cursor. It builds the members of every group, then replaces the
	 * adapter so the list shows the new groups, and hides the progress spinner. A null cursor just
	 * rebuilds the adapter over what groupData already holds.
	 */
	public void initDatas(Cursor cursor) {
		if (cursor != null) {
			queryChildData(cursor);
		}
		myExpandableListAdapter = new MyExpandableListAdapter(groupData);
		mExpandableListView.setAdapter(myExpandableListAdapter);
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Row for one phone number of a group member; number stays null when no number is found for
	 * the name.
	 */
	class Contact {
		public String name;
		public String number;
		public int type;
		public boolean isCheck;
	}

	/**
	 * count keeps the provider's summary count as text; isCheck is what the group checkbox is
	 * drawn from.
	 */
	class Group {
		String name;
		String count;
		List<Contact> contacts = new ArrayList<ContactsGroupActivity.Contact>();
		boolean isCheck = false;
	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		protected LayoutInflater mChildInflater;
		protected LayoutInflater mGroupInflater;
		protected List<Group> mGroups;

		/**
		 * Holds the list it is given, not a copy, so rows added to groupData show after
		 * notifyDataSetChanged.
		 */
		public MyExpandableListAdapter(List<Group> groups) {
			this.mGroups = groups;
			mChildInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroups.get(groupPosition).contacts.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses the recycled view's holder, shows the member's name and number, and draws the
		 * checkbox from that contact's isCheck.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final ExpandableListHolder holder;
			if (convertView == null) {
				convertView = mChildInflater.inflate(
						R.layout.contact_child_item, null);
				holder = new ExpandableListHolder();
				holder.appName = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.appNum = (TextView) convertView.findViewById(R.id.address);
				holder.appCheckBox = (CheckBox) convertView
						.findViewById(R.id.childcheckbox);
				convertView.setTag(holder);
			} else {
				holder = (ExpandableListHolder) convertView.getTag();
			}

			holder.appName
					.setText(mGroups.get(groupPosition).contacts.get(childPosition).name);
			holder.appNum
					.setText(mGroups.get(groupPosition).contacts.get(childPosition).number);

			// Removes the listener left from a recycled view's previous child, so setChecked below
			// does not select or deselect that other contact.
			holder.appCheckBox.setOnCheckedChangeListener(null);
			if (mGroups.get(groupPosition).contacts.get(childPosition).isCheck) {
				holder.appCheckBox.setChecked(true);
			} else {
				holder.appCheckBox.setChecked(false);
			}

			holder.appCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Log.i("TAG", "groupPosition="
									+ groupPosition
									+ ",childPos="
									+ childPosition
									+ "value="
									+ mGroups.get(groupPosition).contacts
											.get(childPosition).number);
							if (isChecked) {
								mGroups.get(groupPosition).contacts
										.get(childPosition).isCheck = true;
								// A null number is stored as an empty string so the shared set
								// never holds null.
								ContactsSelectActivity.mSelectedNumberOfContacts
										.add(mGroups.get(groupPosition).contacts
												.get(childPosition).number == null ? ""
												: mGroups.get(groupPosition).contacts
														.get(childPosition).number);
							} else {
								// Unchecking one member also clears the group's check, so the
								// group checkbox no longer shows checked.
								mGroups.get(groupPosition).contacts
										.get(childPosition).isCheck = false;
								if (mGroups.get(groupPosition).isCheck) {
									mGroups.get(groupPosition).isCheck = false;
								}
								// A null number was stored as an empty string, so that is removed.
								ContactsSelectActivity.mSelectedNumberOfContacts
										.remove(mGroups.get(groupPosition).contacts
												.get(childPosition).number == null ? ""
												: mGroups.get(groupPosition).contacts
														.get(childPosition).number);
							}

							mCountView
									.setText("("
											+ ContactsSelectActivity.mSelectedNumberOfContacts
													.size() + ")");
							// Updates the count label (three selected numbers show "(3)") and
							// redraws so the group checkbox reflects a cleared isCheck.
							notifyDataSetChanged();
						}
					});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroups.get(groupPosition).contacts.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Shows the group name with its count in parentheses (a count of 4 shows as "(4)") and
		 * draws the checkbox from the group's isCheck.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final ExpandableListHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(
						R.layout.contact_group_item, null);
				holder = new ExpandableListHolder();
				holder.appName = (TextView) convertView
						.findViewById(R.id.group_name);
				holder.appCount = (TextView) convertView
						.findViewById(R.id.group_count);
				holder.appCheckBox = (CheckBox) convertView
						.findViewById(R.id.groupcheckbox);

				convertView.setTag(holder);
			} else {
				holder = (ExpandableListHolder) convertView.getTag();
			}

			holder.appName.setText(mGroups.get(groupPosition).name);
			holder.appCount.setText("(" + mGroups.get(groupPosition).count
					+ ")");
			holder.appCheckBox.setOnCheckedChangeListener(null);
			if (mGroups.get(groupPosition).isCheck) {
				holder.appCheckBox.setChecked(true);
			} else {
				holder.appCheckBox.setChecked(false);
			}
			holder.appCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Collects every member's number, with null as an empty string to
							// match the child rows, while setting each member's isCheck to the new
							// state.
							List<String> selNum = new ArrayList<String>();
							for (int i = 0; i < mGroups.get(groupPosition).contacts
									.size(); i++) {
								if (isChecked) {
									mGroups.get(groupPosition).contacts.get(i).isCheck = true;
								} else {
									mGroups.get(groupPosition).contacts.get(i).isCheck = false;
								}
								selNum.add(mGroups.get(groupPosition).contacts
										.get(i).number == null ? ""
										: mGroups.get(groupPosition).contacts
												.get(i).number);
							}
							// Checking adds all members; the shared set keeps a number that was
							// already selected only once.
							if (isChecked) {
								mGroups.get(groupPosition).isCheck = true;
								ContactsSelectActivity.mSelectedNumberOfContacts
										.addAll(selNum);
							} else {
								// Unchecking the group removes all its members' numbers, including
								// any that were selected through another group or screen.
								mGroups.get(groupPosition).isCheck = false;
								ContactsSelectActivity.mSelectedNumberOfContacts
										.removeAll(selNum);
							}

							mCountView
									.setText("("
											+ ContactsSelectActivity.mSelectedNumberOfContacts
													.size() + ")");
							notifyDataSetChanged();
						}
					});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class ExpandableListHolder {
		TextView appName;
		TextView appNum;
		TextView appCount;
		CheckBox appCheckBox;
	}

	/**
	 * For each group row, queries its membership rows from the Data table by group id and turns
	 * each member into one or more Contact rows. It then adds the group to the static groupData
	 * and finally closes the group cursor. Numbers come from queryPhoneNumbers by display name, so
	 * two members with the same name each get all numbers cached under that name.
	 */
	private void queryChildData(Cursor cursor) {
		while (cursor.moveToNext()) {
			Group group = new Group();
			String id = cursor.getString(cursor.getColumnIndex(Groups._ID));
			String count = cursor.getString(cursor
					.getColumnIndex(Groups.SUMMARY_COUNT));
			group.name = cursor.getString(COLUMN_NAME);
			group.count = count;

			Cursor contactscursor = getContentResolver().query(
					Data.CONTENT_URI, RAW_PROJECTION, RAW_CONTACTS_WHERE,
					new String[] { "" + id }, Data.DATA1 + " asc");
			if (contactscursor != null) {
				childData = new ArrayList<Contact>();
				while (contactscursor.moveToNext()) {
					Contact con = new Contact();
					con.name = contactscursor.getString(contactscursor
							.getColumnIndex(Contacts.DISPLAY_NAME));
					int rawContactId = contactscursor.getInt(contactscursor
							.getColumnIndex(ContactsContract.Contacts.Entity.RAW_CONTACT_ID));

					// numbers are looked up by display name in the cached number/name map
					List<String> phoneNums = queryPhoneNumbers(con.name);
					// One number fills the contact; more split it into one row per number with the
					// same name; with zero the number stays null and one row is still added.
					if (phoneNums.size() > 0) {
						con.number = phoneNums.get(0);
					}
					// Example: numbers n1 and n2 give con with n1. The loop adds it and makes a
					// copy with the same name holding n2, and the add after the loop stores that
					// copy, so there are two rows.
					for (int i = 1; i < phoneNums.size(); i++) {
						childData.add(con);
						Contact second = new Contact();
						second.name = con.name;
						second.number = phoneNums.get(i);
						con = second;
					}
					childData.add(con);
				}
				if (contactscursor != null) {
					contactscursor.close();
				}
			}
			// Members are appended to a Group created fresh for each row, so groups do not share
			// member lists.
			group.contacts.addAll(childData);
			groupData.add(group);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	};

	/**
	 * Scans the whole cached map, whose keys are numbers and whose values are names, and returns
	 * each number whose name equals name exactly. The order follows the HashMap and is not fixed.
	 * A null name gives an empty list.
	 */
	protected List<String> queryPhoneNumbers(String name) {
		HashMap<String, String> map = SmsApplication.getInstance()
				.getmAllNumAndNameCache();
		Iterator<String> it_im = map.keySet().iterator();
		String phoneNum;
		String nickName;
		List<String> charNums = new ArrayList<String>();
		while (it_im.hasNext()) {
			phoneNum = it_im.next();
			nickName = map.get(phoneNum);
			if(name != null){
				if (name.equals(nickName)) {
					charNums.add(phoneNum);
				}
			}
		}
		return charNums;
	}

	@Override
	public List<String> getCache() {
		return null;
	}

	@Override
	public void MenuMulitModel() {

	}

	@Override
	public void MenuCacelModel() {
		for (int i = 0; i < groupData.size(); i++) {
			groupData.get(i).isCheck = true;
		}
	}

}
