/*
 * Builds a long toast whose view the service creates from the message, using the application
 * context, and shows it at the top center with zero offsets.
 */
package com.pririria.adlocus.push;

import android.view.Gravity;
import android.widget.Toast;

import com.pririria.adlocus.model.AdMessage;

class ToastRunnable implements Runnable {
	final PushService service;
	private final AdMessage message;
	
	ToastRunnable(PushService service, AdMessage message) {
		this.service = service;
		this.message = message;
	}
	
	public void run() {
		Toast toast = new Toast(service.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(service.createCustomView(0, message));
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);//top!
		toast.show();
	}
}
