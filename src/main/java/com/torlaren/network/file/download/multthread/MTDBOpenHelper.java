/*
 * Keeps one SQLite database of download progress, with a table of the length each thread has
 * written for a download path and a table of each file's total length and save path. The
 * constructor is private, so all access goes through getInstance, which builds the helper lazily
 * from the application context.
 */
package com.torlaren.network.file.download.multthread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlaren.network.NetWorkApp;

public class MTDBOpenHelper extends SQLiteOpenHelper {
	
	private static MTDBOpenHelper mDbHelper;
	private static final String DBNAME = "filedownload.db";
	/**
	 * Any change to this number makes onUpgrade drop and recreate both tables, so saved progress
	 * and file records are discarded, not migrated.
	 */
	private static final int VERSION = 6;
	
	protected static synchronized MTDBOpenHelper getInstance() {
		
		if (mDbHelper == null) {
			mDbHelper = new MTDBOpenHelper(NetWorkApp.getApplication());
		}
		return mDbHelper;
	}

	private MTDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows here are told apart by downpath together with threadid, and downlength holds the
		// bytes that thread has written so far.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownloadthreads (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fileinfo (id integer primary key autoincrement, downpath varchar(100),  totallength INTEGER, savepath varchar(250))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS filedownloadthreads");
		db.execSQL("DROP TABLE IF EXISTS fileinfo");
		onCreate(db);
	}
}
