/*
 * Drives SipService through Robolectric's start, deinit, destroy and crash paths and checks the
 * effects each one leaves: Wi-Fi locks, the deinit receiver, the core's state, the audio mode and
 * the init broadcasts. Device.settle runs queued work on the loopers, and ShadowSystemClock moves
 * time forward for delayed messages.
 */
package com.dalromex.hayo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import com.dalromex.hayo.Device;
import com.dalromex.hayo.service.core.SipServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final List<String> events = new ArrayList<>();
	private ServiceController<SipService> service;

	@Before
	public void recordEvents() {
		// Records both init broadcasts in order, so a test can tell a fresh init from a repeated
		// start.
		IntentFilter filter = new IntentFilter("com.dalromex.hayo.SERVICE_INITED");
		filter.addAction("com.dalromex.hayo.SERVICE_ALREADY_INITED");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getAction());
			}
		}, filter);
	}

	@After
	public void destroyService() {
		if (service != null) {
			service.destroy();
		}
	}

	private void start() {
		service = Device.start(new Intent(app, SipService.class));
	}

	private boolean deinitReceiverRegistered() {
		return shadowOf(app).hasReceiverForIntent(SipService.createDeinitIntent(0));
	}

	@Test
	public void startInitsCoreOnceAndBroadcasts() {
		start();
		// The test expects two Wi-Fi locks to be held while the service runs.
		assertEquals(2, shadowOf(wifi).getActiveLockCount());
		assertTrue(deinitReceiverRegistered());
		assertTrue(SipServiceManager.isInitialized());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertEquals(List.of("com.dalromex.hayo.SERVICE_INITED"), events);

		// A second start command with a new start id must not init the core again; it only
		// announces that the core is already inited.
		service.startCommand(0, 2);
		Device.settle();
		assertEquals(List.of("com.dalromex.hayo.SERVICE_INITED",
				"com.dalromex.hayo.SERVICE_ALREADY_INITED"), events);
	}

	@Test
	public void deinitBroadcastTearsDownAfterDelayThenFinishes() {
		start();
		app.sendBroadcast(SipService.createDeinitIntent(1000));
		Device.settle();
		// Before the clock moves on, the delayed deinit has not run.
		assertTrue(SipServiceManager.isInitialized());

		// Passing the 1000 ms delay lets DEINIT run, and settle then runs the FINISH that DEINIT
		// schedules.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		Device.settle();
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		assertFalse(deinitReceiverRegistered());
		assertFalse(SipServiceManager.isInitialized());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void startWhileDeinitPendingInitsAgainAndDoesNotFinish() {
		start();
		app.sendBroadcast(SipService.createDeinitIntent(1000));
		Device.settle();
		// This start arrives while DEINIT is still pending; the test expects a fresh init
		// afterwards and no self stop.
		service.startCommand(0, 2);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		Device.settle();

		assertTrue(SipServiceManager.isInitialized());
		assertEquals(List.of("com.dalromex.hayo.SERVICE_INITED",
				"com.dalromex.hayo.SERVICE_INITED"), events);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void destroyTearsDownAtOnceAndQuitsThread() throws Exception {
		start();
		// Finds the service's own thread by its name, so the test can later check that destroy
		// ends it.
		Thread serviceThread = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().equals("SipServiceThread") && thread.isAlive())
				.findFirst().get();
		service.destroy();
		// Cleared so that the @After hook does not destroy the service a second time.
		service = null;

		assertFalse(SipServiceManager.isInitialized());
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		// join waits at most 5 s, so a thread that does not quit fails the assertion instead of
		// hanging the test.
		serviceThread.join(5000);
		assertFalse(serviceThread.isAlive());
	}

	@Test
	public void uncaughtExceptionGoesToCrashLogAndPreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// A recording handler stands in as the previous default, and the finally block restores
		// the original handler so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			// Only create is run, because the test expects onCreate alone to install a handler
			// that wraps the current default.
			service = Robolectric.buildService(SipService.class).create();
			RuntimeException crash = new IllegalStateException("core crashed");
			// Calls the default handler directly on this thread instead of crashing a thread, so
			// the log and the hand-off can be checked at once.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			File log = new File(service.get().getFilesDir(), "crash.log");
			String text = new String(Files.readAllBytes(log.toPath()));
			assertTrue(text.contains(Thread.currentThread().getName()));
			assertTrue(text.contains("IllegalStateException: core crashed"));
			assertEquals(1, handedOn.size());
			assertSame(crash, handedOn.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
