/*
 * Exercises the ServiceBinder calls through a SipServiceProxy on a freshly started service, so
 * each value also passes through Parcel marshalling and onTransact. Each test starts with an
 * initialized, empty core: account ids restart at 1, and the status is 1 until an enabled account
 * is added. Some tests also read SipServiceManager's package-level maps and fields directly to
 * check state that no call returns.
 */
package com.dalromex.hayo.service.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.dalromex.hayo.Device;
import com.dalromex.hayo.VippieApplication;
import com.dalromex.hayo.service.ISipService;
import com.dalromex.hayo.service.SipService;
import com.dalromex.hayo.service.SipServiceProxy;
import com.dalromex.hayo.service.SipServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SipService> service;
	private IBinder binder;
	private ISipService sip;

	@Before
	public void startAndBind() {
		Intent intent = new Intent(app, SipService.class);
		service = Device.start(intent);
		// onBind returns the service's binder; the proxy over it still uses transact, even though
		// both sides share this process.
		binder = service.get().onBind(intent);
		sip = new SipServiceProxy(binder);
	}

	@After
	public void destroyService() {
		service.destroy();
	}

	@Test
	public void bindingGivesStubInProcessAndProxyAcrossProcesses() throws Exception {
		// In-process, asInterface hands back the binder object itself as the interface.
		assertSame(binder, SipServiceStub.asInterface(binder));

		// A binder from another process has no local interface: calls go through its transact.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
					throws RemoteException {
				// Each call is passed on unchanged to the service's binder, parcels included.
				return binder.transact(code, data, reply, flags);
			}
		};
		ISipService client = SipServiceStub.asInterface(remote);
		assertTrue(client instanceof SipServiceProxy);
		assertSame(remote, client.asBinder());
		// Status 1 means the core is initialized but has no enabled account.
		assertEquals(1, client.getStatus());
	}

	@Test
	public void accountsKeepTheirIdsAndState() throws Exception {
		sip.saveAccount("secret", "alice", "example.org", 2, "proxy.example.org", "+48", true, false);
		SharedPreferences settings = VippieApplication.getSettings();
		assertEquals("secret", settings.getString("password", null));
		// The int and boolean settings make the round trip through the parcel and into the
		// settings file.
		assertEquals(2, settings.getInt("httpMode", 0));
		assertEquals("+48", settings.getString("rewriteNumber", null));
		assertTrue(settings.getBoolean("hasPublicPort", false));
		assertFalse(settings.getBoolean("isSipPerson", true));

		int alice = sip.addAccount("alice@example.org", true);
		int bob = sip.addAccount("bob@example.org", false);
		// Ids count up from 1 after each init.
		assertEquals(1, alice);
		assertEquals(2, bob);
		assertEquals("bob@example.org", sip.getAccountName(bob));

		sip.setAccountEnabled(bob, true);
		assertEquals(2, sip.countAccounts("", true));
		sip.setAccountFlag(bob, true);
		// resetAccount clears both enabled and flag, so only alice stays enabled.
		sip.resetAccount(bob);
		assertEquals(1, sip.countAccounts("", true));
		assertFalse(SipServiceManager.accounts.get(bob).flag);

		sip.removeAccount(alice);
		assertNull(sip.getAccountName(alice));
		// Removing alice freed id 1, but the next account still gets id 3.
		assertEquals(3, sip.addAccount("carol@example.org", true));

		sip.setAccountEnabled(99, true);
		assertNull(sip.getAccountName(99));
		// The unknown id 99 changed nothing: the two accounts left are bob, now disabled, and
		// carol.
		assertEquals(2, sip.countAccounts("", false) + sip.countAccounts("", true));
	}

	@Test
	public void accountLookupsByNumberDomainAndState() throws Exception {
		int home = sip.addAccount("15550100@voip.example.net", true);
		int work = sip.addAccount("alice@example.org", false);
		int other = sip.addAccount("bob@voip.example.net", false);

		// With hasSign the '+' is dropped and "15550100" matches home; without it, "+15550100"
		// matches no user.
		assertEquals(home, sip.findAccount("+15550100", true));
		assertEquals(-1, sip.findAccount("+15550100", false));
		assertEquals(work, sip.findAccount("alice", false));

		assertEquals(home, sip.lookupId(home, "voip.example.net"));
		// The search starts at the given id, so home + 1 skips home and finds other.
		assertEquals(other, sip.lookupId(home + 1, "voip.example.net"));
		assertEquals(-1, sip.lookupId(other + 1, "voip.example.net"));

		// In that domain only other is disabled; home is enabled.
		assertEquals(1, sip.countAccounts("voip.example.net", false));
		assertEquals(2, sip.countAccounts("", false));
		assertEquals(0, sip.countAccounts("example.org", true));
	}

	@Test
	public void credentialsNeedEveryValueAndAKnownTransport() throws Exception {
		assertTrue(sip.checkCredentials("secret", "proxy.example.org", "tls", "example.org", "alice"));
		assertFalse(sip.checkCredentials("secret", "proxy.example.org", "SCTP", "example.org", "alice"));
		assertFalse(sip.checkCredentials("secret", "proxy.example.org", "UDP", "example.org", ""));
	}

	@Test
	public void codecsKeepTheirSettingsUntilRemoved() throws Exception {
		sip.setCodecEnabled(8, true);
		sip.setCodecFlag(8, true);
		sip.setCodecParam(8, "mode=30");
		sip.setCodecValue(8, 20);
		sip.selectCodec(8);
		assertTrue(sip.isCodecEnabled(8));
		// Codec 0 was never set, and reading it does not create it.
		assertFalse(sip.isCodecEnabled(0));
		SipServiceManager.Codec codec = SipServiceManager.codecs.get(8);
		assertTrue(codec.flag);
		assertEquals("mode=30", codec.param);
		assertEquals(20, codec.value);
		assertEquals(8, SipServiceManager.selectedCodec);

		sip.removeCodec(8);
		// removeCodec drops all of the codec's settings, so it reads as disabled again.
		assertFalse(sip.isCodecEnabled(8));
	}

	@Test
	public void audioMuteSpeakerAndOutput() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		sip.setMuted(true);
		assertTrue(sip.isMuted());
		assertTrue(audio.isMicrophoneMute());
		sip.setSpeaker(true);
		assertTrue(audio.isSpeakerphoneOn());

		// Output 2 turns SCO on and turns off the speaker that setSpeaker had turned on.
		sip.selectOutput(2);
		assertTrue(audio.isBluetoothScoOn());
		assertFalse(audio.isSpeakerphoneOn());
		sip.selectOutput(1);
		assertFalse(audio.isBluetoothScoOn());
		assertTrue(audio.isSpeakerphoneOn());
		// Output 0 leaves both the speaker and SCO off.
		sip.selectOutput(0);
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void callParamsMessagesAndStatus() throws Exception {
		assertEquals(1, sip.getStatus());
		sip.setCallParams("sip:bob@example.org", 60, 1);
		sip.setCallParams(7, "sip:carol@example.org", 30);
		sip.sendMessage("hello");

		SipServiceManager.Call next = SipServiceManager.nextCall;
		assertEquals("sip:bob@example.org", next.destination);
		assertEquals(60, next.duration);
		assertEquals(1, next.type);
		SipServiceManager.Call call = SipServiceManager.calls.get(7);
		assertEquals("sip:carol@example.org", call.destination);
		assertEquals(30, call.duration);
		// The message takes nextCall's destination, not the destination of call 7.
		assertArrayEquals(new String[] { "sip:bob@example.org", "hello" },
				SipServiceManager.messages.peek());

		sip.addAccount("alice@example.org", true);
		// Adding an enabled account lifts the status from 1 to 2.
		assertEquals(2, sip.getStatus());
	}

	@Test
	public void stopServiceEndsTheService() throws Exception {
		sip.stopService();
		Device.settle();
		// Status 0 shows the core has been released. The binder still answers, because getStatus
		// only reads the static state.
		assertEquals(0, sip.getStatus());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
