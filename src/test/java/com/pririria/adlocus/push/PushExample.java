/*
 * Runs the push part of the printed example on an activity and server that are already started. It
 * puts the device in the cell the server's push database targets, enables push, and lets the
 * created service deliver its first notification. It then triggers a test push, disables push and
 * prints each result.
 */
package com.pririria.adlocus.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;

import com.pririria.adlocus.PushAd;
import com.pririria.adlocus.server.AdServer;
import com.pririria.adlocus.util.AdUtils;

import nz.co.ma.drum_r.MainClass;

/** The push part of AdLocusExample: enable, a test push, disable. */
public class PushExample {
	public static void run(MainClass main, AdServer server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a device grants what the manifest asks for at this target SDK
		shadowOf(app).grantPermissions(PushTest.PERMISSIONS);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		// Area 12 and cell 34 are the place the database gives event e1, so its message is the one
		// shown.
		cell.setLacAndCid(12, 34);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("53005");
		server.setPushDatabase(PushTest.database(12, 34, "{\"type\":1,\"id\":7,\"event_id\":\"e1\",\"title\":\"Drums\",\"text\":\"Half price today\"}"), 42);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		PushAd.enablePush(main, "demo-key");
		// Takes the intent enablePush started and builds the service from it, since the test
		// platform does not create started services itself.
		PushService service = PushTest.started(app).get();
		while (service.engine == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The scheduler can be swapped only once the engine exists; the next loop then waits for
		// the first notification.
		PushTest.withoutDelays(service);
		while (shadowOf(notices).getAllNotifications().isEmpty())
			Thread.sleep(10);
		System.out.println("push: " + shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// The test push is a second service start; started() runs it, and notification index 1
		// holds its text.
		PushAd.test(main);
		PushTest.started(app);
		System.out.println("test push: " + shadowOf(notices).getAllNotifications().get(1).extras.getString(Notification.EXTRA_TEXT));

		PushAd.disablePush(main);
		// onDestroy is called directly because the controller from started() is never destroyed.
		service.onDestroy();
		System.out.println("after disablePush, key " + AdUtils.getAppKey(main) + ", stopped "
				+ shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
	}
}
