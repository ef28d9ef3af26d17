/*
 * Checks startup conditions on its own thread, then either stops the service or hands off to the
 * scheduler. A missing INTERNET permission, no key set, or a nonzero loadWithRetry result each set
 * restartEnabled to false and stop the service. Otherwise restartEnabled becomes true and a
 * ServiceStartRunnable is posted to the service handler, which starts the scheduler there.
 */
package com.pririria.adlocus.push;

import android.content.Intent;
import android.util.Log;

import com.pririria.adlocus.util.AdUtils;
import com.pririria.adlocus.util.HttpDefaults;

//真正對PushService服務，做開啟的動作
class ServiceStartThread extends Thread {
	final PushService service;
	
	ServiceStartThread(PushService service) {
		this.service = service;
	}
	
	public void run() {
		if (!HttpDefaults.hasInternetPermission(service)) {
			Log.e("cn_AdLocus SDK", "沒有 android.permission.INTERNET 權限");
			
			//條件不OK則將restartEnabled設回false
			service.restartEnabled = false;
			
			//停止service
			service.stopService(new Intent(service, PushService.class));
		} else {
			if (!service.isKeySet(service)) {
				service.restartEnabled = false;
				service.stopService(new Intent(service, PushService.class));
				return;
			}
			
			if (service.loadWithRetry(AdUtils.getAppKey(service)) != 0) {//回傳0才繼續啟動
				service.restartEnabled = false;
				service.stopService(new Intent(service, PushService.class));
				return;
			} else {//otherwise do the following job
				service.restartEnabled = true;
				service.handler.post(new ServiceStartRunnable(this));//回到handler的執行緒啟動排程
				
				super.run();//此類別的父類別的method
			}
		}
	}

}
