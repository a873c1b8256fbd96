/*
 * SQLite helper for the database qinqingbao.db at version 1. It creates a single table,
 * chatrecord, with an integer primary key id and columns for the sender, group, text, attachment
 * details, upload progress, file path, time display flag and add time.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBInitHelper extends SQLiteOpenHelper{

    private static final String DB_NAME = "qinqingbao.db";
    private static final int DATABASE_VERSION = 1;
    public static final String SINGLECHAT = "chatrecord";
    public DBInitHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String chatrecord = "CREATE TABLE " + SINGLECHAT
                + " (id INTEGER PRIMARY KEY,"
                + "sender INTEGER,"
                +"groupId INTEGER,"
                + "textContent TEXT,"
                + "attachType TEXT," + "" +
                "hasAttach TEXT,"
                + "fileUrl TEXT,"
                + "voiceLength TEXT,"
                + "uploadProgress TEXT,"
                + "filePath TEXT,"
                + "isShowTime TEXT,"
                + "addTime TEXT"+ ");";
        db.execSQL(chatrecord);
    }

    /**
     * Any version change drops the chat table and recreates it empty, which discards all stored
     * records.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String DROP_TABLE_NEWSSUBSCRIBERECORD = "DROP TABLE IF EXISTS "
                + SINGLECHAT;

        db.execSQL(DROP_TABLE_NEWSSUBSCRIBERECORD);

        onCreate(db);
    }
}
