/*
 * Wraps the chatrecord table for chat history: inserting rows, deleting them, updating single
 * columns by id or other keys, and reading messages back either as full MessageItem objects for
 * one group or as text only. All methods reach the database through one static helper that the
 * constructor replaces, so an instance must be built before any static method is called.
 */
package com.norvolor.qinqingbao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvolor.qinqingbao.bean.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class ChatlogDbUtil {

	/**
	 * Integer codes stored in direction and delivery_status: INCOMING 0 and OUTGOING 1; DS_NEW 0,
	 * DS_SENT_OR_READ 1, DS_ACKED 2, DS_FAILE 3.
	 */
	public static final class ChatConstants {
		/**
		 * 消息方向
		 */
		public static final int INCOMING = 0;
		public static final int OUTGOING = ChatConstants.INCOMING + 1;
		/**
		 * 消息状态
		 */
		public static final int DS_NEW = 0;
		public static final int DS_SENT_OR_READ = ChatConstants.DS_NEW+1;
		public static final int DS_ACKED = ChatConstants.DS_NEW+2;
		public static final int DS_FAILE = ChatConstants.DS_NEW+3;

	}
	
	/**
	 * Shared by every instance and by the static methods; each new ChatlogDbUtil swaps in a fresh
	 * helper for the context it was given.
	 */
	private static DBInitHelper helper;

	public ChatlogDbUtil(Context context) {

		helper = new DBInitHelper(context);

	}

	//插入聊天记录*************************************************************
	public long saveChatRecord(ContentValues value){
		SQLiteDatabase db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is passed straight back.
		long l = db.insert(DBInitHelper.SINGLECHAT, null, value);
		return l;
		
	}
	
	// 删除全部聊天记录，参数未使用
	public void deleteChatRecord(int count){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches every row whose id is above zero, so rows with id zero or negative remain.
		db.delete(DBInitHelper.SINGLECHAT, "id>?", new String[]{0+""});
		
	}
	
	//更新聊天记录*************************************************************************
		public static void updateDatabase(String parameter_name,String parameter_value,String table_name,String newfilepath){
			SQLiteDatabase db = helper.getReadableDatabase();				
			ContentValues values = new ContentValues();
			
			// The key given as table_name is used as the column to set, and parameter_name is
			// concatenated into the where clause, so both must be real chatrecord column names.
			values.put(table_name, newfilepath);
			db.update(DBInitHelper.SINGLECHAT, values, parameter_name+"=?", new String[]{parameter_value});		
		
		}
	//更新聊天记录*************************************************************************	
		public void UpdateRecordByPackageId(String packageId,String groupId,String sender,String newfilepath){
			SQLiteDatabase db = helper.getReadableDatabase();				
			ContentValues values = new ContentValues();
			
			values.put("filePath", newfilepath);
			// The packageId argument is matched against the id column together with groupId and
			// sender; only rows matching all three get the new filePath.
			db.update(DBInitHelper.SINGLECHAT, values, "id=? AND groupId=? AND sender=?", new String[]{packageId,groupId,sender});
			
		}
		//根据id更新数据库内容**********************************************************************
		public void UpdateById(String id, String fieldName, String fieldNValue){
			SQLiteDatabase db = helper.getReadableDatabase();				
			ContentValues values = new ContentValues();
			
			// fieldName must name an existing chatrecord column; the value is always stored as a
			// string.
			values.put(fieldName, fieldNValue);
			db.update(DBInitHelper.SINGLECHAT, values, "id=?", new String[]{id});
			
		}
	
	//查询聊天记录*******************************************************************************************
		public  static List<MessageItem> findChatRecordByGroupId(int count, int groupId){
			List<MessageItem> crlist = new ArrayList<MessageItem>();
			SQLiteDatabase db = helper.getReadableDatabase();
			// groupId is an int, so concatenating it cannot change the query shape; limit 0,count
			// returns the first count rows by ascending serverTime, e.g. count 20 gives that
			// group's 20 earliest rows, and since serverTime is TEXT the ordering is by string
			// comparison.
			String sql = "select * from chatrecord where groupId="
					+ groupId
					+ " order by serverTime  limit ?,?";
			Cursor c = db.rawQuery(sql, new String[] { 0 + "", count + "" });
			MessageItem item;
			while (c.moveToNext()) {
				 item = new MessageItem();
				item.setId(c.getString(c.getColumnIndex("id")));
				item.setSender(c.getString(c.getColumnIndex("sender")));
				item.setGroupId(c.getString(c.getColumnIndex("groupId")));
				item.setTextContent(c.getString(c.getColumnIndex("textContent")));
				item.setAttachType(c.getString(c.getColumnIndex("attachType")));
				item.setHasAttach(c.getString(c.getColumnIndex("hasAttach")));
				item.setFileUrl(c.getString(c.getColumnIndex("fileUrl")));
				item.setVoiceLength(c.getString(c.getColumnIndex("voiceLength")));
				item.setUploadProgress(c.getString(c.getColumnIndex("uploadProgress")));
				item.setFilePath(c.getString(c.getColumnIndex("filePath")));
				item.setIsShowTime(c.getString(c.getColumnIndex("isShowTime")));
				item.setDirection(c.getString(c.getColumnIndex("direction")));
				// Integer.valueOf throws on a null or non-numeric value, so every row read here
				// needs numeric imageWidth, imageHeight and delivery_status or the whole call
				// fails.
				item.setImageWidth(Integer.valueOf(c.getString(c.getColumnIndex("imageWidth"))));
				item.setImageHeight(Integer.valueOf(c.getString(c.getColumnIndex("imageHeight"))));
				item.setIsCalendar(c.getString(c.getColumnIndex("isCalendar")));
				item.setIsGroup(c.getString(c.getColumnIndex("isGroup")));
				item.setSenderPhoto(c.getString(c.getColumnIndex("senderPhoto")));
				item.setLocation(c.getString(c.getColumnIndex("location")));
				item.setSendAddress(c.getString(c.getColumnIndex("sendAddress")));
				item.setSendTime(c.getString(c.getColumnIndex("sendTime")));
				item.setReviceTime(c.getString(c.getColumnIndex("reviceTime")));
				item.setAddTime(c.getString(c.getColumnIndex("addTime")));
				item.setListPosition(c.getString(c.getColumnIndex("listPosition")));	
				item.setDelivery_status(Integer.valueOf(c.getString(c.getColumnIndex("delivery_status"))));
				item.setPackage_id(c.getString(c.getColumnIndex("package_id")));
				item.setSenderPhone(c.getString(c.getColumnIndex("senderPhone")));
				item.setSendName(c.getString(c.getColumnIndex("sendName")));
				item.setReceiveId(c.getString(c.getColumnIndex("receiveId")));
				item.setReceivePhone(c.getString(c.getColumnIndex("receivePhone")));
				item.setFamilyName(c.getString(c.getColumnIndex("familyName")));
				item.setFamilyId(c.getString(c.getColumnIndex("familyId")));
				item.setFamilyPhoto(c.getString(c.getColumnIndex("familyPhoto")));
				item.setServerTime(c.getString(c.getColumnIndex("serverTime")));
				if(item!=null){
					crlist.add(item);
				}
			}
			c.close();
			
			return crlist;
			
		}
	//查询聊天记录**********************************************************************************************	
	public List<String> findChatRecord(int id, int count){
		List<String> crlist = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Walks backwards from the given id: rows with smaller ids, highest first, at most count
		// of them; e.g. id 100 and count 10 yields ids 99 down to 90 when none are missing.
		String sql = "select * from chatrecord where id<? order by id desc limit ?,?";
		Cursor c = db.rawQuery(sql, new String[]{id+"", 0+"", count+""});
		
		while(c.moveToNext()){
			String text = null;
			String textContent = c.getString(c.getColumnIndex("textContent"));
			
				text = textContent;
				// Only non-null textContent is kept, so the list can be shorter than count when
				// some rows have no text.
				if(text !=null){
					crlist.add(text);
				}
			}
		c.close();
		
		return crlist;
		
	}
	
}
