/*
 * Implements the service's binder calls on the process-wide state in SipServiceManager, on the
 * saved account in the app settings and on the system AudioManager. Accounts, codecs and calls are
 * kept in shared maps by integer id. Codec and call setters create an entry on demand, while
 * account calls on an unknown id change nothing and reads give null, false or -1. stopService only
 * sends the deinit broadcast, so teardown happens later.
 */
package com.dalromex.hayo.service.core;

import static com.dalromex.hayo.service.core.SipServiceManager.accounts;
import static com.dalromex.hayo.service.core.SipServiceManager.calls;
import static com.dalromex.hayo.service.core.SipServiceManager.codecs;

import java.util.Map;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.dalromex.hayo.VippieApplication;
import com.dalromex.hayo.service.SipService;
import com.dalromex.hayo.service.SipServiceStub;
import com.dalromex.hayo.service.core.SipServiceManager.Account;
import com.dalromex.hayo.service.core.SipServiceManager.Call;
import com.dalromex.hayo.service.core.SipServiceManager.Codec;

/**
 * The service's binder: each call works on the SIP core's state in SipServiceManager. A call on
 * an unknown account id changes nothing.
 */
public class ServiceBinder extends SipServiceStub {
	@Override
	public void saveAccount(String accountPasswd, String accountUsername, String accountDomain,
			int httpMode, String proxyDomain, String rewriteNumber, boolean hasPublicPort,
			boolean isSipPerson) {
		// Writes the keys that VippieApplication.canRegister and onSipServiceInit read. apply
		// updates the in-memory settings at once and saves them to disk in the background.
		VippieApplication.getSettings().edit()
				.putString("password", accountPasswd)
				.putString("username", accountUsername)
				.putString("domain", accountDomain)
				.putInt("httpMode", httpMode)
				.putString("proxyDomain", proxyDomain)
				.putString("rewriteNumber", rewriteNumber)
				.putBoolean("hasPublicPort", hasPublicPort)
				.putBoolean("isSipPerson", isSipPerson)
				.apply();
	}

	@Override
	public boolean checkCredentials(String accountPasswd, String proxyDomain,
			String transportType, String accountDomain, String user) {
		// A null or empty value fails the check before the transport is tested, so matches never
		// sees null.
		for (String value : new String[] { accountPasswd, proxyDomain, transportType,
				accountDomain, user }) {
			if (TextUtils.isEmpty(value)) {
				return false;
			}
		}
		// String.matches needs the whole value to match, ignoring case: "tls" passes, while "SCTP"
		// or "UDP2" does not.
		return transportType.matches("(?i)UDP|TCP|TLS");
	}

	@Override
	public int addAccount(String accountName, boolean isAccountEnabled) {
		return SipServiceManager.addAccount(accountName, isAccountEnabled);
	}

	@Override
	public void removeAccount(int accountId) {
		// Ids are not reused after removal, because addAccount keeps counting up until the core is
		// initialized again.
		accounts.remove(accountId);
	}

	@Override
	public void setAccountEnabled(int accountId, boolean isAccountEnabled) {
		Account account = accounts.get(accountId);
		if (account != null) {
			account.enabled = isAccountEnabled;
		}
	}

	@Override
	public void setAccountFlag(int accountId, boolean accountFlag) {
		Account account = accounts.get(accountId);
		if (account != null) {
			account.flag = accountFlag;
		}
	}

	@Override
	public void resetAccount(int accountId) {
		setAccountEnabled(accountId, false);
		setAccountFlag(accountId, false);
	}

	@Override
	public String getAccountName(int accountId) {
		Account account = accounts.get(accountId);
		return account == null ? null : account.name;
	}

	@Override
	public int findAccount(String number, boolean hasSign) {
		// With hasSign, only one leading '+' is dropped, so "+15550100" looks for the user
		// "15550100". Without hasSign the '+' stays, and no plain-digit user matches.
		String user = hasSign && number.startsWith("+") ? number.substring(1) : number;
		// accounts is sorted by id, so the lowest matching id wins.
		for (Map.Entry<Integer, Account> entry : accounts.entrySet()) {
			if (entry.getValue().user().equals(user)) {
				return entry.getKey();
			}
		}
		return -1;
	}

	@Override
	public int lookupId(int id, String dnsName) {
		// tailMap includes id itself, so passing an id that was already found returns it again;
		// pass that id plus 1 to move on to the next account in the domain. A name without '@' has
		// domain "", so an empty dnsName matches those accounts.
		for (Map.Entry<Integer, Account> entry : accounts.tailMap(id).entrySet()) {
			if (entry.getValue().domain().equals(dnsName)) {
				return entry.getKey();
			}
		}
		return -1;
	}

	@Override
	public int countAccounts(String domain, boolean isEnabled) {
		int count = 0;
		for (Account account : accounts.values()) {
			// An empty or null domain counts accounts in every domain. isEnabled false counts only
			// the disabled accounts, not all of them.
			if ((TextUtils.isEmpty(domain) || account.domain().equals(domain))
					&& account.enabled == isEnabled) {
				count++;
			}
		}
		return count;
	}

	private static Codec codec(int codecId) {
		// Creates a default Codec the first time an id is set, so the codec setters work on
		// unknown ids, while isCodecEnabled reads without creating one.
		return codecs.computeIfAbsent(codecId, id -> new Codec());
	}

	@Override
	public void setCodecEnabled(int codecId, boolean isCodecEnabled) {
		codec(codecId).enabled = isCodecEnabled;
	}

	@Override
	public boolean isCodecEnabled(int codecId) {
		Codec codec = codecs.get(codecId);
		return codec != null && codec.enabled;
	}

	@Override
	public void removeCodec(int codecId) {
		codecs.remove(codecId);
	}

	@Override
	public void selectCodec(int codecId) {
		// Only stores the id; the id need not belong to a codec that was set.
		SipServiceManager.selectedCodec = codecId;
	}

	@Override
	public void setCodecFlag(int codecId, boolean codecFlag) {
		codec(codecId).flag = codecFlag;
	}

	@Override
	public void setCodecParam(int codecId, String param) {
		codec(codecId).param = param;
	}

	@Override
	public void setCodecValue(int codecId, int value) {
		codec(codecId).value = value;
	}

	private static AudioManager audio() {
		return (AudioManager) SipServiceManager.context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void setMuted(boolean isMuted) {
		audio().setMicrophoneMute(isMuted);
	}

	@Override
	public boolean isMuted() {
		return audio().isMicrophoneMute();
	}

	@Override
	public void setSpeaker(boolean isSpeakerOn) {
		audio().setSpeakerphoneOn(isSpeakerOn);
	}

	/** 0 the earpiece, 1 the speaker, 2 a Bluetooth headset (SCO). */
	@Override
	public void selectOutput(int output) {
		AudioManager audioManager = audio();
		// The speakerphone is on only for 1. Any value other than 2 turns SCO off, so values
		// besides 0, 1 and 2 act like 0.
		audioManager.setSpeakerphoneOn(output == 1);
		if (output == 2) {
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		} else {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
	}

	@Override
	public void setCallParams(String dstSub, int duration, int callType) {
		// Fills the shared nextCall in place; sendMessage later reads its destination.
		Call call = SipServiceManager.nextCall;
		call.destination = dstSub;
		call.duration = duration;
		call.type = callType;
	}

	@Override
	public void setCallParams(int callId, String dstSub, int duration) {
		// Creates the call on first use; its type keeps whatever it had, which is 0 for a new
		// call.
		Call call = calls.computeIfAbsent(callId, id -> new Call());
		call.destination = dstSub;
		call.duration = duration;
	}

	@Override
	public void sendMessage(String message) {
		// The message is paired with nextCall's destination at the moment it is sent. That
		// destination is null if setCallParams has not run since the core was cleared.
		SipServiceManager.messages.add(new String[] { SipServiceManager.nextCall.destination, message });
	}

	/** 0: the core is not initialized; 1: it is; 2: it is and an account is enabled. */
	@Override
	public int getStatus() {
		if (!SipServiceManager.isInitialized()) {
			return 0;
		}
		return countAccounts("", true) > 0 ? 2 : 1;
	}

	@Override
	public void stopService() {
		// A delay of 0 still goes through the broadcast, which DeinitReceiver receives later, so
		// the service has not stopped when this returns.
		SipServiceManager.service.sendBroadcast(SipService.createDeinitIntent(0));
	}
}
