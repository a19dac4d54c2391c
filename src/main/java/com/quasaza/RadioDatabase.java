/*
 * Keeps the app's nicknames, opened channels and messages in a private SQLite file. Every method
 * opens the database, runs its statements while holding the instance's lock object, and closes the
 * database before returning. Calls are serialized only when they go through the same RadioDatabase
 * instance. createTables must run first, because the other queries assume the tables exist.
 */
package com.quasaza;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class RadioDatabase {
	private Context context;
	/**
	 * Every method synchronizes on this object. A second RadioDatabase instance has its own lock,
	 * so calls through different instances are not serialized against each other.
	 */
	public Object lock = new Object();
	
	public String dbName = "radioset.db";
	
	public RadioDatabase(Context hostContext) {
		context = hostContext;
	}

	public void createTables() {
		synchronized (lock) {		
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			
			// "if not exists" lets this run on every start without touching existing tables or
			// rows.
			db.execSQL("create table if not exists sendphoto " +
					  "(id        INTEGER primary key autoincrement," +
					  "content   BLOB)");
			
			// insertMessage fills this table by position, so the column order here must match its
			// VALUES list: direction, uid, chid, type, text, img, time.
			db.execSQL("create table if not exists messages " +
					  "(  id        INTEGER primary key autoincrement, " +
					  "direction INTEGER, " +
					  "uid   INTEGER, " +
					  "chid  INTEGER, " +
					  "type  INTEGER, " +
					  "text  TEXT, " +
					  "img   BLOB, " +
					  "time  INTEGER)");

			db.execSQL("create table if not exists user_nickname " +
					  "(  id       INTEGER primary key autoincrement, " +
					  "uid      INTEGER, " +
					  "nickname TEXT)");
			db.execSQL("create table if not exists user_openned_channel " +
					  "(  id      INTEGER primary key autoincrement, " +
					  "uid   INTEGER, " +
					  "chid  INTEGER)");
			db.close();
		}
	}
	
	public void insertOpenedChannel(long dev, int chanID){
		synchronized (lock) {
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			
			// NULL lets SQLite assign the autoincrement id. The dev value goes into the uid
			// column. No duplicate check is made, so repeated calls add rows, which
			// isChannelOpened tolerates because it only tests for a count above zero.
			String qry = "INSERT INTO user_openned_channel" +
						 " VALUES(" +
						 "NULL," + 
						 String.valueOf(dev) + "," +
						 String.valueOf(chanID) + ")";
			
			db.execSQL(qry);
			db.close();			
		}	
	}
	
	public boolean isChannelOpened(long dev, int chid){
		boolean result = false;
	
		synchronized (lock) {	
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			String qry = "SELECT * FROM user_openned_channel " +
						 " WHERE uid =" + String.valueOf(dev) +
						 " AND chid = " + String.valueOf(chid);
			Cursor cursor = db.rawQuery(qry, null);
			// Any matching row counts, so one row or several give the same answer.
			if (cursor.getCount() > 0){
				result = true;
			}
			
			cursor.close();
			db.close();
		}
		
		return result;
	}
	
	public boolean hasNickname(int uid){
		boolean result = false;		
		synchronized (lock) {	
			
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			String qry = "SELECT * FROM user_nickname " +
						 " WHERE uid =" + String.valueOf(uid);
			Cursor cursor = db.rawQuery(qry, null);
			if (cursor.getCount() > 0){
				result = true;
			}
			
			cursor.close();
			db.close();
		}
		
		return result;
	}
	
	public void saveNickname(int uid, String nick){
		// Inserts only when the uid has no row yet, so a later call with a different nickname
		// leaves the first one stored. The check runs before the lock is taken.
		if (!hasNickname(uid)){
			synchronized (lock) {
				SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);			
				String qry = "INSERT INTO user_nickname" +
							 " VALUES(" +
							 "NULL," + 
							 String.valueOf(uid) + "," +
							 DatabaseUtils.sqlEscapeString(nick) + ")";
				
				db.execSQL(qry);
				db.close();
			}
		}			
	}
	
	public String getNickname(int uid){
		String result = "";
		
		synchronized (lock) {
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			String qry = "SELECT nickname FROM user_nickname " +
						 " WHERE uid =" + String.valueOf(uid);
			
			Cursor cursor = db.rawQuery(qry, null);
			// With no row the result stays the empty string. With several rows, the first one the
			// cursor returns wins.
			if (cursor.getCount() > 0){
				cursor.moveToNext();
				result = cursor.getString(0);
			}
			
			cursor.close();
			db.close();
		}
		
		return result;
	}
	
	public void clearMessages(){
		synchronized (lock) {		
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			db.execSQL("DELETE FROM messages");
			db.close();
		}
	}
	
	public void clearChannelMessages(int channel){
		synchronized (lock) {		
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			// Deletes every message row whose chid matches; other channels are untouched.
			db.execSQL("DELETE FROM messages WHERE chid = " + String.valueOf(channel));
			
			db.close();
		}
	}
	
	/**
	 * Stores the caller's address in the uid column and the current wall-clock time in
	 * milliseconds. It returns the id of the new row.
	 */
	public int insertMessage(long address, int chid, int direction, int type, String text, byte[] image){
		Cursor cursor;
		synchronized (lock) {
			Calendar c = Calendar.getInstance();
			
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			
			String qry = "INSERT INTO messages" +
						 " VALUES(" +
						 "NULL," + 
						 String.valueOf(direction) + "," +
						 String.valueOf(address) + "," + 
						 String.valueOf(chid) + "," +
						 String.valueOf(type) + "," +
						 DatabaseUtils.sqlEscapeString(text) + "," +
						 "?,"+
						 Long.toString(c.getTimeInMillis()) + ")";
			// The image bytes are bound to the single ? placeholder, so they are stored as a BLOB
			// rather than concatenated into the SQL text.
			db.execSQL(qry, new Object[] {image});
			
			// MAX(id) is read while still holding the lock, so no other insert through this
			// instance can land between the insert and this read. The autoincrement id of the row
			// just added is therefore the maximum.
			cursor = db.rawQuery("SELECT MAX(id) FROM messages", null);
			cursor.moveToFirst();
			int result = cursor.getInt(0);
			cursor.close();
			db.close();
			
			return result;
		}
	}


}
