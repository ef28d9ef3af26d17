/*
 * Runs a background push engine that downloads a zipped event database from a server, unpacks it
 * into the app's database path, and hands stored event payloads to a PushListener once their ids
 * come due. start brings up a handler thread, posts the fetch task and sets a repeating wake-up
 * alarm. The fetch task asks the server for a newer database, and the result listeners download,
 * extract and reload it. Ids reach handleIds either from cached per-config maps (dispatchPending)
 * or from received items matched in the store (UpdateTask). Engine state is guarded by the
 * instance monitor and database files by dbLock, while the started, fetching and checking flags
 * gate every task.
 */
package com.pririria.adlocus.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pririria.adlocus.monitor.AdConfig;
import com.pririria.adlocus.monitor.ConfigListener;
import com.pririria.adlocus.monitor.ConfigManager;
import com.pririria.adlocus.monitor.ConnectivityMonitor;
import com.pririria.adlocus.monitor.ItemListener;
import com.pririria.adlocus.monitor.PushItem;
import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;

class PushEngine implements ConfigListener, ItemListener
{
	/**
	 * Preference file holding every key below.
	 */
	private static final String PREFERENCE_NAME = "cn_AdLocusPushEngine";
	private static final String PREF_LAST_PUSH_INFORMATION = "push";
	/**
	 * Key for a JSON array string of event ids already delivered; removed whenever a newly
	 * extracted database has a different day index.
	 */
	private static final String PREF_FEEDBACK_ID = "feedback";
	/**
	 * This key and the next hold the id and wall-clock time of the last downloaded database, so
	 * the same id is not fetched again within an hour.
	 */
	private static final String PREF_DATABASE_OID = "lastDOid";
	private static final String PREF_DATABASE_TS = "lastDTs";
	private static final String DATABASE_NAME = "cn_adlocus.db";
	private static final String DATABASE_ZIP_NAME = "cn_adlocus_db.zip";
	private static final String DATABASE_ZIP_TMP_NAME = "cn_adlocus_temp_db.zip";
	/**
	 * 900000 ms is 15 minutes, the period of the CHECK_ALIVE alarm; the next constant, 60000 ms,
	 * is the retry delay after a failed download.
	 */
	private static final long UPDATE_INTERVAL = 900000L;
	private static final long CHECK_INTERVAL = 60000L;
	/**
	 * Id of the database currently extracted; -1 means none, and stop resets it.
	 */
	long lastPushId = -1;
	String link;
	Context context;
	private PushListener listener;
	private HandlerThread thread;
	private Handler handler;
	/**
	 * Maps a config id to a map whose values are comma-separated id strings, read by joinPushIds;
	 * timestamps records when each entry was cached, and only its presence is ever checked.
	 */
	private HashMap messagesById = new HashMap();
	private HashMap timestamps = new HashMap();
	/**
	 * Event id to the EventRecord found in the store; entries are dropped once delivered or
	 * expired.
	 */
	private HashMap cachedPushes = new HashMap();
	private int primaryId = -1;
	private int secondaryId = -1;
	private int appId = -1;
	private int siteId = -1;
	private int channelId = -1;
	/**
	 * Id of the first PushItem of the latest UpdateTask, sent by fetchPushData when no config
	 * exists; null until items arrive.
	 */
	String firstItem = null;
	AtomicBoolean started = new AtomicBoolean(false);
	private AlarmManager alarmManager;
	/**
	 * Held around every store access, extraction and zip rename so threads never read a database
	 * file while it is being replaced.
	 */
	Object dbLock = new Object();
	/**
	 * Runs delayed FeedbackTasks and InitTask retries; replaced by resetScheduler and shut down by
	 * stop.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Earliest beginTime among events not yet active, or 0 when none; drives the CHECK_EVENT
	 * alarm.
	 */
	private long nextCheckTime = 0L;
	/**
	 * id / 864000000 of the last extracted database; a change clears the delivered-id list.
	 */
	long dayIndex = 0L;

	public PushEngine(Context context, PushListener listener)
	{
		this.context = context;
		this.listener = listener;
		this.alarmManager = (AlarmManager)this.context.getSystemService(
				Context.ALARM_SERVICE);
	}

	/**
	 * Joins the string under key -1 with the one under deft, or returns null when prime has no
	 * cached map. Example: {-1:"a,b", 7:"c"} with deft 7 gives "a,b,c"; with only the 7 entry it
	 * gives ",c", whose empty piece handleIds skips.
	 */
	private synchronized String joinPushIds(int prime, int deft)
	{
		String ret = null;

		HashMap map = (HashMap)this.messagesById.get(prime);
		if (map != null)
		{
			StringBuilder joiner = new StringBuilder();
			String ids1 = (String)map.get(-1);
			String ids2 = (String)map.get(deft);

			if (ids1 != null)
				joiner.append(ids1);
			if (ids2 != null)
				joiner.append(",").append(ids2);
			ret = joiner.toString();
		}

		return ret;
	}

	/**
	 * Stores the map even when it is null. Writing the timestamp makes hasCache true, which is
	 * what stops reload and dispatchPending from calling each other again.
	 */
	private synchronized void cacheMap(int id, HashMap map)
	{
		long ts = System.currentTimeMillis();

		this.messagesById.put(id, map);
		this.timestamps.put(id, ts);
	}

	/**
	 * Switches between two modes. With a config it listens for config changes and copies the ids
	 * from it; without one it registers with ConnectivityMonitor to receive PushItems. Both
	 * registrations are removed first so the engine is never in both modes. Does nothing before
	 * start.
	 */
	private void registerListeners(boolean serviced)
	{
		synchronized (this.started)
		{
			if (!this.started.get())
				return;
		}

		ConfigManager.getInstance(this.context).unregister(this);
		ConnectivityMonitor.getInstance(this.context).unregister(this);
		if (serviced)
		{
			ConfigManager.getInstance(this.context).register(this);

			AdConfig config = ConfigManager.getInstance(this.context)
					.getConfig();
			this.appId = config.getAppId();
			this.siteId = config.getSiteId();
			this.secondaryId = config.getSecondaryId();
			this.primaryId = config.getPrimaryId();
		}
		else
		{
			ConnectivityMonitor.getInstance(this.context).register(this,
					120000);
		}
	}

	/**
	 * For each id it either purges an already delivered event, schedules delivery of an active
	 * one, drops an expired one, or tracks the earliest future beginTime for an alarm.
	 */
	private synchronized void handleIds(String ids)
	{
		boolean schedule = false;
		boolean feedback = false;

		// A check time already in the past is cleared so a new earliest beginTime can replace it.
		if (this.nextCheckTime < System.currentTimeMillis())
		{
			this.nextCheckTime = 0L;
		}

		synchronized (this.dbLock)
		{
			try
			{
				// With no database file nothing is touched: no alarm, feedback or reload.
				if (!this.context.getDatabasePath("cn_adlocus.db").exists())
				{
					return;
				}
				EventStore store = new EventStore(this.context);
				store.open();

				for (String id : ids.split(","))
				{
					if (id == null)
						continue;
					if (id.equals(""))
						continue;
					// Ids already in the delivered list are removed from store and cache instead
					// of being delivered twice.
					if (isFeedbackSent(id))
					{
						store.removeEvent(id);
						this.cachedPushes.remove(id);
					}
					else
					{
						EventRecord record = null;

						record = (EventRecord)this.cachedPushes.get(id);
						if (record == null)
						{
							record = store.findEvent(id);
							this.cachedPushes.put(id, record);
						}

						if (record == null)
							continue;
						// The id is recorded as delivered before the delayed task is queued, so a
						// repeat call during the delay skips it.
						if (record.isActive())
						{
							saveFeedback(id);
							// deliver after a random delay of up to 300 seconds
							this.scheduler.schedule(new FeedbackTask(
											PushEngine.this.listener, record.json),
											(int) (Math.random() * 300.0),
											TimeUnit.SECONDS);
							this.cachedPushes.remove(id);
							store.removeEvent(id);
							feedback = true;
						}
						else if (record.isExpired())
						{
							this.cachedPushes.remove(id);
							store.removeEvent(id);
							feedback = true;
						}
						else
						{
							// Keeps the smallest beginTime. Example: with nextCheckTime 0,
							// beginTimes 5000 then 3000 leave 3000.
							if ((this.nextCheckTime == 0L)
									|| (record.beginTime < this.nextCheckTime))
							{
								this.nextCheckTime = record.beginTime;
								schedule = true;
							}
						}
					}
				}

				store.close();
			}
			catch (Exception e)
			{
				// Any store failure deletes the zip, the database and the last-push preference, so
				// the next fetch must download again.
				e.printStackTrace();
				clearState();
			}
		}

		if (schedule)
		{
			// The alarm fires 5 seconds after the earliest begin time and carries that time as an
			// extra.
			long next = this.nextCheckTime + 5000L;
			Intent mint = new Intent(this.context, PushReceive.class);
			mint.setAction("com.adlocus.push.action.CHECK_EVENT");
			mint.putExtra("CkeckMinTs", next);
			PendingIntent pi = PendingIntent.getBroadcast(this.context, 0,
					mint, PendingIntent.FLAG_ONE_SHOT);
			this.alarmManager.set(AlarmManager.RTC_WAKEUP, next, pi);
		}

		// After deliveries or expiries, the map is re-read from the store so the next dispatch
		// sees only remaining ids; this happens only when a config exists.
		if ((feedback) && (isConnected()))
			reload(this.secondaryId);
	}

	/**
	 * Writes every zip entry to the same database path, deleting it first, so with several entries
	 * only the last survives. A directory entry creates a directory there. Returns true only when
	 * the whole archive was read without an IOException.
	 */
	private boolean unzipTo(String zipName, String dbName)
	{
		boolean res = false;

		try
		{
			ZipEntry entry = null;
			InputStream in = this.context.openFileInput(zipName);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));

			while ((entry = zin.getNextEntry()) != null)
			{
				File dbFile = this.context.getDatabasePath(dbName);
				dbFile.getParentFile().mkdirs();
				if (dbFile.exists())
					dbFile.delete();

				if (entry.isDirectory())
				{
					dbFile.mkdirs();
				}
				else
				{
					int count = 1024 * 4;
					byte data[] = new byte[count];

					FileOutputStream out = new FileOutputStream(dbFile);
					BufferedOutputStream dest = new BufferedOutputStream(out,
							count);
					int len;
					while ((len = zin.read(data, 0, count)) != -1)
					{
						dest.write(data, 0, len);
					}
					dest.flush();
					dest.close();
				}
			}

			zin.close();
			res = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Appends the id to the stored JSON array. If the stored string does not parse, it is written
	 * back unchanged without the id.
	 */
	private synchronized void saveFeedback(String id)
	{
		String info = loadFeedback();

		try
		{
			JSONArray array = new JSONArray(info);
			array.put(id);
			info = array.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		SharedPreferences pref = this.context.getSharedPreferences(
				PREFERENCE_NAME, 0);
		pref.edit().putString(PREF_FEEDBACK_ID, info).commit();
	}

	/**
	 * True once any map was cached for the id; the age of the cache is not considered.
	 */
	private synchronized boolean hasCache(int id)
	{
		boolean hit = false;
		Long ts = (Long) this.timestamps.get(id);
		if (ts != null)
		{
			hit = true;
		}
		return hit;
	}

	final synchronized void releaseTracker()
	{
		ConnectivityMonitor.getInstance(this.context).stop();
	}

	/**
	 * Linear scan of the delivered list; an unparsable list counts as not sent.
	 */
	private boolean isFeedbackSent(String eventId)
	{
		boolean sent = false;
		String info = loadFeedback();

		try
		{
			JSONArray array = new JSONArray(info);
			for (int i = 0, count = array.length(); i < count; i++)
			{
				String id = array.getString(i);
				if (id.equals(eventId))
				{
					sent = true;
					break;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * With a cached map, its joined ids go to handleIds; otherwise reload caches one from the
	 * store and calls back here once.
	 */
	final synchronized void dispatchPending()
	{
		int prime = this.primaryId;
		int deft = this.secondaryId;

		if (hasCache(deft))
		{
			String ids = joinPushIds(deft, prime);
			if (ids != null)
				handleIds(ids);
		}
		else
		{
			reload(deft);
		}
	}

	/**
	 * Dispatches only while started and a config exists; otherwise it stops the connectivity
	 * tracker.
	 */
	synchronized void tryDispatch()
	{
		synchronized (this.started)
		{
			if (!this.started.get())
				return;
		}

		if (isConnected())
			dispatchPending();
		else
			releaseTracker();
	}

	/**
	 * Returns whether ConfigManager has a config; it does not test the network. A change flips the
	 * listener mode. Because hasConnection starts false, the first call that finds a config
	 * registers the config listener.
	 */
	final boolean isConnected()
	{
		boolean serviced = false;
		AdConfig config = ConfigManager.getInstance(this.context).getConfig();

		serviced = config != null;

		if (serviced != this.hasConnection)
		{
			this.hasConnection = serviced;
			registerListeners(serviced);
		}

		return serviced;
	}

	private synchronized String loadFeedback()
	{
		SharedPreferences pref = this.context.getSharedPreferences(
				PREFERENCE_NAME, 0);
		String key = PREF_FEEDBACK_ID;
		String defVal = "[]";
		String info = pref.getString(key, defVal);
		return info;
	}

	/**
	 * Sends the ids from the current config. CheckListener captures secondaryId, so the later
	 * reload uses the id as it was when the request was made.
	 */
	final synchronized void fetchFromServer()
	{
		int secondaryId = this.secondaryId;
		int primaryId = this.primaryId;

		PushAdRequest request = new PushAdRequest(this.link,
				AdUtils.getDeviceId(this.context), String.valueOf(this.appId),
				String.valueOf(this.siteId), String.valueOf(secondaryId),
				String.valueOf(primaryId), String.valueOf(this.channelId),
				AdUtils.getClientInfo(this.context));
		request.setListener(new CheckListener(secondaryId));
		request.run();
	}

	final boolean extractDatabase()
	{
		return unzipTo("cn_adlocus_db.zip", "cn_adlocus.db");
	}

	/**
	 * Does nothing if already started, so repeated calls never create a second thread or alarm.
	 */
	final synchronized void start()
	{
		synchronized (this.started)
		{
			if (!this.started.get())
			{
				this.started.set(true);

				this.thread = new HandlerThread("OffPushEngine");
				this.thread.start();
				this.handler = new Handler(this.thread.getLooper());

				// With no config, isConnected sees no change from false and registers nothing, so
				// item mode is registered here.
				if (!isConnected())
					ConnectivityMonitor.getInstance(this.context).register(this,
							120000);

				scheduleCheck(0L);

				Intent intent = new Intent(this.context, PushReceive.class);
				intent.setAction("com.adlocus.push.action.CHECK_ALIVE");
				PendingIntent pi = PendingIntent.getBroadcast(this.context, 0,
						intent, 0);
				// Cancels any earlier alarm for the same intent before setting the repeating one.
				this.alarmManager.cancel(pi);

				// first alarm fires at the next 15-minute boundary
				long now = System.currentTimeMillis();
				// Example: now 1,000,000 gives now % 900000 = 100,000, so wakeup is 1,800,000, the
				// next multiple of 900000.
				long wakeup = now + (UPDATE_INTERVAL - now % UPDATE_INTERVAL);
				this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						wakeup, UPDATE_INTERVAL, pi);
			}
		}
	}

	/**
	 * Deletes the last-push preference, zip and database; the delivered-id list is kept.
	 */
	final synchronized void clearState()
	{
		SharedPreferences pref = this.context.getSharedPreferences(
				PREFERENCE_NAME, 0);

		pref.edit().remove(PREF_LAST_PUSH_INFORMATION).commit();
		this.context.getFileStreamPath("cn_adlocus_db.zip").delete();
		this.context.getDatabasePath("cn_adlocus.db").delete();
	}

	/**
	 * Asks the server using the first item id, with type 2; SyncListener handles the answer.
	 */
	final void fetchPushData()
	{
		PushAdRequest request = new PushAdRequest(this.link,
				AdUtils.getDeviceId(this.context), 2,
				this.firstItem, AdUtils.getClientInfo(this.context));

		request.setListener(new SyncListener());
		request.run();
	}

	/**
	 * Caches the store's map for the id, then dispatches.
	 */
	protected synchronized void reload(int id)
	{
		cacheMap(id, loadMessages(id));
		dispatchPending();
	}

	/**
	 * The busy flag makes a concurrent call return false at once. The file is downloaded under a
	 * temp name, then renamed to the zip name under dbLock so extraction never reads a
	 * half-written zip.
	 */
	protected boolean downloadDatabase(String link)
	{
		boolean ret = false;

		synchronized (this.flagLock)
		{
			if (this.busy.booleanValue())
				return ret;
			this.busy = true;
		}

		ret = downloadFile(link, DATABASE_ZIP_TMP_NAME);

		synchronized (this.dbLock)
		{
			File zip = this.context.getFileStreamPath(DATABASE_ZIP_NAME);
			zip.delete();
			File tmp = this.context.getFileStreamPath(DATABASE_ZIP_TMP_NAME);
			tmp.renameTo(zip);
		}

		synchronized (this.flagLock)
		{
			this.busy = false;
		}

		return ret;
	}

	/**
	 * Succeeds only when the saved byte count equals Content-Length; otherwise the file is
	 * deleted. A response with no known length, where getContentLength returns -1, therefore
	 * fails.
	 */
	protected boolean downloadFile(String link, String fileName)
	{
		boolean ret = false;
		try
		{
			URLConnection connection = new URL(link).openConnection();
			connection.connect();
			InputStream is = connection.getInputStream();
			if ((is == null) || (is.equals("")))
			{
				throw new RuntimeException("Inputstream is null");
			}
			File zip = this.context.getFileStreamPath(fileName);
			FileOutputStream fos = new FileOutputStream(zip);

			byte[] data = new byte[1024];
			int count;
			while ((count = is.read(data)) > 0)
			{
				fos.write(data, 0, count);
			}

			fos.flush();
			fos.close();
			is.close();

			if (zip.length() == connection.getContentLength())
				ret = true;
			else
				zip.delete();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null when there is no database file, the store's map on success, and an empty map
	 * after a failure has cleared state.
	 */
	protected HashMap loadMessages(int id)
	{
		HashMap ret = null;

		synchronized (this.dbLock)
		{
			try
			{
				if (!this.context.getDatabasePath(DATABASE_NAME).exists())
				{
					return ret;
				}
				EventStore em = new EventStore(this.context);
				em.open();
				ret = em.getLidEvents(id);
				em.close();
				return ret;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				clearState();
			}
		}

		ret = new HashMap();

		return ret;
	}

	/**
	 * Only acts while stopped. It replaces the scheduler, which cancels pending deliveries, and
	 * runs InitTask at once.
	 */
	public void resetScheduler()
	{
		synchronized (this.started)
		{
			if (!this.started.get())
			{
				this.scheduler.shutdownNow();
				this.scheduler = Executors.newScheduledThreadPool(1);
				this.scheduler.schedule(this.initTask, 0L, TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * The scheduler is always shut down, even when not started. stop does not recreate it, so
	 * resetScheduler must run before another InitTask.
	 */
	public synchronized void stop()
	{
		synchronized (this.started)
		{
			this.scheduler.shutdownNow();
			if (this.started.get())
			{
				this.handler.removeCallbacks(this.fetchTask);
				ConfigManager.getInstance(this.context).unregister(this);
				ConnectivityMonitor.getInstance(this.context).unregister(this);
				this.thread.quit();

				Intent intent = new Intent(this.context, PushReceive.class);
				intent.setAction("com.adlocus.push.action.CHECK_ALIVE");
				PendingIntent pi = PendingIntent.getBroadcast(this.context, 0,
						intent, 0);
				this.alarmManager.cancel(pi);

				this.lastPushId = -1;
				SharedPreferences pref = this.context.getSharedPreferences(
						PREFERENCE_NAME, 0);

				pref.edit().remove(PREF_LAST_PUSH_INFORMATION).commit();
				this.context.getFileStreamPath("cn_adlocus_db.zip").delete();
				this.context.getDatabasePath("cn_adlocus.db").delete();

				this.started.set(false);
			}
		}
	}

	private final Runnable checkTask = new CheckTask();
	final AtomicBoolean checking = new AtomicBoolean(false);

	/**
	 * Replaces any pending fetch with one after the delay; skipped while a fetch is running.
	 */
	public void scheduleCheck(long delay)
	{
		synchronized (this.started)
		{
			if (!this.started.get())
				return;
		}

		synchronized (this.fetchTask)
		{
			synchronized (this.fetching)
			{
				if (this.fetching.get())
					return;
			}

			this.handler.removeCallbacks(this.fetchTask);
			this.handler.postDelayed(this.fetchTask, delay);
		}
	}

	/**
	 * Ids are always refreshed, but only a change of primary or secondary id triggers an immediate
	 * check.
	 */
	@Override
	public void onConfigUpdated(AdConfig config)
	{
		if ((config != null) && (config.isValid()))
		{
			this.appId = config.getAppId();
			this.siteId = config.getSiteId();
			this.channelId = config.getChannelId();
			if ((this.primaryId != config.getPrimaryId())
					|| (this.secondaryId != config.getSecondaryId()))
			{
				this.primaryId = config.getPrimaryId();
				this.secondaryId = config.getSecondaryId();

				scheduleTask(null);
			}
		}
	}

	private final InitTask initTask = new InitTask();

	private UpdateTask pendingSync = null;

	/**
	 * A null task posts checkTask. Otherwise the new UpdateTask replaces the pending one, so only
	 * the latest item batch runs. Skipped while a check is running.
	 */
	public void scheduleTask(UpdateTask task)
	{
		synchronized (this.started)
		{
			if (!this.started.get())
				return;
		}

		synchronized (this.checkTask)
		{
			synchronized (this.checking)
			{
				if (this.checking.get())
					return;
			}

			if (task == null)
			{
				this.handler.removeCallbacks(this.checkTask);
				this.handler.post(this.checkTask);
			}
			else
			{
				if (this.pendingSync != null)
					this.handler.removeCallbacks(this.pendingSync);
				this.pendingSync = task;
				this.handler.post(task);
			}
		}
	}

	@Override
	public void onPushItems(PushItem[] items)
	{
		if (items != null)
			scheduleTask(new UpdateTask(items));
	}

	/**
	 * True while downloadDatabase is fetching; read and written under flagLock.
	 */
	private volatile Boolean busy = false;
	private final Object flagLock = new Object();

	/**
	 * Hands one event's JSON payload to the listener on the scheduler thread.
	 */
	private static final class FeedbackTask implements Runnable
	{
		PushListener listener;
		String payload;

		public FeedbackTask(PushListener listener, String payload)
		{
			this.listener = listener;
			this.payload = payload;
		}

		@Override
		public void run()
		{
			this.listener.onPushMessage(this.payload);
		}
	}

	/**
	 * Runs dispatchPending on the handler thread, with checking set so scheduleTask and UpdateTask
	 * skip their work meanwhile.
	 */
	private final class CheckTask implements Runnable
	{
		private CheckTask()
		{
		}

		@Override
		public void run()
		{
			synchronized (PushEngine.this.fetching)
			{
				if (PushEngine.this.checking.get())
					return;
				PushEngine.this.checking.set(true);
			}
			synchronized (PushEngine.this.started)
			{
				if (!PushEngine.this.started.get())
					return;
			}
			PushEngine.this.dispatchPending();

			synchronized (PushEngine.this.checking)
			{
				PushEngine.this.checking.set(false);
			}
		}
	}

	/**
	 * In config mode it asks the server with config ids; in item mode it asks with firstItem.
	 * fetching is set meanwhile so scheduleCheck won't repost.
	 */
	private final class FetchTask implements Runnable
	{
		private FetchTask()
		{
		}

		@Override
		public void run()
		{
			synchronized (PushEngine.this.fetching)
			{
				if (PushEngine.this.fetching.get())
					return;
				PushEngine.this.fetching.set(true);
			}
			synchronized (PushEngine.this.started)
			{
				if (!PushEngine.this.started.get())
					return;
			}

			if (PushEngine.this.isConnected())
				PushEngine.this.fetchFromServer();
			else
				PushEngine.this.fetchPushData();

			synchronized (PushEngine.this.fetching)
			{
				PushEngine.this.fetching.set(false);
			}
		}
	}

	final AtomicBoolean fetching = new AtomicBoolean(false);
	private final Runnable fetchTask = new FetchTask();
	private boolean hasConnection = false;

	/**
	 * Reads the stored push link or fetches one by handshake, then starts the engine. Failures
	 * retry every 5 minutes on the scheduler.
	 */
	private final class InitTask implements Runnable
	{
		private InitTask()
		{
		}

		@Override
		public void run()
		{
			PushEngine.this.link = AdUtils.getPushLink(PushEngine.this.context);

			if (PushEngine.this.link == null)
			{
				HttpRequest handShakeRequest = new HttpRequest(
						AdUtils.getHandshakeUrl());
				AdUtils.setupRequest(PushEngine.this.context, handShakeRequest,
						AdUtils.getDeviceId(PushEngine.this.context), null, null,
						AdUtils.getClientInfo(PushEngine.this.context));
				handShakeRequest.run();

				if (!handShakeRequest.hasError())
				{
					try
					{
						JSONObject js = new JSONObject(handShakeRequest.getResponse());
						// A response with err 0 carries the link in json_link, which is saved for
						// later runs.
						if (js.getInt("err") == 0)
						{
							PushEngine.this.link = js.getString("json_link");
							AdUtils.savePushLink(PushEngine.this.context,
									PushEngine.this.link);

							PushEngine.this.start();
							return;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				PushEngine.this.scheduler.schedule(this, 5L, TimeUnit.MINUTES);
			}
			else
			{
				PushEngine.this.start();
			}
		}
	}

	/**
	 * Type 1 offers a database at link with id; type 0 means check again after interval seconds.
	 */
	private final class SyncListener implements AdResultListener
	{
		private SyncListener()
		{
		}

		@Override
		public void onError(int error)
		{
		}

		@Override
		public void onReady(String link, int type, int interval, long id)
		{
			if (type == 1)
			{
				SharedPreferences pref = PushEngine.this.context.getSharedPreferences(
						PushEngine.PREFERENCE_NAME, 0);

				long pid = pref.getLong(PushEngine.PREF_DATABASE_OID, -1L);
				long ts = pref.getLong(PushEngine.PREF_DATABASE_TS, -1L);

				// Skips the current id. Otherwise it downloads if the stored id differs or more
				// than an hour (3600000 ms) has passed. Example: lastPushId 5, stored id 7, id 7
				// saved 30 minutes ago gives no download.
				if ((PushEngine.this.lastPushId != id) && (
					(pid != id) || (System.currentTimeMillis() - ts > 3600000L)))
				{
					SharedPreferences.Editor editor = pref.edit();
					boolean ok = PushEngine.this.downloadDatabase(link);

					if (ok)
					{
						editor.putLong(PushEngine.PREF_DATABASE_OID, id).putLong(
								PushEngine.PREF_DATABASE_TS, System.currentTimeMillis()).commit();

						synchronized (PushEngine.this.dbLock)
						{
							try
							{
								ok = PushEngine.this.extractDatabase();
								if (ok)
								{
									EventStore handler = new EventStore(PushEngine.this.context);
									handler.open();
									// The store is opened and counted right after extraction, so a
									// bad file throws here and clears state.
									handler.countEvents();
									handler.countRecords();
									handler.close();

									// Example: ids 864000000 and 1727999999 both give day index 1,
									// so the delivered list is kept.
									long day = id / 864000000L;
									if (day != PushEngine.this.dayIndex)
									{
										PushEngine.this.dayIndex = day;

										pref.edit().remove(PushEngine.PREF_FEEDBACK_ID).commit();
									}
									PushEngine.this.lastPushId = id;

									pref.edit().putLong(PushEngine.PREF_LAST_PUSH_INFORMATION,
													id).commit();

									// On success it stops the tracker and returns without
									// scheduling another check.
									PushEngine.this.releaseTracker();
									return;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								PushEngine.this.clearState();
							}
						}
					}

					// A declined or failed download retries after CHECK_INTERVAL.
					PushEngine.this.scheduleCheck(PushEngine.CHECK_INTERVAL);
				}
			}
			else if (type == 0)
			{
				// Example: interval 30 gives a 30000 ms delay.
				PushEngine.this.scheduleCheck((long) (interval * 1000));
			}
		}
	}

	/**
	 * Same flow as SyncListener for config mode, but after extraction it reloads pushType instead
	 * of stopping the tracker.
	 */
	private final class CheckListener implements AdResultListener
	{
		private final int pushType;

		private CheckListener(int pushType)
		{
			this.pushType = pushType;
		}

		@Override
		public void onError(int error)
		{
		}

		@Override
		public void onReady(String link, int type, int interval, long id)
		{
			if (type == 1)
			{
				SharedPreferences pref = PushEngine.this.context.getSharedPreferences(
						PushEngine.PREFERENCE_NAME, 0);

				long pid = pref.getLong(PushEngine.PREF_DATABASE_OID, -1L);
				long ts = pref.getLong(PushEngine.PREF_DATABASE_TS, -1L);

				if ((PushEngine.this.lastPushId != id) && (
					(pid != id) || (System.currentTimeMillis() - ts > 3600000L)))
				{
					SharedPreferences.Editor editor = pref.edit();
					boolean ok = PushEngine.this.downloadDatabase(link);

					if (ok)
					{
						editor.putLong(PushEngine.PREF_DATABASE_OID, id).putLong(
								PushEngine.PREF_DATABASE_TS, System.currentTimeMillis()).commit();

						synchronized (PushEngine.this.dbLock)
						{
							try
							{
								ok = PushEngine.this.extractDatabase();
								if (ok)
								{
									EventStore handler = new EventStore(PushEngine.this.context);
									handler.open();
									handler.countEvents();
									handler.countRecords();
									handler.close();

									long day = id / 864000000L;
									if (day != PushEngine.this.dayIndex)
									{
										PushEngine.this.dayIndex = day;

										editor.remove(PushEngine.PREF_FEEDBACK_ID).commit();
									}
									PushEngine.this.lastPushId = id;

									editor.putLong(PushEngine.PREF_LAST_PUSH_INFORMATION,
													id).commit();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								PushEngine.this.clearState();
								// Clearing ok sends the failure to the retry below.
								ok = false;
							}
						}
						// reload takes the engine's lock and then the database lock, so it runs
						// only once the database lock is let go.
						if (ok)
						{
							PushEngine.this.reload(this.pushType);
							return;
						}
					}

					PushEngine.this.scheduleCheck(PushEngine.CHECK_INTERVAL);
				}
			}
			else if (type == 0)
			{
				PushEngine.this.scheduleCheck((long) (interval * 1000));
			}
		}
	}

	/**
	 * Item-mode dispatch: maps received item ids to event ids through the store, then runs them
	 * through handleIds.
	 */
	private final class UpdateTask implements Runnable
	{
		PushItem[] items;

		public UpdateTask(PushItem[] items)
		{
			this.items = items;
		}

		@Override
		public void run()
		{
			// Does nothing once a config exists, because config mode dispatches through CheckTask.
			if (PushEngine.this.isConnected())
				return;
			synchronized (PushEngine.this.fetching)
			{
				if (PushEngine.this.checking.get())
					return;
				PushEngine.this.checking.set(true);
			}
			synchronized (PushEngine.this.started)
			{
				if (!PushEngine.this.started.get())
					return;
			}
			String[] ids = new String[this.items.length];

			int i = 0;
			for (PushItem item : this.items)
			{
				if (i == 0)
					PushEngine.this.firstItem = item.getId();
				ids[(i++)] = item.getId();
			}

			String join = null;
			synchronized (PushEngine.this.dbLock)
			{
				try
				{
					if (!PushEngine.this.context.getDatabasePath("cn_adlocus.db").exists())
					{
						// checking is cleared on these early returns so later batches are not
						// blocked.
						PushEngine.this.checking.set(false);
						return;
					}
					EventStore store = new EventStore(PushEngine.this.context);
					store.open();

					if (!store.hasMeTable())
					{
						store.close();
						PushEngine.this.checking.set(false);
						return;
					}
					join = store.getEventIdsForMacs(ids);
					store.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					PushEngine.this.clearState();
				}
			}
			// handleIds takes the engine's lock and then the database lock, so it runs only once
			// this task has let go of the database lock.
			if (join != null)
				PushEngine.this.handleIds(join);
			synchronized (PushEngine.this.checking)
			{
				PushEngine.this.checking.set(false);
			}
		}
	}
}
