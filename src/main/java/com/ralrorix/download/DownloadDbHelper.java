/*
 * Creates and versions the SQLite database that holds one row per download, named downloads at
 * schema version 2; DownloadDao is its only user here.
 */
package com.ralrorix.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ralrorix.util.Logger;

class DownloadDbHelper extends SQLiteOpenHelper{

	DownloadDbHelper(Context context){
		super(context, "downloads", null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE downloads ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY," +
						"url TEXT," +
						"file TEXT," +
						"size INTEGER," +
						"total_size INTEGER," +
						"state INTEGER," +
						"file_name TEXT," +
						"network_info TEXT," +
						"download_mode INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Logger.log("Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		
		// Any version change drops the table and rebuilds it empty, so every saved download row is
		// lost.
		database.execSQL("DROP TABLE IF EXISTS downloads");
		this.onCreate(database);
	}

}
