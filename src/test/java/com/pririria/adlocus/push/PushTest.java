/*
 * Tests push delivery end to end, with a local AdServer serving a SQLite push database. Enabling
 * push starts PushService, whose engine checks events for the device's cell with the server and
 * shows each by its type. The helpers here also serve PushExample: the permission list, started()
 * to create the service that was asked for, database() to build the event file, and
 * withoutDelays() to drop the engine's scheduling delays. Each test begins with the permissions
 * granted and two library singletons cleared, and ends by stopping the server.
 */
package com.pririria.adlocus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.pririria.adlocus.AdLocusLib.R;
import com.pririria.adlocus.PushAd;
import com.pririria.adlocus.monitor.ConfigManager;
import com.pririria.adlocus.monitor.ConnectivityMonitor;
import com.pririria.adlocus.server.AdServer;
import com.pririria.adlocus.util.AdUtils;

import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.MainClass;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppRun {

	/**
	 * Granted before each test; aPermissionNotGrantedIsNamed shows that enablePush refuses when
	 * the package does not request one of them.
	 */
	static final String[] PERMISSIONS = { "android.permission.INTERNET", "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
			"android.permission.READ_PHONE_STATE", "android.permission.RECEIVE_BOOT_COMPLETED" };

	private AdServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		server = new AdServer(5, "push-key");
		System.setProperty("adlocus.server", server.getUrl());
		app = RuntimeEnvironment.getApplication();
		// a device grants what the manifest asks for at this target SDK
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Cleared so that no instance made by an earlier test, for its Application, carries over.
		ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ConnectivityMonitor.class, "instance", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What the platform does with a started service: it creates it and hands it the intent. */
	static ServiceController<PushService> started(Application app) {
		// Takes and removes the next started-service intent; the assert checks that it targets
		// PushService.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		// create and then startCommand with flags 0 and start id 1, as the platform delivers a
		// first start.
		return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The push database: events e1, e2… with these messages, running now; e1 in the given cell. */
	static File database(int area, int cell, String... messages) throws Exception {
		File file = File.createTempFile("push", ".db");
		// createTempFile leaves an empty file; removing it lets SQLite create the database fresh
		// under that unique name.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE events (event_id TEXT, json TEXT, begin_ts INTEGER, end_ts INTEGER)");
		db.execSQL("CREATE TABLE me (mac TEXT, event_id TEXT)");
		db.execSQL("CREATE TABLE le (lid INTEGER, event_id TEXT)");
		// Each event runs from a minute ago to an hour ahead, in seconds, so all are current while
		// the test runs.
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < messages.length; i++) {
			ContentValues event = new ContentValues();
			event.put("event_id", "e" + (i + 1));
			event.put("json", messages[i]);
			event.put("begin_ts", now - 60);
			event.put("end_ts", now + 3600);
			db.insert("events", null, event);
		}
		ContentValues place = new ContentValues();
		// The lid puts the area above the low 16 bits: area 12 and cell 34 give 12 * 65536 + 34 =
		// 786466, which getLidEvents(12).get(34) reads back. Only e1 gets a place row.
		place.put("lid", area * 65536L + cell);
		place.put("event_id", "e1");
		db.insert("le", null, place);
		db.close();
		return file;
	}

	/** The engine delays each push by up to five minutes: here that time passes at once. */
	static void withoutDelays(PushService service) {
		// A single thread runs tasks one at a time; only the Runnable schedule is overridden, so
		// other scheduling methods keep their delays.
		service.engine.scheduler = new ScheduledThreadPoolExecutor(1) {
			@Override
			public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
				return super.schedule(task, 0, unit);
			}
		};
	}

	@Test
	public void enablePushChecksEachEventWithTheServerAndShowsItByItsType() throws Exception {
		MainClass main = start();
		// the device is on a GSM cell
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 34);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("53005");
		server.setPushDatabase(database(12, 34, "{\"type\":1,\"id\":7,\"event_id\":\"e1\",\"title\":\"Drums\",\"text\":\"Half price today\"}",
				"{\"type\":2,\"id\":8,\"event_id\":\"e2\",\"text\":\"Two for one\"}", "{\"type\":3,\"event_id\":\"e3\"}"), 42);

		PushAd.enablePush(main, "push-key");
		PushService service = started(app).get();
		for (int i = 0; i < 500 && service.engine == null; i++) {
			Thread.sleep(10);
			idle();
		}
		withoutDelays(service);
		for (int i = 0; i < 500 && shown().isEmpty(); i++)
			Thread.sleep(10);
		// Of the three events only e1 is tied to the device's cell, so one notification appears.
		assertEquals(1, shown().size());
		assertEquals("Half price today", shown().get(0).extras.getString(Notification.EXTRA_TEXT));

		// events handed on later: an id the server doesn't hold is dropped, type 2 is a toast,
		// type 3 is kept; the checks run in turn on the service's scheduler
		service.onPushMessage("{\"type\":1,\"event_id\":\"e9\"}");
		service.onPushMessage("{\"type\":2,\"event_id\":\"e2\"}");
		service.onPushMessage("{\"type\":3,\"event_id\":\"e3\"}");
		SharedPreferences saved = service.getSharedPreferences("AdLocusPushService", Context.MODE_PRIVATE);
		// e3 is the last of the checks, so its key in the preferences means the earlier two are
		// done; idle then runs the toast posted to the main looper.
		for (int i = 0; i < 500 && !saved.contains("e3"); i++)
			Thread.sleep(10);
		idle();
		// Only e3 is stored: e9 is unknown to the server, and e2 was shown as a toast instead.
		assertEquals(Arrays.asList("e3"), new ArrayList<String>(saved.getAll().keySet()));
		assertEquals(1, shown().size());
		assertEquals(1, ShadowToast.shownToastCount());
		// "Two for one" comes from the server's copy of e2, since the message handed in had no
		// text.
		assertEquals("Two for one", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ProMe_NotificationText)).getText().toString());
		// Called directly because the controller from started() is never destroyed.
		service.onDestroy();
	}

	@Test
	public void aShownEventLeavesTheOtherIdsOfItsPlaceWhole() throws Exception {
		File db = app.getDatabasePath("cn_adlocus.db");
		db.getParentFile().mkdirs();
		// Moves a database that has no events, only the e1 place row, to the name EventStore
		// opens.
		database(12, 34).renameTo(db);
		EventStore store = new EventStore(app).open();
		// A place's ids are a comma list, and e1 is a prefix of e12, so removing e1 must leave
		// "e12" whole.
		ReflectionHelpers.<SQLiteDatabase>getField(store, "db").execSQL("UPDATE le SET event_id = 'e1,e12'");
		store.removeEvent("e1");
		assertEquals("e12", store.getLidEvents(12).get(34));
		store.close();
	}

	@Test
	public void testShowsATestPush() {
		PushAd.test(start());
		// PushAd.test only asks for the service; started() creates and runs it, and the
		// notification appears.
		started(app);
		assertEquals("Test push", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void disablePushStopsTheServiceAndClearsTheKey() {
		MainClass main = start();
		PushAd.enablePush(main, "push-key");
		assertEquals("push-key", AdUtils.getAppKey(main));
		PushAd.disablePush(main);
		assertNull(AdUtils.getAppKey(main));
		// Disabling stops the service: the stopped-service intent names PushService.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aPermissionNotGrantedIsNamed() {
		MainClass main = start();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		List<String> asked = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		// Only the requested list changes, and the grant from startServer stays, so the refusal
		// follows what the package requests.
		asked.remove("android.permission.READ_PHONE_STATE");
		info.requestedPermissions = asked.toArray(new String[0]);
		try {
			PushAd.enablePush(main, "push-key");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("no permission android.permission.READ_PHONE_STATE", e.getMessage());
		}
		// Failing the check starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
