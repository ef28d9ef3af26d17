/* Stand-in for the AdLocus SDK's HTTP defaults (the vendor's code, not served by any registry). */
package com.pririria.adlocus.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class HttpDefaults {
	public static final String DEFAULT_HOST = AdUtils.getDomain();

	public static boolean hasInternetPermission(Context c) {
		return c.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
	}
}
