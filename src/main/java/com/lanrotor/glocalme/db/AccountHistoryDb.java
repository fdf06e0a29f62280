/*
 * Stores sign-in history rows in the AccountHistory SQLite table, one row per account found by
 * mobile number or email, with a STATUS integer that updateOrInsert uses to choose which of the
 * two identifies the row. Every method calls checkDb() from BaseDb before using the inherited db
 * handle. The read methods share the inherited cursor field and set it back to null once it is
 * closed. Writes go through execSQL with bound arguments, and reads map the six columns by
 * position into HistoryItem objects.
 */
package com.lanrotor.glocalme.db;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrotor.glocalme.model.HistoryItem;

import java.util.ArrayList;

public class AccountHistoryDb extends BaseDb {

	private static final String TAG = AccountHistoryDb.class.getSimpleName();
	public static final String COLUMN_ID = "ID ";
	public static final String COLUMN_MOBILE = "MOBILE ";
	public static final String COLUMN_CODE = "CODE ";
	public static final String COLUMN_EMAIL = "EMAIL ";
	public static final String COLUMN_PASSWORD = "PASSWORD ";
	public static final String COLUMN_STATUS = "STATUS ";
	public static final String TABLE_COLUMNS = "ID ,MOBILE ,CODE ,EMAIL ,PASSWORD ,STATUS ";
	public static final String TABLE_COLUMNS_WITHOUT_ID = "MOBILE ,CODE ,EMAIL ,PASSWORD ,STATUS ";
	/**
	 * ID is AUTOINCREMENT, so insert leaves it out and SQLite assigns it; IF NOT EXISTS lets this
	 * statement run against an existing table without error.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS AccountHistory ( ID  INTEGER  PRIMARY KEY AUTOINCREMENT ,MOBILE  TEXT ,CODE  TEXT ,EMAIL  TEXT ,PASSWORD  TEXT ,STATUS  INTEGER  );";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS AccountHistory";
	private final static String TABLE_NAME = "AccountHistory";

	public AccountHistoryDb(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Adds a new row and ignores the item's id. Nothing checks for an existing row with the same
	 * mobile or email, so direct calls can add rows that the lookups below resolve to the first
	 * match.
	 */
	public void insert(HistoryItem obj) {
		checkDb();
		String insert = "insert into AccountHistory ( MOBILE ,CODE ,EMAIL ,PASSWORD ,STATUS  ) values " +
				" ( ?, ?, ?, ?, ? );";
		Log.d(TAG, "insert : " + insert);
		// A SQLException is caught and logged, so the method returns normally whether or not the
		// row was written.
		try {
			db.execSQL(insert, new Object[]{
					obj.getMobile(), obj.getCode(), obj.getEmail(), obj.getPassword(), obj.getStatus()
			});
		}
		catch (SQLException e) {
			Log.d(TAG, "insert failed");
		}
		Log.d(TAG, "insert success");
	}

	/**
	 * An ID that matches no row deletes nothing and raises no error.
	 */
	public void delete(int id) {
		checkDb();
		String delete_sql = "delete from AccountHistory where ID  =? ";
		Log.d(TAG, "delete : " + delete_sql);
		try {
			db.execSQL(delete_sql, new Object[]{id});
		}
		catch (SQLException e) {
			Log.d(TAG, "delete failed");
		}
		Log.d(TAG, "delete success");
	}

	/**
	 * Removes every row with this mobile, not just one, since MOBILE is not unique in the schema.
	 */
	public void deleteByMobile(String mobile) {
		checkDb();
		String delete_sql = "delete from AccountHistory where MOBILE  =? ";
		Log.d(TAG, "deleteByMobile : " + delete_sql);
		try {
			db.execSQL(delete_sql, new Object[]{mobile});
		}
		catch (SQLException e) {
			Log.d(TAG, "delete failed");
		}
		Log.d(TAG, "delete success");
	}

	public void deleteByEmail(String email) {
		checkDb();
		String delete_sql = "delete from AccountHistory where EMAIL  =? ";
		Log.d(TAG, "deleteByMobile : " + delete_sql);
		try {
			db.execSQL(delete_sql, new Object[]{email});
		}
		catch (SQLException e) {
			Log.d(TAG, "delete failed");
		}
		Log.d(TAG, "delete success");
	}

	/**
	 * Overwrites all five data columns of the row whose ID equals obj.getId(); if no row has that
	 * ID nothing changes.
	 */
	public void update(HistoryItem obj) {
		checkDb();
		String update = "update AccountHistory set MOBILE  =?, CODE  =?, EMAIL  =?, PASSWORD  =?, STATUS  =? where ID  =? ";
		Log.d(TAG, "update : " + update);
		try {
			db.execSQL(update, new Object[]{
					obj.getMobile(), obj.getCode(), obj.getEmail(), obj.getPassword(), obj.getStatus(), obj.getId()
			});
		}
		catch (SQLException e) {
			Log.d(TAG, "update failed");
		}
		Log.d(TAG, "update success");
	}

	/**
	 * Returns the first row whose MOBILE matches, or null when none does; the finally block closes
	 * the shared cursor.
	 */
	public HistoryItem getHistoryByMobile(String mobile) {
		checkDb();
		String rawsql = "select ID ,MOBILE ,CODE ,EMAIL ,PASSWORD ,STATUS  from AccountHistory where MOBILE  =? ";
		Log.d(TAG, "getHistoryByMobile : " + rawsql);

		HistoryItem obj = null;
		try {
			cursor = db.rawQuery(rawsql, new String[] {String.valueOf(mobile)});
			// Columns are read by position, so this order must match the select list: ID, MOBILE,
			// CODE, EMAIL, PASSWORD, STATUS.
			if (cursor.moveToFirst()) {
				obj = new HistoryItem();
				obj.setId(cursor.getInt(0));
				obj.setMobile(cursor.getString(1));
				obj.setCode(cursor.getString(2));
				obj.setEmail(cursor.getString(3));
				obj.setPassword(cursor.getString(4));
				obj.setStatus(cursor.getInt(5));
			}
		}
		catch (SQLException e) {
			Log.d("err", "get failed");
		}
		finally {
			cursor.close();
			cursor = null;
		}
		return obj;
	}

	public HistoryItem getHistoryByEmail(String email) {
		checkDb();
		String rawsql = "select ID ,MOBILE ,CODE ,EMAIL ,PASSWORD ,STATUS  from AccountHistory where EMAIL  =? ";
		Log.d(TAG, "getHistoryByEmail : " + rawsql);

		HistoryItem obj = null;
		try {
			cursor = db.rawQuery(rawsql, new String[] {String.valueOf(email)});
			if (cursor.moveToFirst()) {
				obj = new HistoryItem();
				obj.setId(cursor.getInt(0));
				obj.setMobile(cursor.getString(1));
				obj.setCode(cursor.getString(2));
				obj.setEmail(cursor.getString(3));
				obj.setPassword(cursor.getString(4));
				obj.setStatus(cursor.getInt(5));
			}
		}
		catch (SQLException e) {
			Log.d("err", "get failed");
		}
		finally {
			cursor.close();
			cursor = null;
		}
		return obj;
	}

	/**
	 * Returns every row with the given STATUS in a new list, which is empty when none match.
	 */
	public ArrayList<HistoryItem> getHistories(int status) {
		checkDb();
		ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
		String rawsql = "select ID ,MOBILE ,CODE ,EMAIL ,PASSWORD ,STATUS  from AccountHistory where STATUS  =? ";
		Log.d(TAG, "getUserInfoes : " + rawsql);

		try {
			cursor = db.rawQuery(rawsql, new String[] {String.valueOf(status)});
			// moveToFirst positions on the first row, then the loop reads getCount() rows,
			// stepping after each; for 3 rows it reads rows 0, 1 and 2.
			if (cursor.moveToFirst()) {
				HistoryItem obj = null;
				int recordCount = cursor.getCount();
				for (int i = 0; i < recordCount; i++) {
					obj = new HistoryItem();
					obj.setId(cursor.getInt(0));
					obj.setMobile(cursor.getString(1));
					obj.setCode(cursor.getString(2));
					obj.setEmail(cursor.getString(3));
					obj.setPassword(cursor.getString(4));
					obj.setStatus(cursor.getInt(5));
					list.add(obj);
					cursor.moveToNext();
				}

			}
		}
		catch (SQLException e) {
			Log.d("err", "get list failed");
		}
		finally {
			cursor.close();
			cursor = null;
		}
		return list;
	}

	/**
	 * Status 0 keys the lookup on mobile, any other status on email. A found row gets the item's
	 * four text fields but keeps its stored ID and STATUS, and update writes it back by that ID;
	 * otherwise the item is inserted with its own status. Example: status 1 with a stored email
	 * updates that row, and a new email adds one.
	 */
	public void updateOrInsert(HistoryItem obj) {
		HistoryItem cache = null;
		if (obj.getStatus() == 0) {
			cache = getHistoryByMobile(obj.getMobile());
		}
		else {
			cache = getHistoryByEmail(obj.getEmail());
		}
		if (cache == null) {
			insert(obj);
		}
		else {
			cache.setMobile(obj.getMobile());
			cache.setCode(obj.getCode());
			cache.setEmail(obj.getEmail());
			cache.setPassword(obj.getPassword());
			update(cache);
		}
	}
}
