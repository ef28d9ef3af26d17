/*
 * Holds one event's JSON and its validity window in milliseconds, and checks the current clock
 * against that window.
 */
package com.pririria.adlocus.push;

/**
 * 與Events相關的資料
 */

class EventRecord {
	//宣告此class放置的訊息欄位及參數
	public String json;
	public long beginTime = 0;
	public long endTime = 0;
	
	//目前時間是否在事件有效期間內
	public boolean isActive() {
		//獲取時間Mills的static CurrentTimeMills()
		long currentTimeMillis = System.currentTimeMillis();
		// Both ends are excluded, so with the default zero times the record is never active, and
		// isExpired reports true.
		return (currentTimeMillis > beginTime && currentTimeMillis < endTime);
	}
	
	//是否過了expired date
	public boolean isExpired() {
		//獲取時間Mills的static CurrentTimeMills()
		long currentTimeMillis = System.currentTimeMillis();
		return (currentTimeMillis > endTime);
	}
}
