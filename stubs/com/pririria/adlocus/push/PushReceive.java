/* Stand-in for the AdLocus SDK's push alarms receiver (the vendor's code, not served by any
 * registry): hands CHECK_EVENT and CHECK_ALIVE to the push service's engine. */
package com.pririria.adlocus.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, PushService.class).setAction(intent.getAction()));
	}
}
