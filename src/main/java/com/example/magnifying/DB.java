/*
 * Keeps one SQLite database file for the whole app behind a static handle, opened lazily from the
 * directory in path and shared by every DB instance. db_cmd and db_select first run a
 * caller-supplied create-table statement, usually one of the two DDL fields, so the table exists
 * before the command or query runs. isexitstable and DeleteTable look a table up in sqlite_master,
 * and isexitsfield reads a table's column names. path must be set before the first open, and close
 * clears the handle so the next call reopens the file.
 */
package com.example.magnifying;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB {

    /**
     * Static, so all instances share one connection; null means not yet opened or closed again.
     */
    private static SQLiteDatabase db;

    /**
     * Starts with a slash because it is appended directly to the path directory.
     */
    private static final String DATABASE_NAME = "/magnifying.db";
    /**
     * Read only by the first open; changing it later has no effect until close() clears the
     * handle.
     */
    public static String path;
    public final String Table_zoomsetup="create table if not exists zoomsetup(" +
            "ID integer primary key," +
            "value integer)";

    public final String Table_setup="create table if not exists setup(" +
            "ID integer primary key," +
            "value integer," +
            "flat string)";


    /**
     * Opens at most once per handle and always returns true; an open failure surfaces as an
     * exception from openOrCreateDatabase rather than as false.
     */
    protected boolean opendatabase() {
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(path + DATABASE_NAME, null);
        }
        return (true);
    }

    /**
     * Runs any statement, not only a table name; callers pass the create-if-not-exists DDL here.
     */
    protected boolean opentable(String tablename) {
        if (opendatabase()) {
            db.execSQL(tablename);
        }
        return (true);
    }
    /**
     * 删除数据库表
     *
     * @param tablename 数据库表名称
     */
    public void DeleteTable(String tablename) {
        // The sqlite_master count guards the DROP so a missing table is skipped; any SQL error is
        // swallowed.
        if (opendatabase()) {
            if (tablename == null) {
                return;
            }
            try {
                String str = "select count(*) as c from sqlite_master where type ='table' and name =? ";
                Cursor cursor = db.rawQuery(str, new String[]{tablename.trim()});
                if(cursor.moveToNext()) {
                    if (cursor.getInt(0) > 0) {
                        str = "DROP TABLE " + tablename;
                        db.execSQL(str);
                    }
                }
                cursor.close();
            } catch (Exception e) {
            }
        }
    }





    public boolean db_cmd(String createtablesql, String cmdsql) {
        if (opentable(createtablesql)) {
            db.execSQL(cmdsql);
        }
        return (true);

    }

    public boolean db_cmd(String createtablesql, String cmdsql, Object[] params) {
        if (opentable(createtablesql)) {
            db.execSQL(cmdsql, params);
        }
        return (true);
    }

    /**
     * The returned cursor sits on the first row when there is one; with no rows its count is 0.
     * The caller owns it and must close it.
     */
    public Cursor db_select(String createtablesql, String selectsql) {
        if (opentable(createtablesql)) {
            Cursor cursor = db.rawQuery(selectsql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            return (cursor);
        }
        return (null);
    }

    public Cursor db_select(String createtablesql, String selectsql, String[] paramss) {
        if (opentable(createtablesql)) {
            Cursor cursor = db.rawQuery(selectsql, paramss);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            return (cursor);
        }
        return (null);
    }

    public boolean isexitstable (String tablename) {
        if (!opendatabase()) {
            return (false);
        }
        if (tablename == null) {
            return (false);
        }
        try {
            String str = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(str, new String[]{tablename.trim()});
            int Count = 0;
            if (cursor.moveToNext()) {
                Count = cursor.getInt(0);
            }
            cursor.close();
            if (Count > 0) {
                return (true);
            }
        } catch (Exception e) {
        }
        return (false);
    }



    /**
     * 判断某张表中是否存在某字段
     *
     * @param tableName  表名
     * @param columnName 列名
     * @return
     */
    public boolean isexitsfield(String tableName, String columnName) {
        // Missing table or any SQL error yields false.
        if (!opendatabase()) {
            return (false);
        }
        if (tableName == null) {
            return (false);
        }
        boolean isExist = false;
        try {
            // "limit 0,1" reads at most one row from offset 0; only the column names are needed,
            // and getColumnIndex gives -1 for an absent column.
            String str = "select * from " + tableName + " limit 0,1";
            Cursor cursor = db.rawQuery(str, null);
            int ColIndex = -1;
            if (cursor != null) {
                ColIndex = cursor.getColumnIndex(columnName);
            }
            cursor.close();
            if (ColIndex != -1) {
                isExist = true;
            }
        } catch (Exception e) {
        }
        return (isExist);
    }

    public void close() {
        if (db != null)
        {
            db.close();
            // Clearing the handle makes the next opendatabase call reopen the file.
            db = null;
        }
    }


}
