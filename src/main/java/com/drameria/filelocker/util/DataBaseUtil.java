/*
 * Stores jokes in one SQLite table of joke.db through a single process-wide helper. getInstance
 * creates it lazily with the application context, so it holds on to no activity. insertJoke adds a
 * row, and getRandomJoke reads one row back into a Joke. The table is created on the first open of
 * the database.
 */
package com.drameria.filelocker.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drameria.filelocker.fileutils.Joke;

public class DataBaseUtil extends SQLiteOpenHelper {
	private static final String DB_NAME = "joke.db";
	private static final int DB_VERSION = 1;
	private static DataBaseUtil instance = null;

	private DataBaseUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DataBaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseUtil(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE joke (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, tlength INTEGER, content_type INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertJoke(Joke joke) {
		// The values are bound as parameters, so quotes in a title or content need no escaping.
		getWritableDatabase().execSQL("INSERT INTO joke (title, content, tlength, content_type, status) VALUES (?, ?, ?, ?, ?)",
				new Object[] { joke.getTitle(), joke.getContent(), joke.getTlength(), joke.getContentType(), joke.getStatus() });
	}

	/** One stored joke picked at random, or null when there is none. */
	public Joke getRandomJoke(Context context) {
		// ORDER BY RANDOM() LIMIT 1 orders every row to pick one, so cost grows with the table; an
		// empty table yields no row, and the method returns null.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT title, content, tlength, content_type, status FROM joke ORDER BY RANDOM() LIMIT 1", null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Joke joke = new Joke();
			joke.setTitle(cursor.getString(0));
			joke.setContent(cursor.getString(1));
			joke.setTlength(cursor.getInt(2));
			joke.setContentType(cursor.getInt(3));
			joke.setStatus(cursor.getInt(4));
			return joke;
		} finally {
			cursor.close();
		}
	}
}
