/* Stand-in for the AdLocus SDK's banner web view (the vendor's code, not served by any registry). */
package com.pririria.adlocus.view;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
	public AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
