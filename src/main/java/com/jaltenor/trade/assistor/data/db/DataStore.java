/*
 * Keeps one SQLite helper per process that holds a single table of device logins keyed by user id.
 * The table is created on first open and is dropped and rebuilt on any version change.
 */
package com.jaltenor.trade.assistor.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database: the log of the accounts that logged in on this device, one row per user.
 */
public class DataStore extends SQLiteOpenHelper {

	private static final String DB_NAME = "jaltenor.db";
	private static final String TABLE_LOGIN = "login_log";

	private static DataStore mInstance;

	private DataStore(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Synchronized so that two threads can never each build a helper. Only the application context
	 * is kept, so the static field holds no activity.
	 */
	public static synchronized DataStore getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataStore(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (userId INTEGER PRIMARY KEY, username TEXT, password TEXT,"
				+ " nickname TEXT, loginTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every logged login instead of migrating the rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	/**
	 * Records a login; the password comes already encoded (TextUtils.encode).
	 */
	public void logLogin(int userId, String username, String password, String nickname, long time) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("username", username);
		values.put("password", password);
		values.put("nickname", nickname);
		values.put("loginTime", time);
		// CONFLICT_REPLACE on the userId primary key means a repeat login by the same user
		// overwrites that user's earlier row.
		getWritableDatabase().insertWithOnConflict(TABLE_LOGIN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteTables() {
		getWritableDatabase().delete(TABLE_LOGIN, null, null);
	}
}
