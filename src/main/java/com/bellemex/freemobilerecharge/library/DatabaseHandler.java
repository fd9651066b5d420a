package com.bellemex.freemobilerecharge.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The local store of the logged-in user: one row in the login table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "freemobilerecharge";
	private static final String TABLE_LOGIN = "login";

	private static final String[] KEYS = { "uid", "fname", "lname", "email", "money", "totalearning" };

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY, uid TEXT, fname TEXT, "
				+ "lname TEXT, email TEXT UNIQUE, money TEXT, totalearning TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	/**
	 * The stored user's uid, fname, lname, email, money and totalearning; empty without a row.
	 */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, KEYS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < KEYS.length; i++) {
				user.put(KEYS[i], cursor.getString(i));
			}
		}
		cursor.close();
		db.close();
		return user;
	}

	public int getRowCount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LOGIN, null);
		int rowCount = cursor.getCount();
		cursor.close();
		db.close();
		return rowCount;
	}

	/**
	 * Stores the balance and total earning the server returned for the user with this email.
	 */
	public void setMoney(String money, String totalearning, String email) {
		ContentValues values = new ContentValues();
		values.put("money", money);
		values.put("totalearning", totalearning);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_LOGIN, values, "email = ?", new String[] { email });
		db.close();
	}

	/**
	 * Deletes every stored row, as at logout.
	 */
	public void resetTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}
}
