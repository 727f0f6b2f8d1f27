package vc.lx.sms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsSqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sms.db";

	private static final int DATABASE_VERSION = 1;

	public SmsSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE music_local (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, name TEXT,"
				+ " group_code TEXT, singer TEXT, plug TEXT, type TEXT, mp3_file TEXT, date TEXT,"
				+ " hidestatus TEXT, readstatus TEXT, favoratestatus TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS music_local");
		onCreate(db);
	}
}
