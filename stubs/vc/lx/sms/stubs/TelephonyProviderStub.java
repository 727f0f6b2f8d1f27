package vc.lx.sms.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's telephony provider (authorities sms and mms-sms), which belongs to the
 * host and which Robolectric does not have. Threads and messages are kept in one SQLite file, so
 * both authorities see the same data:
 * - content://mms-sms/threadID?recipient=..&recipient=.. finds or makes the thread of exactly those
 *   recipients and answers its _id;
 * - content://sms[/box] takes inserts (the box, e.g. sent, gives the type), queries and deletes;
 *   content://sms/# is one message.
 * Register with Robolectric.setupContentProvider(TelephonyProviderStub.class, "sms") and again
 * with "mms-sms".
 */
public class TelephonyProviderStub extends ContentProvider {
	/** A box's index is the type of its messages. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed",
			"queued");

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "telephony_stub.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipients TEXT UNIQUE)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER, body TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if ("mms-sms".equals(uri.getAuthority())) {
			if (!"/threadID".equals(uri.getPath())) {
				throw new IllegalArgumentException("Unknown uri " + uri);
			}
			List<String> recipients = new ArrayList<String>(uri.getQueryParameters("recipient"));
			Collections.sort(recipients);
			String key = TextUtils.join(" ", recipients);
			String[] args = new String[] { key };
			if (DatabaseUtils.queryNumEntries(db, "threads", "recipients=?", args) == 0) {
				ContentValues values = new ContentValues();
				values.put("recipients", key);
				db.insert("threads", null, values);
			}
			return db.query("threads", new String[] { "_id" }, "recipients=?", args, null, null, null);
		}
		List<String> args = new ArrayList<String>();
		String where = smsWhere(uri, selection, selectionArgs, args);
		return db.query("sms", projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String box = smsBox(uri);
		values = new ContentValues(values);
		if (box != null) {
			values.put("type", BOXES.indexOf(box));
		}
		// Unlike Android's provider, which fills in a missing date and derives a missing thread_id
		// from the address, this stub stores only the values it is given.
		long id = mHelper.getWritableDatabase().insert("sms", null, values);
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = smsWhere(uri, selection, selectionArgs, args);
		return mHelper.getWritableDatabase().delete("sms", where, args.toArray(new String[args.size()]));
	}

	/** The box of content://sms/box; null for content://sms and content://sms/#. */
	private static String smsBox(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (!"sms".equals(uri.getAuthority()) || segments.size() > 1) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		if (segments.isEmpty() || TextUtils.isDigitsOnly(segments.get(0))) {
			return null;
		}
		if (BOXES.indexOf(segments.get(0)) < 1) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return segments.get(0);
	}

	/** The caller's selection, narrowed to the uri's message or box. */
	private static String smsWhere(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		String box = smsBox(uri);
		List<String> terms = new ArrayList<String>();
		if (!TextUtils.isEmpty(selection)) {
			terms.add("(" + selection + ")");
			if (selectionArgs != null) {
				Collections.addAll(args, selectionArgs);
			}
		}
		if (uri.getPathSegments().size() == 1 && box == null) {
			terms.add("_id=?");
			args.add(uri.getLastPathSegment());
		} else if (box != null) {
			terms.add("type=?");
			args.add(String.valueOf(BOXES.indexOf(box)));
		}
		return terms.isEmpty() ? null : TextUtils.join(" AND ", terms);
	}

	@Override
	public String getType(Uri uri) {
		// Always null in this stub, unlike Android's provider, which answers an sms MIME type.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Android's provider takes updates; this stub throws on every one.
		throw new UnsupportedOperationException();
	}
}
