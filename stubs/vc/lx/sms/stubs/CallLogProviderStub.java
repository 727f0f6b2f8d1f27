package vc.lx.sms.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stand-in for the phone's call log provider (authority call_log), which belongs to the host and
 * which Robolectric does not have. Calls inserted into content://call_log/calls are kept in an
 * in-memory SQLite table and queries of that uri are answered from it.
 * Register with Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY).
 */
public class CallLogProviderStub extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER,"
				+ " numberlabel TEXT)");
		return true;
	}

	private static void checkCalls(Uri uri) {
		if (!CallLog.AUTHORITY.equals(uri.getAuthority()) || !"/calls".equals(uri.getPath())) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkCalls(uri);
		return ContentUris.withAppendedId(uri, mDb.insert("calls", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		checkCalls(uri);
		return mDb.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The real call log provider updates and deletes calls. This stub throws on both.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
