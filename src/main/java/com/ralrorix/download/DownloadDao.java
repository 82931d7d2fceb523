/*
 * Maps DownloadInfo objects to rows of the downloads table and back. Every method opens its own
 * database from the helper and closes it before returning, so no connection is held between calls.
 * Rows are matched by the url and file pair rather than by _ID, which none of these methods reads
 * or sets.
 */
package com.ralrorix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class DownloadDao {
	
	private DownloadDbHelper dbHelper;
	
	public DownloadDao(Context context) {
		dbHelper = new DownloadDbHelper(context);
	}

	/**
	 * Returns every stored row, finished ones included; columns are looked up by name, so their
	 * order in the schema does not matter. An empty table gives an empty list.
	 */
	public List loadAll(){
		List downs = new ArrayList();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("downloads", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.url = cursor.getString(cursor.getColumnIndex("url"));
			info.file = cursor.getString(cursor.getColumnIndex("file"));
			info.size = cursor.getInt(cursor.getColumnIndex("size"));
			info.totalSize = cursor.getInt(cursor.getColumnIndex("total_size"));
			info.state = cursor.getInt(cursor.getColumnIndex("state"));
			info.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			info.networkInfo = cursor.getString(cursor.getColumnIndex("network_info"));
			info.downloadMode = cursor.getInt(cursor.getColumnIndex("download_mode"));
			downs.add(info);
		}
		cursor.close();
		db.close();
		return downs;
	}
	
	public void insert(DownloadInfo info){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("url", info.url);
		values.put("file", info.file);
		values.put("size", info.size);
		values.put("total_size", info.totalSize);
		values.put("state", info.state);
		values.put("file_name", info.fileName);
		values.put("network_info", info.networkInfo);
		values.put("download_mode", info.downloadMode);
		
		db.insert("downloads", null, values);
		db.close();
	}
	
	public void delete(DownloadInfo info){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Removes every row whose url and file both match, so duplicate rows for one download all
		// go at once.
		db.delete("downloads", "url = ? and file = ?", new String[]{info.url, info.file});
		db.close();
	}
	
	public void update(DownloadInfo info){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("url", info.url);
		values.put("file", info.file);
		values.put("size", info.size);
		values.put("total_size", info.totalSize);
		values.put("state", info.state);
		values.put("file_name", info.fileName);
		values.put("network_info", info.networkInfo);
		values.put("download_mode", info.downloadMode);
		// Rewrites all columns of every matching row; when no row matches, nothing is inserted.
		db.update("downloads", values, "url = ? and file = ?", new String[]{info.url, info.file});
		db.close();
	}
	
}
