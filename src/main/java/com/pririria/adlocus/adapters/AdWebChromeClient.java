/*
 * Turns the ad WebView's load progress into display: at 100 percent it posts a ShowAdTask on the
 * layout's handler, then runs script that passes the content attribute of the first element named
 * 'second' to the HtmlViewer bridge as a rotation delay.
 */
package com.pririria.adlocus.adapters;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pririria.adlocus.AdLocusLayout;

import java.util.concurrent.atomic.AtomicBoolean;

class AdWebChromeClient extends WebChromeClient {
	final AdLocusAdapter adapter;
	private final AtomicBoolean loaded;
	private final AdLocusLayout layout;
	private final WebView view;
	
	AdWebChromeClient(AdLocusAdapter adapter, AtomicBoolean loaded, AdLocusLayout layout, WebView view) {
		this.adapter = adapter;
		this.loaded = loaded;
		this.layout = layout;
		this.view = view;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	     super.onProgressChanged(view, newProgress);
	     if (newProgress == 100) {
	    	 // Test and set under one lock, so repeated 100 reports, or a failure already recorded
	    	 // by the view client through the same flag, post nothing a second time.
	    	 synchronized (loaded) {
	    		 if(loaded.get()) {
	    			 return;
	    		 }
	    		 loaded.set(true);
	    	 }
	    	 layout.handler.post(new ShowAdTask(adapter));
			this.view.loadUrl("javascript:window.HtmlViewer.showHTML(document.getElementsByName('second')[0].getAttribute('content'));");
	     }
	}
}
