/*
 * Keeps analytics records in a private SQLite file under files/.LT and offers small helpers over
 * it. The single-argument constructor opens that file through init and then runs onCreate so all
 * seven tables exist; every other method reaches the handle through getDB, which opens it lazily
 * if needed. insertBySQL binds its values as arguments, while update and the methods taking a
 * WHERE string splice caller text straight into the SQL. query turns rows into ContentValues keyed
 * by the requested column names, and clearTableData empties every table at once.
 */
package com.torrono.analytics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Handle opened by init with openOrCreateDatabase, not through the helper's own
	 * getWritableDatabase; every query, update and close goes through this one.
	 */
	private SQLiteDatabase db;
	private static final int VERSION = 1;
	public static final String DATABASE_NAME = "LTAnalysis.db";
	private Context context = null;
	
	public static enum UploadingLaunch {Never, Need}
	
	public static enum FIRST {YES, NO}
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Order matters: init reads context, so it is assigned first, and onCreate needs the handle
	 * init opens. Because every table uses IF NOT EXISTS, running onCreate on each construction is
	 * harmless.
	 */
	public DBHelper(Context context) {
		this(context, DATABASE_NAME, null, VERSION);
		this.context = context;
		init();
		this.onCreate(db);
	}
	
	public DBHelper(Context context, int version) {
		this(context, DATABASE_NAME, null, version);
	}
	
	// 数据库位于应用私有目录下的 .LT 子目录
	private void init(){
		// Resolves to <filesDir>/.LT/LTAnalysis.db; context here is assigned only by the
		// single-argument constructor.
		String dirName = context.getFilesDir() + File.separator + ".LT";
		String dbPath = String.format("%s/%s", dirName, DATABASE_NAME);
		this.db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
	}
	
	public SQLiteDatabase getDB() {
		if(this.db == null){
			this.init();
		}
		return db;
	}
	
	/**
	 * 通过SQL的方式录入数据
	 * @param data
	 * @param table
	 */
	public void insertBySQL(Map<String, Object> data, String table){
		StringBuffer keys = new StringBuffer();
		StringBuffer tails = new StringBuffer();
		int k = 0;
		int size = data.size();
		Object[] values = new Object[size];
		// Columns and placeholders are appended in the map's key order and values[k] fills in
		// step, so each ? lines up with its column; e.g. {ts=5, quantity=2} on event gives INSERT
		// INTO event(ts,quantity) VALUES(?,?) bound to [5, 2]. The comma is skipped after the last
		// key.
		for(String key:data.keySet()){
			keys.append(key);
			tails.append("?");
			if(k<size-1){
				keys.append(",");
				tails.append(",");
			}
			values[k++] = data.get(key);
		}
		String sql = String.format("INSERT INTO %s(%s) VALUES(%s)", table, keys, tails);
		System.out.println("---" + sql);
		this.getDB().execSQL(sql, values);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void clearTableData(){
		// DELETE keeps the tables, and since the ids are AUTOINCREMENT, rows added later do not
		// reuse earlier ids.
		this.getDB().execSQL(String.format("DELETE FROM %s;", "active"));
		this.getDB().execSQL(String.format("DELETE FROM %s;", "error"));
		this.getDB().execSQL(String.format("DELETE FROM %s;", "event"));
		this.getDB().execSQL(String.format("DELETE FROM %s;", "GKV"));
		this.getDB().execSQL(String.format("DELETE FROM %s;", "level"));
		this.getDB().execSQL(String.format("DELETE FROM %s;", "pages"));
		this.getDB().execSQL(String.format("DELETE FROM %s;", "playerLevel"));
	}
	
	// 列名不同，数据类型不同的表，重写方式
	public List<ContentValues> query(String sql, String[] param, String[] columns){
		Cursor cursor = this.getDB().rawQuery(sql, param);
		List<ContentValues> results = new ArrayList<ContentValues>();
		while(cursor.moveToNext()){
			ContentValues item = new ContentValues();
			for(int i = 0; i<columns.length; i++){
				// Columns are looked up by name, so columns may list what the SQL selects in any
				// order.
				int index = cursor.getColumnIndex(columns[i]);
				int type = cursor.getType(index);
				String column = columns[i];
				// A NULL value matches none of the branches, so that column is simply absent from
				// the row's ContentValues; INTEGER values come back as Long.
				if(type==Cursor.FIELD_TYPE_STRING){
					item.put(column, cursor.getString(index));
				} else if(type==Cursor.FIELD_TYPE_FLOAT){
					item.put(column, cursor.getFloat(index));
				} else if(type==Cursor.FIELD_TYPE_INTEGER){
					item.put(column, cursor.getLong(index));
				} else if(type==Cursor.FIELD_TYPE_BLOB){
					item.put(column, cursor.getBlob(index));
				}
			}
			results.add(item);
		}
		cursor.close();
		return results;
	}
	
	public void update(ContentValues values, String table, String whereClause){
		StringBuffer part = new StringBuffer();
		int size = values.size();
		int k = 0;
		// Each pair is written as key=value from the value's text form rather than as a bound
		// argument, so {duration=30} with where id=2 on pages gives UPDATE pages SET duration=30
		// WHERE id=2; a text value must carry its own SQL quotes.
		for(String key:values.keySet()){
			part.append(String.format("%s=%s", key, values.get(key)));
			if(k<size-1){
				part.append(",");
			}
			k++;
		}
		String str = String.format("UPDATE %s SET %s WHERE %s", table, part.toString(), whereClause);
		this.getDB().execSQL(str);
	}

	public boolean isExistAccount(String table, String where) {
		String str = String.format("SELECT * FROM %s WHERE %s;", table, where);
		Cursor cursor = this.getDB().rawQuery(str, null);
		// True when at least one row matches where; the rows themselves are not read.
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}

	@Override
	public void close() {
		if (this.db != null) {
			this.db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns declared long get NUMERIC affinity under SQLite's type-name rules, so
		// whole-number timestamps are stored as integers and query reads them back with getLong.
		db.execSQL("CREATE TABLE IF NOT EXISTS `active`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`ts` long"
				+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS `error`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`sdkVersionName` VARCHAR(100),"
				+ "`versionName` VARCHAR(100),"
				+ "`ts` long,"
				+ "`error` TEXT"
				+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS `event`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`quantity` integer,"
				+ "`eventName` VARCHAR(100),"
				+ "`ts` long,"
				+ "`eventId` VARCHAR(200)"
				+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS `GKV`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`amount` integer,"
				+ "`goldCoin` integer,"
				+ "`level` integer,"
				+ "`consumeTime` long,"
				+ "`propCode` VARCHAR(100)"
				+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS `level`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`startTime` long,"
				+ "`desc` VARCHAR(100),"
				+ "`level` integer,"
				+ "`duration` long,"
				+ "`endTime` long"
				+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS `pages`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`duration` long,"
				+ "`multiplayer` integer,"
				+ "`pageName` VARCHAR(200)"
				+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS `playerLevel`("
				+ "`id` integer primary key autoincrement not null,"
				+ "`playerLevel` integer"
				+");");
	}
}
