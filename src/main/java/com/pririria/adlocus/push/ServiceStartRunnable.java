/*
 * Posted to the service handler so that startScheduler runs on that handler's thread.
 */
package com.pririria.adlocus.push;

class ServiceStartRunnable implements Runnable {
	final ServiceStartThread thread;
	
	ServiceStartRunnable(ServiceStartThread thread) {
		this.thread = thread;
	}

	public void run() {
		thread.service.startScheduler();
	}
}
