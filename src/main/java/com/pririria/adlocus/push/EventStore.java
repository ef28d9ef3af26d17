/*
 * Wraps one SQLite file in the app's database directory that holds an events table (JSON plus
 * begin and end times in seconds) and either an le table keyed by numeric lid or an me table keyed
 * by mac, whose rows carry comma-separated event ids. Callers must call open() before any other
 * method and close() when done, since every method shares the one db handle. Lookups go from
 * nearby macs or an lid block to event id lists, then to single events. Rows whose id list holds
 * only commas are deleted as they are read, and removeEvent strips an id from the lists.
 */
package com.pririria.adlocus.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * AdLocus建立的資料庫便利class
 */
class EventStore {
	/**
	 * Stays null until open(), and every other method dereferences it.
	 */
	private SQLiteDatabase db = null; //初始化此類別的時候，先給資料庫空位
	private String dbPath;

	/**
	 * Only resolves the path; nothing is opened or created here.
	 */
	public EventStore(Context context) {
		File file = context.getDatabasePath("cn_adlocus.db");
		dbPath = file.getAbsolutePath();
	}
	
	public void close() {
		db.close(); //關閉資料庫
	}
	
	//開啟資料庫
	public EventStore open() {
		/**
		 * openDatabase(String path, @Nullable SQLiteDatabase.CursorFactory factory, int flags)
		 * @arg1 String 資料庫檔案路徑
		 * @arg2 CursorFactory 一個CursorFactory物件(可為null)
		 * @arg3 資料庫開啟方式的旗標
		 */
		this.db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); //以讀寫模式開啟此資料庫，不使用在地化排序
		return this;
	}
	
	//搜尋Events
	public EventRecord findEvent(String eventId) {
		EventRecord event = null;
		String[] ar = { String.valueOf(eventId) }; //安排空間存放eventId(的字串型態)
		
		//建立query字串，傳入db.query()查詢DB
		String where = "event_id = ?";
		Cursor cursor = db.query("events", null, where, ar, null, null, null);
		
		//null代表指令沒有OrderBy, etc....
		
		//查詢正確，透過Cursor把資料收集起來
		if (cursor != null) {
			// Each row replaces event, so with several matching rows the last one read wins; null
			// is returned when none match.
			while (cursor.moveToNext()) {
				event = new EventRecord();
				//getColumnIndex(key字串),查詢到的欄位位置，放到eventRecord中的變數
				//利用Cursor的getString()取得從query回傳欄位為string的資料
				event.json = cursor.getString(cursor.getColumnIndex("json"));
				//事件的開始與結束時間，存放在table:events當中
				event.beginTime = cursor.getLong(cursor.getColumnIndex("begin_ts"))*1000; //所有時間由秒再乘以1000轉換毫秒
				event.endTime = cursor.getLong(cursor.getColumnIndex("end_ts"))*1000;
			}
			cursor.close(); //記得要將Cursor關閉掉
		}
		return event;
	}
	
	//取得符合附近的所有mac的events(many to many)
	public String getEventIdsForMacs(String[] macs) {
		// Keys and values are the same id, so the map works as a set; the joined output follows
		// the map's iteration order, not the query order.
		HashMap eventIdsHm = new HashMap();
		StringBuilder eventIdsBuffer = new StringBuilder();
		
		StringBuilder where = new StringBuilder();
		// The '-1' literal takes no placeholder, so exactly one argument per mac is needed.
		String[] whereArgs = new String[macs.length];
		int argIndex = 0;
		//mac為-1的紀錄也要一起傳回
		where.append("mac").append("="+"'-1'"+" OR ");
		
		//附近的每個mac都加入查詢條件，mac值以參數綁定
		for (String mac : macs) {
			where.append("mac").append("=?").append(" OR ");
			whereArgs[argIndex++] = String.valueOf(mac);
		}
		
		// For macs {"a","b"} the string is "mac='-1' OR mac=? OR mac=? OR " and the trailing " OR
		// " is cut; with no macs only "mac='-1'" remains.
		int start = where.lastIndexOf(" OR ");//利用StringBuilder找出最後一個" OR "的位置
		if (start > 0) {
			where.delete(start, where.length()); //利用start位置在where裡面將其中的" OR "delete刪除
		}
		
		//查詢輸出此資料庫的資料
		Cursor cursor = db.query("me", null, where.toString(), whereArgs, null, null, null);
		while (cursor.moveToNext()) {
			String mac = cursor.getString(cursor.getColumnIndex("mac"));
			String cacheids = cursor.getString(cursor.getColumnIndex("event_id"));
			
			// A list like ",," becomes empty, so its row is deleted and skipped.
			if (cacheids.replaceAll(",", "").equals("")) {
				//當發散之event_id = "" 則將by該MAC在DB內將此筆資料row-delete
				deleteMac(mac);
				continue;
			}
			//不是空的便以逗號拆開各個event_id
			String[] ids = cacheids.split(",");
			// split drops trailing empty strings but keeps inner ones such as the middle of
			// "a,,b", which the check below skips.
			for (String id : ids) {
				if (id != null && !id.equals("")) {
					eventIdsHm.put(id, id);//以HashMap去除重複的event_id
				}
			}
		}
		cursor.close(); //記得要關閉Cursor
		
		//取出值的形式一個一個迭代
		Iterator itr = eventIdsHm.values().iterator();
		while (itr.hasNext()) {
			String eventId = (String) itr.next();
			
			if (eventIdsBuffer.length() != 0) {
				eventIdsBuffer.append(",");
			}
			eventIdsBuffer.append(eventId);
		}
		return eventIdsBuffer.toString(); //以逗號串接的event_id
	}
	
	//符合附近所有的lid
	public HashMap getLidEvents(int box) {
		HashMap lidHm = new HashMap();
		
		//查詢LE的lidtable是否存在,boolean hasLeTable();
		if (!hasLeTable()) {//若沒有的話還是要回傳此hashmap的指向
			return lidHm;
		}
		
		//查詢此區塊範圍內或lid為-1的紀錄
		String where = LID_RANGE_WHERE;
		// Bounds are computed in long, so large boxes do not overflow int; box 2 gives the
		// half-open range [131072, 196608).
		String[] ar = { String.valueOf(box * 65536L), String.valueOf((box + 1L) * 65536L) };//2x8 8x8 = 65536
		Cursor cursor = db.query("le", null, where, ar, null, null, null);
		if (cursor == null) {
			return lidHm;//若根本沒有結果就直接回到定義的hm資料庫指向
		}

		while (cursor.moveToNext()) {
			long lid = cursor.getLong(cursor.getColumnIndex("lid"));
			String cacheids = cursor.getString(cursor.getColumnIndex("event_id"));
			
			if (cacheids.replaceAll(",", "").equals("")) {
				deleteLid(lid);//移除DB中此紀錄
				continue;
			}
			
			if (lid == -1) {
				lidHm.put(-1, cacheids);//lidhm與cacheid這個參數
			} else {
				// The key is the offset inside the block, so lid 131075 maps to 3; a later row
				// with the same key overwrites the earlier list.
				lidHm.put((int) (lid % 65536), cacheids);//若有的話依format放置好lid_hashmap
			}
		}
		cursor.close(); //查詢完畢將Cursor close
		
		return lidHm;
	}
	
	//delete
	public void deleteLid(long lid) {
		// Removes every le row with this lid.
		String[] ar = { String.valueOf(lid) };//查詢值
		db.delete("le", "lid = ?", ar);//delete語法
	}
	
	//從events資料庫移除此事件
	public void removeEvent(String eventId) {
		String[] ar = { eventId };
		db.delete("events", "event_id = ?", ar);
		
		//同時在LE或Me資料表中，將各紀錄event_id內的此id替換為''
		if (hasLeTable()) {
			// The id is taken out of the comma list as a whole item, so removing "b" turns "a,b,c"
			// into "a,c" and leaves "bb" alone. Only one table is updated, le first. Rows left empty
			// are deleted on the next read.
			db.execSQL("update le" +
					" set event_id = " +
					"trim(replace(',' || event_id || ',', ',' || ? || ',', ','), ',')", new Object[] { eventId });
		} else {
			db.execSQL("update me" +
					" set event_id = " +
					"trim(replace(',' || event_id || ',', ',' || ? || ',', ','), ',')", new Object[] { eventId });//對mac-cache
		}
	}
	
	/**
	 * Removes every me row with this mac.
	 */
	public void deleteMac(String mac) {
		String[] ar = { mac };
		db.delete("me", "mac = ?", ar);
	}
	
	public boolean hasLeTable() {
		boolean exist = false;
		//檢查le資料表是否在資料庫內
		String queryStatement = "select * from sqlite_master where type= 'table' and name= 'le'";
		Cursor cursor = db.rawQuery(queryStatement, null);//先將字串放到queryStatement
		if (cursor != null) {
			//恰好找到一筆才算存在
			exist = cursor.getCount() != 1 ? false : true;
			cursor.close();
		}
		return exist; //若確認之後則回傳現狀有無
	}
	
	public boolean hasMeTable() {
		boolean exist = false;
		
		String queryStatement = "select * from sqlite_master where type= 'table' and name= 'me'";
		Cursor cursor = db.rawQuery(queryStatement, null);
		if (cursor != null) {
			exist = cursor.getCount() != 1 ? false : true;
			cursor.close();
		}
		return exist;
	}
	
	//計算le或me資料表的筆數，兩者都不存在時回傳-1
	public long countRecords() {//計算
		SQLiteStatement statement = null;
		
		//whether is a single events coord or many macs interaction 在lid-le,me
		if (hasLeTable()) {
			statement = db.compileStatement("select count(*) from le");
		} else if (hasMeTable()) {
			statement = db.compileStatement("select count(*) from me");
		} else {
			return -1;
		}
		
		long count = statement.simpleQueryForLong();
		statement.close();
		
		return count;
	}
	
	//events調查
	public long countEvents() {//計算所有取回有結果的events總數計算
		boolean exist = false;
		
		String queryStatement = "select * from sqlite_master where type= 'table' and name= 'events'";
		Cursor cursor = db.rawQuery(queryStatement, null);//rawQuery by sqlStr
		if (cursor != null) {
			exist = cursor.getCount() != 1 ? false : true;
			cursor.close();
		}
		
		// A missing events table yields 0, unlike the -1 from countRecords.
		if (!exist) {
			return 0;
		}
		
		long count = 0;
		SQLiteStatement statement = db.compileStatement("select count(*) from events");
		count = statement.simpleQueryForLong();
		statement.close();
		
		return count;
	}
	
	/**
	 * AND binds tighter than OR, so this reads as (range) OR lid = -1, which also matches lid -1
	 * rows for any box.
	 */
	private static final String LID_RANGE_WHERE =
			"lid >= ? AND lid < ? OR " +
			"lid = -1";
	
}
