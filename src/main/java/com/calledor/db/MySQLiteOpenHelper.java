/*
 * Creates srh_history, with an autoincrement id and a name, when the database file is first made.
 * Any version change drops and rebuilds that table, so stored history is lost, while json_info is
 * left as it was.
 */
package com.calledor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS srh_history(id INTEGER primary key autoincrement, name TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE srh_history;");
		onCreate(db);
	}
}
