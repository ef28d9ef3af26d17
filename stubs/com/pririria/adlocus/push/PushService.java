/* Stand-in for the AdLocus SDK's push service (the vendor's code, not served by any registry): it
 * checks the key with the server, runs the push engine, and checks each push event it is handed
 * with the server through ResultHandler, which shows type 1 as a notification and type 2 as a
 * toast; the TEST_PUSH action shows a test push. */
package com.pririria.adlocus.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.pririria.adlocus.AdLocusLib.R;
import com.pririria.adlocus.MessageParser;
import com.pririria.adlocus.model.AdMessage;
import com.pririria.adlocus.util.AdUtils;

public class PushService extends Service implements PushListener {
	public static final String TEST_PUSH = "com.adlocus.push.action.TEST_PUSH";
	public static final String CHECK_EVENT = "com.adlocus.push.action.CHECK_EVENT";
	public static final String CHECK_ALIVE = "com.adlocus.push.action.CHECK_ALIVE";

	ScheduledExecutorService scheduler;
	boolean restartEnabled;
	final Handler handler = new Handler(Looper.getMainLooper());
	PushEngine engine;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (TEST_PUSH.equals(action)) {
			AdMessage test = new AdMessage();
			test.type = 1;
			test.title = "AdLocus";
			test.text = "Test push";
			showNotification(test.id, test.text, test.id, test);
		} else if (engine != null && CHECK_EVENT.equals(action)) {
			engine.tryDispatch();
		} else if (engine != null && CHECK_ALIVE.equals(action)) {
			engine.scheduleCheck(0);
		} else if (engine == null) {
			new ServiceStartThread(this).start();
		}
		return START_STICKY;
	}

	boolean isKeySet(Context context) {
		return AdUtils.getAppKey(context) != null;
	}

	/** 0 when the server serves the key; its error otherwise, -999 when it can't be reached. */
	int loadWithRetry(String appKey) {
		MessageParser parser = new MessageParser(new WeakReference<Context>(this), appKey, 0, null, null);
		for (int attempt = 0; attempt < 3; attempt++) {
			parser.fetch();
			if (parser.getErrorCode() != MessageParser.NETWORK_ERROR)
				break;
		}
		return parser.getErrorCode();
	}

	void startScheduler() {
		scheduler = Executors.newScheduledThreadPool(1);
		engine = new PushEngine(this, this);
		engine.resetScheduler();
	}

	@Override
	public void onPushMessage(String json) {
		AdMessage message = MessageParser.parse(json);
		if (message != null) {
			PushCheckRequest request = new PushCheckRequest(message.eventId);
			request.setListener(new ResultHandler(this, message.eventId, request));
			scheduler.execute(request);
		}
	}

	void showNotification(int id, String marquee, int tag, AdMessage message) {
		if (message.type == 2) {
			handler.post(new ToastRunnable(this, message));
			return;
		}
		RemoteViews view = new RemoteViews(getPackageName(), R.layout.prome_layout);
		view.setTextViewText(R.id.ProMe_NotificationText, message.text);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.al_icon)
				.setTicker(marquee)
				.setContentTitle(message.title)
				.setContentText(message.text)
				.setContent(view)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(String.valueOf(tag), id, notification);
	}

	void saveEvent(String eventId) {
		getSharedPreferences("AdLocusPushService", MODE_PRIVATE).edit().putBoolean(eventId, true).commit();
	}

	View createCustomView(int layout, AdMessage message) {
		View view = LayoutInflater.from(this).inflate(R.layout.prome_layout, null);
		((TextView) view.findViewById(R.id.ProMe_NotificationText)).setText(message.text);
		return view;
	}

	@Override
	public void onDestroy() {
		if (engine != null)
			engine.stop();
		if (scheduler != null)
			scheduler.shutdownNow();
		super.onDestroy();
	}
}
