package com.dalromex.hayo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.dalromex.hayo.service.ISipService;
import com.dalromex.hayo.service.SipService;
import com.dalromex.hayo.service.SipServiceProxy;

/**
 * The start (see the README): plays the device's part around the app's SIP service, with the
 * account given as -Dhayo.username, -Dhayo.password and -Dhayo.domain. Its helpers serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
	/** Creates and starts the service, as the system does, and waits until it has settled. */
	public static ServiceController<SipService> start(Intent intent) {
		ServiceController<SipService> service = Robolectric.buildService(SipService.class, intent)
				.create().startCommand(0, 1);
		settle();
		return service;
	}

	/** Runs what is due on the service thread and the main thread, broadcasts included. */
	public static void settle() {
		for (int round = 0; round < 4; round++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();

		VippieApplication.startSipService();
		ServiceController<SipService> service = start(shadowOf(app).getNextStartedService());
		ISipService sip = new SipServiceProxy(service.get().onBind(new Intent(app, SipService.class)));
		sip.saveAccount(System.getProperty("hayo.password"), System.getProperty("hayo.username"),
				System.getProperty("hayo.domain"), 0, "", "", false, false);
		sip.stopService();
		settle();
		if (shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
		}

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		Intent asked = shadowOf(app).getNextStartedService();
		if (asked != null) {
			start(asked);
		}
		System.out.println("getStatus() = " + sip.getStatus());
	}
}
