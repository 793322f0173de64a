/*
 * Android service that owns the SIP core's lifetime and serializes its setup and teardown on a
 * dedicated handler thread. Start commands queue INIT, DEINIT is queued with a delay through
 * scheduleDeinit, and FINISH through scheduleFinish, and these schedule methods keep the three
 * message kinds from overlapping. init attaches to SipServiceManager, takes Wi-Fi locks, registers
 * the deinit receiver, then initializes and sets up the core and starts audio. deinit undoes these
 * steps and replays an INIT that was deferred behind a DEINIT.
 */
package com.dalromex.hayo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dalromex.hayo.VippieApplication;
import com.dalromex.hayo.service.core.ServiceBinder;
import com.dalromex.hayo.service.core.ServiceException;
import com.dalromex.hayo.service.core.SipServiceManager;
import com.voipswitch.media.audio.AudioController;
import com.voipswitch.util.LogUtil;

public class SipService extends Service {
	/**
	 * A single binder instance is returned for every bind.
	 */
	private final ServiceBinder binder = new ServiceBinder();

	// Handler messages: 1 = INIT, 2 = DEINIT, 3 = FINISH
	private HandlerThread handlerThread = null;
	private SipServiceHandler handler;
	private AudioController audioController;

	private BroadcastReceiver deinitReceiver;
	/**
	 * Set when INIT arrives while a DEINIT is queued. deinit consumes it and reschedules INIT, and
	 * scheduleDeinit clears it.
	 */
	private boolean initPending;

	/**
	 * Static, so the locks are shared across service instances and survive re-creation. A null
	 * value means no lock is tracked, which lets acquireWifiLocks create a fresh one.
	 */
	private static WifiManager.WifiLock wifiLockFull;
	private static WifiManager.WifiLock wifiLockHighPerf;

	/**
	 * Builds the broadcast the deinit receiver is registered for, carrying the requested delay
	 * under the "delay" extra.
	 */
	public static Intent createDeinitIntent(int delay) {
		Intent intent = new Intent("com.dalromex.hayo.service.SERVICE_DEINIT");
		intent.putExtra("delay", delay);
		return intent;
	}

	private void registerDeinitReceiver() {
		// Guarded so repeated init calls register only one receiver. On failure the field is reset
		// to null, so the next init retries.
		if (deinitReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.dalromex.hayo.service.SERVICE_DEINIT");

				deinitReceiver = new DeinitReceiver(this);
				registerReceiver(deinitReceiver, filter);
			} catch (Exception e) {
				LogUtil.error("SipService error while registering receiver");
				deinitReceiver = null;
			}
		}
	}

	private void unregisterDeinitReceiver() {
		if (deinitReceiver != null) {
			try {
				unregisterReceiver(deinitReceiver);
			} catch (Exception e) {
				LogUtil.error("SipService error while unregistering receiver");
			}
			deinitReceiver = null;
		}
	}

	@Override
	public synchronized void onCreate() {
		LogUtil.info("SipService: onCreate pid: " + android.os.Process.myPid());

		super.onCreate();

		// Chains a CrashLogHandler in front of the previous default handler, which is passed to
		// it.
		installCrashHandler();

		// The thread is created only when absent, but a new handler is bound to its looper on
		// every onCreate.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("SipServiceThread",
					android.os.Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();
		}

		handler = new SipServiceHandler(this, handlerThread.getLooper());
	}

	/**
	 * A new start cancels any queued FINISH, so the service is not finished right after being
	 * asked to run. If a DEINIT is still queued, INIT is deferred through initPending instead of
	 * being queued. This keeps INIT from running ahead of the delayed DEINIT and then being undone
	 * by it.
	 */
	private synchronized void scheduleInit() {
		if (handler.hasMessages(3)) {
			LogUtil.debug("SipService removed FINISH requests");
			handler.removeMessages(3);
		}
		if (handler.hasMessages(2)) {
			initPending = true;
			LogUtil.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	final synchronized void scheduleDeinit(int delay) {
		LogUtil.debug("SipService scheduling DEINIT - delay:" + delay);

		// A deinit request overrides any deferred INIT. At most one DEINIT is queued, and a second
		// request keeps the first delay: scheduleDeinit(5000) followed by scheduleDeinit(0) still
		// waits 5000 ms.
		initPending = false;
		if (!handler.hasMessages(2)) {
			handler.sendEmptyMessageDelayed(2,
					delay);
			LogUtil.debug("SipService scheduled DEINIT");
		} else {
			LogUtil.error("SipService DEINIT already scheduled");
		}
	}

	final synchronized void scheduleFinish() {
		LogUtil.debug("SipService scheduling FINISH");

		// FINISH is refused while an INIT is queued, so a queued start is not followed by
		// finishing.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(3);
			LogUtil.debug("SipService scheduled finish");
		} else {
			LogUtil.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}

	private void installCrashHandler() {
		Thread.UncaughtExceptionHandler previousHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this,
				previousHandler));
	}

	private boolean isServiceInited() {
		return SipServiceManager.isInitialized();
	}

	@Override
	public void onDestroy() {
		LogUtil.verbose("SipService: onDestroy");
		// Teardown runs here on the calling thread, before the handler thread is quit, so it does
		// not depend on queued messages being processed.
		deinit();
		handlerThread.quit();
		handlerThread = null;
		super.onDestroy();
		LogUtil.verbose("SipService: onDestroy finished");
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.verbose("SipService: onBind: " + intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.verbose("SipService: onUnbind: " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.verbose("SipService: onStartCommand: " + intent);

		// Every start command queues INIT, including a sticky restart. When the core is already
		// up, init reports SERVICE_ALREADY_INITED instead.
		scheduleInit();

		return START_STICKY;
	}

	final void deinit() {
		try {
			// Wi-Fi locks and the deinit receiver are released even when the service was never
			// inited, as init takes both before the core can fail to initialize.
			releaseWifiLocks();
			unregisterDeinitReceiver();

			LogUtil.debug("SipService deiniting...");
			if (isServiceInited()) {
				release();
				LogUtil.debug("SipService deinited");
			} else {
				LogUtil.warn("SipService deinit skipped - service not inited");
			}

			// Replays the INIT that scheduleInit deferred behind this DEINIT.
			if (initPending) {
				LogUtil.debug("SipService scheduling waiting INIT");
				initPending = false;
				scheduleInit();
			}
		} catch (Exception e) {
			LogUtil.error("SipService: Error while deiniting:" + e);
		}
	}

	final void init() {
		// Attach happens on every call, before the initialized check, even when the core is
		// already up.
		SipServiceManager.attach(this);
		
		try {
			if (!isServiceInited()) {
				LogUtil.verbose("SipService: Initializing...");

				// Order matters: the locks and the receiver are taken before the core is
				// initialized, and setup and audio follow initialize. If a ServiceException
				// interrupts the sequence, whatever was already taken stays held until deinit.
				acquireWifiLocks();
				registerDeinitReceiver();
				SipServiceManager.initialize();

				VippieApplication.onSipServiceInit();
				
				SipServiceManager.setup(getApplicationContext());

				startAudio();

				LogUtil.info("SipService: Initialized");

				sendServiceEvent("com.dalromex.hayo.SERVICE_INITED");
			} else {
				LogUtil.warn("SipService: Already inited");
				sendServiceEvent("com.dalromex.hayo.SERVICE_ALREADY_INITED");
			}
		} catch (ServiceException e) {
			LogUtil.logException(e);
		}
		LogUtil.verbose("SipService: Initializing - finished");
	}

	private void startAudio() {
		if (audioController == null) {
			audioController = new AudioController(this);
		}
		audioController.start();
	}

	private void sendServiceEvent(String action) {
		// Posted to the handler, so the broadcast runs on the handler thread as a later message
		// rather than inside this call.
		handler.post(new ActionBroadcaster(this, action));
	}

	private void release() {
		LogUtil.verbose("SipService: Releasing...");

		// Audio is stopped before the core is released. A release failure is logged and not
		// rethrown.
		stopAudio();
		
		try {
			SipServiceManager.release();
		} catch (ServiceException e) {
			LogUtil.logException(e);
		}
		
		LogUtil.verbose("SipService: Releasing - finished");
	}

	private void stopAudio() {
		if (audioController != null) {
			audioController.stop();
		}
	}

	private synchronized void acquireWifiLocks() {
		WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);

		if (wifiLockFull == null) {
			try {
				LogUtil.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");

				// Each lock is tagged with the application class name. A creation or acquire
				// failure leaves the field null, so the next init tries again.
				wifiLockFull = manager.createWifiLock(
						WifiManager.WIFI_MODE_FULL, VippieApplication.class
								.getSimpleName());

				if (!wifiLockFull.isHeld()) {
					wifiLockFull.acquire();

					LogUtil.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: "
						+ e);
				wifiLockFull = null;
			}
		}

		if (wifiLockHighPerf == null) {
			try {
				LogUtil.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");

				wifiLockHighPerf = manager.createWifiLock(
						WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class
								.getSimpleName());

				if (!wifiLockHighPerf.isHeld()) {
					wifiLockHighPerf.acquire();

					LogUtil.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: "
						+ e);
				wifiLockHighPerf = null;
			}
		}
	}

	private synchronized void releaseWifiLocks() {
		if (wifiLockFull != null) {
			try {
				if (wifiLockFull.isHeld()) {
					wifiLockFull.release();
					wifiLockFull = null;

					LogUtil.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error releasing WIFI_MODE_FULL wifi lock: "
						+ e);
			}
		}

		if (wifiLockHighPerf != null) {
			try {
				if (wifiLockHighPerf.isHeld()) {
					wifiLockHighPerf.release();
					wifiLockHighPerf = null;

					LogUtil.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: "
						+ e);
			}
		}
	}
}
