package vc.lx.sms.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which belongs to
 * the host and which Robolectric does not have. Raw contacts, their data rows (name, phone, group
 * membership) and groups inserted through raw_contacts, data and groups are kept in an in-memory
 * SQLite database; the contacts, contacts/strequent, data, data/phones and groups_summary queries
 * of the contact picker are answered from them. One raw contact is one contact (same id).
 * Register with Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY).
 */
public class ContactsProviderStub extends ContentProvider {
	private static final int RAW_CONTACTS = 1, CONTACTS = 2, STREQUENT = 3, DATA = 4, PHONES = 5,
			GROUPS = 6, GROUPS_SUMMARY = 7;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/strequent", STREQUENT);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0)");
		mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2, data3)");
		mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
				+ " system_id TEXT, sourceid TEXT)");
		// Each raw contact becomes its own contact here with the same id. The real provider
		// aggregates raw contacts into contacts with their own ids.
		mDb.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
				+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
				+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
				+ " starred, times_contacted, NULL AS contact_presence, NULL AS photo_id, r._id AS lookup,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
		mDb.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
				+ " c.display_name AS display_name FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
		mDb.execSQL("CREATE VIEW groups_summary AS SELECT g.*, (SELECT COUNT(*) FROM data"
				+ " WHERE mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = g._id) AS "
				+ Groups.SUMMARY_COUNT + " FROM groups g");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case DATA:
			table = "data";
			break;
		case GROUPS:
			table = "groups";
			break;
		default:
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		return ContentUris.withAppendedId(uri, mDb.insert(table, null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table;
		String where = null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case STREQUENT:
			table = "contacts";
			where = "starred = 1 OR times_contacted > 0";
			if (sortOrder == null) {
				sortOrder = "starred DESC, times_contacted DESC, display_name";
			}
			break;
		case DATA:
			table = "view_data";
			break;
		case PHONES:
			table = "view_data";
			where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
			break;
		case GROUPS_SUMMARY:
			table = "groups_summary";
			break;
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		if (where != null) {
			selection = TextUtils.isEmpty(selection) ? where : "(" + where + ") AND (" + selection + ")";
		}
		return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The real contacts provider supports update and delete. This stub throws on both.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
