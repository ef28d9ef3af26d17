/* Stand-in for an outside ad SDK that no registry serves (Kii collector): registration only records the context. */
package com.kii.cloud.cncollector;

import android.content.Context;

public class CnAgent {
	public static Context registered;

	public static void register(Context context) {
		registered = context;
	}
}
