/*
 * Tests the contact picker and its tabs (all, favourite, recent and group) against stub contacts
 * and call-log providers. Every tab reads and writes one static set of selected numbers,
 * ContactsSelectActivity.mSelectedNumberOfContacts. setUp clears it together with the group tab's
 * static data, because both outlive a single activity. Tabs fill their lists asynchronously, so
 * tests wait until the adapter has entries, then idle the looper before reading a row's views. The
 * (n) count label, the row checkboxes, the select-all and clear-all menu items, and the ok and
 * back buttons are checked against that shared set.
 */
package vc.lx.sms.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import vc.lx.sms.R;
import vc.lx.sms.stubs.CallLogProviderStub;
import vc.lx.sms.stubs.ContactsProviderStub;
import vc.lx.sms.stubs.ShadowRealAsyncQueryHandler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealAsyncQueryHandler.class)
public class ContactsSelectActivityTest {
	private ContentResolver cr;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Both collections are static, so selections and groups from an earlier test would
		// otherwise show up here.
		ContactsSelectActivity.mSelectedNumberOfContacts.clear();
		ContactsGroupActivity.groupData.clear();
	}

	/**
	 * Inserts a raw contact, then a name row and one phone row for each number. A contact given no
	 * numbers gets only its name row, and starred and timesContacted are what the favourite tab
	 * filters on.
	 */
	private long contact(String name, int starred, int timesContacted, String... numbers) {
		ContentValues v = new ContentValues();
		v.put(RawContacts.STARRED, starred);
		v.put(RawContacts.TIMES_CONTACTED, timesContacted);
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, v));
		data(id, StructuredName.CONTENT_ITEM_TYPE, name);
		for (String n : numbers) {
			data(id, Phone.CONTENT_ITEM_TYPE, n);
		}
		return id;
	}

	/**
	 * Every data row gets DATA2 set to the mobile phone type, which is the value behind the Mobile
	 * labels the tests expect.
	 */
	private void data(long rawId, String mimeType, String data1) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mimeType);
		v.put(Data.DATA1, data1);
		v.put(Data.DATA2, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, v);
	}

	/**
	 * Adds a call-log entry with a cached name and a mobile number type. The date orders the
	 * recent tab, with larger values listed first.
	 */
	private void call(String number, String name, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.CACHED_NUMBER_TYPE, Phone.TYPE_MOBILE);
		v.put(Calls.DATE, date);
		cr.insert(Calls.CONTENT_URI, v);
	}

	/** Waits (bounded) for the tab's background query to be shown. */
	private void await(ListActivity a, ExpandableListView groups) throws InterruptedException {
		// Up to 1000 rounds of 10 ms. The loop returns as soon as the list, or for the group tab
		// the group adapter, has any entry.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A null groups argument means a plain list tab, whose own list adapter is counted.
			int n = groups == null ? a.getListAdapter().getCount() : groups.getExpandableListAdapter().getGroupCount();
			if (n > 0) {
				return;
			}
			Thread.sleep(10);
		}
		fail("the query never answered");
	}

	/**
	 * Builds the tab through its full setup and waits for the first rows, so a tab that shows
	 * nothing fails here.
	 */
	private <T extends ListActivity> T startTab(Class<T> tab) throws InterruptedException {
		T a = Robolectric.buildActivity(tab).setup().get();
		await(a, null);
		return a;
	}

	/** The row the list shows at a position, once the list has been laid out again. */
	private static View row(ListView list, int position) {
		// Idling first lets a relayout pending after a click or a data change run, so getChildAt
		// sees the current rows. Positions count the visible children.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	private static View row(ListActivity a, int position) {
		return row(a.getListView(), position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static CheckBox box(View row) {
		return (CheckBox) row.findViewById(android.R.id.checkbox);
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.selCount)).getText().toString();
	}

	private static HashSet<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	@Test
	public void allTabListsContactsWithNumbersChecksAndKeepsOnOk() throws Exception {
		contact("Ann", 0, 0, "111");
		contact("Bob", 1, 0, "222", "223");
		contact("Carl", 0, 0);
		ContactsAllActivity a = startTab(ContactsAllActivity.class);

		// Carl has no number; Bob's two numbers are two rows under his name.
		assertEquals(3, a.getListAdapter().getCount());
		assertEquals("Ann", text(row(a, 0), R.id.contact_name));
		assertEquals("111", text(row(a, 0), R.id.address));
		assertEquals("Bob", text(row(a, 1), R.id.contact_name));
		assertEquals("Bob", text(row(a, 2), R.id.contact_name));
		assertEquals(set("222", "223"), set(text(row(a, 1), R.id.address), text(row(a, 2), R.id.address)));
		// The type label is the number's phone type.
		assertEquals("Mobile", text(row(a, 0), R.id.type));
		assertEquals("Mobile", text(row(a, 2), R.id.type));

		// Clicking a row's box toggles its number in the shared set and updates the count label.
		box(row(a, 0)).performClick();
		assertEquals(set("111"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertEquals("(1)", count(a));
		assertTrue(box(row(a, 0)).isChecked());
		box(row(a, 0)).performClick();
		assertTrue(ContactsSelectActivity.mSelectedNumberOfContacts.isEmpty());
		assertEquals("(0)", count(a));
		assertFalse(box(row(a, 0)).isChecked());

		// Row 2 holds one of Bob's numbers, and which one is not fixed, so the assert below reads
		// it back from the row.
		box(row(a, 2)).performClick();
		// Ok finishes the tab and keeps the selection.
		a.findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(set(text(row(a, 2), R.id.address)), ContactsSelectActivity.mSelectedNumberOfContacts);
	}

	@Test
	public void favouriteTabListsStarredAndFrequentAndBackClears() throws Exception {
		contact("Ann", 0, 0, "111");
		contact("Bob", 1, 0, "222");
		// Dan is not starred but has been contacted five times, while Ann, neither starred nor
		// contacted, is left off this tab.
		contact("Dan", 0, 5, "444");
		// This stands for a choice made on another tab before this one opens.
		ContactsSelectActivity.mSelectedNumberOfContacts.add("444");
		ContactsFavoriteActivity a = startTab(ContactsFavoriteActivity.class);

		assertEquals(2, a.getListAdapter().getCount());
		assertEquals("Bob", text(row(a, 0), R.id.contact_name));
		assertEquals("Dan", text(row(a, 1), R.id.contact_name));
		assertEquals("Mobile", text(row(a, 0), R.id.type));
		// The count and the checks follow the shared selection made elsewhere.
		assertEquals("(1)", count(a));
		assertTrue(box(row(a, 1)).isChecked());
		assertFalse(box(row(a, 0)).isChecked());

		box(row(a, 0)).performClick();
		assertEquals(set("222", "444"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertEquals("(2)", count(a));
		// Select all, uncheck one row after it, then clear all.
		box(row(a, 1)).performClick();
		a.onOptionsItemSelected(new RoboMenuItem(R.string.select_all));
		assertEquals(set("222", "444"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertEquals("(2)", count(a));
		box(row(a, 0)).performClick();
		assertEquals(set("444"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertFalse(box(row(a, 0)).isChecked());
		// Every selected number is on this tab, so clear-all brings the count to zero.
		a.onOptionsItemSelected(new RoboMenuItem(R.string.clear_all));
		assertEquals("(0)", count(a));
		assertFalse(box(row(a, 1)).isChecked());
		// Unlike ok, back finishes and drops the whole shared selection.
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		assertTrue(ContactsSelectActivity.mSelectedNumberOfContacts.isEmpty());
	}

	@Test
	public void recentTabKeepsOneCallPerNameAndItsMenuSelectsAndClearsAll() throws Exception {
		// 998, with an empty name, and 999, with a null name, are the oldest calls. Ann called
		// from 112 and then from 111, the latter at date 4, the newest.
		call("998", "", 1);
		call("999", null, 2);
		call("112", "Ann", 3);
		call("111", "Ann", 4);
		// 555 is on none of this tab's rows, so this tab's select-all and clear-all must leave it
		// in place.
		ContactsSelectActivity.mSelectedNumberOfContacts.add("555");
		ContactsRecentActivity a = startTab(ContactsRecentActivity.class);

		// Newest first; Ann's older number is dropped, each unnamed number is kept.
		assertEquals(3, a.getListAdapter().getCount());
		assertEquals("Ann", text(row(a, 0), R.id.contact_name));
		assertEquals("111", text(row(a, 0), R.id.address));
		assertEquals(a.getString(R.string.no_name), text(row(a, 1), R.id.contact_name));
		assertEquals("999", text(row(a, 1), R.id.address));
		assertEquals(a.getString(R.string.no_name), text(row(a, 2), R.id.contact_name));
		assertEquals("998", text(row(a, 2), R.id.address));

		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals("Select all", menu.findItem(R.string.select_all).getTitle().toString());
		a.onOptionsItemSelected(menu.findItem(R.string.select_all));
		// Select-all adds the tab's three numbers to 555, giving four.
		assertEquals(set("555", "111", "999", "998"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertEquals("(4)", count(a));
		assertTrue(box(row(a, 1)).isChecked());
		// A row unchecked after select-all stays unchecked.
		box(row(a, 1)).performClick();
		assertEquals(set("555", "111", "998"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertFalse(box(row(a, 1)).isChecked());
		// Clear-all removes only this tab's numbers, so 555 survives.
		a.onOptionsItemSelected(menu.findItem(R.string.clear_all));
		assertEquals(set("555"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertEquals("(1)", count(a));
		assertFalse(box(row(a, 1)).isChecked());

		box(row(a, 0)).performClick();
		assertEquals(set("555", "111"), ContactsSelectActivity.mSelectedNumberOfContacts);
		box(row(a, 0)).performClick();
		assertEquals(set("555"), ContactsSelectActivity.mSelectedNumberOfContacts);
		// A row checked by hand is unchecked by clear-all.
		box(row(a, 0)).performClick();
		a.onOptionsItemSelected(menu.findItem(R.string.clear_all));
		assertEquals(set("555"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertFalse(box(row(a, 0)).isChecked());
	}

	@Test
	public void groupTabChecksAWholeGroupOrOneMember() throws Exception {
		// A Friends group holds Ann and Bob through membership rows whose DATA1 is the group id.
		// Carl belongs to no group.
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "Friends");
		long friends = ContentUris.parseId(cr.insert(Groups.CONTENT_URI, g));
		data(contact("Ann", 0, 0, "111"), GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends));
		data(contact("Bob", 0, 0, "222", "223"), GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends));
		contact("Carl", 0, 0, "333");
		ContactsGroupActivity a = Robolectric.buildActivity(ContactsGroupActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.group_list);
		await(a, list);
		assertEquals("(0)", count(a));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Friends", text(row(list, 0), R.id.group_name));
		// The group count is of contacts, two, not of their three numbers.
		assertEquals("(2)", text(row(list, 0), R.id.group_count));
		// Once expanded, the list shows the group row at position 0 and its child rows at
		// positions 1 to 3.
		list.expandGroup(0);
		// Bob's two numbers are two members.
		assertEquals(4, list.getCount());
		HashSet<String> members = new HashSet<String>();
		// Child order is not fixed, so members are compared as a set of name<number> strings.
		for (int i = 1; i < 4; i++) {
			members.add(text(row(list, i), R.id.contact_name) + "<" + text(row(list, i), R.id.address) + ">");
		}
		assertEquals(set("Ann<111>", "Bob<222>", "Bob<223>"), members);

		// Checking the group selects every member number and checks each child.
		groupBox(list).performClick();
		assertEquals(set("111", "222", "223"), ContactsSelectActivity.mSelectedNumberOfContacts);
		assertEquals("(3)", count(a));
		assertTrue(childBox(list, 3).isChecked());
		// Unchecking one member removes its number and unchecks the group.
		String off = text(row(list, 3), R.id.address);
		childBox(list, 3).performClick();
		// The unchecked number and the two still shown are together the three member numbers, so
		// off is one of them.
		assertEquals(set("111", "222", "223"), set(off, text(row(list, 1), R.id.address), text(row(list, 2), R.id.address)));
		assertFalse(ContactsSelectActivity.mSelectedNumberOfContacts.contains(off));
		assertEquals("(2)", count(a));
		assertFalse(groupBox(list).isChecked());
		childBox(list, 3).performClick();
		assertTrue(ContactsSelectActivity.mSelectedNumberOfContacts.contains(off));

		// Two group clicks leave the set empty, so the second click is an uncheck that removes
		// every member number.
		groupBox(list).performClick();
		groupBox(list).performClick();
		assertTrue(ContactsSelectActivity.mSelectedNumberOfContacts.isEmpty());
		assertEquals("(0)", count(a));
		assertFalse(childBox(list, 1).isChecked());

		childBox(list, 1).performClick();
		a.findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(set("111"), ContactsSelectActivity.mSelectedNumberOfContacts);
		// Back, on the group tab opened again (its groups are kept), drops the selection.
		a = Robolectric.buildActivity(ContactsGroupActivity.class).setup().get();
		// A new group tab shows the count from the static set as it starts.
		assertEquals("(1)", count(a));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		assertTrue(ContactsSelectActivity.mSelectedNumberOfContacts.isEmpty());
	}

	/**
	 * The group row is at position 0 of the expanded list.
	 */
	private static CheckBox groupBox(ExpandableListView list) {
		return (CheckBox) row(list, 0).findViewById(R.id.groupcheckbox);
	}

	private static CheckBox childBox(ExpandableListView list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.childcheckbox);
	}

	@Test
	public void pickerReturnsTheSelectionAsNameAndNumber() throws Exception {
		contact("Ann", 0, 0, "111");
		contact("Bob", 0, 0, "222");
		ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class).setup().get();
		// The picker hosts four tabs, each looked up by its tag.
		TabHost tabs = (TabHost) picker.findViewById(android.R.id.tabhost);
		for (String tag : new String[] { "TAB_RADIO", "TAB_RECENT", "TAB_GROUP", "TAB_FAVORITE" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		// The all tab is built on its own, yet it shares the static selection with the picker
		// built above.
		ContactsAllActivity all = startTab(ContactsAllActivity.class);
		box(row(all, 0)).performClick();
		box(row(all, 1)).performClick();
		all.findViewById(R.id.ok).performClick();

		// Finishing the picker returns RESULT_OK with each selected number as name<number>, and
		// empties the shared set.
		picker.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		String[] names = shadowOf(picker).getResultIntent().getStringArrayExtra("selected_names");
		assertEquals(set("Ann<111>", "Bob<222>"), set(names));
		// A length of 2 rules out duplicates that the set comparison would hide.
		assertEquals(2, names.length);
		assertTrue(ContactsSelectActivity.mSelectedNumberOfContacts.isEmpty());
	}
}
