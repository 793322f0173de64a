/*
 * Checks the boot path: a boot broadcast asks for SipService only when an account is saved, and
 * the service it starts registers that account.
 */
package com.dalromex.hayo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.dalromex.hayo.Device;
import com.dalromex.hayo.service.core.ServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class ServiceAutoStarterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SipService> service;

	@After
	public void destroyService() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void bootStartsServiceThatRegistersSavedAccount() throws Exception {
		// A bare ServiceBinder is enough here, because saveAccount only writes the app settings
		// and needs no running service.
		ServiceBinder binder = new ServiceBinder();
		binder.saveAccount("secret", "alice", "example.org", 0, "", "", false, false);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.settle();
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals(SipService.class.getName(), asked.getComponent().getClassName());

		service = Device.start(asked);
		// Status 2 means the core is initialized and an enabled account exists. The account got id
		// 1 because the id count restarts at initialize.
		assertEquals(2, binder.getStatus());
		assertEquals("alice@example.org", binder.getAccountName(1));
	}

	@Test
	public void bootWithoutAccountStartsNothing() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.settle();
		// With no saved credentials, the boot broadcast asks for no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
