/*
 * Opens the qinqingbao.db file through SQLiteOpenHelper, creating the single chatrecord table on
 * first use and rebuilding it from scratch when DATABASE_VERSION is raised.
 */
package com.norvolor.qinqingbao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: 数据库创建和更新操作使用 
 */
public class DBInitHelper extends SQLiteOpenHelper {
    /**
     * 带参构造方法
     * @param context 应用程序上下文
     */
    public DBInitHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }
    /**
     * 负责创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns such as senderPhone, receiveId, receivePhone and direction are declared without
        // a type, so SQLite keeps whatever value type is inserted into them.
        db.execSQL("CREATE TABLE chatrecord (id INTEGER PRIMARY KEY,sender INTEGER,groupId INTEGER,textContent TEXT,attachType TEXT,hasAttach TEXT,fileUrl TEXT,voiceLength TEXT,uploadProgress TEXT,filePath TEXT,isShowTime TEXT,package_id TEXT,delivery_status INTEGER,senderPhone,receiveId,receivePhone,direction,imageWidth INTEGER,imageHeight INTEGER,isCalendar TEXT,isGroup TEXT,senderPhoto TEXT,location TEXT,sendAddress TEXT,sendTime TEXT,reviceTime TEXT,listPosition TEXT,sendName TEXT,familyName TEXT,familyId TEXT,familyPhoto TEXT,serverTime TEXT,addTime TEXT);");
       
    }
    /**
     * 负责更新数据表的操作
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first discards every stored chat record on any upgrade, so existing history
        // does not survive a version bump.
        db.execSQL("DROP TABLE IF EXISTS chatrecord");
        onCreate(db);
    }
    
    /**
     * 数据表名常量
     */
    public static final String SINGLEUPLOAD = "chatrecord";
    public static final String SINGLECHAT = "chatrecord";

    
    private static final String DB_NAME = "qinqingbao.db";
    private static final int DATABASE_VERSION = 10;
 
}
