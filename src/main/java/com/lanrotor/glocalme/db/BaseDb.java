package com.lanrotor.glocalme.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrotor.glocalme.constant.Constants;

/**
 * Base of the tables kept in the app's own database (Constants.DB_NAME). The bundled country
 * database is opened separately by MyDataBaseHelper.
 */
public abstract class BaseDb {

	/**
	 * Raising this runs onUpgrade on existing installs, which drops the account history table and
	 * recreates it empty.
	 */
	private static final int DB_VERSION = 1;

	protected SQLiteDatabase db;
	protected Cursor cursor;
	private final OpenHelper helper;

	public BaseDb(Context context) {
		// Uses the application context so the helper does not hold on to the Activity that created
		// this table object.
		helper = new OpenHelper(context.getApplicationContext());
		// The first open creates the database file and runs onCreate.
		db = helper.getWritableDatabase();
	}

	/** Reopens the database when it was closed. */
	protected void checkDb() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	public abstract String getTableName();

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, Constants.DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AccountHistoryDb.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stored accounts are lost on upgrade; the table is created again from scratch.
			db.execSQL(AccountHistoryDb.DROP_TABLE);
			onCreate(db);
		}
	}
}
