/*
 * Reads and writes single setting values in a local setup table keyed by the flat column, and
 * creates the table on demand. The int constants are the flat keys. Both methods open a DB, query
 * by flat, and close it before returning.
 */
package com.example.magnifying;

import android.database.Cursor;

public class setup {
	public static final int showmode = 1;
	public static final int lastruntime = 4;
	public static final int adname = 5;
	public static final int	appid = 6;
	public static final int	postid = 7;
	public static final int adinittime=8 ;
	public static final int delayphoto=9;
	public static final int agree=10;
	public static final int backuptype = 11; //備份方式
	
	/**
	 * Returns the stored value as text, or an empty string when no row has that key.
	 */
	public static String getsetupinfo( int flat ){
		DB db = new DB();
		String SQLTableDesc ="create table if not exists setup(ID integer primary key,value integer,flat string)";
		String SQLget = "select value from setup where flat=" + flat;
		Cursor cu = db.db_select(SQLTableDesc,SQLget );
		String data ="";
		if (cu.getCount()>0){
			data = cu.getString(0);
		}
		cu.close();
		db.close();
		return data;  
	}
	public static boolean savesetupinfo( String data , int  flat ){
		DB db = new DB();
		String SQLTableDesc ="create table if not exists setup(ID integer primary key,value integer,flat string)";
		Cursor c = db.db_select(SQLTableDesc, "select value from setup where flat=" + flat );
		String db_value = "";
		String sql ="";
		if (c.getCount()>0){
			db_value = c.getString(0);
			// An unchanged value skips the write. Otherwise an existing key is updated and a new
			// one is inserted, which keeps one row per flat here.
			if (db_value.equals(data)){
				c.close();
				db.close();
				return true;
			}
			sql = " update setup set value=? where flat=?"; 
		}else {
			sql =" insert into  setup (value,flat) values (?,?)";
		}
		c.close();
		db.db_cmd(SQLTableDesc,sql, new String[] {data, String.valueOf( flat)} );
		db.close();
		// Returns true whatever db_cmd does.
		return true;
	}
}
