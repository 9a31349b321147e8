/*
 * Keeps search history and key-to-JSON strings in one SQLite file through a single writable
 * connection that the constructor opens and every method reuses. srh_history is made by
 * MySQLiteOpenHelper.onCreate, while json_info is created on demand by getJson and setJson. insert
 * avoids repeats among recent entries by deleting an existing match before adding the name again.
 */
package com.calledor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calledor.model.SrchData;

import java.util.ArrayList;

public class DataBaseHelper {
	private SQLiteDatabase db;
	private MySQLiteOpenHelper sqLiteOpenHelper;

	/**
	 * Overwritten by select and by insert, so it only holds the most recent select result.
	 */
	ArrayList<SrchData> List;

	private String dbName = "st_file.db";
	private int dbVersion = 1;

	public DataBaseHelper(Context context) {
		sqLiteOpenHelper = new MySQLiteOpenHelper(context, dbName, null, dbVersion);
		db = sqLiteOpenHelper.getWritableDatabase();
	}

	/**
	 * Returns the json column (index 1) of the matching row, or an empty string if none. It closes
	 * the shared connection, so later calls need a new DataBaseHelper.
	 */
	public String getJson(String key) {
		db.execSQL("CREATE TABLE IF NOT EXISTS json_info(id VARCHAR(100) primary key, json TEXT);");
		Cursor cursor = db.rawQuery("SELECT * FROM json_info WHERE id=? LIMIT 1;", new String[]{String.valueOf(key)});

		String json = cursor.moveToNext() ? cursor.getString(1) : "";

		cursor.close();
		db.close();
		return json;
	}

	public void setJson(String key, String value) {
		db.execSQL("CREATE TABLE IF NOT EXISTS json_info(id VARCHAR(100) primary key, json TEXT);");

		String sql = "INSERT OR REPLACE INTO json_info (id,json) VALUES(?,?);";

		db.execSQL(sql, new Object[]{String.valueOf(key), value});
	}

	public void delete(int id) {
		String sql = "DELETE FROM srh_history WHERE id=" + id + ";";
		db.execSQL(sql);
	}
	public void deleteName(String name) {
		String sql = "DELETE FROM srh_history WHERE name=?;";
		db.execSQL(sql, new Object[]{String.valueOf(name)});
	}

	public void deleteAll() {
		String sql = "DELETE FROM srh_history ;";
		db.execSQL(sql);
	}

	/**
	 * Newest first by id, ten rows at most; column 0 is the id and column 1 is the name.
	 */
	public ArrayList<SrchData> select() {
		List = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT * FROM srh_history ORDER BY id DESC LIMIT 10;", null);

		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			SrchData srchData = new SrchData(id, name);
			List.add(srchData);
		}

		cursor.close();
		return List;
	}

	/**
	 * Only the ten newest entries are checked for a match. Example: with ids 1 to 12 and the name
	 * stored only at id 1, select sees ids 12 down to 3, so a second copy is added. Otherwise
	 * every row with that name is deleted and the new row gets the highest id.
	 */
	public void insert(String name) {
		List = select();

		if (isExist(List, name)){
			deleteName(name);
		}

		String sql = "INSERT INTO srh_history (name) VALUES(?);";
		db.execSQL(sql, new Object[]{String.valueOf(name)});
	}

	public boolean isExist(ArrayList<SrchData> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).text.equals(name)) {
				return true;
			}
		}
		return false;
	}

}
