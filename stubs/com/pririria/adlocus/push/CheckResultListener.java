/* Stand-in for the AdLocus SDK's event check callback (the vendor's code, not served by any registry). */
package com.pririria.adlocus.push;

public interface CheckResultListener {
	void onError(int code);
	void onSuccess(String json);
}
