/*
 * Receives the outcome of one PushCheckRequest for one event id. On error code -999 it schedules
 * the same request again on the service's scheduler 60 seconds later, and it ignores other codes.
 * On success it parses the JSON into an AdMessage: types 1 and 2 show a notification, type 3 saves
 * the event id, and other types are ignored.
 */
package com.pririria.adlocus.push;

import com.pririria.adlocus.MessageParser;
import com.pririria.adlocus.model.AdMessage;

import java.util.concurrent.TimeUnit;

/**
 * 用來回應此接收的訊息示意再將其移轉顯示型態
 */

class ResultHandler implements CheckResultListener {
	final PushService service;
	private final String eventId; //final:不會改變的值
	private final PushCheckRequest task;
	
	ResultHandler(PushService service, String eventId, PushCheckRequest task) {
		this.service = service;
		this.eventId = eventId;
		this.task = task;
	}
	
	@Override
	public void onError(int code) {
		switch (code) {
			case -999:
				//延遲60秒後重新排程此請求
				service.scheduler.schedule(task, 60, TimeUnit.SECONDS);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onSuccess(String json) {
		AdMessage msg = MessageParser.parse(json);//jsonto message
		int msgType = msg.type;
		switch (msgType) {
			case 1:
			case 2:
				String marqueeText = "";
				service.showNotification(msg.id, marqueeText, msg.id, msg);
				break;
			case 3:
				service.saveEvent(eventId);
				break;
		}
	}
}
